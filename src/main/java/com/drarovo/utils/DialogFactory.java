/*
 * Builds and shows the app's dialogs, popups and pickers through static methods that create an
 * AlertDialog, Dialog, PopupWindow, OptionsPopup or QuickAction and return the user's choice
 * through a caller-supplied listener or one of the callback interfaces declared near the end. The
 * photo, video, audio-target, document, legal and report menus share one pattern: an option layout
 * is inserted below the title of a popup_template container. On large screens (Constants.IS_LARGE)
 * a QuickAction list is shown whose items forward to the container's buttons with performClick;
 * elsewhere an OptionsPopup shows the container itself. Photo and video choices write
 * HomeActivity.requestCode and HomeActivity.entityObjectId and start AttachActivity. Error dialogs
 * from showError share the static myErrorAlertDialog, so a second error rewrites the open dialog
 * instead of stacking a new one.
 */
package com.drarovo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.drarovo.R;
import com.drarovo.activities.AttachActivity;
import com.drarovo.activities.HomeActivity;
import com.drarovo.constants.Constants;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.lists.adapters.AmazonScanListAdapter;
import com.drarovo.lists.adapters.ChooseObjectListAdapter;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.sdk.data.dto.Storage;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.ActionItem;
import com.drarovo.ui.AudioRecDialog;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.OptionsPopup;
import com.drarovo.ui.QuickAction;
import com.drarovo.ui.SplashScreen;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.VerticalSeekBar;
import com.drarovo.ui.widgets.AuditBlurDialogFragment;
import com.drarovo.ui.widgets.CellView;
import com.drarovo.ui.widgets.DatePickerFragment;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.containers.DeprecationUIContainer;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.utils.interfaces.IActionLockData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Wrapper class that builds common dialogs and popups.
 */
public class DialogFactory {

    /**
     * Log tag for the LogService messages written by the null-context guards and the error
     * handlers in this class.
     */
    private static final String TAG = "DialogFactory";

    /**
     * The error dialog currently open through showError(Context, String, String), or null when
     * none is open. It is public and static, so it lives independently of the activity that
     * created it. showError rewrites it in place when it is set. The Ok button, the dismiss
     * listener and the failure path each reset it to null, so the next error builds and shows a
     * fresh dialog.
     */
    public static AlertDialog myErrorAlertDialog;

    /**
     * Receives the row index and the text of the row the user tapped in the string list pickers.
     */
    public interface OnListItemSelected {
        void onItemSelected(int position, String result);
    }

    /**
     * Picker callback that also hears the optional Clear button. The public showArrayListPicker
     * without a clear button wraps an OnListItemSelected in one of these with an empty onClear, so
     * both pickers share one private builder.
     */
    public interface OnListItemSelectedWithClear {
        void onItemSelected(int position, String result);

        void onClear();
    }

    /**
     * Starts AttachActivity with the request code stored under the extra key "request code". The
     * photo and video menus also copy the same code into HomeActivity.requestCode and set
     * HomeActivity.entityObjectId around this call, so the code reaches the next screen by both
     * the intent and the static field.
     */
    private static void sendOpenAttachIntent(Context context, int requestCode) {
        Intent i = new Intent(context, AttachActivity.class);
        i.putExtra("request code", requestCode);
        context.startActivity(i);
    }

    /**
     * Yes/Cancel question with the default "Yes" label. Cancel only dismisses, and the listener
     * runs only on Yes.
     */
    public static void showQuestionWarning(Context context, String title, String body,
                                           DialogInterface.OnClickListener listener) {
        showQuestionWarning(context, title, body, "Yes", listener, null, null);
    }

    /**
     * Same question dialog with a caller-chosen positive label. Cancel still only dismisses.
     */
    public static void showQuestionWarning(Context context, String title, String body,
                                           String positiveBtnText, DialogInterface.OnClickListener listener) {
        showQuestionWarning(context, title, body, positiveBtnText, listener, null, null);
    }

    /**
     * Shared builder for the question dialogs. A null or empty title is skipped, so the dialog
     * then shows only the message. Cancel is first set as a dismissing negative button. Because
     * the builder keeps a single negative button, a later setNegativeButton call replaces it. Both
     * public overloads pass nulls for the negative pair, so through them the negative button is
     * always the plain Cancel.
     */
    private static void showQuestionWarning(final Context context, String title, String body,
                                            String positiveBtnText, DialogInterface.OnClickListener listener,
                                            String negativeBtnText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(body)
                .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss())
                .setPositiveButton(positiveBtnText, listener);
        // Cancel is replaced only when both a label and a listener are given. A label alone or a
        // listener alone leaves the dismissing Cancel in place.
        if (negativeListener != null && negativeBtnText != null) {
            alertDialogBuilder.setNegativeButton(negativeBtnText, negativeListener);
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Warns the user and asks whether to carry on. "Yes" only closes the dialog and the app
     * continues. "No" ends the whole process with System.exit(0) right after dismissing. A null
     * context returns before anything is built.
     */
    public static void showRootingError(Context context, String message) {
        if (context == null)
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setTitle("Warning");
        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Ends the process at once; no code after this line runs in the app.
                        System.exit(0);
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Outside touches do not close this dialog, so the user has to answer with a button. The
        // builder is left at its default cancelable setting, so the back key can still cancel it
        // without ending the process.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Constructs a SplashScreen for the given context and hands it to the caller, which keeps the
     * reference to manage it.
     */
    public static SplashScreen showSplash(Context context) {
        return new SplashScreen(context);
    }

    /**
     * Error dialog with the default "Error" title. It goes through the shared-dialog path, so it
     * rewrites an error dialog that is already open.
     */
    public static void showError(Context context, String message) {
        showError(context, message, "Error");
    }

    /**
     * Error dialog whose only button, "Upgrade", opens the application's store page with an
     * ACTION_VIEW intent and then dismisses. There is no cancel button, but the builder default
     * still lets the back key or an outside touch close the dialog without upgrading.
     */
    public static void showErrorAppUpgradeWithHandler(Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setTitle("Error");
        alertDialogBuilder.setPositiveButton("Upgrade", (dialog, which) -> {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.drarovo"));
            context.startActivity(i);
            dialog.dismiss();
        }).show();
    }

    /**
     * A null context only logs and returns. A null or empty message is replaced by a generic retry
     * text. When myErrorAlertDialog is set, only its message and title change: several errors in a
     * row show as one dialog with the latest text instead of a stack. Otherwise a new dialog is
     * built, stored in myErrorAlertDialog and shown. Any exception in either path is printed, and
     * the reference is dropped.
     */
    public static void showError(Context context, String message, String title) {
        if (context == null) {
            LogService.err(TAG, "Attempting to show error dialogue with null context, very BAD");
            return;
        }
        try {
            if (message == null || message.isEmpty()) {
                message = "Exception occurred, please try again.";
            }

            // Reuse path. No new window is created, and the icon and the Ok button stay as they
            // were first built; only the text changes.
            if (myErrorAlertDialog != null) {
                myErrorAlertDialog.setMessage(message);
                myErrorAlertDialog.setTitle(title);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(message)
                        .setTitle(title);
                alertDialogBuilder.setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Clearing the shared reference on Ok makes the next error
                                    // build a new dialog rather than rewrite this closed one. The
                                    // dismiss listener below would also clear it; the null check
                                    // keeps the two from clashing.
                                    if (myErrorAlertDialog != null) {
                                        myErrorAlertDialog.dismiss();
                                        myErrorAlertDialog = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                myErrorAlertDialog = alertDialogBuilder.create();
                // Covers dismissals that bypass Ok, such as the back key or an outside touch. The
                // identity check stops a late dismiss of an older dialog from wiping the reference
                // to a newer one that replaced it.
                myErrorAlertDialog.setOnDismissListener(d -> {
                    if (myErrorAlertDialog == d) {
                        myErrorAlertDialog = null;
                    }
                });
                myErrorAlertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Dropping the reference after a failure means later calls build and show a new
            // dialog. Without this, they would keep updating a dialog that never appeared.
            myErrorAlertDialog = null;
        }

    }

    /**
     * Fixed permission message sent through showError, so it shares and can rewrite the single
     * open error dialog.
     */
    public static void showErrorActionPermissionError(Context context) {
        showError(context, "You do not have permission to perform this action");
    }

    /**
     * Joins the messages one per line, each followed by a newline including the last, and shows
     * them in one Ok dialog. For example, two messages A and B give "A\nB\n". An empty list gives
     * an empty message. This path does not use myErrorAlertDialog, so it can stack on top of other
     * error dialogs.
     */
    public static void showErrors(Context context, ArrayList<String> messages) {
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            message.append(messages.get(i));
            message.append("\n");
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message.toString())
                .setTitle("Error");
        alertDialogBuilder.setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Warning with Yes and No. Yes posts an empty message with what = 1 to the handler and then
     * dismisses. No only dismisses, so the handler hears nothing. The handler's looper decides on
     * which thread the follow-up runs.
     */
    public static void showErrorWithHandler(Context context, String message, final Handler hh) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setTitle("Warning");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hh.sendEmptyMessage(1);
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Tells the user that no viewer application is available. Ok dismisses and then opens a market
     * search URI with ACTION_VIEW so a suitable app can be installed. Cancel only dismisses. With
     * a null context nothing is shown.
     */
    public static void noApplicationAvailable(final Context ctx) {
        if (ctx != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
            alertDialogBuilder
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.no_viewer_application)
                    .setTitle("Warning");
            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://search?q=office"));
                    ctx.startActivity(intent);
                }
            }).show();
        }
    }

    /**
     * Single-button error with the SSO domain message. Any exception while building or showing is
     * logged and swallowed, so the caller carries on even when no dialog appears.
     */
    public static void noDomainAvailable(Context context) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.sso_domain_not_available)
                    .setTitle("Error");
            alertDialogBuilder.setNegativeButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            LogService.err(TAG, "an error ocured whilke trying to show a dialog , ??? " + e.getMessage());
        }
    }

    /**
     * Single-button error for a missing network connection. As with the domain error, a failure
     * while showing is logged instead of thrown to the caller.
     */
    public static void noNetworkAvailable(Context context) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.no_internet)
                    .setTitle("Error");
            alertDialogBuilder.setNegativeButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            LogService.err(TAG, "an error ocured whilke trying to show a dialog , ??? " + e.getMessage());
        }
    }

    /**
     * Not cancelable: the back key and outside touches are ignored, so OK is the only way out and
     * it runs the listener. AlertDialog buttons dismiss after their listener runs, so a null
     * listener still closes the dialog.
     */
    public static void numericFieldDecimalError(Context context, String message,
                                                DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", listener);
        alertDialogBuilder.create().show();
    }

    /**
     * Offers the Asset and Insurance targets. On large screens each chosen action attaches the
     * caller's listener to the matching container button and clicks it, so the listener receives
     * that button's view and can switch on its id. On other screens an OptionsPopup shows the
     * container. Each of its buttons, Cancel included, dismisses the popup and then calls the
     * listener, so the listener must expect the cancel id too.
     */
    public static void addAudioTo(final Context context, View view, final View.OnClickListener listener) {
        // inflate and initialize layout
        final View viewContainer = LayoutInflater.from(context).inflate(R.layout.popup_template, null);
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.add_asset_to_popup, null);
        final RelativeLayout.LayoutParams layoutParamsInflated = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the option layout directly under the template's title view inside the Holder
        // RelativeLayout. The template's own title and the options then share one container.
        layoutParamsInflated.addRule(RelativeLayout.BELOW, R.id.popup_title);

        RelativeLayout containerDialogInflatedView = (RelativeLayout) viewContainer.findViewById(R.id.Holder);

        containerDialogInflatedView.addView(inflatedView, layoutParamsInflated);

        // finalD is null on the large-screen path because no OptionsPopup exists there. Click
        // handlers check it before dismissing.
        final OptionsPopup finalD;
        if (Constants.IS_LARGE) {
            finalD = null;
            // setup the action items
            ActionItem assetItem = new ActionItem(R.id.add_quick_popup_button_add_to_asset,
                    "Asset");
            ActionItem insuranceItem = new ActionItem(R.id.add_quick_popup_button_add_to_insurance,
                    "Insurance");

            final QuickAction mQuickAction = new QuickAction(context, 1, "Add to");

            mQuickAction.addActionItem(assetItem);
            mQuickAction.addActionItem(insuranceItem);

            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (R.id.add_quick_popup_button_add_to_asset == actionId) {
                        // On this path the container is never put on screen. The performClick only
                        // hands the caller's listener a view that carries the chosen option's id,
                        // the same view it would get on small screens.
                        viewContainer.findViewById(R.id.add_quick_popup_button_add_to_asset).setOnClickListener(listener);
                        viewContainer.findViewById(R.id.add_quick_popup_button_add_to_asset).performClick();
                    } else if (actionId == R.id.add_quick_popup_button_add_to_insurance) {
                        viewContainer.findViewById(R.id.add_quick_popup_button_add_to_insurance).setOnClickListener(listener);
                        viewContainer.findViewById(R.id.add_quick_popup_button_add_to_insurance).performClick();
                    }
                }
            });

            mQuickAction.show(view);
        } else {
            finalD = new OptionsPopup(viewContainer, "Add to");

            // The actual callbacks handler
            View.OnClickListener o = new View.OnClickListener() {
                public void onClick(View v) {
                    // The handler dismisses first and then forwards. The cancel button reaches the
                    // listener as well, with its own id.
                    if (finalD != null)
                        finalD.dismiss();
                    if (listener != null)
                        listener.onClick(v);

                }
            };
            viewContainer.findViewById(R.id.add_quick_popup_button_add_to_asset).setOnClickListener(o);
            viewContainer.findViewById(R.id.add_quick_popup_button_add_to_insurance).setOnClickListener(o);
            viewContainer.findViewById(R.id.add_quick_popup_button_cancel).setOnClickListener(o);
        }
    }

    /**
     * Shows an "Add to" popup that offers only the asset option.
     *
     * @param context context to show dialog
     * @param view    view For QuickAction dialog to be attached
     * @param listener receives the option clicks
     */
    public static void addVideoTo(final Context context, View view, final View.OnClickListener listener) {
        // inflate and initialize layout
        final View viewContainer = LayoutInflater.from(context).inflate(R.layout.popup_template, null);
        // The container is built exactly as for audio. Only the insurance option is removed below.
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.add_asset_to_popup, null);
        // Hides the insurance button so that only Asset and Cancel remain in the container. The
        // QuickAction branch likewise registers only the asset item, so both screen sizes offer
        // the same choice.
        inflatedView.findViewById(R.id.add_quick_popup_button_add_to_insurance).setVisibility(View.GONE);
        final RelativeLayout.LayoutParams layoutParamsInflated = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsInflated.addRule(RelativeLayout.BELOW, R.id.popup_title);

        RelativeLayout containerDialogInflatedView = (RelativeLayout) viewContainer.findViewById(R.id.Holder);

        containerDialogInflatedView.addView(inflatedView, layoutParamsInflated);

        final OptionsPopup finalD;
        if (Constants.IS_LARGE) {
            finalD = null;
            // setup the action items
            ActionItem assetItem = new ActionItem(R.id.add_quick_popup_button_add_to_asset,
                    "Asset");

            final QuickAction mQuickAction = new QuickAction(context, 1, "Add to");

            mQuickAction.addActionItem(assetItem);

            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (R.id.add_quick_popup_button_add_to_asset == actionId) {
                        viewContainer.findViewById(R.id.add_quick_popup_button_add_to_asset).setOnClickListener(listener);
                        viewContainer.findViewById(R.id.add_quick_popup_button_add_to_asset).performClick();
                    }
                }
            });
            mQuickAction.show(view);
        } else {
            // Small-screen path. As in addAudioTo, the Asset and Cancel buttons both dismiss the
            // popup and then reach the listener.
            finalD = new OptionsPopup(viewContainer, "Add to");

            // The actual callbacks handler
            View.OnClickListener o = new View.OnClickListener() {
                public void onClick(View v) {
                    if (finalD != null)
                        finalD.dismiss();
                    if (listener != null)
                        listener.onClick(v);
                }
            };
            viewContainer.findViewById(R.id.add_quick_popup_button_add_to_asset).setOnClickListener(o);
            viewContainer.findViewById(R.id.add_quick_popup_button_cancel).setOnClickListener(o);
        }
    }

    /**
     * Shows the photo source popup (take photo, phone gallery, asset gallery, entity photos).
     *
     * @param context           context
     * @param view              view the QuickAction dialog is attached to
     * @param isAssetPhoto      selects the asset photo layout and the asset photo request codes
     * @param showViewPhotos    show the option to view the photos of the entity
     * @param allowAssetGallery show the option to pick an image from the DraroVo gallery
     * @param clickListener     receives clicks on the asset gallery and view photos options
     */
    public static void showAddAQuickPhoto(final Context context, CameraCallback listener, View view, final String entityId,
                                          String entityObjectId, boolean isPhotoAction, boolean postToAsset,
                                          boolean isAssetPhoto, final boolean showViewPhotos,
                                          final boolean allowAssetGallery, final View.OnClickListener clickListener) {

        // inflate and initialize layout

        final View viewContainer = LayoutInflater.from(context).inflate(R.layout.popup_template, null);
        // isAssetPhoto picks the asset photo layout instead of the quick photo one. Later lookups
        // null-check add_quick_edit, add_quick_popup_button_view_asset_photos and Button01, so
        // either layout may lack those; the other button ids are used unchecked and must exist in
        // both.
        View inflatedView = LayoutInflater.from(context)
                .inflate(isAssetPhoto ? R.layout.add_asset_photo_popup :
                        R.layout.add_a_qiuck_photo_popup, null);
        final RelativeLayout.LayoutParams layoutParamsInflated = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsInflated.addRule(RelativeLayout.BELOW, R.id.popup_title);

        RelativeLayout containerDialogInflatedView = (RelativeLayout) viewContainer.findViewById(R.id.Holder);
        containerDialogInflatedView.addView(inflatedView, layoutParamsInflated);

        final OptionsPopup finalD;
        if (Constants.IS_LARGE) {

            // tempD is never assigned, so finalD is null on large screens and the shared handler's
            // dismiss is skipped there.
            OptionsPopup tempD = null;
            // setup the action items
            final QuickAction mQuickAction = new QuickAction(context, 1, "");
            ActionItem takePhotoItem = new ActionItem(R.id.add_quick_popup_button_take_photo,
                    context.getString(R.string.popup_button_take_photo));
            ActionItem choosePhotoFromDeviceItem = new ActionItem(R.id.add_quick_popup_button_choose_photo_from_gallery,
                    context.getString(R.string.choose_from_phone_gallery));

            mQuickAction.addActionItem(takePhotoItem);
            mQuickAction.addActionItem(choosePhotoFromDeviceItem);
            // The asset gallery and view-photos items are added only when their flags are set.
            // This matches the container buttons, which are hidden or wired by the same flags
            // further down.
            if (allowAssetGallery) {
                ActionItem choosePhotoFromAssetItem = new ActionItem(R.id.add_quick_popup_button_choose_photo_from_asset_gallery,
                        context.getString(R.string.asset_panda_gallery));
                mQuickAction.addActionItem(choosePhotoFromAssetItem);
            }

            if (showViewPhotos) {
                // The entity name defaults to empty when entityId is null or the session lookup
                // throws. The view-photos label is then formatted with an empty name instead of
                // failing.
                String entityName = "";
                if (entityId != null) {
                    try {
                        entityName = EntityManager.getEntityNameById(entityId);
                    } catch (InvalidUserSessionException e) {
                        LogService.err(DialogFactory.class.getSimpleName(), e.getMessage(), e);
                    }
                }
                ActionItem viewAssetPhotos = new ActionItem(R.id.add_quick_popup_button_view_asset_photos,
                        context.getString(R.string.view_entity_photos, entityName));
                mQuickAction.addActionItem(viewAssetPhotos);
            }

            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    // Each QuickAction choice is sent through the matching container button, so
                    // the single handler o below holds the action logic for both screen sizes.
                    switch (actionId) {
                        case R.id.add_quick_popup_button_take_photo:
                            viewContainer.findViewById(R.id.add_quick_popup_button_take_photo).performClick();
                            break;
                        case R.id.add_quick_popup_button_choose_photo_from_gallery:
                            viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_gallery).performClick();
                            break;
                        case R.id.add_quick_popup_button_view_asset_photos:
                            viewContainer.findViewById(R.id.add_quick_popup_button_view_asset_photos).performClick();
                            break;
                        case R.id.add_quick_popup_button_choose_photo_from_asset_gallery:
                            viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_asset_gallery).performClick();
                            break;
                    }
                }
            });

            mQuickAction.show(view);

            finalD = tempD;
        } else {
            finalD = new OptionsPopup(viewContainer, "");
        }

        // The actual callbacks handler
        View.OnClickListener o = view1 -> {

            // Take photo sends request code 7 when isAssetPhoto is set and 1 otherwise; choose
            // from gallery sends 8 and 2. The code goes into HomeActivity.requestCode and into the
            // AttachActivity intent, and entityObjectId is stored in HomeActivity. The asset
            // gallery and view-photos options go to clickListener instead. Cancel matches no case
            // and only dismisses.
            switch (view1.getId()) {
                case R.id.add_quick_popup_button_choose_photo_from_asset_gallery:
                    // clickListener is called without a null check. Callers that enable the asset
                    // gallery or view photos must pass one.
                    clickListener.onClick(view1);
                    break;
                case R.id.add_quick_popup_button_take_photo:
                    int req = isAssetPhoto ? 7 : 1;
                    // startActivity only queues the launch, and the new activity cannot start
                    // until this click handler returns on the main thread. So setting
                    // entityObjectId after the call still comes before the new screen's code runs.
                    HomeActivity.requestCode = req;
                    sendOpenAttachIntent(context, req);
                    HomeActivity.entityObjectId = entityObjectId;
                    break;
                case R.id.add_quick_popup_button_choose_photo_from_gallery:
                    req = isAssetPhoto ? 8 : 2;
                    HomeActivity.requestCode = req;
                    HomeActivity.entityObjectId = entityObjectId;
                    sendOpenAttachIntent(context, req);
                    break;
                case R.id.add_quick_popup_button_view_asset_photos:
                    clickListener.onClick(view1);
                    break;
            }

            // Runs after any option, so the small-screen popup always closes once a choice or
            // Cancel is handled.
            if (finalD != null) {
                finalD.dismiss();
            }
        };

        // Without the asset gallery flag the button is hidden rather than wired, so it cannot be
        // tapped on the OptionsPopup path.
        if (allowAssetGallery) {
            viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_asset_gallery)
                    .setOnClickListener(o);
        } else {
            viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_asset_gallery)
                    .setVisibility(View.GONE);
        }

        // The edit button is hidden whenever the inflated layout has one, because this menu offers
        // no edit action.
        if(viewContainer.findViewById(R.id.add_quick_edit) != null){
            viewContainer.findViewById(R.id.add_quick_edit).setVisibility(View.GONE);
        }
        viewContainer.findViewById(R.id.add_quick_popup_button_take_photo).setOnClickListener(o);
        viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_gallery).setOnClickListener(o);

        // The view-photos button is shown and wired only when showViewPhotos is set, and only if
        // the inflated layout contains it.
        if (viewContainer.findViewById(R.id.add_quick_popup_button_view_asset_photos) != null) {
            if (!showViewPhotos) {
                viewContainer.findViewById(R.id.add_quick_popup_button_view_asset_photos).setVisibility(View.GONE);
            } else {
                viewContainer.findViewById(R.id.add_quick_popup_button_view_asset_photos).setOnClickListener(o);
            }
        }

        viewContainer.findViewById(R.id.add_quick_popup_button_cancel).setOnClickListener(o);

        // Button01 is hidden whenever the layout has it, so only the photo options and Cancel
        // remain visible.
        if (viewContainer.findViewById(R.id.Button01) != null) {
            viewContainer.findViewById(R.id.Button01).setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to showAddAQuickPhoto with a null entityId, so a view-photos label would get an
     * empty name. In the target call, isAssetPhoto lands in isPhotoAction and allowAssetGallery in
     * postToAsset. The target's isAssetPhoto and showViewPhotos are false. The gallery option is
     * enabled when allowAssetGallery is true or a display name is given. The display name is
     * stored as HomeActivity.entityObjectId when a photo option is taken.
     */
    public static void showAddAQuickOnMenu(final Context context, CameraCallback listener, View view,
                                           String entityObjectDisplayName, boolean isAssetPhoto,
                                           final boolean allowAssetGallery, View.OnClickListener clickListener) {
        showAddAQuickPhoto(context, listener, view, null, entityObjectDisplayName, isAssetPhoto, allowAssetGallery, false, false, allowAssetGallery || entityObjectDisplayName != null, clickListener);
    }

    /**
     * Always enables the asset gallery option. The isAssetPhoto argument lands in the target's
     * isPhotoAction slot and the target's isAssetPhoto is false, so the quick photo layout and
     * request codes 1 and 2 are used. showViewPhotos is forwarded unchanged.
     */
    public static void showAddAQuickPhotoAllowAssetGallery(final Context context, CameraCallback listener, View view, String entityId,
                                                           String entityObjectId, boolean isAssetPhoto, boolean showViewPhotos,
                                                           View.OnClickListener clickListener) {
        showAddAQuickPhoto(context, listener, view, entityId, entityObjectId, isAssetPhoto, false, false, showViewPhotos, true, clickListener);
    }

    /**
     * Shows a popup with the new, existing and import document options.
     *
     * @param context                 context
     * @param showExistingDocument showExistingDocument
     * @param listener receives the option clicks
     */
    public static void showAddDocument(final Context context,
                                       boolean showExistingDocument,
                                       final View.OnClickListener listener,
                                       View view) {
        // inflate and initialize layout
        final View viewContainer = LayoutInflater.from(context).inflate(R.layout.popup_template, null);
        // The document options always go in an OptionsPopup, whatever the screen size; no
        // QuickAction path exists here.
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.add_document_popup, null);
        final RelativeLayout.LayoutParams layoutParamsInflated = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsInflated.addRule(RelativeLayout.BELOW, R.id.popup_title);
        RelativeLayout containerDialogInflatedView = (RelativeLayout) viewContainer.findViewById(R.id.Holder);
        containerDialogInflatedView.addView(inflatedView, layoutParamsInflated);

        final OptionsPopup finald = new OptionsPopup(viewContainer, "Document");

        // The actual callbacks handler
        View.OnClickListener o = new View.OnClickListener() {
            public void onClick(View v) {

                // New, existing and import forward the tapped view to the listener. Cancel only
                // closes the popup and never reaches the listener. Every branch then falls through
                // to the dismiss below.
                switch (v.getId()) {

                    case R.id.add_existing_document:
                        listener.onClick(v);
                        break;
                    case R.id.import_document:
                        listener.onClick(v);
                        break;
                    case R.id.add_quick_popup_button_cancel:
                        if (finald != null)
                            finald.dismiss();
                        break;
                    case R.id.add_new_document:
                        listener.onClick(v);
                        break;
                }
                if (finald != null)
                    finald.dismiss();
            }
        };

        viewContainer.findViewById(R.id.add_new_document).setOnClickListener(o);
        // With showExistingDocument false the existing-document button is hidden instead of wired,
        // leaving new, import and cancel.
        if (showExistingDocument) {
            viewContainer.findViewById(R.id.add_existing_document).setOnClickListener(o);
        } else {
            viewContainer.findViewById(R.id.add_existing_document).setVisibility(View.GONE);
        }
        viewContainer.findViewById(R.id.import_document).setOnClickListener(o);
        viewContainer.findViewById(R.id.add_quick_popup_button_cancel).setOnClickListener(o);
    }

    /**
     * Two-option video menu: record, or choose from the phone gallery, built the same way as the
     * photo menu. Recording sends request code 11 for asset targets and 3 otherwise; the gallery
     * option sends 12 and 4. Each code is stored in HomeActivity.requestCode and sent to
     * AttachActivity, with entityObject stored as HomeActivity.entityObjectId.
     */
    public static void showAddAVideo(final Context context,
                                     boolean isAssetPhoto,
                                     final View.OnClickListener listener, String entityObject, View view) {
        Util.ignoreFileError();

        // inflate and initialize layout
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View viewContainer = inflater.inflate(R.layout.popup_template, null);
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.add_video_popup, null);
        final RelativeLayout.LayoutParams layoutParamsInflated = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsInflated.addRule(RelativeLayout.BELOW, R.id.popup_title);
        RelativeLayout containerDialogInflatedView = (RelativeLayout) viewContainer.findViewById(R.id.Holder);
        containerDialogInflatedView.addView(inflatedView, layoutParamsInflated);

        final OptionsPopup finald;

        if (Constants.IS_LARGE) {
            finald = null;
            // setup the action items
            ActionItem captureVideo = new ActionItem(R.id.add_quick_popup_button_take_photo, "Record Video");
            ActionItem chooseVideoFromDeviceItem = new ActionItem(R.id.add_quick_popup_button_choose_photo_from_gallery,
                    "Choose from Phone Gallery");

            final QuickAction mQuickAction = new QuickAction(context, 1, "Video");

            mQuickAction.addActionItem(captureVideo);
            mQuickAction.addActionItem(chooseVideoFromDeviceItem);

            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (R.id.add_quick_popup_button_take_photo == actionId) {
                        viewContainer.findViewById(R.id.add_quick_popup_button_take_photo).performClick();
                    } else if (actionId == R.id.add_quick_popup_button_choose_photo_from_gallery) {
                        viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_gallery).performClick();
                    }
                }
            });

            mQuickAction.show(view);
        } else {
            finald = new OptionsPopup(viewContainer, "Video");
        }

        // The actual callbacks handler
        View.OnClickListener o = view1 -> {
                switch (view1.getId()) {
                    case R.id.add_quick_popup_button_take_photo:
                        // The catch turns a failed launch into a toast. By then requestCode is
                        // already set, but entityObjectId is not, because the throw skips that
                        // line.
                        int request = isAssetPhoto ? 11 : 3;
                        try {
                            HomeActivity.requestCode = request;
                            sendOpenAttachIntent(context, request);
                            HomeActivity.entityObjectId = entityObject;
                        } catch (ActivityNotFoundException anf) {
                            LogService.toast(context, "Whoops - your device doesn't support capturing videos!");
                        }
                        break;
                    case R.id.add_quick_popup_button_choose_photo_from_gallery:
                        int req = isAssetPhoto ? 12 : 4;
                        HomeActivity.requestCode = req;
                        sendOpenAttachIntent(context, req);
                        HomeActivity.entityObjectId = entityObject;
                        break;
                    case R.id.add_quick_popup_button_cancel:
                        if (finald != null) { finald.dismiss(); }
                        break;
                }

                // Closes the small-screen popup after any option; on cancel this follows the
                // dismiss already made in its case.
                if (finald != null) { finald.dismiss(); }
            };

        viewContainer.findViewById(R.id.add_quick_popup_button_take_photo).setOnClickListener(o);
        viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_gallery).setOnClickListener(o);
        viewContainer.findViewById(R.id.add_quick_popup_button_cancel).setOnClickListener(o);
    }

    /**
     * Returns a new AudioRecDialog built with the capture callback and the click listener. The
     * caller holds the reference to drive it.
     */
    public static AudioRecDialog showAddAudioPopup(final Context context, AudioCallback listener,
                                                   View.OnClickListener clickListener) {
        return new AudioRecDialog(context, listener, clickListener);
    }


    /**
     * Reuses the quick photo layout as a two-option legal menu. The take-photo button is
     * relabelled TERMS OF USE and the gallery button PRIVACY, with edit and asset gallery hidden.
     * Every button, Cancel included, calls callback with the tapped view and then dismisses. The
     * callback therefore tells the options apart by the borrowed ids: take-photo for terms,
     * gallery for privacy, cancel for cancel.
     */
    public static void showLegal_Privacy(final Context context,final View.OnClickListener callback, View view) {

        // inflate and initialize layout
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View viewContainer = inflater.inflate(R.layout.popup_template, null);
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.add_a_qiuck_photo_popup, null);
        final RelativeLayout.LayoutParams layoutParamsInflated = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsInflated.addRule(RelativeLayout.BELOW, R.id.popup_title);
        RelativeLayout containerDialogInflatedView = (RelativeLayout) viewContainer.findViewById(R.id.Holder);
        containerDialogInflatedView.addView(inflatedView, layoutParamsInflated);

        // These two ids are used without null checks, so the quick photo layout must contain them.
        viewContainer.findViewById(R.id.add_quick_edit).setVisibility(View.GONE);
        viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_asset_gallery).setVisibility(View.GONE);

        final OptionsPopup finald;

        if (Constants.IS_LARGE) {
            finald = null;
            // setup the action items
            ActionItem captureVideo = new ActionItem(R.id.add_quick_popup_button_take_photo, "TERMS OF USE");
            ActionItem chooseVideoFromDeviceItem = new ActionItem(R.id.add_quick_popup_button_choose_photo_from_gallery,
                    "PRIVACY");

            final QuickAction mQuickAction = new QuickAction(context, 1, "LEGAL AND PRIVACY");

            mQuickAction.addActionItem(captureVideo);
            mQuickAction.addActionItem(chooseVideoFromDeviceItem);

            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (actionId == R.id.add_quick_popup_button_take_photo) {
                        viewContainer.findViewById(R.id.add_quick_popup_button_take_photo).performClick();
                    } else if (actionId == R.id.add_quick_popup_button_choose_photo_from_gallery) {
                        viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_gallery).performClick();
                    }
                }
            });

            mQuickAction.show(view);
        } else {
            finald = new OptionsPopup(viewContainer, "LEGAL AND PRIVACY");
        }

        // The actual callbacks handler
        View.OnClickListener o = new View.OnClickListener() {
            public void onClick(View v) {

                callback.onClick(v);

                if (finald != null)
                    finald.dismiss();
            }

        };

        // The labels are set in code because the layout's own text is for photos. Both screen
        // paths then show the same legal wording.
        Button takepictureButton = (Button) viewContainer.findViewById(R.id.add_quick_popup_button_take_photo);
        takepictureButton.setOnClickListener(o);
        takepictureButton.setText("TERMS OF USE");
        Button choosePictureButton = (Button) viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_gallery);
        choosePictureButton.setOnClickListener(o);
        choosePictureButton.setText("PRIVACY");

        viewContainer.findViewById(R.id.add_quick_popup_button_cancel).setOnClickListener(o);
    }

    /**
     * Reuses the asset photo layout for report actions: the take-photo id means Open, the gallery
     * id Email to me, and the asset-gallery id Email to friend. The view-photos button becomes
     * Edit but is hidden, and Button01 is hidden. The listener receives every tap, Cancel
     * included, and must switch on these borrowed ids.
     */
    public static void showCreateReportMenu(final Context context, View view, final View.OnClickListener listener) {

        // inflate and initialize layout
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View viewContainer = inflater.inflate(R.layout.popup_template, null);
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.add_asset_photo_popup, null);
        final RelativeLayout.LayoutParams layoutParamsInflated = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsInflated.addRule(RelativeLayout.BELOW, R.id.popup_title);
        RelativeLayout containerDialogInflatedView = (RelativeLayout) viewContainer.findViewById(R.id.Holder);
        containerDialogInflatedView.addView(inflatedView, layoutParamsInflated);

        final OptionsPopup finalD;

        if (Constants.IS_LARGE) {
            finalD = null;
            // setup the action items
            ActionItem takePhotoItem = new ActionItem(R.id.add_quick_popup_button_take_photo, context.getString(R.string.open));
            ActionItem choosePhotoFromAssetItem = new ActionItem(R.id.add_quick_popup_button_choose_photo_from_asset_gallery, context.getString(R.string.email_to_friend));
            ActionItem choosePhotoFromDeviceItem = new ActionItem(R.id.add_quick_popup_button_choose_photo_from_gallery, context.getString(R.string.email_to_me));

            final QuickAction mQuickAction = new QuickAction(context, 1, context.getString(R.string.reports_actions));

            mQuickAction.addActionItem(takePhotoItem);
            mQuickAction.addActionItem(choosePhotoFromAssetItem);
            mQuickAction.addActionItem(choosePhotoFromDeviceItem);

            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {

                    if (R.id.add_quick_popup_button_choose_photo_from_gallery == actionId) {
                        viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_gallery).performClick();
                    } else if (actionId == R.id.add_quick_popup_button_choose_photo_from_asset_gallery) {
                        viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_asset_gallery).performClick();
                    } else if (actionId == R.id.add_quick_popup_button_take_photo) {
                        viewContainer.findViewById(R.id.add_quick_popup_button_take_photo).performClick();
                    } else if (actionId == R.id.add_quick_popup_button_view_asset_photos) {
                        viewContainer.findViewById(R.id.add_quick_popup_button_view_asset_photos).performClick();
                    }
                }
            });

            mQuickAction.show(view);
        } else {
            finalD = new OptionsPopup(viewContainer, context.getString(R.string.reports_actions));
        }

        // The actual callbacks handler
        View.OnClickListener o = new View.OnClickListener() {
            public void onClick(View v) {

                if(listener != null) {
                    listener.onClick(v);
                }

                if(finalD != null) {
                    finalD.dismiss();
                }
            }

        };

        // One variable b is reused for each button. Labels come from string resources so the
        // container matches the QuickAction items.
        Button b = (Button) viewContainer.findViewById(R.id.add_quick_popup_button_take_photo);
        b.setOnClickListener(o);
        b.setText(R.string.open);

        b = (Button) viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_gallery);
        b.setOnClickListener(o);
        b.setText(R.string.email_to_me);
        b = (Button) viewContainer.findViewById(R.id.add_quick_popup_button_choose_photo_from_asset_gallery);
        b.setOnClickListener(o);
        b.setText(R.string.email_to_friend);

        b = (Button) viewContainer.findViewById(R.id.add_quick_popup_button_view_asset_photos);
        b.setText(R.string.edit);
        b.setOnClickListener(o);
        b.setVisibility(View.GONE);


        viewContainer.findViewById(R.id.Button01).setVisibility(View.GONE);

        viewContainer.findViewById(R.id.add_quick_popup_button_cancel).setOnClickListener(o);
    }

    /**
     * The positive slot holds Cancel and the negative slot holds Ok. The listener runs only on Ok,
     * after the dismiss, and receives BUTTON_NEGATIVE as which.
     */
    public static void showLogout(Context context, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.logout)
                .setTitle("Logout");
        alertDialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(dialog, which);

                    }
                }).show();

    }

    /**
     * Asks for a comment before deleting.
     * @param context context
     * @param callback receives the entered comment
     */
    public static void showDeleteCommentDialogue(Context context, final OnCommentSubmit callback) {
        // The comment box is a plain EditText set as the dialog's view, with no hint or input
        // type.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Add comment to delete!");
        final EditText input = new EditText(context);
        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Any text is passed on, including an empty string; no check runs before the
                // callback. cancel() also dismisses the dialog.
                String comment = input.getText().toString();
                callback.onCommentSubmit(comment);
                dialog.cancel();
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        alert.show();
    }

    /**
     * Delete confirmation with (canceled, detach, delete button)
     */
    public static void showDeleteDetachDialogue(Context context, boolean showDelete, boolean showDetach, final DialogInterface.OnClickListener listener) {
        // No title or message is set, only buttons. All buttons share one listener, told apart by
        // which: BUTTON_POSITIVE is Cancel, BUTTON_NEGATIVE is Delete and BUTTON_NEUTRAL is
        // Detach. With both flags false only Cancel shows. The listener also runs for Cancel.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setPositiveButton("Cancel", listener);
        if (showDelete)
            alertDialogBuilder.setNegativeButton("Delete", listener);
        if (showDetach) {
            alertDialogBuilder.setNeutralButton("Detach", listener);
        }
        alertDialogBuilder.create().show();
    }

    /**
     * Cancel only dismisses, while Detach and Delete each call their own listener. They sit in the
     * negative and neutral slots, so the button order on screen follows the platform's slot order.
     */
    public static void showDetachOrDelete(Context context, String title, String message,
                                          DialogInterface.OnClickListener detachListener,
                                          DialogInterface.OnClickListener deleteListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(message)
                .setPositiveButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setNegativeButton("Detach", detachListener)
                .setNeutralButton("Delete", deleteListener);
        alertDialogBuilder.create().show();
    }

    /**
     * Lists scanned objects in a non-cancelable dialog, so the user must pick a row, Scan New or
     * Finish Scan. The buttons report through OnCustomLongClick with a null view: Scan New passes
     * pos 1 and value 1, Finish Scan passes 0 and 0. A row tap arrives from the adapter through
     * OnCustomClick, is forwarded with its position and value, and closes the dialog. Long clicks
     * from the adapter are ignored.
     */
    public static void showChooseEntityObjectDialogue(final Context context,
                                                      final Entity qrEntity,
                                                      final List<EntityObject> value,
                                                      final CustomOnClickListener.OnCustomClickListener callback) {

        @SuppressLint("InflateParams") ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.assets_list, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("Select an Item");
        builder.setPositiveButton("Scan New", (dialog, which) -> {
            callback.OnCustomLongClick(null, 1, 1);
            dialog.dismiss();
        });
        builder.setView(listView);
        builder.setCancelable(false);
        builder.setNegativeButton("Finish Scan", (dialog, which) -> {
            callback.OnCustomLongClick(null, 0, 0);
            dialog.dismiss();
        });

        // The dialog is created before the adapter so the row callback can capture it and dismiss
        // it after forwarding the choice.
        final AlertDialog alertDialog = builder.create();
        listView.setAdapter(new ChooseObjectListAdapter(context, qrEntity, value, new CustomOnClickListener.OnCustomClickListener() {
            @Override
            public <T> void OnCustomClick(View v, int pos, T value) {
                LogService.log(TAG, "OnCustomClick , pos :" + pos);
                callback.OnCustomClick(v, pos, value);
                alertDialog.dismiss();
            }

            @Override
            public <T> void OnCustomLongClick(View v, int pos, T value) {
            }
        }));

        alertDialog.show();
    }

    /**
     * Same row forwarding as the entity chooser, but with scan records and an
     * AmazonScanListAdapter. The dialog stays cancelable and has only a dismissing Cancel, so
     * backing out reports nothing to the callback.
     */
    public static void showChooseAmazonObjectDialogue(final Context context,
                                                      final Entity entity,
                                                      final List<Scan> value,
                                                      final CustomOnClickListener.OnCustomClickListener callback) {

        @SuppressLint("InflateParams") ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.assets_list, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Select an Item");

        builder.setView(listView);
        builder.setCancelable(true);

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        final AlertDialog alertDialog = builder.create();
        listView.setAdapter(new AmazonScanListAdapter(context, entity, value, new CustomOnClickListener.OnCustomClickListener() {
            @Override
            public <T> void OnCustomClick(View v, int pos, T value) {
                LogService.log(TAG, "OnCustomClick , pos :" + pos);
                callback.OnCustomClick(v, pos, value);
                alertDialog.dismiss();
            }

            @Override
            public <T> void OnCustomLongClick(View v, int pos, T value) {
            }
        }));

        alertDialog.show();
    }

    /**
     * Uses the duplicate-items title and the multiple-entities barcode message.
     */
    public static Dialog showEntityChooserDialog(Context context, List<EntityObject> data, View.OnClickListener callback) {

        return showEntityChooserDialog(context, R.string.duplicate_items_title, R.string.barcode_multiple_entities, data, callback);
    }

    /**
     * Shows alert dialog with given set of records and pass click listener to each item
     */
    public static Dialog showEntityChooserDialog(Context context, int title, int message, List<EntityObject> data, View.OnClickListener callback) {
        // Content is built in code: a vertical LinearLayout with 50 px side and 10 px top and
        // bottom padding and dividers between children. The message comes first, then one bold,
        // centred, 18 sp row per object.
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 10, 50, 10);
        ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        ll.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_drawable));

        TextView textView = new TextView(context);
        textView.setText(message);
        ll.addView(textView);

        for (EntityObject object : data) {
            TextView text = new TextView(context);
            text.setText(object.getDisplayName());
            // The row tag holds the object's id, so the shared callback reads v.getTag() to know
            // which object was tapped.
            text.setTag(object.getId());
            text.setGravity(Gravity.CENTER);
            text.setTextColor(context.getResources().getColor(R.color.new_audit_blue));
            text.setTypeface(Typeface.DEFAULT_BOLD);
            // Rows do not close the dialog. The caller uses the returned dialog to dismiss it
            // after handling a tap.
            text.setOnClickListener(callback);
            text.setTextSize(18);
            ll.addView(text);
        }

        return new AlertDialog.Builder(context).setTitle(title)
                .setView(ll)
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Create and Update share one listener, told apart by which: positive is Create and negative
     * is Update. Backing out cancels without calling it.
     */
    public static void chooseAuditDialog(final Context context,
                                         final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Audit");
        alertDialogBuilder.setMessage(context.getString(R.string.audit_dialogue_message))
                .setCancelable(true)
                .setPositiveButton("Create", listener)
                .setNegativeButton("Update", listener);
        alertDialogBuilder.create().show();
    }

    /**
     * Nevermind has no listener, so it only closes. The listener runs only on "Yes, Cancel".
     */
    public static void cancelAuditConfirmationDialogue(final Context context,
                                                       final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Are you sure?");
        alertDialogBuilder.setMessage("Cancelling this audit will cause you to lose any progress you have made.")
                .setCancelable(true)
                .setPositiveButton("Yes, Cancel", listener)
                .setNegativeButton("Nevermind", null);
        alertDialogBuilder.create().show();
    }

    /**
     * Same shape as the audit cancel confirmation, worded for unsaved edits. Only "Yes, Cancel"
     * reaches the listener.
     */
    public static void cancelAuditInEditModeConfirmationDialogue(final Context context,
                                                                 final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Are you sure?");
        alertDialogBuilder.setMessage("You have unsaved changes that will be lost if you proceed.")
                .setCancelable(true)
                .setPositiveButton("Yes, Cancel", listener)
                .setNegativeButton("Nevermind", null);
        alertDialogBuilder.create().show();
    }

    /**
     * Confirms removing a group from the audit. Only Remove reaches the listener.
     */
    public static void deleteAuditGroup(final Context context,
                                        final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Remove Group?");
        alertDialogBuilder.setMessage("Group will be removed from this Audit.")
                .setCancelable(true)
                .setPositiveButton("Remove", listener)
                .setNegativeButton("Nevermind", null);
        alertDialogBuilder.create().show();
    }

    /**
     * Confirms deleting the audit. Only "Yes, Delete" reaches the listener; Nevermind and back
     * only close.
     */
    public static void deleteAudit(final Context context,
                                   final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Are you sure?");
        alertDialogBuilder.setMessage("Deleting this audit will cause you to lose any changes made")
                .setCancelable(true)
                .setPositiveButton("Yes, Delete", listener)
                .setNegativeButton("Nevermind", null);
        alertDialogBuilder.create().show();
    }

    /**
     * Confirms closing the audit for further auditing. The listener runs only on Confirm.
     */
    public static void closeAudit(final Context context,
                                  final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Close Audit");
        alertDialogBuilder.setMessage("This will close the audit and users will not be able to continue auditing items.")
                .setCancelable(true)
                .setPositiveButton("Confirm", listener)
                .setNegativeButton("Nevermind", null);
        alertDialogBuilder.create().show();
    }

    /**
     * Final confirmation for closing the audit for all assigned users. The listener runs only on
     * Finish.
     */
    public static void closeAuditNonIndividual(final Context context,
                                               final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Finish and Close Audit?");
        alertDialogBuilder.setMessage("Warning: This will close the audit for all assigned users and mark the audit as complete. Do you want to finish?")
                .setCancelable(true)
                .setPositiveButton("Finish", listener)
                .setNegativeButton("Nevermind", null);
        alertDialogBuilder.create().show();
    }

    /**
     * Information only: its single button has no listener and just closes, leaving the caller on
     * the current screen.
     */
    public static void assignAuditAuditUsersDialogue(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("You Must Assign the NewAuditData");
        alert.setMessage("You must assign your audit to at least one person before continuing.")
                .setCancelable(true)
                .setPositiveButton("Back to Manage Assignees", null);

        alert.create().show();
    }

    /**
     * Confirms saving audit changes. The listener runs only on Save.
     */
    public static void changeAuditConfirmationDialogue(final Context context,
                                                       final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Are you sure?");
        alertDialogBuilder.setMessage("An Admin will be notified of the changes.")
                .setCancelable(true)
                .setPositiveButton("Save", listener)
                .setNegativeButton("Nevermind", null);
        alertDialogBuilder.create().show();
    }

    /**
     * Title-less dialog with a transparent window background, so only the layout's own shapes
     * show. Each of the three buttons dismisses first and then calls listener with the tapped
     * view, so the listener switches on the view id. Closing with back is not reported.
     */
    public static void enterBarcodeDialog(Context context, final View.OnClickListener listener) {
        final Dialog mDialog = new Dialog(context);
        // This must run before setContentView; Android rejects window features requested after
        // content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.select_audit_scan_mode);
        mDialog.findViewById(R.id.enter_barcode_manualy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClick(v);
            }
        });
        mDialog.findViewById(R.id.search_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClick(v);
            }
        });
        mDialog.findViewById(R.id.close_audit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClick(v);
            }
        });
        mDialog.show();
    }

    /**
     * The listener is set on the fragment before show(), and the fragment is added under the tag
     * "Title".
     */
    public static void showAuditBlurChooseDialogue(FragmentManager fragmentManager, DialogInterface.OnClickListener listener) {
        AuditBlurDialogFragment fragment = new AuditBlurDialogFragment();
        fragment.setListener(listener);
        fragment.show(fragmentManager, "Title");
    }

    /**
     * Full-screen translucent overlay. The first touch anywhere on it dismisses it, and returning
     * false leaves that touch unconsumed.
     */
    public static void showCameraTutorial(Context context) {
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View view = LayoutInflater.from(context).inflate(R.layout.scanner_tutorial, null);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                mDialog.dismiss();
                return false;
            }

        });
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * Any exception while building or showing is swallowed, so a failure just means no tutorial
     * appears.
     */
    public static void showTaggingTutorial(Context context) {
        try {
            final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setContentView(R.layout.tagging);
            mDialog.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Asset delete confirmation through the Yes/Cancel question dialog. The listener runs only on
     * Yes.
     */
    public static void showDeleteAssetDialog(Context context, DialogInterface.OnClickListener listener) {
        showQuestionWarning(context, "Delete",
                "Are you sure you want to delete this asset?", listener);
    }

    /**
     * Insurance delete confirmation through the same Yes/Cancel question dialog.
     */
    public static void showDeleteInsuranceDialog(Context context, DialogInterface.OnClickListener listener) {
        showQuestionWarning(context, "Delete",
                "Are you sure you want to delete this insurance?", listener);
    }

    /**
     * The QuickAction here is built with the seek-bar listener and the maximum stream volume, and
     * is shown at view without an arrow.
     */
    public static void showVolumeBar(View view, int maxStreamVolume, final Context context, VerticalSeekBar.OnSeekBarChangeListener listener) {
        final QuickAction mQuickAction = new QuickAction(context, listener, maxStreamVolume);
        mQuickAction.showViewWithoutArrow(view);
    }

    /**
     * isGroupScan switches the message and both labels: "Scan New"/"Finish Scan" for group scans
     * and "Search New"/"Finish Search" otherwise. Both buttons share the listener, told apart by
     * which. The shown dialog is returned so the caller can dismiss it.
     */
    public static Dialog showScanItemNotFound(Context context, boolean isGroupScan, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Item not found");
        alertDialogBuilder.setMessage(isGroupScan ? R.string.scan_new_item : R.string.search_new_item);
         alertDialogBuilder.setPositiveButton(isGroupScan ? "Scan New" : "Search New", listener);
        alertDialogBuilder.setNegativeButton(isGroupScan ? "Finish Scan" : "Finish Search", listener);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Yes and "Finish Group Scan" share one listener; positive means scan another item.
     */
    public static void showGroupScanDialogue(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.scan_new_item);
        alertDialogBuilder.setMessage(R.string.do_you_want_to_scan_a_new_item)
                .setPositiveButton("Yes", listener)
                .setNegativeButton("Finish Group Scan", listener);
        alertDialogBuilder.create().show();
    }

    /**
     * Scan New and "Add new item" share one listener, in the positive and neutral slots. There is
     * no negative button.
     */
    public static void showVariableGroupScanDialogueNotFound(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.search);
        alertDialogBuilder.setMessage("Item not found! Do you want to add this item?")
                .setPositiveButton("Scan New", listener)
                .setNeutralButton("Add new item", listener);
        alertDialogBuilder.create().show();
    }

    /**
     * Three buttons share one listener: positive Scan New, neutral "Add new item" and negative
     * finish.
     */
    public static void showGroupScanDialogueNotFound(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.scan_new_item);
        alertDialogBuilder.setMessage("Item not found").setPositiveButton("Scan New", listener)
                .setNeutralButton("Add new item", listener)
                .setNegativeButton("Finish  Scan", listener);
        alertDialogBuilder.create().show();
    }

    /**
     * Single Scan New button reporting through the listener as BUTTON_POSITIVE.
     */
    public static void showVariableGroupScanDialogueNotApplicable(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Error");
        alertDialogBuilder.setMessage("Item scanned does not meet criteria for this action")
                .setPositiveButton("Scan New", listener);
        alertDialogBuilder.create().show();
    }

    /**
     * The field label is put into the question text. Delete and Cancel both reach the listener,
     * which must check which.
     */
    public static void deleteCellviewFromAudit(Context context, DialogInterface.OnClickListener listener, String label) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Delete Aditional Field");
        alertDialogBuilder.setMessage("Do you want to delete " + label + " ?")
                .setCancelable(true)
                .setPositiveButton("Delete", listener)
                .setNegativeButton("Cancel", listener);
        alertDialogBuilder.create().show();
    }

    /**
     * Delete and Cancel both reach the listener, so it must check which before deleting.
     */
    public static void deleteDialog(Context context, String title, String message, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Delete", listener)
                .setNegativeButton("Cancel", listener);
        alertDialogBuilder.create().show();
    }

    /**
     * The entity name is used in both the title and the message. Cancel has no listener, so only
     * Delete reaches it.
     */
    public static void deleteConfirmationDialogue(final Context context,
                                                  final DialogInterface.OnClickListener listener,
                                                  String entityName) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Delete " + entityName);
        alert.setMessage("Do you want to delete " + entityName + " ?")
                .setCancelable(true)
                .setPositiveButton("Delete", listener)
                .setNegativeButton("Cancel", null);
        alert.create().show();
    }

    /**
     * No buttons are set, so the dialog can only be closed by the back key or an outside touch.
     */
    public static void showUpdateGooglePlayServicesDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Barcode Scanner Error");
        alertDialogBuilder.setMessage("Restart application or update GooglePlayServices to use the barcode scanner.");
        alertDialogBuilder.create().show();
    }

    /**
     * A null context only logs. Otherwise a plain information dialog whose Ok only dismisses.
     */
    public static void showInfo(Context context, String title, String message) {
        if (context == null) {
            LogService.err(TAG, "Attempting to show error dialogue with null context, very BAD");
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setTitle(title);
        alertDialogBuilder.setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Asks for a recording name. With a non-empty name the dialog closes and audioCallback
     * receives the file path unchanged plus the typed name. Empty text shows a toast and keeps the
     * dialog open. A null context shows nothing.
     */
    public static void inputFileName(final Context ctx, AudioCallback audioCallback, String fileName) {
        if (ctx == null)
            return;

        final String filePath = fileName;
        final EditText txtName = new EditText(ctx);
        txtName.setSingleLine();
        txtName.setHint("Enter the name of the recording");
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle("Enter the name of the recording").setView(txtName)
                .setPositiveButton("Done", (dialog2, which) -> {
                    // handled by the button listener set in the show listener
                })
                .setNegativeButton("Cancel", (dialog2, which) -> dialog2.dismiss())
                .create();

        // getButton returns the button only once the dialog has been shown. Replacing its click
        // listener here skips the builder's automatic dismiss, so an empty name does not close the
        // dialog.
        dialog.setOnShowListener(dialog2 -> {
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view -> {
                // Only the length is checked, so a name of spaces is accepted as is.
                if (txtName.getText().toString().length() > 0) {
                    dialog.dismiss();
                    audioCallback.onAudioCapture(filePath, txtName.getText().toString());
                } else {
                    LogService.toast(ctx, "Please fill the audio note`s name");
                }
            });
        });
        dialog.show();
    }

    /**
     * The percent string is parsed as a float and truncated for the bar, e.g. "42.7" gives 42. A
     * null or non-numeric string throws before the dialog is built. The text reads used of max,
     * e.g. "120 of 200 assets used", or just "120 assets used" when there is no max.
     */
    public static void showStorageUsage(Context context, Storage storage) {
        String percentage = storage.getUsedRecordsPercent();
        Integer maxRecords = storage.getMaxRecords();
        Integer usedRecords = storage.getUsedRecords();

        int percentage_int = (int) (Float.parseFloat(percentage));

        // The maximum is only logged; the progress bar comes from the percent string alone.
        if (maxRecords != null) {
            LogService.log(TAG, "used_assets : " + usedRecords + "out of " + maxRecords);

        }

        final Dialog mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.storage_dialogue);
        mDialog.setCancelable(true);
        TextView storageUsedTv = (TextView) mDialog.findViewById(R.id.StorageUsed);
        storageUsedTv.setText(usedRecords + (maxRecords != null ? " of " + maxRecords : "" ) + " assets used");
        ProgressBar progressBar = (ProgressBar) mDialog.findViewById(R.id.determinateBar);
        progressBar.setProgress(percentage_int);

        View dismiss = mDialog.findViewById(R.id.DismissWarningBtn);
        dismiss.setOnClickListener(v -> mDialog.dismiss());

        mDialog.show();

    }

    /**
     * With a null maxRecords no threshold is checked, image stays -1 and nothing is shown. Example
     * with 200 max and 185 used: 185 is at least 180 and below 200, so the 90 percent warning
     * shows when value is true and its flag is unset. Otherwise the method returns without a
     * dialog.
     */
    public static void showStorageWarning(Context ctx, Storage storage, boolean value) {
        // check if we should show this

        String percentage = storage.getUsedRecordsPercent();
        Integer maxRecords = storage.getMaxRecords();
        Integer usedRecords = storage.getUsedRecords();

        int image = -1;
        if (maxRecords != null) {
            int percentage_75 = (int) (maxRecords * 0.75);
            int percentage_90 = (int) (maxRecords * 0.90);
            int percentage_100 = maxRecords;

            LogService.log(TAG, "percents : " + percentage_75 + " | " + percentage_90 + " | " + percentage_100);
            LogService.log(TAG, "used_assets : " + usedRecords);

            // Thresholds are truncated fractions of maxRecords: with 200 records they are 150, 180
            // and 200. The 75 and 90 percent warnings need value set and no earlier "don't remind"
            // choice. The full warning ignores both and fires once usedRecords reaches
            // maxRecords.
            if (usedRecords >= percentage_75 && usedRecords < percentage_90 && !PersistentUtil.getWarning75Percent(ctx) && value) {
                image = R.drawable.percent75;
            } else if (usedRecords >= percentage_90 && usedRecords < percentage_100 && !PersistentUtil.getWarning90Percent(ctx) && value) {
                image = R.drawable.percent90;
            } else if (usedRecords >= percentage_100) {
                image = R.drawable.percent100;
            } else {
                return;
            }
        }

        // image differs from -1 only when maxRecords was set and a threshold matched, because the
        // else branch returned.
        if (image != -1) {
            // image is reassigned above, so the lambdas need this final copy to know which warning
            // is on screen.
            final int shownRes = image;
            final Dialog mDialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setContentView(R.layout.storage_warning);
            mDialog.setCancelable(true);
            View warningView = mDialog.findViewById(R.id.parent);
            warningView.setBackgroundResource(image);

            TextView storageUsedTv = (TextView) mDialog.findViewById(R.id.StorageUsed);
            // The percent string from Storage is shown as is, without rounding.
            storageUsedTv.setText(percentage + " % of total storage used");

            View close = mDialog.findViewById(R.id.DismissWarningBtn);
            close.setOnClickListener(v -> mDialog.dismiss());

            View dontRemindMe = mDialog.findViewById(R.id.dontRemindMe);
            // "Don't remind me" stores the flag only for the 75 and 90 percent warnings. The full
            // warning is never suppressed and shows again on the next call.
            dontRemindMe.setOnClickListener(v -> {
                if (shownRes == R.drawable.percent75) {
                    PersistentUtil.setWarning75Percent(ctx, true);
                } else if (shownRes == R.drawable.percent90) {
                    PersistentUtil.setWarning90Percent(ctx, true);
                }
                mDialog.dismiss();
            });

            mDialog.show();
        }
    }

    /**
     * Full-screen translucent welcome overlay. Touching the dismiss view closes it, and returning
     * false leaves that touch unconsumed.
     */
    public static void showWelcomeOverlay(Context context) {

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(R.layout.welcome);
        mDialog.findViewById(R.id.dismiss).setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                mDialog.dismiss();
                return false;
            }
        });

        mDialog.show();
    }

    /**
     * Cancel only dismisses; Call runs the listener, which starts the call.
     */
    public static void showCallConfirm(Context context, String message, final DialogInterface.OnClickListener listener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setTitle("Dialer")
                .setMessage(message)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setPositiveButton("Call", listener);

        alertDialogBuilder.create().show();
    }

    /**
     * A tap calls itemSelected and also closes the dialog, because list items in an AlertDialog
     * dismiss it on selection.
     */
    public static void showListPicker(Context context, String[] items, String title, final OnListItemSelected itemSelected) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                // item is the row index into items, and the text passed is that entry.
                itemSelected.onItemSelected(item, items[item]);
            }
        });

        AlertDialog alert = builder.create();

        // The list view exists once create() has run, so fast scroll is set before show(). It
        // turns on only above 20 items, e.g. 21 items but not 20.
        alert.getListView().setFastScrollEnabled(items.length > 20);

        alert.show();
    }

    /**
     * Long presses are passed to longClickListener and do not close the dialog. The dialog is
     * returned so that handler can dismiss it.
     */
    public static AlertDialog showListPickerWithLongClick(Context context, String[] items, String title, final OnListItemSelected itemSelected, AdapterView.OnItemLongClickListener longClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                itemSelected.onItemSelected(item, items[item]);
            }
        });

        AlertDialog alert = builder.create();
        alert.getListView().setLongClickable(true);
        alert.getListView().setFastScrollEnabled(items.length > 20);
        alert.getListView().setOnItemLongClickListener(longClickListener);

        alert.show();
        return alert;
    }

    public static void showListMultipleChoisePicker(Context context, final String[] buildings, String title, DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener) {
    }

    /**
     * x is shifted left by half the popup width so the popup is centred on x, e.g. a 300 px width
     * at x = 500 opens at 350. y is the top edge. The popup is focusable with the input-method
     * animation, and the caller dismisses the returned window.
     */
    public static PopupWindow showAssetsList(Context context, int x, int y) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.photo_choose_asset_dialogue, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                (int) context.getResources().getDimension(R.dimen.popup_choose_asset_dialogue_max_width), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        int OFFSET_X = (int) context.getResources().getDimension(R.dimen.popup_choose_asset_dialogue_max_width) / 2;
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, x - OFFSET_X, y);
        return popupWindow;
    }

    /**
     * Uses the application context for inflation and resources, and opens as a drop-down below
     * anchor. The caller dismisses the returned window.
     */
    public static PopupWindow showAssetsListAssigned(Activity activity, View anchor) {
        Context context = activity.getApplicationContext();
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.photo_choose_asset_dialogue, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                (int) context.getResources().getDimension(R.dimen.popup_choose_asset_dialogue_max_width), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(anchor);
        return popupWindow;
    }

    /**
     * Shows a popup with the given scan id at the given position.
     */
    public static PopupWindow showDeleteTagAsset(Context context, int x, int y, String scanID, String photoURL) {
        // scanID becomes the popup text. Horizontal centring works as in showAssetsList, using the
        // delete popup's width dimension.
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.photo_delete_tag_dialogue, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                (int) context.getResources().getDimension(R.dimen.popup_delete_asset_dialogue_max_width), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        TextView textView = (TextView) popupView.findViewById(R.id.deleteTagTextview);
        textView.setText(scanID);

        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        popupWindow.setFocusable(true);
        int OFFSET_X = (int) context.getResources().getDimension(R.dimen.popup_delete_asset_dialogue_max_width) / 2;
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, x - OFFSET_X, y);
        return popupWindow;
    }

    /**
     * The name is required and the email is optional. The check runs inside a normal builder
     * button, so the dialog closes even when the name is empty; the toast is the only feedback
     * then, and lockListener is not called.
     */
    public static void showLockEntityObjectDialogue(Context ctx, final IActionLockData lockListener) {
        LinearLayout nameEmailHolder = new LinearLayout(ctx);
        nameEmailHolder.setOrientation(LinearLayout.VERTICAL);
        final EditText txtName = new EditText(ctx);
        txtName.setHint("Set Name");
        final EditText txtEmail = new EditText(ctx);
        txtEmail.setHint("Set Email");
        txtEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        nameEmailHolder.addView(txtName);
        nameEmailHolder.addView(txtEmail);
        new AlertDialog.Builder(ctx)
                .setTitle("Lock Item")
                .setView(nameEmailHolder)
                .setPositiveButton("Done", (dialog, which) -> {
                    Editable value = txtName.getText();
                    Editable emailValue = txtEmail.getText();
                    if (value == null || value.toString().isEmpty()) {
                        Toast.makeText(ctx, "Please enter the details.", Toast.LENGTH_SHORT).show();
                    } else {
                        lockListener.onActionLocked(value.toString(), emailValue.toString());
                    }
                }).setNegativeButton("Cancel", (dialog, which) -> {
        }).show();
    }

    /**
     * A single-line number field limited to 4 characters, with the regex rejecting zero and
     * leading zeros, gives counts from 1 to 9999: "0" and "07" fail, "12" passes. The OK listener
     * is set in the show listener so invalid input keeps the dialog open. A valid count does not
     * dismiss; the listener receives the dialog and decides when to close it.
     */
    public static void showReplicateQuestion(final Context ctx, final ReplicateCallback listener) {
        if (ctx == null)
            return;
        final EditText editTextReplicate = new EditText(ctx);
        editTextReplicate.setSingleLine();
        editTextReplicate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        editTextReplicate.setInputType(InputType.TYPE_CLASS_NUMBER);
        final AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setView(editTextReplicate)
                .setTitle(ctx.getResources().getString(R.string.replicate_title))
                .setMessage(ctx.getResources().getString(R.string.replicate_msg))
                .setPositiveButton("Ok", null)
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .create();

        alertDialog.setOnShowListener(dialog -> {
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(editTextReplicate.getText().toString())) {
                    if (editTextReplicate.getText().toString().matches("^[1-9][0-9]*$")) {
                        listener.onReplicateSelected(editTextReplicate.getText().toString(), alertDialog);
                    } else {
                        Toast.makeText(ctx, "Replication number not valid", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ctx, "Replication number not valid", Toast.LENGTH_SHORT).show();
                }
            });
        });
        alertDialog.show();
    }

    /**
     * Builds the period boundaries after scheduledAt: the first is scheduledAt plus one period,
     * then each step adds depreciationPeriod months. A boundary is kept only while it is strictly
     * before now. For example, starting in month M with a 3-month period gives M+3, M+6 and so on
     * up to the last boundary before today.
     */
    public static void showDepreciationReconfigureDialog(Context context, Date scheduledAt, DeprecationUIContainer.IMidDepreciation listener) {
        LinkedHashMap<String, String> monthAndDatesList = new LinkedHashMap<>();
        int depreciationPeriod = UiTemplateData.getAllSettings().getSettings().getDepreciationPeriod();
        Calendar currentDate = Calendar.getInstance();
        Calendar lastDate = Calendar.getInstance();
        currentDate.setTime(scheduledAt);
        currentDate.add(Calendar.MONTH, depreciationPeriod);

        while (lastDate.after(currentDate)) {
            // Keys are US-English "MMMM yyyy" labels for display, and values are the yyyy-MM form
            // sent back. LinkedHashMap keeps them in the order they are generated, oldest first.
            monthAndDatesList.put(new SimpleDateFormat("MMMM yyyy", Locale.US).format(currentDate.getTime()),
                    new SimpleDateFormat("yyyy-MM").format(currentDate.getTime()));
            currentDate.add(Calendar.MONTH, depreciationPeriod);
        }
        // Arrays.asList returns a view backed by periodOptions, so the reverse also reverses the
        // array itself. The spinner and the Save lookup both read this newest-first array.
        String [] periodOptions= monthAndDatesList.keySet().toArray(new String[0]);
        List<String> list = Arrays.asList(periodOptions);
        Collections.reverse(list);
        LayoutInflater inflater = LayoutInflater.from(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LinearLayout alertDialogView = (LinearLayout) inflater.inflate(R.layout.depreciation_adjustment_dialogue, null);

        Spinner optionsSpinner = (Spinner) alertDialogView.findViewById(R.id.options_spinner);
        Spinner periodSpinner = (Spinner) alertDialogView.findViewById(R.id.period_spinner);
        TextView effectiveDay = (TextView) alertDialogView.findViewById(R.id.effective_date_of_change);
        ArrayAdapter<CharSequence> arrayAdapter =  ArrayAdapter.createFromResource( context, R.array.depreciation_history_dialogue_options, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        optionsSpinner.setAdapter(arrayAdapter);
        optionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Option 0 hides the month spinner and the effective-date text. INVISIBLE keeps
                // their space, so the dialog does not resize when the option changes.
                if(position > 0){
                    periodSpinner.setVisibility(View.VISIBLE);
                    effectiveDay.setVisibility(View.VISIBLE);
                }else{
                    periodSpinner.setVisibility(View.INVISIBLE);
                    effectiveDay.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter<String> mPeriodAdapter = new ArrayAdapter<>(context , android.R.layout.simple_spinner_item, periodOptions);
        mPeriodAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(mPeriodAdapter);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        builder.setView(alertDialogView)
                .setPositiveButton("Save", (dialog, which) -> {
                    dialog.dismiss();
                    // Option 0 recalculates and needs no month. Any other option sends the chosen
                    // boundary, when one exists, as yyyy-MM with "mid_schedule".
                    if(optionsSpinner.getSelectedItemPosition() == 0){
                        listener.onMidDepreciationResult("recalculate", null);
                    }else if(periodSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION){
                        String scheduling = monthAndDatesList.get(periodOptions[periodSpinner.getSelectedItemPosition()]);
                        listener.onMidDepreciationResult("mid_schedule", scheduling);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        // Only Save or Cancel can close the dialog.
        builder.setCancelable(false);
        Dialog alertDialog = builder.create();
        // Keeps the soft keyboard hidden when the dialog opens.
        alertDialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.show();
    }

    /**
     * Inflates the caller's layout and fills the ListView found by listViewId with
     * CustomListViewDialogAdapter. A row tap reports its position and String.valueOf of the item,
     * so a null item arrives as "null"; the dialog stays open after a tap. The yes and no buttons
     * only close it.
     */
    public static void showCustomListViewLayoutDialog(Context context, LayoutInflater inflater, int inflaterLayouWithListViewId, int listViewId, String title, List<Object> list, OnListItemSelected itemSelected){
        androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(context);
        adb.setTitle(title);
        adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.setNegativeButton(android.R.string.no, null);

        View viewInflated = inflater.inflate(inflaterLayouWithListViewId, null);
        ListView listView = (ListView) viewInflated.findViewById(listViewId);
        listView.setAdapter(new CustomListViewDialogAdapter(context, listViewId, list));
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (itemSelected != null) {
                itemSelected.onItemSelected(position, String.valueOf(list.get(position)));
            }
        });
        adb.setView(viewInflated);
        adb.show();

    }

    /**
     * Renders each item's toString() into the text view of action_item_dialog_list, reusing
     * convertView when one is given.
     */
    public static class CustomListViewDialogAdapter extends ArrayAdapter<Object>  {
        public CustomListViewDialogAdapter(Context context, int resource, List<Object> listResult) {
            super(context, resource, listResult);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // Get the data item for this position
            Object item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.action_item_dialog_list, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.va_item_text_view);
            textView.setText(item.toString());
            return convertView;
        }
    }

    /**
     * Same picker with a Clear button that calls onClear and then dismisses.
     */
    public static void showArrayListPickerWithClearButton(final Context context, List<String> items, String title, final OnListItemSelectedWithClear itemSelected) {
        showArrayListPicker(context, items, title, true, itemSelected);
    }

    /**
     * Adapts a plain listener to the clear-aware interface with an empty onClear, and passes false
     * so no Clear button is added.
     */
    public static void showArrayListPicker(final Context context, List<String> items, String title, final OnListItemSelected itemSelected) {
        showArrayListPicker(context, items, title, false, new OnListItemSelectedWithClear() {
            @Override
            public void onItemSelected(int position, String result) {
                itemSelected.onItemSelected(position,result);
            }

            @Override
            public void onClear() {

            }
        });
    }

    /**
     * A null list returns without a dialog. The list is copied into an array for setItems, and a
     * tap passes the index and that entry's text. Fast scroll turns on above 20 items.
     */
    private static void showArrayListPicker(final Context context, List<String> items, String title, boolean clearButton, final OnListItemSelectedWithClear itemSelected) {
        if (items == null) {
            return;
        }

        int itemsCount = items.size();
        final String[] listItems = new String[itemsCount];

        for (int i = 0; i < items.size(); i++) {
            listItems[i] = items.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (clearButton)
            builder.setNegativeButton("Clear", (dialog, which) -> {
                itemSelected.onClear();
                dialog.dismiss();
            });
        builder.setTitle(title).setItems(listItems, (dialog, item) -> itemSelected.onItemSelected(item, listItems[item]));

        AlertDialog alert = builder.create();
        alert.getListView().setFastScrollEnabled(itemsCount > 20);

        alert.show();
    }

    /**
     * Forwards to the generic picker. There, clearButton adds a dismissing Cancel button, not a
     * Clear callback.
     */
    public static void showActionVariableListDialog(Context context,  List<String> list, String title, boolean clearButton, final OnListItemSelected callback){
        showGenericStringListInsideDialog(context, list, title, clearButton, callback);
    }

    /**
     * Cancel only dismisses; Ok runs the listener.
     */
    public static void showActionConfirm(Context context, String title, String message, final DialogInterface.OnClickListener listener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setTitle(message)
                .setMessage(title)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setPositiveButton("Ok", listener);

        alertDialogBuilder.create().show();
    }
    /**
     * A null list shows nothing. showClearButton adds a Cancel that only dismisses. A tap reports
     * the index and text, and the dialog closes on selection.
     */
    public static void showGenericStringListInsideDialog(Context context,List<String> items, String title, boolean showClearButton, final OnListItemSelected itemSelected){
        if (items == null) {
            return;
        }

        int pickerItemsCount = items.size();
        final String[] listItems = new String[pickerItemsCount];

        for (int i = 0; i < items.size(); i++) {
            listItems[i] = items.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(showClearButton){
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.setTitle(title).setItems(listItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                itemSelected.onItemSelected(item, listItems[item]);
            }
        });

        AlertDialog alert = builder.create();
        alert.getListView().setFastScrollEnabled(pickerItemsCount > 20);

        alert.show();
    }



    /**
     * Receives the tapped index and the Entity at that index in the caller's list.
     */
    interface OnEntityItemSelected {
        public void onItemSelected(int position, Entity selectedItem);
    }

    /**
     * Receives the replicate count as digits, already checked against the 1 to 9999 pattern, plus
     * the still-open dialog for the receiver to close.
     */
    public interface ReplicateCallback {
        public void onReplicateSelected(String result,AlertDialog alertDialog);
    }

    /**
     * Receives the path given to inputFileName unchanged and the typed recording name.
     */
    public interface AudioCallback {
        public void onAudioCapture(String filePath,String fileName);
    }


    public interface CameraCallback {
        public void onCameraCapture(String filePath,String fileName,boolean cancelled);
    }


    /**
     * Receives the delete comment exactly as typed, which may be empty.
     */
    public interface OnCommentSubmit {
        void onCommentSubmit(String comment);
    }

    /**
     * Receives a yyyy-MM-dd date from showArchiveConfirm, or an empty string from
     * showValidationPopup's positive button.
     */
    public interface ArchiveDateInterface {
        void onArchive(String date);
    }

    public interface ListTypeCallback {
        void onListTypeCompleted(String result);
    }

    public interface ShareCallback {
        void onPostToFacebook();

        void onPostToTwitter();
    }

    /**
     * Shows entity names in list order. The tapped index maps back to entities.get, so the
     * callback gets the same Entity that produced the label. A null list shows nothing.
     */
    public static void showEntityListPicker(Context context, List<Entity> entities, String title, final OnEntityItemSelected entitySelected) {
        if (entities == null) {
            return;
        }

        int pickerItemsCount = entities.size();
        final String[] items = new String[pickerItemsCount];

        for (int i = 0; i < entities.size(); i++) {
            items[i] = entities.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setItems(items, (dialog, item) -> entitySelected.onItemSelected(item, entities.get(item)));

        AlertDialog alert = builder.create();
        alert.getListView().setFastScrollEnabled(pickerItemsCount > 20);

        alert.show();
    }

    /**
     * Same Yes/No handler dialog as the two-argument form, with a caller-given title. Yes posts
     * what = 1 and No sends nothing.
     */
    public static void showErrorWithHandler(Context context, String title, String message, final Handler h) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setTitle(title);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                h.sendEmptyMessage(1);
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Not cancelable, so Ok is the only way out; it runs the listener and then closes.
     */
    public static void showInfo(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        if (context == null) {
            LogService.err(TAG, "Attempting to show error dialogue with null context, very BAD");
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setTitle(title);
        alertDialogBuilder.setNegativeButton("Ok", listener)
                .show();

    }

    /**
     * @param context     context
     * @param cell        return of the list picking
     * @param options     pick value from options
     * @param toLowerCase should we set value in cell in lower case, or not
     */

    public static void showListPicker(Context context, final String[] options, final CellView cell, final boolean toLowerCase) {
        // The dialog closes on selection after writing the chosen option into the cell.
        new AlertDialog.Builder(context).setTitle("Pick an option:")
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Locale.ENGLISH keeps the lower-casing the same on every device locale,
                        // including locales with their own casing rules.
                        if (toLowerCase)
                            cell.setValue(options[which].toLowerCase(Locale.ENGLISH));
                        else
                            cell.setValue(options[which]);
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public static void showDatePicker(FragmentManager fragmentManager, DatePickerDialog.OnDateSetListener datePickerListener) {

        DatePickerFragment datePicker = new DatePickerFragment();

        /**
         * Set Up Current Date Into dialog
         */
        Calendar calendar = Calendar.getInstance();
        // Passes today's year, the 0-based month as Calendar gives it, and the day under the keys
        // year, month and day. The fragment reads them to preselect today.
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setArguments(args);

        /**
         * Set Call back to capture selected date
         */
        datePicker.setCallBack(datePickerListener);
        datePicker.show(fragmentManager, "Date Picker");
    }

    /**
     * @param context  android activity context
     * @param prePicks receives the selected labels
     * @param source   source to show list from
     */
    public static void showFieldsList(Context context, String[] source, Set<String> prePicks, Set<String> deleteIndexs, String[] deleteKeyList, FieldView fieldsResCell) {
        // Each checkbox starts unchecked, even for labels already in prePicks, because
        // checkedItems is a fresh all-false array. prePicks and deleteIndexs are the caller's sets
        // and change in place on every toggle, before OK.
        final CharSequence[] items = source;

        // Array indicating which list items are checked
        boolean[] checkedItems = new boolean[items.length];

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Select fields");

        // Build the alert and show it
        AlertDialog alert = builder.setMultiChoiceItems(items, checkedItems,
                new DialogInterface.OnMultiChoiceClickListener() {

                    public void onClick(DialogInterface dialog, int item,
                                        boolean checked) {
                        // Update selected items
                        LogService.log("", "onClick() position : " + item + " , isChecked : " + checked + " , item : " + items[item]);
                        // source and deleteKeyList must line up by index, so the label at item and
                        // the key at item describe the same field.
                        if (checked) {
                            prePicks.add(items[item].toString());
                            deleteIndexs.add(deleteKeyList[item]);
                        } else {
                            prePicks.remove(items[item]);
                            deleteIndexs.remove(deleteKeyList[item]);
                        }
                    }

                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ArrayList<String> selectedList = new ArrayList<>();
                // Labels are joined with ", " and keys with ",", in the sets' iteration order. For
                // example, labels A and B give "A, B", and keys 3 and 5 give "3,5". The labels
                // become the cell's value and the keys its tag.
                selectedList.addAll(prePicks);

                StringBuilder sb = new StringBuilder();
                for(int a= 0; a< selectedList.size(); a++){
                    sb.append(selectedList.get(a));
                    if(a != selectedList.size() -1){
                        sb.append(", ");
                    }
                }

                ArrayList<String> deleteList = new ArrayList<>();
                deleteList.addAll(deleteIndexs);

                StringBuilder delete_sb = new StringBuilder();
                for(int a= 0; a< deleteList.size(); a++){
                    delete_sb.append(deleteList.get(a));
                    delete_sb.append(a != deleteList.size() - 1 ? "," : "");
                }

                fieldsResCell.setValue(sb.toString());
                fieldsResCell.setTag(delete_sb.toString());
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    // Cancelling clears the chosen keys but leaves prePicks as toggled.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // remove all selected items
                        deleteIndexs.clear();
                    }
                })
                .create();

        alert.show();
    }

    /**
     * A null context only logs. Save calls acceptCallback with the dialog and which; Cancel only
     * dismisses.
     */
    public static void showSaveAuditWarning(Context ctx, String title, String body, DialogInterface.OnClickListener acceptCallback) {
        if (ctx == null) {
            LogService.err(TAG, "Attempting to show error dialogue with null context, very BAD");
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(body)
                .setTitle(title);

        alertDialogBuilder
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
            .setPositiveButton("Save", (dialog, which) -> acceptCallback.onClick(dialog, which))
            .show();
    }

    /**
     * Custom layout with one positive button that only dismisses; the title and description come
     * from the arguments.
     */
    public static void showDonePopup(Context context, String title, String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.action_done_dialog, null);
        builder.setView(dialogLayout);
        TextView titleView = (AppCompatTextView) dialogLayout.findViewById(R.id.title);
        TextView descriptionView = (AppCompatTextView) dialogLayout.findViewById(R.id.description);
        Button positiveBtn = (AppCompatButton) dialogLayout.findViewById(R.id.positive_btn);
        titleView.setText(title);
        descriptionView.setText(description);
        AlertDialog dialog = builder.create();
        positiveBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The positive button reports an empty string through onArchive before dismissing; the
     * negative button only dismisses.
     */
    public static void showValidationPopup(Context context, final ArchiveDateInterface archiveDate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.action_dialog, null);
        builder.setView(dialogLayout);
        Button negativeBtn = (AppCompatButton) dialogLayout.findViewById(R.id.negative_btn);
        Button positiveBtn = (AppCompatButton) dialogLayout.findViewById(R.id.positive_btn);
        AlertDialog dialog = builder.create();
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                archiveDate.onArchive("");
                dialog.dismiss();

            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks for the archive stop date, defaulting to today.
     *
     * @param context context
     * @param archiveDate receives the chosen date as yyyy-MM-dd
     */
    public static void showArchiveConfirm(Context context, final ArchiveDateInterface archiveDate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.archive_stopdate_popup, null);
        builder.setView(dialogLayout);
        AppCompatEditText stopDate = (AppCompatEditText) dialogLayout.findViewById(R.id.stopDate);
        // The tag holds yyyy-MM-dd and the text MM/dd/yyyy, both zero-padded. For example, the 5th
        // of March shows 03/05/<year> with the tag <year>-03-05.
        final Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH) + 1; // Month is 0 based so add 1
        int mYear = c.get(Calendar.YEAR);

        String mCurrentYear = mYear + "";
        String mCurrentMonth = "" + mMonth;
        if (mMonth < 10)
            mCurrentMonth = "0" + mCurrentMonth;

        String mCureentDay = "" + mDay;
        if (mDay < 10) {
            mCureentDay = "0" + mCureentDay;
        }
        stopDate.setTag(mCurrentYear + "-" + mCurrentMonth + "-" + mCureentDay);// for backend
        stopDate.setText(mCurrentMonth + "/" + mCureentDay + "/" + mYear);

        stopDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today, not on a date picked earlier, because it is
                // seeded with the values captured when the dialog was built. The month is
                // converted back to 0-based for the picker.
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        monthOfYear = monthOfYear + 1; // Month is 0 based so add 1
                        String yearSt = year + "";
                        String month = monthOfYear < 10 ? "0" + monthOfYear + "" : monthOfYear + "";
                        String day = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
                        stopDate.setText(month + "/" + day + "/" + year);
                        stopDate.setTag(yearSt + "-" + month + "-" + day);// for backend
                    }
                }, mYear, mMonth - 1, mDay).show();
            }
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("OK", (dialog, which) -> {
                    // If the user never opened the picker, the tag still holds today's date, so OK
                    // always sends a valid yyyy-MM-dd string.
                    String date = stopDate.getTag().toString();
                    archiveDate.onArchive(date);
                });
        builder.create().show();
    }

    public static void showAccountCreatedSuccesfully(Context context, String userEmail, View.OnClickListener listener) {
        // Full-screen black dialog without a title bar. Continue dismisses it first and then calls
        // the listener with the button view.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(R.layout.account_created_successful);
        HeaderMenu entity_title = (HeaderMenu) dialog.findViewById(R.id.CustomHeader);
        entity_title.setTitle("Success");
        ((TextView) dialog.findViewById(R.id.NameTV)).setText(userEmail);
        View continueBtn = dialog.findViewById(R.id.ContinueBtn);
        continueBtn.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });

        dialog.show();
    }
}
