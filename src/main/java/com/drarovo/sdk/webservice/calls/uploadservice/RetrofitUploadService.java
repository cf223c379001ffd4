/*
 * Sends multipart requests through the gotev upload service, which runs them in the background
 * with a notification. The public entry points build a URL from WebserviceWrapper templates,
 * putting the id in place of the placeholders, and pass it with an HTTP method to one of two
 * private builders. Both builders do the same setup: turn off HTTP keep-alive, make sure the
 * notification channel exists on Android O and later, and set UTF-8, no retries, fixed-length
 * streaming, the user agent and an Authorization header taken from saved preferences. They then
 * attach a status delegate and start the upload. upload sends attachment fields plus one file,
 * while uploadMultipleVariable sends JSON entries as fields only.
 */
package com.drarovo.sdk.webservice.calls.uploadservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.requestparams.UploadParams;

import net.gotev.uploadservice.Logger;
import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.http.impl.HurlStack;

import org.json.JSONObject;

import java.util.Iterator;

public class RetrofitUploadService {

  // HTTP stack used by the upload service
  static {
    // This runs once when the class loads, so the stack is in place before any request below
    // starts.
    UploadService.HTTP_STACK = new HurlStack();
  }

  /**
   * Zero means a failed upload is not attempted again.
   */
  private static final int MAX_RETRIES = 0;
  /**
   * Fixed-length streaming sends a Content-Length up front instead of using chunked transfer.
   */
  private static final boolean FIXED_LENGTH_STREAMING_MODE = true;

  /**
   * Id of the channel that is looked up and, when absent, created before each upload on Android O
   * and later.
   */
  private static final String CHANNEL_ONE_ID = "Asset Panda";

  public static void doUpdate(Context context, String id, UploadParams
      uploadParams) throws Exception {
    // replaceFirst takes a regex, hence the escaped braces. For example, a template ending in
    // attachments/{{0}} with id 42 becomes attachments/42.
    String url = WebserviceWrapper.ATTACHMENT.replaceFirst(
        "\\{\\{0\\}\\}", id);

    upload(context, url, "PUT", uploadParams);
  }


  public static void doUpdateMultipleVariable(Context context, String id, JSONObject jsonObject) throws Exception {
    // Both placeholders receive the same id.
    String url = WebserviceWrapper.CREATE_MULTIPLE_VARIABLE.replaceFirst(
            "\\{\\{0\\}\\}", id).replaceFirst(
            "\\{\\{1\\}\\}", id);

    uploadMultipleVariable(context, url, "POST", jsonObject);

  }

  public static void doUpload(Context context, UploadParams
      uploadParams) throws Exception {

    // New attachments are POSTed to the URL without an id, while doUpdate PUTs to one attachment's
    // URL.
    upload(context, WebserviceWrapper.ATTACHMENTS,
        "POST", uploadParams);

  }

  private static void upload(final Context context, String url,
                             String method, UploadParams uploadParams) throws Exception {


    // This sets a JVM-wide system property, so keep-alive stays off for every later
    // HttpURLConnection in the process, not only for this request.
    System.setProperty("http.keepAlive", "false");
    Logger.setLogLevel(Logger.LogLevel.DEBUG);

    // Notification channels exist only from API 26, so this block is skipped on older devices.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel androidChannel = notificationManager.getNotificationChannel(CHANNEL_ONE_ID);
      // The channel is created only when missing, so repeated uploads reuse the first one.
      if (androidChannel == null) {
        androidChannel = new NotificationChannel(CHANNEL_ONE_ID, "Asset Panda Notification",
            NotificationManager.IMPORTANCE_DEFAULT);
        // Configure the notification channel, if required
        androidChannel.enableLights(true);
        // A null sound keeps notifications on this channel silent.
        androidChannel.setSound(null, null);
// Sets the notification light color for notifications posted to this channel, if the device supports this feature.
        androidChannel.setLightColor(Color.BLUE);
        androidChannel.setShowBadge(true);
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(androidChannel);
      }
    }
    // The second argument is the upload id; the current time in milliseconds makes it differ
    // between calls.
    MultipartUploadRequest req = new MultipartUploadRequest(context, "uploadParams" +
        ".getFileNameWithExtension()" + "_" + System.currentTimeMillis(), url).setMethod(method);
    req.setUtf8Charset();

    UploadNotificationConfig uploadNotificationConfig = new UploadNotificationConfig();

    req.setNotificationConfig(uploadNotificationConfig);
    req.setMaxRetries(MAX_RETRIES);
    req = req.setCustomUserAgent(getUserAgent())
        .setUsesFixedLengthStreamingMode(FIXED_LENGTH_STREAMING_MODE);

    // Missing preferences fall back to empty strings. For example, a stored token abc with no
    // token_type gives the header value " abc".
    String token = PreferenceManager.getDefaultSharedPreferences(
        context.getApplicationContext()).getString("access_token", "");
    String tokenType = PreferenceManager.getDefaultSharedPreferences(
        context.getApplicationContext()).getString("token_type", "");


    // For example, token_type Bearer and access_token abc give the header value Bearer abc.
    req.addHeader("Authorization", tokenType + " " + token);

    // entity_object_id and device are only sent together, and only when an entity id is set.
    if (uploadParams.getEntityObjectId() != null) {
      req.addParameter("entity_object_id", uploadParams.getEntityObjectId());
      req.addParameter("device", uploadParams.getDevice());
    }

    req.addParameter("type", uploadParams.getDocumentType());
    // file name without its extension; names without one are sent whole
    String fileName = uploadParams.getFileNameWithExtension();
    // Only the last extension is stripped: report.final.pdf gives report.final, and .env gives an
    // empty name.
    int extensionIndex = fileName.lastIndexOf('.');
    req.addParameter("name", extensionIndex < 0 ? fileName : fileName.substring(0, extensionIndex));

    // The file part carries the path on disk, the form field name, the file name as sent, and the
    // MIME type.
    req.addFileToUpload(uploadParams.getAbsoluteFilePath(), uploadParams.getParameterName(),
        uploadParams.getFileNameWithExtension(), uploadParams.getContentType());


    UploadNotificationConfig uploadNotificationConfig1 = new UploadNotificationConfig();

    req.setNotificationConfig(uploadNotificationConfig1);

    // Callbacks receive their own context. onError is empty, so errors get no toast or log from
    // this code.
    req.setDelegate(new UploadStatusDelegate() {

      @Override
      public void onProgress(Context context, UploadInfo uploadInfo) {

        Log.d("On Progress", String.valueOf(uploadInfo));
      }

      @Override
      public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
      }

      @Override
      public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        Toast.makeText(context, "alex sample", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onCancelled(Context context, UploadInfo uploadInfo) {
        Log.e("On cancled", String.valueOf(uploadInfo));
        Toast.makeText(context, "chris sample", Toast.LENGTH_LONG).show();
      }
    });
    // Queues the request with the upload service and returns; results arrive through the delegate.
    req.startUpload();
  }

  /**
   * Unlike upload, this adds no entity, type, name or file parameters; each jsonObject entry is
   * sent as a parameter.
   */
  private static void uploadMultipleVariable(Context context, String url, String
      method, JSONObject jsonObject) throws Exception {

    System.setProperty("http.keepAlive", "false");
    Logger.setLogLevel(Logger.LogLevel.DEBUG);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel androidChannel = notificationManager.getNotificationChannel(CHANNEL_ONE_ID);
      if (androidChannel == null) {
        androidChannel = new NotificationChannel(CHANNEL_ONE_ID, "Asset Panda Notification",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Configure the notification channel, if required
        androidChannel.enableLights(true);
        androidChannel.setSound(null, null);
// Sets the notification light color for notifications posted to this channel, if the device supports this feature.
        androidChannel.setLightColor(Color.BLUE);
        androidChannel.setShowBadge(true);
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(androidChannel);
      }
    }
    // The upload id here is a fixed prefix plus the time in milliseconds.
    MultipartUploadRequest req = new MultipartUploadRequest(context, "Image" +
            "_" + System.currentTimeMillis(), url).setMethod(method);
    req.setUtf8Charset();

    UploadNotificationConfig uploadNotificationConfig = new UploadNotificationConfig();

    req.setNotificationConfig(uploadNotificationConfig);
    req.setMaxRetries(MAX_RETRIES);
    req = req.setCustomUserAgent(getUserAgent())
            .setUsesFixedLengthStreamingMode(FIXED_LENGTH_STREAMING_MODE);

    String token = PreferenceManager.getDefaultSharedPreferences(
            context.getApplicationContext()).getString("access_token", "");
    String tokenType = PreferenceManager.getDefaultSharedPreferences(
            context.getApplicationContext()).getString("token_type", "");


    req.addHeader("Authorization", tokenType + " " + token);

    // Each top-level key becomes one form field, with numbers, booleans, nested objects and arrays
    // sent as their text. For example, {"a":1,"b":true} sends a=1 and b=true.
    Iterator<String> keys = jsonObject.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      req.addParameter(key, jsonObject.optString(key));
    }

    UploadNotificationConfig uploadNotificationConfig1 = new UploadNotificationConfig();

    req.setNotificationConfig(uploadNotificationConfig1);

    req.setDelegate(new UploadStatusDelegate() {

      @Override
      public void onProgress(Context context, UploadInfo uploadInfo) {

        Log.d("On Progress", String.valueOf(uploadInfo));
      }

      @Override
      public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
      }

      @Override
      public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

        Toast.makeText(context, "Multiple Variable", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onCancelled(Context context, UploadInfo uploadInfo) {
        Log.e("On cancelled", String.valueOf(uploadInfo));
        Toast.makeText(context, "multiple variable cancelled", Toast.LENGTH_LONG).show();
      }
    });
    req.startUpload();
  }

  /**
   * The same user agent is sent by both builders.
   */
  private static String getUserAgent() {
    return "RetrofitUploadService/1.0";
  }
}
