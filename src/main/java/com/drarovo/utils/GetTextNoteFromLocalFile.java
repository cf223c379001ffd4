/*
 * Reads a text file from local storage and shows it in a TextView. onPreExecute shows the progress
 * indicator, doInBackground reads the path given as the first argument, and onPostExecute hides
 * the indicator and sets the text.
 */
package com.drarovo.utils;

import android.content.Context;
import android.widget.TextView;

import com.drarovo.image.task.AsyncTask;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.MaterialProgressFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class GetTextNoteFromLocalFile extends AsyncTask<String, String, String> {

    private final TextView content;
    private final Context ctx;
    private final String TAG = GetTextNoteFromLocalFile.class.getSimpleName();

    public GetTextNoteFromLocalFile(Context context, TextView textView) {

        content = textView;
        ctx = context;
    }

    /**
     * Each line is followed by \n. On a read error the trace is printed and the text read so far
     * is returned, which is empty if the file could not be opened.
     */
    private String downloadFile(String fileURL) {
        File local = new File(fileURL);

        StringBuilder out = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(local))) {
            String line;
            while ((line = br.readLine()) != null) {
                out.append(line);
                out.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return String.valueOf(out);
    }// private String downloadFile(String fileURL)

    @Override
    protected void onPreExecute() {
        MaterialProgressFactory.show(ctx);
    }

    @Override
    protected String doInBackground(String... arg) {
        // Only arg[0] is used; if no argument was passed, the exception is logged and an empty
        // string is shown.
        String content = "";
        try {
            content = downloadFile(arg[0]);
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage());
        }
        return content;
    }

    @Override
    protected void onPostExecute(String content) {
        MaterialProgressFactory.hide();
        this.content.setText(content);
    }//void onPostExecute(String content)

}// public class GetTextNoteFromLocalFile extends AsyncTask<String, String, String>
