package com.drarovo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.drarovo.R;
import com.drarovo.fragments.AudioNotesPlayFragment;
import com.drarovo.fragments.VideoPlayerFragment;
import com.drarovo.image.PinView;
import com.drarovo.testing.ServerTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Jobs 23, 24 and 26: a quick photo from the menu goes up to the server, and the Images gallery then
 * lists it; the Voice notes gallery lists a voice note, and its player plays it; an image moved into
 * a new folder shows in it; a photo opened from the gallery gets a tag.
 * The camera is a device: the test hands the app the file AttachActivity would post.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPhotoJobTest extends ServerTestBase {

    @Test
    public void quickPhotoIsUploadedAndShownInTheImagesGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        home.selectMenuItem("ADD A QUICK PHOTO", root, null, false, true);
        topWindow().findViewById(R.id.add_quick_popup_button_take_photo).performClick();
        Intent attach = shadowOf(home).getNextStartedActivity();
        assertEquals(AttachActivity.class.getName(), attach.getComponent().getClassName());
        assertEquals(1, attach.getIntExtra("request code", 0));

        File photo = File.createTempFile("quick_photo_", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        EventBus.getDefault().post(photo);
        String name = photo.getName().replace(".jpg", "");
        waitFor(() -> get("attachments?type=image").contains("\"" + name + "\""));

        home.selectMenuItem("Images", root, null, false, true);
        waitForText(root, name);
    }

    /** Job 24: the Voice notes gallery lists a voice note the server holds. */
    @Test
    public void voiceNoteIsListedInTheVoiceNotesGallery() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        String name = "voice_note_" + System.nanoTime();
        upload(name + ".m4a", "audio/mp4", new byte[]{1, 2, 3});
        home.selectMenuItem("Voice notes", root, null, false, true);
        waitForText(root, name);
    }

    /** Job 24: a voice note left while it still loads does not play unseen, and plays once its screen is back. */
    @Test
    public void voiceNoteLeftWhileLoadingPlaysOnReturn() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 1000));
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        MediaPlayer player = ReflectionHelpers.getField(openVoiceNote(home), "mp");
        ActivityController<?> screen = controller(home);
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player.isPlaying());
        screen.restart().resume();
        assertTrue(player.isPlaying());
    }

    /** Job 24: the player closed while its voice note still loads leaves no timer ticking behind. */
    @Test
    public void voiceNoteClosedWhileLoadingStopsItsTimer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 1000));
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AudioNotesPlayFragment player = openVoiceNote(home);
        home.findViewById(R.id.header_back).performClick();
        waitFor(() -> player.getActivity() == null);
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
    }

    /** Job 26: a tag drawn on a photo from the Images gallery names an employee, with no message of its own. */
    @Test
    public void photoTagNamesAnEmployee() throws Exception {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        String name = "tag_photo_" + System.nanoTime();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", png);
        upload(name + ".png", "image/png", png.toByteArray());
        home.selectMenuItem("Images", root, null, false, true);
        waitForText(root, name);
        View cell = find(root, name);
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        waitFor(() -> home.findViewById(R.id.photoTagImageView) != null);
        PinView photo = home.findViewById(R.id.photoTagImageView);
        // The screen draws the photo once it has loaded, which places it in the view.
        waitFor(() -> {
            photo.draw(new Canvas(Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888)));
            return photo.sourceToViewCoord(0, 0) != null;
        });
        home.findViewById(R.id.header_add_tag).performClick();
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 40}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 120}}) {
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], e[1], 0));
        }
        pick("Employees");
        pick("Alice Johnson");
        waitFor(() -> get("attachments?type=image").contains("\"entity_object_id\":\"10\""));
    }

    /** Job 24: a video deleted from its player is deleted on the server. */
    @Test
    public void videoDeletedFromItsPlayerIsDeleted() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        String name = "video_" + System.nanoTime();
        upload(name + ".mp4", "video/mp4", new byte[]{1, 2, 3});
        home.selectMenuItem("Videos", root, null, false, true);
        waitForText(root, name);
        cell(root, name).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("VideoPlayerFragment") != null);
        // The delete of the player's share dialog (the dialog closes as the video starts loading).
        ((VideoPlayerFragment) home.getSupportFragmentManager().findFragmentByTag("VideoPlayerFragment")).doDelete();
        waitFor(() -> !get("attachments?type=video").contains("\"" + name + "\""));
    }

    /** Job 24: an image moved into a new folder leaves the gallery's root and shows when the folder is opened. */
    @Test
    public void imageMovedIntoANewFolderShowsInIt() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        String name = "folder_photo_" + System.nanoTime();
        String folder = "Folder " + System.nanoTime();
        upload(name + ".png", "image/png", new byte[]{1, 2, 3});
        upload(name + "_kept.png", "image/png", new byte[]{1, 2, 3});
        home.selectMenuItem("Images", root, null, false, true);
        waitForText(root, name);
        home.findViewById(R.id.option_6).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(folder);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(root, folder);
        ((View) find(root, "Select").getParent()).performClick();
        cell(root, name).performClick();
        home.findViewById(R.id.option_5).performClick();
        ListView folders = topWindow().findViewById(R.id.list_of_folders);
        folders.performItemClick(null, ((ArrayAdapter<String>) folders.getAdapter()).getPosition(folder), 0);
        waitFor(() -> find(root, name) == null);
        find(root, folder).performClick();
        waitFor(() -> find(root, name) != null);
    }

    /** Uploads a voice note, lists it in the Voice notes gallery and taps it: its player screen. */
    private static AudioNotesPlayFragment openVoiceNote(HomeActivity home) {
        View root = home.getWindow().getDecorView();
        String name = "voice_play_" + System.nanoTime();
        upload(name + ".m4a", "audio/mp4", new byte[]{1, 2, 3});
        home.selectMenuItem("Voice notes", root, null, false, true);
        waitForText(root, name);
        ListView list = home.findViewById(R.id.audioFilteredList);
        list.performItemClick(null, list.getPositionForView(find(list, name)), 0);
        waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AudioNotesPlayFragment && f.isResumed()));
        return (AudioNotesPlayFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AudioNotesPlayFragment).findFirst().get();
    }

    /** The grid cell that shows text: the view that takes its taps. */
    private static View cell(View root, String text) {
        View cell = find(root, text);
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        return cell;
    }

    /** Picks the row that shows text in the list popup shown last, once it is listed. */
    private static void pick(String text) {
        waitFor(() -> row(text) >= 0);
        ((ListView) topWindow().findViewById(R.id.assetsList)).performItemClick(null, row(text), 0);
    }

    private static int row(String text) {
        ListView list = topWindow().findViewById(R.id.assetsList);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Uploads a file to the server as the logged-in user. */
    private static void upload(String fileName, String contentType, byte[] data) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "attachments").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("access_token", ""));
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
            c.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            c.getOutputStream().write(data);
            c.getOutputStream().write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
            assertEquals(200, c.getResponseCode());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The server's answer to an authorised GET, with the token the app stored at login. */
    private static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("access_token", ""));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
