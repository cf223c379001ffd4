/*
 * Picks a usable storage directory for the app and caches it in the static storage field.
 * getStorage fills that field lazily, and releaseStorage clears it so the next call resolves
 * again. The space queries and outputToFile read the field directly, so getStorage or
 * resolveStorage must have run first. The other static helpers read, write, copy and delete files,
 * load key-value files, look up a download in MediaStore and save bitmaps, working only on the
 * paths passed in.
 */
package com.drarovo.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.drarovo.sdk.util.LogService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

@SuppressWarnings("resource")
public class FileUtils {

    private static final String TAG = "FileUtils";
    private static volatile File storage = null;

    /**
     * Minimum free space, in whole megabytes, that checkStorage requires.
     */
    private static final int THRESHOLD = 5; //5 mb

    public static boolean checkStorage(File path) {
        boolean result = false;
        if (path != null && path.exists()) {
            // Integer division rounds down: 5,242,879 free bytes divided by 1,048,576 gives 4,
            // which fails, while 5,242,880 gives 5 and passes. A null or missing path returns
            // false without measuring.
            long freeSpace = getUsableSpace(path) / (1024 * 1024);
            if (freeSpace >= THRESHOLD) {
                result = true;
            }
        }
        return result;
    }

    public static void clearDirectory(File dir) {
        if (dir.exists()) {
            deleteRecursive(dir);
        }
    }

    public static void clearTemp(Context ctx) {
        // Deletes the DraroVo folder itself, not only its contents; only resolveStorage creates it
        // again.
        File dir = new File(getStorage(ctx), "DraroVo");
        clearDirectory(dir);
    }

    public static void copyFile(File src, File dst) throws IOException {
        // Copies only when both paths already exist as regular files and otherwise does nothing,
        // so the destination must be created first. Its old content is overwritten.
        if (src.isFile() && dst.isFile()) {
            // The buffer matches the source size, so a typical file is copied in one read.
            // Math.max keeps it at least one byte for an empty file, where read returns -1 at
            // once.
            byte[] buffer = new byte[Math.max(1, (int) src.length())];
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(src));
                out = new BufferedOutputStream(new FileOutputStream(dst));
                int size = -1;
                while ((size = in.read(buffer)) > -1) {
                    out.write(buffer, 0, size);
                }
            } catch (IOException e) {
                throw e;
            } finally {
                if (in != null) in.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            }
        }
    }

    public static void deleteFile(File dir) {
        // Works on a file or an empty directory; the result of delete is not checked or returned.
        if (dir.exists()) {
            dir.delete();
        }
    }

    private static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their parent because File.delete removes a directory only
        // once it is empty.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        LogService.log(TAG, "Deleting file : " + fileOrDirectory.getName());
        fileOrDirectory.delete();
    }

    public static long getAvailableSpaceInBytes() {
        StatFs stat = new StatFs(storage.getPath());
        // Both factors are widened to long before multiplying: 600,000 blocks of 4,096 bytes is
        // about 2.46 billion bytes, more than an int holds. storage must already be resolved, or
        // getPath throws NullPointerException.
        long bytesAvailable = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
        return bytesAvailable;
    }

    public static long getAvailableSpaceInGB() {
        StatFs stat = new StatFs(storage.getPath());
        long bytesAvailable = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
        // Whole gigabytes rounded down, so 1.9 GB free reports 1; the KB and MB variants round the
        // same way.
        return bytesAvailable / (1024 * 1024 * 1024);
    }

    public static long getAvailableSpaceInKB() {
        StatFs stat = new StatFs(storage.getPath());
        long bytesAvailable = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
        return bytesAvailable / 1024;
    }

    public static long getAvailableSpaceInMB() {
        StatFs stat = new StatFs(storage.getPath());
        long bytesAvailable = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
        return bytesAvailable / (1024 * 1024);
    }

    public static Uri getFileUriIfExists(ContentResolver contentResolver, String fileName) {
        Uri fileUri = null;

        // Looks up the Downloads collection by exact display name; when several rows match, only
        // the first row the cursor returns is used.
        Cursor cursor = contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Downloads.DISPLAY_NAME + " = ?",
                new String[]{fileName},
                null);

        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Downloads._ID));
            // The content URI is the collection URI with the row id appended. The method returns
            // null when nothing matched or the query gave no cursor.
            fileUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
        }
        if (cursor != null) {
            cursor.close();
        }

        return fileUri;
    }

    public static String[] getFilesFromDirectory(Context ctx, String dirName) {
        String[] files = null;
        File dir = new File(getStorage(ctx), dirName);
        // Returns null when the folder does not exist and an empty array for an empty folder. Each
        // entry is the path of a file or subfolder one level deep, built on the storage path.
        if (dir.isDirectory()) {
            File[] filesInFolder = dir.listFiles();
            files = new String[filesInFolder.length];
            for (int i = 0; i < files.length; i++) {
                files[i] = filesInFolder[i].getPath();
            }
        }
        return files;
    }

    public static File getStorage(Context ctx) {
        // While storage is still null, every call tries to resolve it again, so a failed attempt
        // does not stick.
        if (storage == null) {
            LogService.log(TAG,"Resolving storage");
            resolveStorage(ctx);
        }

        return storage;
    }

    /**
     * Gets the usable space via reflection, falling back to StatFs.
     *
     * @param file - the location where we want to save a file
     * @return the usable space in bytes
     */
    private static long getUsableSpace(File file) {
        try {
            // File.getUsableSpace is found by reflection. If it cannot be found or called, the
            // free-block count times the block size from StatFs is used instead.
            Method getUsableSpace = file.getClass().getMethod("getUsableSpace");
            Object res = getUsableSpace.invoke(file);
            if (res != null) return (Long) res;
        } catch (Exception e) {
            // Ignore
        }
        StatFs stat = new StatFs(file.getPath());
        return (long) stat.getBlockSize() * stat.getAvailableBlocks();
    }

    public static boolean hasExternalStoragePublicDownloadDirectory() {
        String storageState = Environment.getExternalStorageState();
        // Only the read-write mounted state counts; a read-only mount returns false without
        // checking the Downloads folder.
        if (Environment.MEDIA_MOUNTED.equals(storageState) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists();
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    private static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isMediaWritable(Context ctx) {
        // True once a storage directory has been resolved; this does not test writing or free
        // space.
        return getStorage(ctx) != null;
    }

    public static void outputToFile(String fileName, String output, String charset) {
        // storage is used as it is, so it must already be resolved. fileName may include
        // subfolders, which mkdirs creates.
        File file = new File(storage + "/" + fileName);
        LogService.log(TAG,"saving file to path: " + file.getAbsolutePath());
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // Existing content is replaced. An unknown charset raises
                    // UnsupportedEncodingException, which, like other IO errors here, is logged
                    // and not thrown.
                    fos.write(output.getBytes(charset));
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                LogService.err(TAG, e.getMessage(), e);
            }
        } catch (IOException e) {
            LogService.err(TAG, e.getMessage(), e);
        }
    }

    public static List<String> readFileAsListOfStrings(String fileName) throws Exception {

        List<String> records = new ArrayList<>();

        BufferedReader reader = new BufferedReader(new FileReader(fileName));

        String line;
        while ((line = reader.readLine()) != null) {
            records.add(line);
        }
        reader.close();

        return records;
    }

    public static String readFileAsString(String filePath) throws java.io.IOException{
        StringBuilder fileData = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        String line;
        while ((line = reader.readLine()) != null) {
            // Each line gets a single \n, so \r\n endings become \n, and the result ends with a
            // newline unless the file is empty.
            fileData.append(line).append("\n");
        }
        reader.close();
        return fileData.toString();
    }

    public static Properties readPropertiesFile(String fileName) throws IOException {
        FileInputStream fis = null;
        Properties prop = new Properties();
        fis = new FileInputStream(fileName);
        try {
            prop.load(fis);
        } finally {
            fis.close();
        }
        return prop;
    }

    @SuppressWarnings("resource")
    public static Map<String, String> readPropertiesFileAsMap(String fileName, String separator) throws Exception {

        Map<String, String> container = new HashMap<>();

        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        String line;

        try {
            while ((line = reader.readLine()) != null) {

                // Skips blank lines and lines whose very first character is #; an indented # line
                // is not treated as a comment.
                if ((line.trim().length() == 0) || (line.charAt(0) == '#')) {
                    continue;
                }

                // Splits at the first separator and trims both sides: with "=", the line " host =
                // a=b " gives key host and value a=b. Every other line must contain the separator,
                // and a repeated key keeps its last value.
                int pos = line.indexOf(separator);
                String key = line.substring(0, pos).trim();
                String value = line.substring(pos + 1).trim();
                container.put(key, value);
            }
        } finally {
            reader.close();
        }

        return container;
    }

    public static void releaseStorage() {
        storage = null;
    }

    public static void resolveStorage(Context ctx) {
        try {
            // Tries, in order: the app's external files folder; the external storage root if that
            // folder is null or missing; internal files if the chosen folder reports zero free
            // bytes; null if internal files has none either. All of these run only when external
            // storage is mounted read-write; otherwise internal storage is tried directly.
            storage = ctx.getExternalFilesDir(null);
            if (isExternalStorageWritable()) {
                if (storage == null || !storage.exists()) {
                    storage = Environment.getExternalStorageDirectory();
                } else {
                    StatFs statFs = new StatFs(storage.getPath());
                    double freeSpace = ((double) statFs.getAvailableBlocks() * (double) statFs.getBlockSize());
                    if (freeSpace == 0) {
                        storage = ctx.getFilesDir();
                        if (storage != null) {
                            statFs = new StatFs(storage.getPath());
                            freeSpace = ((double) statFs.getAvailableBlocks() * (double) statFs.getBlockSize());
                            if (freeSpace == 0) {
                                storage = null;
                            }
                        }
                    }
                }
            } else {
                resolveStorageOld(ctx);
            }

            // Makes sure the DraroVo subfolder exists, falling back to internal storage when it
            // cannot be created.
            File f = new File(storage, "DraroVo");
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    resolveStorageOld(ctx);
                }
            }
        } catch (Exception e) {
            // Any failure leaves storage null, so getStorage tries again on its next call.
            LogService.err(TAG, e.getMessage(), e);
            storage = null;
        }
    }

    private static void resolveStorageOld(Context ctx) {
        try {
            // Keeps the internal files folder unless StatFs reports zero free bytes; a folder that
            // does not exist is kept as returned.
            storage = ctx.getFilesDir();
            if (storage != null && storage.exists()) {
                StatFs statFs = new StatFs(storage.getPath());
                double freeSpace = ((double) statFs.getAvailableBlocks() * (double) statFs.getBlockSize());
                if (freeSpace == 0) {
                    storage = null;
                }
            }
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
            storage = null;
        }
    }

    public void saveArray(String filePath, List<String> arrayList){

        FileOutputStream f_out = null;
        try {
            f_out = new FileOutputStream(filePath);
            // The list is written with Java serialization inside gzip, so the runtime list class
            // and its items must be serializable; a NotSerializableException is an IOException and
            // is only logged. Closing obj_out closes the whole chain, and the second close in
            // finally has no further effect.
            GZIPOutputStream gzip_out = new GZIPOutputStream(f_out);
            ObjectOutputStream obj_out = new ObjectOutputStream(gzip_out);
            obj_out.writeObject(arrayList);
            obj_out.flush();
            obj_out.close();
        }
        catch (IOException e) {
            LogService.err(TAG, e.getMessage(), e);
        } finally {
            if (f_out != null) {
                try {
                    f_out.close();
                } catch (IOException e) {
                    LogService.err(TAG, e.getMessage(), e);
                }
            }
        }
    }

    public static void writeFile(String filePath, String content) throws IOException {
        File file = new File(filePath);
        // createNewFile does nothing if the file exists; FileWriter then truncates it and writes
        // with the platform default charset.
        file.createNewFile();
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        writer.write(content);
        writer.close();
    }

    public static void writeFileAsBytes(String filePath, byte[] content) throws IOException {
        OutputStream output = new BufferedOutputStream(new FileOutputStream(filePath));
        InputStream input = new ByteArrayInputStream(content);
        int data;
        while ((data = input.read()) != -1) {
            output.write(data);
        }
        output.flush();
        output.close();
        input.close();
    }

    public static void writeImageToDisk(Bitmap bitmap, String imagePath) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(imagePath);
            // Saved as JPEG at quality 100 whatever the extension of imagePath; errors are
            // printed, not thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
