/*
 * Static Android helpers for an inventory app. They collect property values from widget layouts,
 * compose HTML or plain-text email and share intents and launch them through a chooser, map tag
 * strings to drawable ids or type codes, convert between dp and pixels, check email addresses and
 * URLs, manage the soft keyboard and focus, and print diagnostics. The only shared state is
 * Constants.IS_LARGE: checkDevice sets it and getDevice reads it, so checkDevice has to run first.
 * The media email helpers all go through startEmailIntent, canDisplay relies on isIntentAvailable,
 * and both period-label methods go through getPeriod, which reads UiTemplateData settings.
 */
package com.drarovo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarovo.R;
import com.drarovo.constants.Constants;
import com.drarovo.data.model.EmailData;
import com.drarovo.data.model.Property;
import com.drarovo.data.model.PropertyList;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.CellView;
import com.drarovo.ui.widgets.cellwidgets.AbstractWidget;

import inflection.Inflector;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Util class for generic util method
 *
 */
public class Util {
    /**
     * Log tag for the LogService calls below; getPeriod logs under the same simple class name but
     * builds it inline.
     */
    private static final String TAG = Util.class.getSimpleName();

    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private Util() {
    }

    /**
     * Walks two levels of children. Each LinearLayout child of the root is a group. Inside a
     * group, LinearLayout children are treated as widgets, and each widget yields one
     * PropertyList. CellViews that sit directly in the group go into that group's default list.
     */
    public static EmailData buildEmailDataFromFields(LinearLayout linearLayout) {
        EmailData emailData = new EmailData();
        PropertyList tempProperties;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View defaultListView = linearLayout.getChildAt(i);

            if (defaultListView instanceof LinearLayout) {
                PropertyList defaultProperties = new PropertyList();
                LinearLayout defaultLayout = (LinearLayout) defaultListView;

                for (int j = 0; j < defaultLayout.getChildCount(); j++) {
                    View view = defaultLayout.getChildAt(j);
                    if (view instanceof LinearLayout) {
                        tempProperties = new PropertyList();
                        // Every LinearLayout found inside a group has to be an AbstractWidget,
                        // otherwise this cast throws ClassCastException.
                        AbstractWidget template = (AbstractWidget) view;
                        // A hidden widget adds no properties, so its list stays empty and the size
                        // check below drops it.
                        if (template.getVisibility() == View.VISIBLE) {
                            for (int k = 0; k < template.getChildCount(); k++) {
                                View template_view = template.getChildAt(k);
                                // Only the widget's first child can set the title, and only when
                                // it is a TextView.
                                if (k == 0 && template_view instanceof TextView) {
                                    tempProperties.title = ((TextView) template_view).getText().toString();
                                }

                                if (template_view instanceof CellView) {
                                    CellView cell = (CellView) template_view;
                                    tempProperties.add(new Property(
                                            cell.getTitle(),
                                            cell.getValue()
                                    ));
                                }
                            }
                        }

                        if (tempProperties.size() > 0) {
                            // The isHistory tag is optional; when it is absent, isDisabled keeps
                            // the PropertyList default.
                            Boolean isHistory = (Boolean) template.getTag(R.id.isHistory);

                            if (isHistory != null) {
                                tempProperties.isDisabled = isHistory;
                            }

                            emailData.add(tempProperties);
                        }
                    } else if (view instanceof CellView) {
                        CellView cell = (CellView) view;
                        defaultProperties.add(new Property(
                                cell.getTitle(),
                                cell.getValue()
                        ));
                    }
                }

                // add default properties if any
                if (defaultProperties.size() > 0) {
                    // Inserting at index 0 puts later groups' defaults in front. For example,
                    // group A gives defaults DA and widget list WA, and group B gives WB and DB:
                    // the result is [DA, WA], then [DA, WA, WB], then [DB, DA, WA, WB].
                    emailData.add(0, defaultProperties);
                }
            }
        }

        return emailData;
    }

    /**
     * check if file can be displayed in external viewer
     *
     * @param url The URI of the file to display
     * @param ctx Context
     * @param ext the file extension to display
     * @return <code>true</code> iif exists a viewer in the system, <code>false</code> otherwise
     */
    public static boolean canDisplay(String url, Context ctx, String ext) {
        // The answer depends on whether some installed activity resolves a VIEW intent for this
        // data and MIME type.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // MimeTypeMap returns null for an unknown extension, so the intent is then matched on its
        // URI alone.
        intent.setDataAndType(Uri.parse(url), MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
        return isIntentAvailable(ctx, intent);
    }

    /**
     * Writes the screen_large resource flag into the global Constants.IS_LARGE, which getDevice
     * reads later, and logs it together with the device model.
     */
    public static void checkDevice(Activity activity) {
        final Resources r = activity.getResources();
        Constants.IS_LARGE = r.getBoolean(R.bool.screen_large);
        LogService.log(TAG,
                "=> device [LARGE:" + Constants.IS_LARGE + "] model: " + Build.MODEL
        );
    }

    /**
     * A missing file is a silent no-op. A failed delete is only logged at verbose level and never
     * thrown.
     */
    public static void deleteSignatureImage(String filePath) {
        File file = new File(filePath);

        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                Log.v("Signature Image", "Signature deleted successfully at " + filePath);
            } else {
                Log.v("Signature Image", "Error while Signature delete");
            }
        }

    }

    /*
     * @param tdC TreeMap that will contains the most important item data
     * @param assetUrl the URL for the current Item
     * @param description Asset description
     */
    private static void emailAssetOrInsurance(Context context, String description, String assetUrl, TreeMap<String, String> tdC) throws IOException {
        StringBuilder ret = new StringBuilder();
        String emailTemplate;
        // compose TD
        for (String property : tdC.keySet()) {
            String value = tdC.get(property);
            ret.append("<tr>");
            if (value == null) {
                ret.append("<td colspan='2' style='background-color:gray'>  ");
                ret.append(property);
                ret.append("  </td>");
            } else {
                ret.append("<td>  ");
                ret.append(property);
                ret.append("  </td><td>  ");
                ret.append(value);
                ret.append("  </td>");
            }
            ret.append("</tr>");
        }
        // Load template and substitute "vars"
        AssetManager am = context.getAssets();
        InputStream in = am.open("assetEmail.html");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] content = new byte[in.available()];
        int read;
        // Copies the asset into the byte buffer until read returns 0 or -1; toString then decodes
        // the bytes with the platform default charset.
        while ((read = in.read(content)) > 0) {
            out.write(content, 0, read);
        }
        in.close();
        emailTemplate = out.toString();
        out.close();
        // A null assetUrl falls back to the fixed site host. description has to be non-null,
        // because String.replace throws NullPointerException on a null replacement.
        emailTemplate = emailTemplate
                .replace("{ASSET_URL}", assetUrl == null ? "itemvault.example" : assetUrl)
                .replace("{ASSET_DESCRIPTION}", description).replace("{TD}", ret.toString());

        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, description);
        // An empty recipient array leaves the To field for the user to fill in.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailTemplate));
        context.startActivity(Intent.createChooser(sendIntent, "Email"));
    }

    /**
     * Generate the email report from the displayed editItem Screen
     */
    public static void generateEmailReport(Context context, String description, EmailData customProperties, String assetUrl) {
        final StringBuilder ret = new StringBuilder();
        ret.append("Viewed on Item Vault site: <a href='");
        ret.append(assetUrl);
        ret.append("'>http://www.itemvault.example</a> <br/><br/>");
        ret.append(description).append("<br/><br/>"); // append Title and Description

        // append of properties and it's value
        for (int i = 0; i < customProperties.size(); i++) {
            PropertyList cP = customProperties.get(i);
            // The group title is printed only when the group has at least one checked item and a
            // non-empty title. Unchecked properties are always skipped.
            if (cP.hasCheckedItems()) { // add label only if we have
                // items in group
                if (cP.title != null && cP.title.length() > 0) {
                    ret.append("<br/>").append(cP.title).append("<br/>");
                }
            }
            for (int j = 0; j < cP.size(); j++) {
                Property p = cP.get(j);
                if (p.isChecked) {
                    ret.append("        ").append(p.property).append(" : ").append(p.value).append("<br/>");
                }
            }
            // Html.fromHtml treats these newlines as plain whitespace, so groups are visually
            // separated only by the br tags.
            ret.append("\n\n");
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, description);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ret.toString()));
        context.startActivity(Intent.createChooser(sendIntent, "sending mail"));
    }

    /**
     * Matches the tag case-insensitively, so "LOCK" gives ic_action_lock. An unknown tag returns
     * 0, which is never a valid resource id, and a null tag throws NullPointerException.
     */
    public static int getActionImageForTag(String tag) {
        int res = 0;
        if (tag.equalsIgnoreCase("Images")) {
            res = R.drawable.list_icon_photo_pressed;
        } else if (tag.equalsIgnoreCase("Videos")) {
            res = R.drawable.list_icon_video_pressed;
        } else if (tag.equalsIgnoreCase("lock")) {
            res = R.drawable.ic_action_lock;
        } else if (tag.equalsIgnoreCase("unlock")) {
            res = R.drawable.ic_lock_open;
        } else if (tag.equalsIgnoreCase("archive")) {
            res = R.drawable.ic_archive;
        } else if (tag.equalsIgnoreCase("activate")) {
            res = R.drawable.ic_unarchive;
        } else if (tag.equalsIgnoreCase("Voice notes")) {
            res = R.drawable.list_icon_audio_recording_pressed;
        } else if (tag.equalsIgnoreCase("Documents")) {
            res = R.drawable.list_icon_text_note_pressed;
        } else if (tag.equalsIgnoreCase("email")) {
            res = R.drawable.email_on;
        } else if (tag.equalsIgnoreCase("share")) {
            res = R.drawable.share_on;
        } else if (tag.equalsIgnoreCase("donate")) {
            res = R.drawable.list_icon_donate_pressed;
        } else if (tag.equalsIgnoreCase("lend")) {
            res = R.drawable.selector_listitem_lend;
        } else if (tag.equalsIgnoreCase("lost")) {
            res = R.drawable.selector_listitem_lost;
        } else if (tag.equalsIgnoreCase("repair")) {
            res = R.drawable.selector_listitem_repair;
        } else if (tag.equalsIgnoreCase("sell")) {
            res = R.drawable.selector_listitem_sell;
        } else if (tag.equalsIgnoreCase("scan")) {
            res = R.drawable.selector_listitem_scan;
        } else if (tag.equalsIgnoreCase("delete")) {
            res = R.drawable.selector_listitem_delete;
        } else if (tag.equalsIgnoreCase("call")) {
            res = R.drawable.selector_listitem_call;
        } else if (tag.equalsIgnoreCase("check out")) {
            res = R.drawable.selector_listitem_checkout;
        } else if (tag.equalsIgnoreCase("lease")) {
            res = R.drawable.selector_listitem_lease;
        } else if (tag.equalsIgnoreCase("Warranty")) {
            res = R.drawable.selector_listitem_warranty;
        }
        return res;
    }

    /**
     * Label for the appreciation period setting; getPeriod with code 2 reads
     * getAppreciationPeriod.
     */
    public static String getApreciationPeriodString() {
        return getPeriod(2);
    }

    /**
     * Strips a fixed-length prefix (12 characters for trim code 1, otherwise 15)
     * and the last two characters from the given string.
     */
    public static String getCleanString(String code, int TrimCode) {
        if (TrimCode == 1) {
            // Cuts a 12-character prefix and a 2-character suffix. For example, a 20-character
            // code gives substring(12, 18), which is 6 characters. A code shorter than 14 throws
            // StringIndexOutOfBoundsException.
            return code.substring(12, code.length() - 2);
        } else {
            // Cuts a 15-character prefix and a 2-character suffix; a code shorter than 17
            // characters throws.
            return code.substring(15, code.length() - 2);
        }
    }

    public static int getCurrentTimestamp() {
        // Whole seconds since the epoch. The int cast wraps negative once the count passes
        // 2147483647.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Label for the depreciation period setting; getPeriod with code 1 reads
     * getDepreciationPeriod.
     */
    public static String getDepreciationPeriodString() {
        return getPeriod(1);
    }

    public static String getDevice() {
        // Reports a phone until checkDevice has set Constants.IS_LARGE.
        return Constants.IS_LARGE ? "android_tablet" : "android_phone";
    }

    /**
     * Returns a divider view
     */
    public static View getDivider(Context context, float density) {
        // The divider is 2 dp tall, converted with the density and truncated. At density 1.5 that
        // is 3 px; at density 1.75 it is 3.5, truncated to 3.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * density));
        ImageView line = new ImageView(context);

        line.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listdivider));
        line.setLayoutParams(params);
        line.setTag("item_divider");
        return line;
    }

    /**
     * Returns view with current focus or its root view
     */
    public static View getFocusView(Context context) {
        // Returns null for any context that is not an Activity.
        View v = null;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            v = activity.getCurrentFocus();
            if (v == null)
                v = activity.getWindow().getDecorView().getRootView();
        }
        return v;
    }

    /**
     * Case-insensitive lookup like getActionImageForTag, but the media tags map to list selector
     * drawables rather than pressed icons. Unknown tags return 0.
     */
    public static int getImageForTag(String tag) {
        int res = 0;
        if (tag.equalsIgnoreCase("logout")) {
            res = R.drawable.list_icon_logout;
        } else if (tag.equalsIgnoreCase("add a quick photo")) {
            res = R.drawable.selector_listitem_newphoto;
        } else if (tag.equalsIgnoreCase("Images")) {
            res = R.drawable.selector_listitem_photo;
        } else if (tag.equalsIgnoreCase("Videos")) {
            res = R.drawable.selector_listitem_video;
        } else if (tag.equalsIgnoreCase("Voice notes")) {
            res = R.drawable.selector_listitem_audio_recording;
        } else if (tag.equalsIgnoreCase("Documents")) {
            res = R.drawable.selector_listitem_textnote;
        }
        return res;
    }

    /**
     * Returns null when the child has no view or its view has no parent.
     */
    public static Fragment getParentFragment(Fragment childFragment, String tag) {
        View fragmentView = childFragment.getView();
        if (fragmentView != null) {
            View viewParent = fragmentView;
            while (viewParent.getParent() != null) {
                // The lookup uses the child's fragment manager and the same tag on every pass.
                // Walking up the view tree only decides when the loop stops, which happens at the
                // first parent that is not a View.
                Fragment fragment = childFragment.getFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    return fragment;
                } else if (viewParent.getParent() instanceof View) {
                    viewParent = (View) viewParent.getParent();
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Code 1 reads the depreciation period and code 2 the appreciation period. Any other code, or
     * any exception while reading the settings, leaves sch at 0, and the label falls to "Period ".
     */
    private static String getPeriod(int period) {
        int sch = 0;
        try {
            if (period == 1) {
                sch = UiTemplateData.getAllSettings().getSettings().getDepreciationPeriod();
            } else if (period == 2) {
                sch = UiTemplateData.getAllSettings().getSettings().getAppreciationPeriod();
            }
        } catch (Exception e) {
            LogService.err(Util.class.getSimpleName(), e.getMessage(), e);
        }

        // sch is a length in months: 1 gives "Month ", 3 "Quarter " and 12 "Year ". Each label
        // ends in a space so callers can append to it.
        switch (sch) {
            case 1:
                return "Month ";
            case 3:
                return "Quarter ";
            case 12:
                return "Year ";
            default:
                return "Period ";
        }
    }

    public static int getPxFromDP(int Dp, Context context) {
        float dp = Dp;
        Resources r = context.getResources();
        // The result is truncated, not rounded. For example, 10 dp at density 2.625 is 26.25,
        // which becomes 26 px.
        return (int) (dp * r.getDisplayMetrics().density);
    }

    public static float getScreenWidthInDp(Context cont) {
        DisplayMetrics metrics = cont.getResources().getDisplayMetrics();
        // For example, 1080 px at density 2.625 gives about 411.4 dp.
        float widthInDp = metrics.widthPixels / metrics.density;
        return widthInDp;
    }

    public static float getScreenWidthInPx(Context cont) {
        return cont.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getStackTrace() {
        // The new Exception captures the current call stack, so the text includes this method's
        // own frame above the caller's.
        return Log.getStackTraceString(new Exception());
    }

    /**
     * Returns a case-insensitive code for a field type name: datepicker 0, email 1, list 2, text
     * 3, url 4, memo 5, currency 6. Anything else returns -1, and null throws
     * NullPointerException.
     */
    public static int getType(String type) {
        if (type.equalsIgnoreCase("email")) {
            return 1;
        } else if (type.equalsIgnoreCase("text")) {
            return 3;
        } else if (type.equalsIgnoreCase("datepicker")) {
            return 0;
        } else if (type.equalsIgnoreCase("list")) {
            return 2;
        } else if (type.equalsIgnoreCase("memo")) {
            return 5;
        } else if (type.equalsIgnoreCase("currency")) {
            return 6;
        } else if (type.equalsIgnoreCase("url")) {
            return 4;
        } else
            return -1;
    }

    /**
     * Check if we have a network connection
     */
    public static boolean hasNetworkConnection(Context context) {
        if (context != null) {
            try {
                NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // A network that is still connecting counts as available. A null context or any
                // exception returns false.
                return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean hasHoneycomb() {
        // Always returns true, whatever the device.
        return true;
    }

    /**
     * Hides keyboard if visible
     */
    public static void hideSoftKeyboard(Context context) {
        // Only a null context is rejected. Any other context must be an Activity, or the cast
        // below throws ClassCastException.
        if (context == null)
            return;

        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null) {
            Activity activity = (Activity) context;
            if (activity.getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void ignoreFileError() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones startActivity can resolve implicitly. A null context returns false.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static boolean isValidEmail(CharSequence target) {
        boolean isValid = false;
        if (target != null) {
            String tmp = target.toString();
            tmp = tmp.trim();
            // Surrounding whitespace is trimmed before matching, and null returns false.
            isValid = Patterns.EMAIL_ADDRESS.matcher(tmp).matches();
        }
        return isValid;
    }

    public static void printLinkToThisLine(String comm) {
        // Index 3 skips the stack-walking frames and this method's own frame, so the line printed
        // is this method's caller.
        System.out.println(Thread.currentThread().getStackTrace()[3] + " | "
                + (comm == null ? "" : comm));
    }

    /**
     * Copies the stream, in chunks of up to 1024 bytes, both to the log and to a timestamped file
     * in the external storage root. Each chunk is decoded separately with the default charset. The
     * finally block closes the caller's stream too, but only when storage is writable; otherwise
     * the stream is left open.
     */
    public static void printResultToLog(InputStream is) {
        BufferedInputStream bis = null;
        BufferedWriter buf_writer = null;

        // Verify the presence of external storage for writing.
        File storage = Environment.getExternalStorageDirectory();
        if (storage.canWrite()) {
            File file = new File(storage, "logfile-"
                    + System.currentTimeMillis() + ".txt");
            byte[] bContents = new byte[1024];
            int iBytes;

            try {
                FileWriter writer = new FileWriter(file);
                buf_writer = new BufferedWriter(writer);
                bis = new BufferedInputStream(is);
                while ((iBytes = bis.read(bContents)) != -1) {
                    String output = new String(bContents, 0, iBytes);
                    LogService.log(TAG, output);
                    buf_writer.write(output);
                }
            } catch (Exception e) {
                LogService.err(TAG, e.getMessage(), e);
            } finally {
                if (buf_writer != null) {
                    try {
                        buf_writer.close();
                    } catch (Exception e) {
                        LogService.err(TAG, e.getMessage(), e);
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception e) {
                        LogService.err(TAG, e.getMessage(), e);
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        LogService.err(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }

    public static void printStackTrace() {
        // Prints the current call stack to standard output rather than to the Android log.
        System.out.println(Log.getStackTraceString(new Exception()));
    }

    /**
     * Recursively unwraps ContextWrapper base contexts until it reaches an Activity. A null
     * context, or a non-wrapper context that is not an Activity, gives null.
     */
    public static Activity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        }

        return null;
    }

    public static void setEmailIntentForAudioNotes(Context context, String assetTitle, String htmlContentData) {
        // Sends the HTML body without attachments; the next three helpers differ only in their
        // subject text and these two flags.
        startEmailIntent(context, "My audio notes - " + assetTitle, htmlContentData, true, null);
    }

    public static void setEmailIntentForPhotos(Context context, String assetTitle, String htmlContentData) {
        startEmailIntent(context, "My photos - " + assetTitle, htmlContentData, true, null);
    }

    public static void setEmailIntentForTextNotes(Context context, String assetTitle, String htmlContentData, ArrayList<String> files) {
        // Text notes are sent as attachments named in files, and the HTML body is left out.
        startEmailIntent(context, "My text notes - " + assetTitle, htmlContentData, false, files);
    }

    public static void setEmailIntentForVideo(Context context, String assetTitle, String htmlContentData) {
        startEmailIntent(context, "Item Vault Inventory Item  #" + assetTitle, htmlContentData, true, null);
    }

    public static void setIsClickable(TextView txtView) {
        // Disables the parent row when the text contains "app version" or "usage", ignoring case,
        // and enables it otherwise. The parent must be a RelativeLayout, or the cast throws.
        if (txtView.getText().toString().toLowerCase(Locale.getDefault()).contains("app version") || txtView.getText().toString().toLowerCase(Locale.getDefault()).contains("usage")) {
            ((RelativeLayout) txtView.getParent()).setEnabled(false);
        } else {
            ((RelativeLayout) txtView.getParent()).setEnabled(true);
        }
    }

    /**
     * @param assetTitle - Name of item
     * @param appendData - text that will be share
     * @param fileType   - file type
     */
    public static void shareInEmail(Context context, String assetTitle, ArrayList<String> appendData, String fileType) {
        if (appendData.size() > 1) {
            // Adds a plain "s" when there is more than one item, so "photo" becomes "photos"; one
            // item or none keeps the type as given.
            fileType = fileType + "s"; //just pluralizing the type when more than 1
        }
        String emailSub = context.getString(R.string.share_subject, fileType, assetTitle);
        String emailBody = context.getString(R.string.share_body);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < appendData.size(); i++) {
            sb.append(appendData.get(i));
            sb.append("\n");
        }
        String modelName = Build.MANUFACTURER + " " + Build.MODEL;
        // The body is share_body, then each item on its own line, then a blank line and the
        // manufacturer-and-model device line.
        emailBody = emailBody + "\n" + sb + "\n\n" + context.getString(R.string.share_device_name, modelName);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, emailSub);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_intent_title, fileType)));
    }

    public static void showKeyboardIfNotVIsible(Context context,
                                                EditText editTextWithFocus) {
        // Neither argument is null-checked. SHOW_FORCED requests the keyboard even if the user did
        // not explicitly ask for it.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(editTextWithFocus,
                InputMethodManager.SHOW_FORCED);
    }

    public static String singularizeString(String w) {
        // A null or empty string is returned unchanged without calling Inflector.
        if (!TextUtils.isEmpty(w)) {
            w = Inflector.inflect(w, 2);
        }
        return w;
    }

    /**
     * Always sends ACTION_SEND_MULTIPLE with an EXTRA_STREAM list, which is empty when files is
     * null. When shareHtmlContent is true, the HTML body is wrapped in fixed promotional text and
     * a device sign-off.
     */
    private static void startEmailIntent(Context context, String emailSub, String htmlContentData, boolean shareHtmlContent, ArrayList<String> files) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSub);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        if (shareHtmlContent) {
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    Html.fromHtml("Check out this asset I've logged using inventory management software <a href=\"www.itemvault.example\"> ItemVault.example</a>:\n<br />" + htmlContentData + "<br />Sent from my Android device"));
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                File fileIn = new File(FileUtils.getStorage(context), "/download/" + files.get(i));
                Uri u = Uri.parse("file://" + fileIn.getAbsolutePath());
                uris.add(u);
            }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void tellFriend(Context context) {
        final String taf = context.getString(R.string.tell_a_friend);

        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to email-capable apps. The subject and body
        // are fixed, and the recipient is an empty string rather than an array.
        i.setType("message/rfc822");

        i.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Item Vault");
        i.putExtra(android.content.Intent.EXTRA_TEXT, taf);

        context.startActivity(Intent.createChooser(i, "Send mail using..."));
    }

    public static boolean validateUrl(String url) {
        boolean isValid = false;

        // The null and empty checks come before trimming, so a whitespace-only string still
        // reaches the matcher and fails there.
        if (url != null && !url.isEmpty()) {
            String tmp = url.trim();
            isValid = Patterns.WEB_URL.matcher(tmp).matches();
        }

        return isValid;
    }

    public static void printLinkToThisLine() {
        // Same as the overload above, without the trailing comment text.
        System.out.println(Thread.currentThread().getStackTrace()[3]);
    }

    /**
     * @param assetTitle - Name of item
     * @param emailSub   - email subject
     */
    public static void shareInEmail(Context context, String assetTitle, String emailSub) {
        // The chooser title and the EXTRA_TITLE both come from emailSub. The body is the
        // attachment text, then the item title, then the device name.
        String intentTitle = context.getString(R.string.share_attachment_subject, emailSub);
        String emailBody = context.getString(R.string.share_attachment_body);
        String modelName = Build.MANUFACTURER + " " + Build.MODEL;
        emailBody = emailBody + "\n" + assetTitle + "\n\n" + context.getString(R.string.share_device_name, modelName);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, intentTitle);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_intent_title, emailSub)));
    }
}
