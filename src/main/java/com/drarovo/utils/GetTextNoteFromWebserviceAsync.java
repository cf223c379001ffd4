/*
 * Fetches a text file over HTTP and shows it in a TextView. A progress indicator is shown first,
 * doInBackground downloads the URL given as the first argument, and onPostExecute hides the
 * indicator and sets whatever text was read, even when it is empty.
 */
package com.drarovo.utils;

import android.content.Context;
import android.widget.TextView;

import com.drarovo.image.task.AsyncTask;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.MaterialProgressFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetTextNoteFromWebserviceAsync extends AsyncTask<String, String, String> {

    private final TextView content;
    private final Context ctx;

    public GetTextNoteFromWebserviceAsync(Context context, TextView textView) {

        content = textView;
        ctx = context;
    }

    private String downloadFile(String fileURL) throws IOException {
        StringBuilder textContent = new StringBuilder();
        URL url = new URL(fileURL);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        // getResponseCode opens the connection; any reply other than 200 produces empty text
        // rather than an error.
        int responseCode = httpConn.getResponseCode();

        // always check HTTP response code first
        if (responseCode == HttpURLConnection.HTTP_OK) {
            httpConn.getHeaderField("Content-Disposition");
            httpConn.getContentType();
            httpConn.getContentLength();

            // opens input stream from the HTTP connection
            InputStream inputStream = httpConn.getInputStream();
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            try {
                while ((line = streamReader.readLine()) != null) {
                    textContent.append(line).append("\n");
                    // Checked after each appended line, so a cancelled task stops early and
                    // returns the partial text.
                    if (isCancelled()) {
                        break;
                    }
                }

            } catch (IOException e) {
                // A read error partway through keeps the lines already read.
                LogService.err(getClass().getSimpleName(), e.getMessage(), e);
            }
            inputStream.close();

            System.out.println("File downloaded");
        } else {
            System.out.println("No file to download. Server replied HTTP code: " + responseCode);
        }
        httpConn.disconnect();

        return String.valueOf(textContent);
    }// private String downloadFile(String fileURL)

    @Override
    protected void onPreExecute() {
        MaterialProgressFactory.show(ctx);
    }

    @Override
    protected String doInBackground(String... arg) {
        String content = "";
        try {
            // Only arg[0] is used. A failed connection or a malformed URL raises an IOException,
            // and the empty string is returned.
            content = downloadFile(arg[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    protected void onPostExecute(String content) {
        MaterialProgressFactory.hide();
        this.content.setText(content);
    }//void onPostExecute(String content)

}// public class GetTextNoteFromWebserviceAsync extends AsyncTask<String, String, String>
