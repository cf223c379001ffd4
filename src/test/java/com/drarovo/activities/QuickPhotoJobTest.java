package com.drarovo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.drarovo.R;
import com.drarovo.testing.ServerTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Jobs 23 and 24: a quick photo from the menu goes up to the server, and the Images gallery then
 * lists it; the Voice notes gallery lists a voice note. The camera is a device: the test hands the
 * app the file AttachActivity would post.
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
