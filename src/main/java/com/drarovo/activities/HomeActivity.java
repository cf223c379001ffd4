/*
 * Runs the signed-in main screen. It is a sliding-menu activity that swaps content fragments,
 * passes menu and action clicks on to them, and turns camera, gallery, scanner, signature and
 * document results into attachment uploads. Startup goes from onCreate into onCustomPostCreate.
 * That step sends the user back to login when the cached entities, settings or user are missing;
 * otherwise it builds the menus, picks the first screen, arms the inactivity logout timer and
 * requests permissions. Attachments either upload at once through AttachmentPresenter or, for
 * records not yet saved, wait in the shared DocumentsQueue and SessionGeneralClass lists until
 * doUpload runs. Broadcasts handled by DataUpdateReceiver start partial reloads, and three
 * completion flags hold back the screen refresh until every requested reload has reported.
 */
package com.drarovo.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drarovo.R;
import com.drarovo.activities.base.SlidingActivity;
import com.drarovo.activities.belritra.BelritraBarcodeScanActivity;
import com.drarovo.application.DraroVoApplication;
import com.drarovo.audit.fragments.NewAuditAdminFragment;
import com.drarovo.audit.fragments.NewAuditUserFragment;
import com.drarovo.audit.fragments.redesign.CreateAuditFragment;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.interfaces.INewAssetPhotos;
import com.drarovo.data.model.Doc;
import com.drarovo.data.model.UploadCallback;
import com.drarovo.eventbus.EventType;
import com.drarovo.fragments.ActionsFragment;
import com.drarovo.fragments.AudioNotesFragment;
import com.drarovo.fragments.DefaultLocationDialogueFragment;
import com.drarovo.fragments.FeedbackFragment;
import com.drarovo.fragments.HelpFragment;
import com.drarovo.fragments.LegalPrivacyFragment;
import com.drarovo.fragments.NotesFragment;
import com.drarovo.fragments.NotificationsFragment;
import com.drarovo.fragments.PersonalSettingsFragment;
import com.drarovo.fragments.PhotosFragment;
import com.drarovo.fragments.VideoPlayerFragment;
import com.drarovo.fragments.VideosFragment;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.BaseFragment.OnActionSelectedListener;
import com.drarovo.fragments.base.BaseFragment.OnBackPressed;
import com.drarovo.fragments.base.BaseFragment.RefreshUIInterface;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.base.PermissionFragment;
import com.drarovo.fragments.common.GeneralFilteredFragment;
import com.drarovo.fragments.common.GeneralFilteredGridFragment;
import com.drarovo.fragments.embedded.EmbeddedDetailFragment;
import com.drarovo.fragments.navigation.GroupScanFragment;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.logger.RemoteLogger;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.presenters.ActionPresenter;
import com.drarovo.presenters.AttachmentPresenter;
import com.drarovo.presenters.AttachmentPresenter.CapturedImageInfo;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityListPresenter;
import com.drarovo.presenters.PushNotificationPresenter;
import com.drarovo.presenters.SettingsPresenter;
import com.drarovo.receivers.NetworkChangeReceiver;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionAttachement;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.PlanOption;
import com.drarovo.sdk.data.dto.Storage;
import com.drarovo.sdk.data.gson.GsonErrors;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.drarovo.sdk.webservice.ErrorParser;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.SplashScreen;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.audit.fragments.AuditFragment;
import com.drarovo.ui.calendar.fragments.CalendarFragment;
import com.drarovo.ui.filter.fragments.AdvancedFilterOptionsFragment;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.report.fragments.ReportsFragment;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.HeaderMenu.FilterDialogBox;
import com.drarovo.ui.widgets.HeaderMenu.OnMultipleSelectionHandler;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.slidingmenu.SlidingMenu;
import com.drarovo.utils.ActionAttachementManager;
import com.drarovo.utils.CameraUtil;
import com.drarovo.utils.CustomOnClickListener;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.FieldsUtils;
import com.drarovo.utils.FileUtils;
import com.drarovo.utils.MD5util;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the listener and navigator interfaces that fragments, dialogs and presenters call
 * back into. Many public methods here are therefore entry points reached from those collaborators,
 * and static fields carry state between them and this activity.
 */
public class HomeActivity extends SlidingActivity implements View.OnClickListener, LocationListener,
        CustomOnClickListener.OnCustomClickListener, CreateAuditFragment.Communicator, DialogFactory.CameraCallback,
        SlidingFragmentNavigator, UploadCallback, INewAssetPhotos, CommonPresenter.OnMainWebserviceCallbacks {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Record id saved by selectMenuItem and read later by handleAttachResult when a File arrives
     * on the event bus. Being static, it is shared by every instance and outlives this one.
     */
    public static String entityObjectId;
    public static ScannedResult scanResultHandler;
    /**
     * Picks the branch in handleAttachResult. It is static and nothing in this class assigns it,
     * so the code that starts a camera or gallery flow has to set it before the resulting File is
     * posted; otherwise the previous value picks the branch.
     */
    public static int requestCode;
    /**
     * Set to true once a signature result comes back, alongside the matching flag and path stored
     * in SessionGeneralClass.
     */
    public static boolean onSignaturePath;
    /**
     * Last known location. It is written by onLocationChanged (only on devices with both location
     * features) and by getCurrentLocation, and stays null until one of them succeeds.
     */
    public static Location mCurrentLocation;
    /**
     * Set to true when the logo view routes through onClick, before the default menu is rebuilt.
     */
    public static boolean fromShield;
    /**
     * True once onCustomPostCreate has finished its setup and false again after onStop.
     */
    private static boolean USER_LOGGED_IN = false;
    private static final String TAG = "HomeActivity";
    private static final String SAVED_INSTANCE_LIST = "BarcodeList";
    public static final String STATUS = "status";
    /**
     * Static, so every instance shares the one service handle that createLocationService assigns.
     * getCurrentLocation relies on it having been created first.
     */
    private static LocationManager locationManager;
    /**
     * Collects the paths of captured photos and uploaded documents. Entries are only ever added,
     * never removed, so the set keeps them referenced for the activity's lifetime.
     */
    private final Set<Object> garbageCollector = new HashSet<>();
    private boolean isFirstCalled = true;
    /**
     * Never assigned, so it keeps its default of zero. That same value is used both when
     * requesting the permission bundle and when matching its result.
     */
    private int REQUEST_ID_MULTIPLE_PERMISSIONS;
    /**
     * Set by onCameraCapture and passed into every upload. selectMenuItem resets it to null before
     * a quick photo or video flow, so stale capture data is not attached to the next file.
     */
    private AttachmentPresenter.CapturedImageInfo capturedImageInfo;
    /**
     * Stays true for two seconds after the first back press at the root of the back stack; a
     * second press in that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce;
    private File recordedVideo;
    /**
     * Receives the barcode or signature path in onActivityResult. Only one callback is held at a
     * time: each openScanner or openSignature call that takes a callback replaces the previous
     * one.
     */
    private IValueSetCallback tempCallback;
    /**
     * Process-wide singleton, so documents queued for a record that is not yet saved survive a new
     * instance of this activity.
     */
    private final DocumentsQueue documentsToUploadQueue = DocumentsQueue.getInstance();
    private Timer timer;
    /**
     * Stored in seconds, not milliseconds, because resetSesionTimer compares it with the current
     * time divided by 1000.
     */
    private long lastTimerResetStamp = 0;
    private DataUpdateReceiver dataUpdateReceiver;
    /**
     * The three reload flags below are read together by refreshComplete; each one marks whether
     * its web-service call has reported back.
     */
    private boolean refreshGetActionsDone;
    private boolean refreshGetAppSettingsDone;
    private boolean refreshGetEntitiesDone;
    /**
     * The most recent callback handed to an upload or set by setUploadCallback. onFutureUpload
     * sends it the REFRESH_COUNTER marker so the caller can update its count badge.
     */
    private UploadCallback uploadCallback;

    /**
     * Ids of attachments already uploaded that still need linking to a record through doAttach.
     * onFutureAttach mirrors each id into SessionGeneralClass.
     */
    private final ArrayList<String> needToAttachIds = new ArrayList<>();
    /**
     * Counter raised by incCounter and reset to zero by clearTempAttachments; other code reads it
     * through getNeedToIncCounter.
     */
    private int needToIncCounter = 0;
    /**
     * Request code for the notification permission. onRequestPermissionsResult checks it to tell
     * this result apart from the permission bundle.
     */
    final int PERMISSION_REQUEST_CODE = 171;


    /**
     * Check app gps device
     */
    private boolean checkGPSDevice() {
        PackageManager pm = getContext().getPackageManager();
        boolean isGpsFeature = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
        boolean isGpsFeatureNetwork = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        // Both features are required. A device that reports general location but no GPS receiver
        // gives false, which skips location permissions, location updates and location reads
        // everywhere this check is used.
        return isGpsFeature && isGpsFeatureNetwork;
    }

    /**
     * Each of these small wrappers starts a request through a presenter and passes this activity
     * as the callback target. The reload results come back through the load-done methods below,
     * which feed refreshComplete.
     */
    private void callGetActionsWS() {
        ActionPresenter.callGetActionsWS(getContext(), this);
    }

    private void callGetAppSettingsWS() {
        SettingsPresenter.callGetAppSettingsWS(getContext(), this);
    }

    private void callGetEntitiesWS() {
        EntityListPresenter.callGetEntitiesWS(getContext(), this);
    }

    private void callGetPlanOptions() {
        SettingsPresenter.callGetPlanOptions(getContext(), this);
    }

    /**
     * Unlike the other wrappers, this one passes no callback, so nothing here reacts when the save
     * finishes.
     */
    private void callSavePlanOptionsWs(String optionLabel) {
        SettingsPresenter.callSavePlanOptionsWs(getContext(), optionLabel);
    }

    /**
     * Unregisters only when a Firebase token is stored. The unregister result is what triggers the
     * move to the login screen; without a token it moves at once.
     */
    private void callUnregisterPushNotification() {
        // When a token exists, the unregister result arrives in onRemovePushNotificationDone,
        // which then moves to the login screen.
        if(PersistentUtil.getFirebaseToken(this)!=null)
            PushNotificationPresenter.callUnregisterPushNotification(getContext(), this, PersistentUtil.getFirebaseToken(this));
        else
            goToLoginPage();
    }


    /**
     * If the back-stack entry just under the top has the same name as the current fragment's
     * class, one extra pop runs before the default back. Otherwise only the default back runs.
     */
    private void checkBackWithPopBack() {
        FragmentManager fm = getSupportFragmentManager();
        String backStackName = this.getSupportFragmentManager().findFragmentById(getFragmentContainerId()).getClass().getName();

        // Index count minus two is the entry under the top; with 3 entries it reads index 1. Both
        // callers call this only when the count is above 1, so the index is never negative.
        FragmentManager.BackStackEntry backStack = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2);
        if (backStack != null && backStack.getName() != null && backStack.getName().equalsIgnoreCase(backStackName)) {
            fm.popBackStack();
            handleBackPress();
            return;
        } else {
            handleBackPress();
        }
    }

    /**
     * Does nothing while notifications are enabled. On API 33 and above, where POST_NOTIFICATIONS
     * is a runtime permission, it shows the settings dialog if the user has denied before, and
     * otherwise asks the system. On older versions the only path is the settings dialog.
     */
    private void checkPermissionData() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                if (shouldRequestPermissionAgain()) {
                    showDialogApp();
                } else {
                    getNotificationPermission();
                }
            } else {
                showDialogApp();
            }
        }
    }

    /**
     * The rationale flag is true only after an earlier denial, so a true result here means asking
     * the system again would follow a refusal.
     */
    private boolean shouldRequestPermissionAgain() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Non-cancelable dialog. OK opens this app's details page in system settings; Cancel only
     * closes the dialog and leaves notifications off.
     */
    private void showDialogApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage("This app requires Notification Permission, please grant the permission to continue");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("getNotificationPermission", "after deny");
                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(settingsIntent, 0);
                // The activity finishes right after launching the settings page, so the user comes
                // back to whatever screen starts the app again, not to this one.
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Stores the handle in the static field, so later calls from any instance and from
     * getCurrentLocation share it.
     */
    private void createLocationService() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Deletes depth-first: every child is removed before its parent directory, and the first
     * failure stops the walk and returns false. For a folder a holding file b, b is deleted, then
     * a. A null path, or one that is neither a file nor a directory, gives false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = HomeActivity.deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Clears the app's cache directory tree; any failure is swallowed, so callers get no signal
     * either way.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it works without an instance, but it reads the shared locationManager. It does
     * nothing unless the device has both location features and fine location is granted, and it
     * only takes the last cached GPS fix rather than asking for a new one. Exceptions, including a
     * manager not yet created, are caught.
     */
    public static void getCurrentLocation() {
        PackageManager pm = DraroVoApplication.getAppContext().getPackageManager();
        boolean isGpsFeature = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
        boolean isGpsFeatureNetwork = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        if (isGpsFeature && isGpsFeatureNetwork) {
            if (ContextCompat.checkSelfPermission(DraroVoApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                LogService.err(TAG, "Location permission is disabled");
            } else {
                try {
                    mCurrentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finishes first and clears SplashScreen.SHOULD_SHOW so the splash is skipped. NEW_TASK with
     * CLEAR_TOP lets the login screen start as the root, with this screen not left under it.
     */
    private void goToLoginPage() {
        finish();
        SplashScreen.SHOULD_SHOW = false;
        Intent loginIntent = new Intent(this, LoginRegisterActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
    }

    /**
     * Records the analytics event, opens the notifications list and then toggles the sliding menu
     * closed.
     */
    private void goToNotificationsScreen() {
        MixpanelHelper.sendEvent(this, "Account : Notifications");
        navigateTo(NotificationsFragment.class, false, false, true, null);
        slidingMenu.toggle();
    }


    /**
     * Reuses the two-button quick-photo popup layout: DialogFactory supplies the dialog, and the
     * click handler maps its buttons to the two legal pages.
     */
    private void gotoLegalAndPrivacy(final View parentView) {
        DialogFactory.showLegal_Privacy(this, new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The take-photo button id opens terms of use and the gallery button id opens
                // privacy. Any other view id does nothing.
                if (v.getId() == R.id.add_quick_popup_button_take_photo) {
                    b.putString("content", "Terms of use");
                    navigateTo(LegalPrivacyFragment.class, true, true, true, b);
                    toggleSlidingMenu();
                } else if (v.getId() == R.id.add_quick_popup_button_choose_photo_from_gallery) {
                    b.putString("content", "Privacy");
                    navigateTo(LegalPrivacyFragment.class, true, true, true, b);
                    toggleSlidingMenu();
                }
            }
        }, parentView);
    }

    /**
     * Registers the attachment with ActionAttachementManager before posting it on the event bus,
     * so subscribers that query the manager already see it.
     */
    private void handleActionAttachement(ActionAttachement actionAttachement) {
        ActionAttachementManager.addActionAttachement(actionAttachement);
        EventBus.getDefault().post(actionAttachement);
    }

    /**
     * Builds a local image attachment whose local and remote URLs both point at the file on disk;
     * nothing is uploaded here. Any failure hides the progress dialog and shows a toast.
     */
    private void handleActionPhotoAttachementFromGallery(File image, String entityObjectId) {
        try {
            ActionAttachement aa = new ActionAttachement();

            try {
                aa.setLocalUrl(image.getAbsolutePath());
                aa.setUrl(image.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            aa.setName(image.getName());
            aa.setType(getString(R.string.type_image));
            handleActionAttachement(aa);
        } catch (Exception e) {
            LogService.err("handleCameraVideo", e.getMessage(), e);
            MaterialProgressFactory.hide();
            MyToast.show(this, "Cannot import image. Try again.", Toast.LENGTH_LONG);
        }
    }

    /**
     * Same as the photo variant but typed as video. The finally block clears recordedVideo whether
     * or not building the attachment succeeded.
     */
    private void handleActionVideoAttachementFromGallery(File file, String entityObjectId) {
        try {
            ActionAttachement aa = new ActionAttachement();
            try {
                aa.setLocalUrl(file.getAbsolutePath());
                aa.setUrl(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            aa.setName(file.getName());
            aa.setType("Video");
            handleActionAttachement(aa);
        } catch (Exception e) {
            MaterialProgressFactory.hide();
            LogService.err("handleCameraVideo", e.getMessage(), e);
            MyToast.show(this, "Cannot save video. Try again.", Toast.LENGTH_LONG);
        } finally {
            recordedVideo = null;
        }
    }

    /**
     * Unlike the camera video variant above, only the local URL is set; the remote URL is left as
     * the attachment object's default.
     */
    private void handleAttachementVideoFromGallery(File file, String entityObjectId) {
        try {
            ActionAttachement aa = new ActionAttachement();
            try {
                aa.setLocalUrl(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            aa.setName(file.getName());
            aa.setType("Video");
            handleActionAttachement(aa);
        } catch (Exception e) {
            LogService.err("handleCameraVideo", e.getMessage(), e);
            MaterialProgressFactory.hide();
            MyToast.show(this, "Cannot import video. Try again.", Toast.LENGTH_LONG);
        }
    }

    /**
     * A null path is ignored without feedback. The upload name is the last path segment, so
     * "/storage/dcim/IMG_1.jpg" uploads as "IMG_1.jpg", and the path is kept in garbageCollector.
     */
    private void handleCameraPhoto(String mCurrentPhotoPath, String entityObjectId) {
        RemoteLogger.log(this, "HomeActivity->handleCameraPhoto=mCurrentPhotoPath[" + mCurrentPhotoPath + "]");
        if (mCurrentPhotoPath != null) {
            garbageCollector.add(mCurrentPhotoPath);

            String[] names = mCurrentPhotoPath.split("/");
            doAttachmentUpload("file", mCurrentPhotoPath, names[names.length - 1], "Image", entityObjectId, this);
        }
    }

    /**
     * Queues the photo as type 1 for a record not yet saved instead of uploading it, so it waits
     * for doUpload.
     */
    private void handleCameraPhotoNewAsset(String mCurrentPhotoPath) {
        String[] names = mCurrentPhotoPath.split("/");
        onFutureUpload(mCurrentPhotoPath, names[names.length - 1], 1);
    }

    /**
     * Calls the framework's default back directly, skipping this class's own onBackPressed with
     * its menu and fragment checks.
     */
    @Override
    public void handleBackPress() {
        super.onBackPressed();
    }

    /**
     * Uploads a captured video at once against the given record id; failures hide progress and
     * toast.
     */
    private void handleCameraVideo(File file, String entityObjectId) {
        try {
            doAttachmentUpload("file", file.getAbsolutePath(), file.getName(), "Video", entityObjectId, this);
        } catch (Exception e) {
            MaterialProgressFactory.hide();
            LogService.err("handleCameraVideo", e.getMessage(), e);
            MyToast.show(this, "Cannot save video. Try again.", Toast.LENGTH_LONG);
        }
    }

    /**
     * Queues the video as type 2 for later upload; exceptions are only printed.
     */
    private void handleCameraVideoForNewEntity(File file) {
        try {
            onFutureUpload(file.getAbsolutePath(), file.getName(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the picked content URI into a file path and a display name. If the path does not
     * resolve to an existing file, nothing is uploaded and a toast appears; an exception, such as
     * a null path, ends the same way after logging.
     */
    private void handleDocFromGallery(Intent data, String entityObjectId) {
        try {
            String currentFilePath = CameraUtil.getFilePathByUri(this, data.getData());
            String currentFileName = CameraUtil.getFileNameByUri(this, data.getData());

            File file = new File(currentFilePath);
            if (file.exists()) {
                doAttachmentUpload("file", file.getAbsolutePath(), currentFileName, "Document", entityObjectId, this);
            } else {
                MyToast.show(this, "Cannot import document. Try again.", Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            LogService.err("handleCameraVideo", e.getMessage(), e);
            MaterialProgressFactory.hide();
            MyToast.show(this, "Cannot import document. Try again.", Toast.LENGTH_LONG);
        }
    }

    /**
     * Gallery counterpart of handleCameraPhotoNewAsset: type 1 queues it as a photo.
     */
    private void handleGalleryPhotoNewAsset(File file) {
        try {
            onFutureUpload(file.getAbsolutePath(), file.getName(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the chosen image immediately under its own file name.
     */
    private void handleImageFromGallery(File selectedImagePath, String entityObjectId) {
        try {
            doAttachmentUpload("file", selectedImagePath.getAbsolutePath(), selectedImagePath.getName(), "Image",
                    entityObjectId, this);
        } catch (Exception e) {
            LogService.err("handleCameraVideo", e.getMessage(), e);
            MaterialProgressFactory.hide();
            MyToast.show(this, "Cannot import image. Try again.", Toast.LENGTH_LONG);
        }
    }

    /**
     * Uploads the chosen video immediately under its own file name.
     */
    private void handleVideoFromGallery(File file, String entityObjectId) {
        try {
            doAttachmentUpload("file", file.getAbsolutePath(), file.getName(), "Video", entityObjectId, this);
        } catch (Exception e) {
            LogService.err("handleCameraVideo", e.getMessage(), e);
            MaterialProgressFactory.hide();
            MyToast.show(this, "Cannot import video. Try again.", Toast.LENGTH_LONG);
        }
    }

    /**
     * Queues the gallery video as type 2; unlike the camera variant it tells the user when queuing
     * fails.
     */
    private void handleVideoFromGalleryForNewEntity(File file) {
        try {
            onFutureUpload(file.getAbsolutePath(), file.getName(), 2);
        } catch (Exception e) {
            LogService.err("handleCameraVideo", e.getMessage(), e);
            MyToast.show(this, "Cannot import video. Try again.", Toast.LENGTH_LONG);
        }
    }


    private boolean hasInternet() {
        return Util.hasNetworkConnection(this);

    }

    /**
     * True when the entity list is empty, all-settings or user is null, or reading any of them
     * throws. Callers treat true as a broken session and send the user to login.
     */
    private boolean hasStaticDataError() {
        boolean staticDataError = false;
        try {
            if (EntityManager.getAllEntities().isEmpty() || UiTemplateData.getAllSettings() == null || UiTemplateData.getUser() == null) {
                staticDataError = true;
            }
        } catch (Exception e) {
            staticDataError = true;
        }
        return staticDataError;
    }

    /**
     * Builds the screen, then chooses the first fragment in priority order: a temporary password
     * forces personal settings, a push-notification bundle opens the list it describes, and
     * otherwise the default entity's list opens. The welcome flag is cleared last.
     */
    private void init(Bundle savedInstanceState) {
        setContentView(R.layout.front_content);
        // The menu must be attached to the activity before its layouts are set, because the later
        // findViewById calls go through slidingMenu.getMenu and getSecondaryMenu.
        slidingMenu.attachToActivity(this, 1);
        slidingMenu.setMenu(R.layout.behind_content);
        slidingMenu.setSecondaryMenu(R.layout.actions_list_menu);

        headerMenu = (HeaderMenu) findViewById(R.id.CustomHeader);
        homeFooter = findViewById(R.id.HomeFooter);
        findViewById(R.id.FooterHomeButton).setOnClickListener(this);
        homeFooter.setVisibility(View.GONE);

        // Focus blocking lets the list rows themselves receive clicks instead of focusable
        // children inside them.
        actionsList = (ListView) slidingMenu.getSecondaryMenu().findViewById(R.id.actions_list);
        actionsList.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        actionsList.setDivider(null);
        actionsList.setDividerHeight(0);

        menuListView = (ExpandableListView) slidingMenu.getMenu().findViewById(R.id.menu_headered_list);

        menuListView.setGroupIndicator(null);
        menuListView.setDivider(null);
        menuListView.setDividerHeight(0);

        // A missing settings object leaves the link null, so no logo image is loaded.
        String logoLink = null;
        try {
            logoLink = UiTemplateData.getAllSettings().getSettings().getLogo();
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(logoLink)) {
            // The same logo is loaded into both the primary and the secondary drawer, since each
            // has its own view with that id.
            Glide.with(this).load(logoLink).into((ImageView) slidingMenu.getSecondaryMenu().findViewById(R.id.ShieldDraroVo));
            Glide.with(this).load(logoLink).into((ImageView) slidingMenu.getMenu().findViewById(R.id.ShieldDraroVo));
        }

        // Builds the default menu before storage figures are applied, so menuAdapter exists when
        // onUpdateAvailableStorage sets the space-used label.
        prepareDefaultMenuList(true);
        onUpdateAvailableStorage(UiTemplateData.getStorage());

        FileUtils.resolveStorage(this);

        try {
            String userName = UiTemplateData.getUser().getFirstName() + " " + UiTemplateData.getUser().getLastName();
            if (userName != null && userName.length() > 0) {
                setUserName(userName);
            }
        } catch (Exception e) {
            LogService.err(TAG, "error while setting name in left menu drawer ", e);
        }

        // With a temporary password the menu opens, touch mode 2 is set on the content area and
        // personal settings opens, so the user changes the password before anything else.
        if (PersistentUtil.getUserTemporaryPassword(this)) {
            slidingMenu.showMenu(false);
            slidingMenu.setTouchModeAbove(2);
            navigateTo(PersonalSettingsFragment.class, false, false, true, null);
        } else if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("FCM_PUSH_BUNDLE_DATA")) {
            Bundle data = new Bundle();
            data.putSerializable("FCM_PUSH_BUNDLE_DATA", getIntent().getExtras().getSerializable("FCM_PUSH_BUNDLE_DATA"));
            navigateTo(EntityListBaseFragment.class, false, false, true, data);

        } else {
            try {
                final List<Entity> entities = EntityManager.getAllEntities();
                String defaultEntity = EntityManager.getDefaultEntityID();
                final String defEntName = EntityManager.getEntityNameById(defaultEntity);

                for (final Entity entity : entities) {
                    if (entity.getId().equalsIgnoreCase(defaultEntity)) {
                        // Fields already loaded means the list can open at once. An empty or null
                        // field list first fetches the full entity from the server and opens the
                        // list in the callback.
                        if (entity.getFields() != null && entity.getFields().size() > 0) {
                            Bundle b = new Bundle();
                            b.putBoolean("apply_filter", true);
                            b.putString("entity", defaultEntity);
                            navigateTo(EntityListBaseFragment.class, false, false, true, b);
                        } else {
                            ApiWebService.Entities.executeGetEntity(true, defaultEntity, new Callback<Entity>() {
                                @Override
                                public Context getApplicationContext() {
                                    return HomeActivity.this;
                                }

                                @Override
                                public void showProgress(boolean show) {
                                    if (show) {
                                        MaterialProgressFactory.show(getApplicationContext(), "Loading  " + defEntName + " Details");
                                    } else {
                                        MaterialProgressFactory.hide();
                                    }
                                }

                                @Override
                                public void onLoadDone(boolean success, Entity e) {
                                    if (e != null && e.getId() != null && !TextUtils.isEmpty(e.getId())) {
                                        int position = -1;

                                        // The loop does not stop at the first match, so with
                                        // duplicate ids the last index wins; that entry is
                                        // replaced by the fetched entity before the shared list is
                                        // saved.
                                        for (int i = 0; i < entities.size(); i++) {
                                            if (entities.get(i).getId().equalsIgnoreCase(e.getId())) {
                                                position = i;
                                            }
                                        }

                                        if (position != -1) {
                                            entities.set(position, e);
                                            EntityManager.setAllEntities(entities);
                                        }

                                        // Field type setup is rerun over the whole list so the
                                        // fetched entity's fields are known before its list opens.
                                        CategoryFieldTypes.initEntityFields(HomeActivity.this, entities);
                                    }

                                    try {
                                        Bundle b = new Bundle();
                                        b.putBoolean("apply_filter", true);
                                        // The default id is read again here rather than reused,
                                        // and navigation happens even when the fetch returned no
                                        // usable entity.
                                        b.putString("entity", EntityManager.getDefaultEntityID());
                                        navigateTo(EntityListBaseFragment.class, false, false, true, b);
                                    } catch (InvalidUserSessionException e1) {
                                        LogService.err(TAG, "error while trying to navigate to default entity list " + Arrays.toString(e1.getStackTrace()));
                                    }
                                }

                                @Override
                                public void onError(String errorString, int errorCode) {
                                    DialogFactory.showError(getApplicationContext(), errorString);
                                }
                            });
                        }
                    }
                }
            } catch (InvalidUserSessionException e) {
                e.printStackTrace();
            }

        }

        try {
            // The key is the MD5 hash of the user's email followed by the word welcome. An
            // existing entry is set to false, and a missing one is left missing.
            String welcome_key = MD5util.MD5(UiTemplateData.getUser().getEmail()) + "welcome";
            if (PersistentUtil.hasEmail(getContext(), welcome_key)) {
                PersistentUtil.setEmail(getContext(), welcome_key, false);
            }
        } catch (Exception e) {
            LogService.err(TAG, "error while getting user ", e);
        }
    }

    /**
     * Runs after each reload reports back and only proceeds once all three flags are true. With
     * action_changed the receiver preset entities and settings to true, so the single
     * onActionsLoadDone hides the progress and refreshes the screen.
     */
    private void refreshComplete() {
        if (refreshGetAppSettingsDone && refreshGetActionsDone && refreshGetEntitiesDone) {
            MaterialProgressFactory.hide();
            refreshCurrentScreen();
        }
    }

    /**
     * A fragment that implements RefreshUIInterface takes priority, even if it is also an entity
     * list.
     */
    private void refreshCurrentScreen() {
        if (this.currentFragment instanceof RefreshUIInterface) {
            ((RefreshUIInterface) this.currentFragment).onScreenRefresh();
        } else if (this.currentFragment instanceof EntityListBaseFragment) {
            ((EntityListBaseFragment) this.currentFragment).onScreenRefresh();
        }
    }

    /**
     * Reloads attachment data in whatever attachment view is current. Detail screens set the
     * static REFRESHING_ATTACHEMENTS flag before reloading, and an embedded detail reloads its
     * parent's details instead of its own. Any other fragment type is left alone.
     */
    private void refreshFragmentUI() {
        try {
            if (this.currentFragment instanceof GeneralFilteredFragment) {
                ((GeneralFilteredFragment) currentFragment).getAttachmentsWSCall(0, null);
            } else if (this.currentFragment instanceof EntityDetailBaseFragment) {
                EntityDetailBaseFragment.REFRESHING_ATTACHEMENTS = true;
                ((EntityDetailBaseFragment) currentFragment).getEntityPresenter().getEntityDetailsWS();
            } else if (this.currentFragment instanceof EmbeddedDetailFragment) {
                EntityDetailBaseFragment.REFRESHING_ATTACHEMENTS = true;
                EntityDetailBaseFragment parentDetail = ((EmbeddedDetailFragment) currentFragment).getMainEntityObjectFragment();
                if (parentDetail != null) {
                    parentDetail.getEntityPresenter().getEntityDetailsWS();
                }
            }
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
        }
    }

    private void callClick(){}

    /**
     * Returns the activity itself, so presenter calls receive an Activity context that can show
     * dialogs.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Collects only permissions that are not granted and whose rationale flag is false, so
     * anything the user denied before is not asked for again here. Location permissions are added
     * only on devices that pass checkGPSDevice.
     */
    private void requestAllPermissionsNeeded() {

        List<String> listPermissionsNeeded = new ArrayList<String>();

        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (checkGPSDevice()) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (checkGPSDevice()) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        // For example, with camera and read-storage missing, the array is ["CAMERA",
        // "READ_EXTERNAL_STORAGE"]. An empty list skips the request entirely.
        String[] permissionsArray = new String[listPermissionsNeeded
                .size()];

        for (int index = 0; index < listPermissionsNeeded.size(); index++) {
            permissionsArray[index] = listPermissionsNeeded.get(index);
        }

        if (permissionsArray.length > 0) {
            ActivityCompat.requestPermissions(this, permissionsArray,
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * A max inactive time of zero turns the timer off. Resets are throttled to one per minute:
     * after a reset at 1000 s, a touch at 1030 s is skipped because 970 is below 1000, and a touch
     * at 1060 s reschedules.
     */
    private void resetSesionTimer() {
        if (PersistentUtil.getMaxInactiveTime(getContext()) != 0) {
            long now = System.currentTimeMillis() / 1000;
            if (now - 60 >= lastTimerResetStamp) {
                lastTimerResetStamp = now;
                try {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = null;
                    System.gc();
                    System.runFinalization();
                    timer = new Timer();
                    // Fires once after the stored max inactive time (Timer.schedule takes
                    // milliseconds), shows the inactivity message and logs the user out.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            LogService.toast(HomeActivity.this, getResources().getString(R.string.you_have_been_logout_due_to_inactivity));
                            logoutUser();
                        }
                    }, PersistentUtil.getMaxInactiveTime(getContext()));
                } catch (Exception e) {
                    // After a failure a new Timer is created with nothing scheduled on it, so no
                    // logout is pending until the next reset succeeds.
                    timer = new Timer();
                }
            }
        }
    }

    /**
     * Sends the current instance token to the server without saving it locally. Passing the
     * activity to addOnCompleteListener scopes the listener to the activity's lifecycle.
     */
    private void sendFireBaseTokenToServer() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(this,
                    task -> {
                        if (task.isSuccessful()) {
                            PushNotificationPresenter.callUpdateNotification(getApplicationContext(), true, task.getResult().getToken());
                        }
                    });
        } catch (Exception e) {
            Log.e("Firebase is not connecting", "Please try again");
        }
    }

    /**
     * The dialog receives the plan options straight from onPlanOptionsLoadDone; its selection
     * comes back as a PlanOption event, handled by onEvent.
     */
    private void showLocationsInitDialog(List<PlanOption> planOptions) {
        FragmentManager fm = getSupportFragmentManager();
        DefaultLocationDialogueFragment locationsDialog = new DefaultLocationDialogueFragment(planOptions);
        locationsDialog.show(fm, "fragment_edit_name");
    }

    /**
     * True when the label matches an entity name, which sends selectMenuItem into the entity-list
     * branch.
     */
    private boolean tagEqualsEntityName(String tag) {
        return EntityManager.getEntityIDbyName(tag) != null;
    }

    /**
     * Updates the cached user's unread count; a missing session is silently ignored.
     */
    private void updateUserUnreadNotificationCount(Integer unread) {
        try {
            UiTemplateData.getUser().setUnreadNotificationsCount(unread);
        } catch (Exception e) {
        }
    }

    /**
     * Clears all three pieces of pending attachment state together: ids waiting to be linked,
     * queued documents and the counter.
     */
    @Override
    public void clearTempAttachments() {
        needToAttachIds.clear();
        documentsToUploadQueue.clearQueue();
        needToIncCounter = 0;
    }

    /**
     * Closes whichever drawer is open, without animation.
     */
    @Override
    public void closeMenu() {
        if (slidingMenu.isSecondaryMenuShowing()
                || slidingMenu.isMenuShowing()) {
            slidingMenu.toggle(false);
        }
    }

    @Override
    public void dismissLoader() {
        headerMenu.dismissLoader();
    }

    /**
     * Only finger-up events reset the inactivity timer, which limits reset attempts to one per
     * tap. Exceptions thrown while dispatching are swallowed and the event is reported as
     * consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            resetSesionTimer();
        }

        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Links every pending id in needToAttachIds to the given record; onDoAttachDone clears the
     * list afterwards.
     */
    @Override
    public void doAttach(String entityObjectId) {
        AttachmentPresenter.doAttach(getContext(), needToAttachIds, entityObjectId, this);

    }

    /**
     * Saving the callback lets later onFutureUpload calls reach the same caller. The current
     * capturedImageInfo goes along with the upload.
     */
    public void doAttachmentUpload(String fieldName, String filename, String entityName, String documentType, String entityId, UploadCallback callback) {
        this.uploadCallback = callback;
        AttachmentPresenter.doAttachmentUpload(getContext(), fieldName, filename, entityName, documentType, entityId, capturedImageInfo, callback);

    }

    /**
     * Stores the callback for later notifications, but the presenter call itself is made without
     * it.
     */
    public void doDocumentUpdate(String entityObjectId, String uuid, String name, String entityName, UploadCallback callback) {
        this.uploadCallback = callback;
        AttachmentPresenter.doDocumentUpdate(getContext(), entityObjectId, uuid, name, entityName);

    }

    /**
     * First uploads every queued document, then every session photo whose path is not already
     * queued. A photo added with onFutureUpload type 1 sits in both places, so for example /a.jpg
     * uploads once from the queue and is skipped in the second loop.
     */
    @Override
    public void doUpload(String entityObjectId) {

        if (documentsToUploadQueue.isNotEmpty()) {
            for (Doc doc : documentsToUploadQueue.getAllDocs()) {
                doAttachmentUpload("file", doc.getUrl(), doc.getName(), doc.getType(), entityObjectId, this);
            }
        }

        ArrayList<Pair<String, String>> upLoadedPhotos = SessionGeneralClass.needToUploadPhotos;
        if (!upLoadedPhotos.isEmpty()) {
            for (Pair<String, String> photo : upLoadedPhotos) {
                if (!isQueuedDoc(photo.first)) {
                    doAttachmentUpload("file", photo.first, photo.second, "Image", entityObjectId, this);
                }
            }
        }
    }


    /**
     * Linear scan by path; TextUtils.equals also treats two nulls as equal.
     */
    private boolean isQueuedDoc(String path) {
        for (Doc doc : documentsToUploadQueue.getAllDocs()) {
            if (TextUtils.equals(doc.getUrl(), path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public DocumentsQueue getDocumentsToUploadQueue() {
        return documentsToUploadQueue;
    }

    @Override
    public HeaderMenu getHeader() {
        return headerMenu;
    }

    /**
     * Returns the live list, not a copy, so callers' changes are visible here.
     */
    public ArrayList<String> getNeedToAttachIds() {
        return needToAttachIds;
    }


    public int getNeedToIncCounter() {
        return needToIncCounter;
    }

    @Override
    public void incCounter() {
        needToIncCounter++;
    }

    /**
     * Only API 33 and above has this runtime permission to request; on older versions the call
     * just logs the current status.
     */
    public void getNotificationPermission() {


        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
            }
            Log.e("getNotificationPermission", ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) + "");
        } catch (Exception e) {
        }

    }







    /**
     * Routes a captured or picked file by the static requestCode. Codes 1, 2, 3 and 4 upload at
     * once, or become local action attachments while GeneralFilteredFragment is in
     * action-attachments mode. Codes 7, 8, 11 and 12 queue the file for a record not yet saved. A
     * null file shows an error, and any other code does nothing.
     */
    void handleAttachResult(File file) {

        switch (requestCode) {
            // Camera photo: in action-attachments mode it becomes a local image attachment named
            // Image; otherwise it uploads against the stored record id.
            case 1:
                if (file != null) {
                    if (GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE) {
                        ActionAttachement actionAttachement = new ActionAttachement();
                        actionAttachement.setLocalUrl(file.getAbsolutePath());
                        actionAttachement.setName("Image");
                        actionAttachement.setType(getString(R.string.type_image));
                        handleActionAttachement(actionAttachement);
                    } else {
                        handleCameraPhoto(file.getAbsolutePath(), entityObjectId);
                    }
                } else {
                    DialogFactory.showError(this, "Cannot add photo. Try again.");
                }
                break;

            // Camera photo for a record not yet saved: queued as type 1.
            case 7:
                if (file != null) {
                    handleCameraPhotoNewAsset(file.getAbsolutePath());
                } else {
                    DialogFactory.showError(this, "Cannot add photo. Try again.");
                }
                break;

            // Gallery photo: either a local action attachment or an immediate upload.
            case 2:
                if (file != null) {
                    if (GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE) {
                        handleActionPhotoAttachementFromGallery(file, entityObjectId);
                    } else {
                        handleImageFromGallery(file, entityObjectId);
                    }
                } else {
                    DialogFactory.showError(this, "Cannot add photo. Try again.");
                }
                break;
            // Gallery photo for a record not yet saved: queued as type 1.
            case 8:
                if (file != null) {
                    handleGalleryPhotoNewAsset(file);
                } else {
                    DialogFactory.showError(this, "Camera failed to import image.");
                }
                break;
            // Camera video: either a local action attachment or an immediate upload.
            case 3:
                if (file != null) {
                    if (GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE) {
                        handleActionVideoAttachementFromGallery(file, entityObjectId);
                    } else {
                        handleCameraVideo(file, entityObjectId);
                    }
                } else {
                    DialogFactory.showError(this, "Camera failed to create video. Try to import.");
                }
                break;

            // Camera video for a record not yet saved: queued as type 2.
            case 11:
                if (file != null) {
                    handleCameraVideoForNewEntity(file);
                } else {
                    DialogFactory.showError(this, "Camera failed to create video. Try to import.");
                }
                break;
            // Gallery video: either a local action attachment (local URL only) or an immediate
            // upload.
            case 4:
                if (file != null) {
                    if (GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE) {
                        handleAttachementVideoFromGallery(file, entityObjectId);
                    } else {
                        handleVideoFromGallery(file, entityObjectId);
                    }
                } else {
                    DialogFactory.showError(this, "Camera failed to import video.");
                }
                break;
            // Gallery video for a record not yet saved: queued as type 2.
            case 12:
                if (file != null) {
                    handleVideoFromGalleryForNewEntity(file);
                } else {
                    DialogFactory.showError(this, "Camera failed to import video.");
                }
        }

    }

    /**
     * Looks up the fragment currently in the container rather than trusting currentFragment; both
     * detail types count as an entity screen.
     */
    public boolean isOnEntityScreen() {

        try {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());

            if (currentFragment instanceof EntityDetailBaseFragment || currentFragment instanceof EmbeddedDetailFragment) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Undoes what startup set up: cancels the timer, unregisters the receiver, flushes analytics,
     * closes the remote log session, releases storage and disables the network-change receiver
     * component that onCustomPostCreate enabled. A failed unregister clears the field and is only
     * logged.
     */
    protected void killMe() {


        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }


            if (dataUpdateReceiver != null)
                unregisterReceiver(dataUpdateReceiver);
        } catch (Exception e) {
            dataUpdateReceiver = null;
            LogService.err(TAG, "Error , could not unregister broadcast receiver " + e.getMessage());
        }

        MixpanelHelper.flush(this);
        RemoteLogger.log(this, "HomeActivity->onDestroy()");
        RemoteLogger.closeSession(this);


        MaterialProgressFactory.hide();
        MaterialProgressFactory.hide();
        FileUtils.releaseStorage();
        EntityListBaseFragment.ANIMATE = true;


        // Clears the static audit state so a later session starts fresh.
        AuditFragment.destroy();

        ComponentName receiver = new ComponentName(this, NetworkChangeReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Clears the session before unregistering push: user, auto-login flag, the stored email unless
     * remember-me is set, the stored cookie and the password. Unregistering then leads to the
     * login screen.
     */
    @Override
    public void logoutUser() {
        MaterialProgressFactory.hide();
        EntityListBaseFragment.ANIMATE = true;
        UiTemplateData.setUser(null);
        PersistentUtil.setUserShouldLoginOnStart(getContext(), false);
        if (!PersistentUtil.getUserRemember(this))
            PersistentUtil.setUserEmail(getContext(), null);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("Cookie", null).apply();
        PersistentUtil.setUserPassword(getContext(), null);

        callUnregisterPushNotification();
    }

    /**
     * Each load-done callback sets its own flag, then asks refreshComplete whether all three
     * reloads are in.
     */
    @Override
    public void onActionsLoadDone(List<Action> actions) {
        refreshGetActionsDone = true;
        refreshComplete();
    }

    /**
     * Local entityObjectId hides the static field of the same name; it is filled only when a
     * filtered attachment list is showing and is used only by the document branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String entityObjectId = null;

        try {
            if (currentFragment
                    instanceof GeneralFilteredFragment) {
                entityObjectId = ((GeneralFilteredFragment) currentFragment).getEntityObjectId();
            }
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
        }

        RemoteLogger.log(this, "HomeActivity->onActivityResult=RequestCode[" + requestCode + "]-resultCode[" + resultCode
                + "]-data[" + data + "]");
        switch (requestCode) {


            // The returned URI's path goes both to the waiting callback and to
            // SessionGeneralClass, and the signature flags are raised so other screens can pick it
            // up.
            case SignatureActivity.SIGNATURE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    String signatureKey = null;
                    if (data.getExtras() != null) {
                        signatureKey = data.getExtras().getString("signatureFieldKey");
                    }

                    String filePath = data.getData().getPath();
                    filePath.split("/");

                    if (tempCallback != null) {
                        tempCallback.setValue(filePath);
                    }

                    onSignaturePath = true;
                    SessionGeneralClass.signaturePath = filePath;
                    SessionGeneralClass.onSignaturePath = true;
                }
                break;


            // Request code 6 is the barcode scanner; all openScanner variants start with it. The
            // scanned text goes to the stored callback.
            case 6:
                if (resultCode == RESULT_OK && data != null) {

                    String barcode = data.getStringExtra("Barcode");
                    if (tempCallback != null) {
                        tempCallback.setValue(barcode);
                    }
                    LogService.log(TAG, "Barcode read: " + barcode);
                }

                break;

            // Posts a one-entry map from file name to file path on the event bus; nothing is
            // posted unless both resolve.
            case 15:
                if (resultCode == RESULT_OK) {
                    String exportFileName = CameraUtil.getFileNameByUri(this, data.getData());
                    String exportFilePath = CameraUtil.getFilePathByUri(this, data.getData());
                    if (exportFileName != null && exportFilePath != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put(exportFileName, exportFilePath);
                        EventBus.getDefault().post(map);
                    }
                }
                break;
            // In action-attachments mode a picked document becomes a local attachment whose id is
            // the current time in milliseconds. It is posted on the event bus directly, without
            // being added to ActionAttachementManager. Outside that mode it uploads at once.
            case 81:

                if (resultCode == RESULT_OK) {
                    if (GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE) {
                        String currentFilePath = CameraUtil.getFilePathByUri(this, data.getData());
                        String currentFileName = CameraUtil.getFileNameByUri(this, data.getData());

                        File file = currentFilePath != null ? new File(currentFilePath) : null;
                        if (file != null && file.exists()) {
                            ActionAttachement aa = new ActionAttachement();
                            aa.setLocalUrl(file.getAbsolutePath());
                            aa.setName(currentFileName);
                            aa.setUrl(file.getAbsolutePath());
                            aa.setLocal(true);
                            aa.setId(System.currentTimeMillis() + "");
                            aa.setType(getString(R.string.type_document));

                            EventBus.getDefault().post(aa);

                        }
                    } else {
                        handleDocFromGallery(data, entityObjectId);
                    }
                }
                break;
        }
        // Every result, handled here or not, is forwarded to the current fragment afterwards.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the new storage figures and restarts the inactivity timer, since the max inactive
     * time may have changed with the settings.
     */
    @Override
    public void onAllSettingsLoadDone(AllSettings allSettings) {
        onUpdateAvailableStorage(allSettings.getStorage());
        resetSesionTimer();
        refreshGetAppSettingsDone = true;
        refreshComplete();
    }


    /**
     * An open primary menu closes first. Otherwise a fragment that implements OnBackPressed
     * handles back itself, and anything else falls through to processBackPressed.
     */
    @Override
    public void onBackPressed() {
        SlidingMenu slidingMenu = this.slidingMenu;

        if ((slidingMenu != null) && slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {
            BaseFragment baseFragment = (BaseFragment) this.getSupportFragmentManager()
                    .findFragmentById(getFragmentContainerId());

            if (baseFragment instanceof OnBackPressed) {
                ((OnBackPressed) baseFragment).onBackPressed();
            } else {
                this.processBackPressed();
            }
        }
    }

    /**
     * Stored until the next upload call passes it along.
     */
    @Override
    public void onCameraCapture(String absolutePath, String date, boolean resamplePhotos) {
        capturedImageInfo = new CapturedImageInfo(absolutePath, date, resamplePhotos);
        RemoteLogger.log(this, "MainActivity->onCameraCapture=" + capturedImageInfo);
    }

    /**
     * Both the footer home button and the logo rebuild the default menu; only the footer also
     * opens the drawer.
     */
    @Override
    public void onClick(View arg0) {
        Bundle b = new Bundle();
        b.putString("sectionStatus", "default");

        int id = arg0.getId();
        if (id == R.id.FooterHomeButton) {
            setListForStatus(b);
            slidingMenu.showMenu();
        } else if (id == R.id.ShieldDraroVo) {
            fromShield = true;
            setListForStatus(b);
        }
    }

    /**
     * A String item is a menu label and goes to selectMenuItem. An Action goes either to the
     * visible ActionsFragment or to the fragment it targets.
     */
    @Override
    public <T> void OnCustomClick(View v, int position, T attachItem) {
        if (attachItem instanceof String) {
            selectMenuItem((String) attachItem, v, null, true, menuListView.getVisibility() == View.VISIBLE);
        } else {
            Action action = (Action) attachItem;
            if (isActionFragmentVisible) {
                ActionsFragment actionsFragment = null;
                // Takes the first ActionsFragment found among the attached fragments. Actions
                // without an id are standard actions selected by key.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ActionsFragment) {
                        actionsFragment = (ActionsFragment) fragment;
                        break;
                    }
                }
                if (actionsFragment == null) {
                    LogService.err(TAG,
                            "did not find the entity actions  fragment so I can not perform actions on it");
                    return;
                }

                if (action.getId() == null) {
                    actionsFragment.onStandardActionSelected(action.getKey(), v);
                } else {
                    actionsFragment.onActionSelected(action, v);
                }

            } else {
                OnActionSelectedListener actionsFragment = null;
                // The loop has no break, so the last matching fragment wins. The action's named
                // target fragment is matched by simple class name; otherwise any entity detail
                // fragment matches.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (action != null && !TextUtils.isEmpty(action.getApplyActionToThisFragment())) {
                        if (fragment.getClass().getSimpleName().equals(action.getApplyActionToThisFragment())) {
                            actionsFragment = (OnActionSelectedListener) fragment;
                        }
                    } else if (fragment instanceof EntityDetailBaseFragment) {
                        actionsFragment = (EntityDetailBaseFragment) fragment;

                    }

                }

                if (actionsFragment == null) {
                    LogService.err(TAG, "did not find the entity detail fragment so I can not perform actions on it");
                    return;
                }

                // Position 0 selects the standard action with no key or anchor, whatever the
                // action's own fields hold.
                if (position == 0) {
                    actionsFragment.onStandardActionSelected(null, null);
                } else {
                    if (action.getId() == null) {
                        actionsFragment.onStandardActionSelected(action.getKey(), v);
                    } else {
                        actionsFragment.onActionSelected(action, v);
                    }
                }
            }
        }
    }

    @Override
    public <T> void OnCustomLongClick(View v, int position, T attachItem) {

    }

    /**
     * Landscape uses a fixed 540 dp behind-offset; portrait uses the dimension resource. Other
     * orientations keep the current offset.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            slidingMenu.setBehindOffset(Util.getPxFromDP(540, this));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        }

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * onCustomPostCreate runs before EventBus registration, so the activity registers even after
     * that step has sent the user to login.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onCustomPostCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);


        checkPermissionData();


        // Saves the token locally and sends it to the server whenever the lookup succeeds with a
        // non-empty token; failures are ignored.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(final Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                final String token = task.getResult().getToken();
                if (token != null && !token.isEmpty()) {
                    Log.d("NOTIFICATION_LOG", "Push notification token received");
                    PersistentUtil.setPushNotificationToken(getApplicationContext(), token);
                    PushNotificationPresenter.callUpdateNotification(getApplicationContext(), true, token);
                }
            }
        });

    }

    /**
     * May stop early: with broken static data it goes to login and returns, skipping menus, timer,
     * receiver enabling, the token send and permission requests.
     */
    protected void onCustomPostCreate(Bundle savedInstanceState) {
        FirebaseApp.initializeApp(this); //In activity onCreate
        createLocationService();


        // Large screens rotate freely with the sensor; others keep whatever orientation is set
        // elsewhere.
        if (this.getResources().getBoolean(R.bool.screen_large)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        if (hasStaticDataError()) {
            LogService.err(TAG, "Static data error");
            goToLoginPage();
            return;
        }

        init(savedInstanceState);
        resetSesionTimer();


        USER_LOGGED_IN = true;
        slidingMenu.toggle();

        // Enables the network-change receiver component for as long as this screen exists; killMe
        // disables it again.
        ComponentName receiver = new ComponentName(this, NetworkChangeReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        if (Utils.networkIsAvailable(getApplicationContext())) {
            sendFireBaseTokenToServer();
        } else {
            Log.e("Firebase is not connecting", "No internet connection");
        }
        requestAllPermissionsNeeded();
    }

    /**
     * Drops the static error-dialog reference before tearing down, then unregisters from EventBus
     * last of the cleanup steps.
     */
    @Override
    public void onDestroy() {
        DialogFactory.myErrorAlertDialog = null;
        killMe();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Clears only this instance's list; the copy mirrored into SessionGeneralClass is left as it
     * is.
     */
    @Override
    public void onDoAttachDone() {
        needToAttachIds.clear();

    }

    @Override
    public void onEntitiesLoadDone(List<Entity> entities) {
        refreshGetEntitiesDone = true;
        refreshComplete();
    }

    /**
     * Only document-upload events are acted on; their path is kept in garbageCollector before
     * callDocumentUploadWS receives the event fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType type) {
        if (type.type == EventType.DOCUMENT_UPLOAD_EVENT) {
            garbageCollector.add(type.path);
            callDocumentUploadWS(type.description, type.path, type.name, type.entityType, type.entityId);
        }
    }

    /**
     * Any File posted on the default bus ends up in handleAttachResult, where the static
     * requestCode decides what happens to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(File file) {
        handleAttachResult(file);
    }

    /**
     * A plan option chosen in the locations dialog is saved by its id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlanOption option) {
        callSavePlanOptionsWs(option.getId());
    }

    @Override
    public void onFragmentDetached(Class<?> tag) {

    }

    /**
     * Adds the id both here and to the session list, so it is still known after this instance is
     * gone.
     */
    @Override
    public void onFutureAttach(String attachmentId) {
        this.needToAttachIds.add(attachmentId);
        SessionGeneralClass.needToAttachIds.add(attachmentId);
    }

    /**
     * Type 1 also records the photo in SessionGeneralClass.needToUploadPhotos, which doUpload
     * reads. Every path field of the Doc points at the local file, and the type label comes from
     * FieldsUtils for the numeric type.
     */
    @Override
    public void onFutureUpload(String absolutePath, String name, int type) {
        if (type == 1) {
            SessionGeneralClass.needToUploadPhotos.add(Pair.create(absolutePath, name));
        }

        Doc doc = new Doc();
        // assigned to field contains path instead of url
        doc.setLocal(true);
        doc.setLocalUrl(absolutePath);
        doc.setUrl(absolutePath);
        doc.setLarge(absolutePath);
        doc.setThumb(absolutePath);
        doc.setName(name);
        doc.setType(FieldsUtils.getDocTypeById(getResources(), type));

        onFutureUpload(doc, type);
    }

    /**
     * After queuing, the stored callback gets the REFRESH_COUNTER marker, which onUploadCompleted
     * treats as a request to update the badge, not as an upload result.
     */
    public void onFutureUpload(Doc doc, int type) {
        documentsToUploadQueue.addDocument(doc, type);

        if (uploadCallback != null) {
            uploadCallback.onUploadCompleted("REFRESH_COUNTER");
        }
    }

    /**
     * Goes back first, then posts the chosen object, so the screen underneath receives the event.
     */
    @Override
    public void onItemSelected(EntityObject eo) {
        processBackPressed();
        EventBus.getDefault().post(eo);

    }

    /**
     * Volume keys move the video player's volume bar by one step, and back goes through
     * onBackPressed. Every key returns false, reporting it as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (currentFragment != null
                        && currentFragment instanceof VideoPlayerFragment) {
                    ((VideoPlayerFragment) currentFragment)
                            .updateVolumeSeekBar((1));
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (currentFragment != null
                        && currentFragment instanceof VideoPlayerFragment) {
                    ((VideoPlayerFragment) currentFragment)
                            .updateVolumeSeekBar((-1));
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                this.onBackPressed();
                break;

        }

        return false;
    }

    /**
     * Locations are kept only on devices with both location features.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (checkGPSDevice()) {
            HomeActivity.mCurrentLocation = location;
        }

    }

    /**
     * Goes back first, then posts the whole selection list on the event bus.
     */
    @Override
    public <K> void onMultipleItemSelected(List<K> items) {
        processBackPressed();
        EventBus.getDefault().post(items);

    }

    /**
     * A push-notification intent clears the back stack and opens the list it describes. A FINISH
     * extra closes the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("FCM_PUSH_BUNDLE_DATA")) {
            clearBackstack();
            Bundle data = new Bundle();
            data.putSerializable("FCM_PUSH_BUNDLE_DATA", intent.getExtras().getSerializable("FCM_PUSH_BUNDLE_DATA"));
            navigateTo(EntityListBaseFragment.class, false, false, true, data);
        }

        if (intent.getBooleanExtra("FINISH", false)) {
            finish();
        }
    }

    /**
     * Stores the time of the last user action so inactivity can be judged after the app returns.
     */
    @Override
    public void onPause() {
        CameraUtil.clearMemory(this);
        PersistentUtil.setLastUserActionTimeStamp(this, Util.getCurrentTimestamp());
        super.onPause();
    }


    /**
     * The plan-options reply opens the default-location dialog directly.
     */
    @Override
    public void onPlanOptionsLoadDone(List<PlanOption> options) {
        showLocationsInitDialog(options);
    }

    @Override
    public void onRemovePushNotificationDone() {
        goToLoginPage();
    }

    /**
     * A granted notification permission calls callClick. A denial shows the settings dialog again.
     * For the permission bundle, location updates start only when both fine and coarse location
     * are granted; the other checks only log.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "Permission callback called-------");
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callClick();
            } else {
                Log.e("NOTIFICATION_LOG", "NOTIFICATION_LOG 2");
                showDialogApp();
                Log.e("getNotificationPermission", "getNotificationPermission deny");
            }
        }

        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {

            if (grantResults.length > 0) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Camera permission granted");
                }

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Write Storage permission granted");
                }

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Read Storage permission granted");
                }

                if (checkGPSDevice()) {

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Access Fine Location Service permission granted");

                        if (locationManager == null) {
                            createLocationService();
                        }

                        // A minimum time and distance of 0 ask both providers for every update
                        // they produce.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    }

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Access Coarse Location permission granted");
                    }
                }
            } else {
                Log.d(TAG, "Some permissions are not granted ask again ");
            }
        }
    }

    /**
     * Checks static data again, because cached entities or user may have been cleared while
     * paused. The receiver is registered on every resume, and the launch intent's FINISH extra
     * closes the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();


        if (hasStaticDataError()) {
            LogService.err(TAG, "Static data error");
            goToLoginPage();
            return;
        }

        registerReceivers();

        if (getIntent().getBooleanExtra("FINISH", false)) {
            finish();
        }
    }


    /**
     * Starts GPS and network updates on each start when both location permissions are granted;
     * onStop removes them. Failures are swallowed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (checkGPSDevice()) {
            try {
                if (ContextCompat.checkSelfPermission(DraroVoApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(DraroVoApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    if (locationManager == null) {
                        createLocationService();
                    }

                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stops location updates whenever the screen is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        USER_LOGGED_IN = false;
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * A null value is ignored. Otherwise the value is cached, the menu shows the used percentage
     * (42 becomes "42 %"), and a storage warning may show depending on the user's admin flag. A
     * missing session logs out.
     */
    @Override
    public void onUpdateAvailableStorage(Storage available) {
        if (available != null) {
            UiTemplateData.setStorage(available);
            if (menuAdapter != null) {
                menuAdapter.setSpaceUsed("" + available.getUsedRecordsPercent() + " %");
            }
            try {
                DialogFactory.showStorageWarning(this, available, UiTemplateData.getUser().isAdmin());
            } catch (InvalidUserSessionException e) {
                logoutUser();
            }
        }

    }

    @Override
    public void callDocumentUploadWS(String comments, String filePath, String newFileName, String entityType, Integer entityId) {

    }

    /**
     * Confirms the update with a toast and reloads attachments on the current screen.
     */
    @Override
    public void onUpdateCompleted() {
        Toast.makeText(this, "File uploaded successfully", Toast.LENGTH_LONG).show();
        refreshFragmentUI();
    }

    /**
     * The REFRESH_COUNTER marker only refreshes the count badge and returns. A real result empties
     * the upload queue, then either refreshes the badge and the attachment view, or shows the
     * parsed error message when errors are present.
     */
    @Override
    public void onUploadCompleted(String result) {
        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("REFRESH_COUNTER")) {
            try {
                if (currentFragment != null && (currentFragment instanceof RefreshUIInterface)) {
                    ((RefreshUIInterface) currentFragment).onRefreshCountBubble();
                }
            } catch (Exception e) {
                LogService.err(TAG, e.getMessage(), e);
            }
            return;
        }
        documentsToUploadQueue.clearQueue();
        GsonErrors gsonErrors = ErrorParser.getGsonErrors(result);
        if (gsonErrors == null || gsonErrors.getErrors().isEmpty()) {
            try {
                if (currentFragment != null && (currentFragment instanceof RefreshUIInterface)) {
                    ((RefreshUIInterface) currentFragment).onRefreshCountBubble();
                }
            } catch (Exception e) {
                LogService.err(TAG, e.getMessage(), e);
            }
            refreshFragmentUI();
        } else {
            DialogFactory.showError(this, ErrorParser.buildErrorMessage(result));
        }
    }

    @Override
    public void onUploadFailed() {
        Toast.makeText(this, "Failed to upload the file, please try again", Toast.LENGTH_SHORT).show();

    }

    /**
     * All scanner entries use request code 6, so results go to the barcode branch of
     * onActivityResult. This overload stores no callback of its own.
     */
    @Override
    public void openScanner(int scan) {
        Intent i = new Intent(this, BelritraBarcodeScanActivity.class);
        i.putExtra("scan_type", scan);
        startActivityForResult(i, 6);
    }


    @Override
    public void openScanner(int scanType, IValueSetCallback callback) {
        tempCallback = callback;
        Intent scanIntent = new Intent(this, BelritraBarcodeScanActivity.class);
        scanIntent.putExtra("scan_type", scanType);
        startActivityForResult(scanIntent, 6);
    }


    /**
     * Like the other overloads, but the scanner activity class is chosen by the caller.
     */
    @Override
    public void openScanner(int scanType, Class scannerClass, IValueSetCallback callback) {
        tempCallback = callback;
        Intent scanIntent = new Intent(this, scannerClass);
        scanIntent.putExtra("scan_type", scanType);
        startActivityForResult(scanIntent, 6);
    }

    /**
     * The field code goes out as an extra; the result comes back through the signature branch of
     * onActivityResult to the stored callback.
     */
    @Override
    public void openSignature(String fieldCode, IValueSetCallback callback) {
        tempCallback = callback;

        Intent i = new Intent(this, SignatureActivity.class);
        i.putExtra("signatureFieldKey", fieldCode);
        startActivityForResult(i, SignatureActivity.SIGNATURE_REQUEST_CODE);
    }

    /**
     * Acts only when an audit was created and the admin audit fragment is visible: that fragment
     * is removed and the new entity's filtered list opens.
     */
    @Override
    public void passDataCom(boolean isCreated, String entityId) {
        if (!isCreated) return;

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("NewAuditAdminFragment");
        if (fragment != null && fragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            Bundle b = new Bundle();
            b.putBoolean("apply_filter", true);
            b.putString("entity", entityId);
            navigateTo(EntityListBaseFragment.class, false, false, true, b);
            return;
        }

    }

    /**
     * popBackStackImmediate is synchronous, so the count drops on each pass and the loop ends with
     * the back stack empty.
     */
    @Override
    public void popBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        while (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
    }


    /**
     * With more than one back-stack entry it steps back through checkBackWithPopBack. At the root
     * the first press shows a toast and a second press within 2000 ms finishes; after that the
     * flag resets and the next press warns again.
     */
    @Override
    public final void processBackPressed() {
        Log.d("---TTT", "HomeActivity - on BACK");
        // At First, we check if backStackEntryCount > 1,
        // that means that there are more than one fragment
        // on the backStack, after fragment which we
        // currently have on the screen, and if so, request it to get back.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            checkBackWithPopBack();
            return;
        }

        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    /**
     * Steps back like processBackPressed but does nothing at the root, so no exit prompt or finish
     * can happen.
     */
    @Override
    public final void processBackPressedSilently() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            checkBackWithPopBack();
        }
    }

    @Override
    public void refreshSlidingMenu() {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Assumes the menu adapter already exists, which is true once init has built the default menu.
     */
    public void refreshUnreadCount() {
        menuAdapter.refreshUnreadCount();
    }

    /**
     * Reuses one receiver object and listens for eight actions. On API 33 and above it is
     * registered as not exported, so broadcasts from other apps are not delivered to it.
     */
    protected void registerReceivers() {
        if (dataUpdateReceiver == null) {
            dataUpdateReceiver = new DataUpdateReceiver();
        }

        IntentFilter intentFilter = new IntentFilter("new_notification");

        intentFilter.addAction("permissions_changed");
        intentFilter.addAction("action_changed");
        intentFilter.addAction("entity_changed");
        intentFilter.addAction("group_action_jobs_change");
        intentFilter.addAction("field_changed");
        intentFilter.addAction("settings_changed");
        intentFilter.addAction("NOTIFICATION_BADGE");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataUpdateReceiver, intentFilter);
        }


    }

    /**
     * Both replace methods hand off to the base class: one swaps the sliding fragment, the other
     * swaps the current fragment in place.
     */
    @Override
    public <B extends Fragment> void replaceFragment(Class<B> clazz, Bundle data) {
        replaceSlidingFragment(clazz, data);
    }

    @Override
    public <B extends Fragment> void replaceLastFragment(Class<B> clazz, Bundle data) {
        super.replaceCurrentFragment(clazz, data);
    }

    /**
     * Delegates to the current fragment's permission helper, anchored on its view; any other
     * fragment type leaves the request unhandled.
     */
    @Override
    public void requestPermission(String permission) {
        if (getCurrentFragment() != null && getCurrentFragment() instanceof PermissionFragment) {
            ((PermissionFragment) getCurrentFragment()).getPermissionHelper().requestPermission(getCurrentFragment().getView(), permission);
        }
    }

    public void resetHeaderBtn() {
        setRightBtnEnabled(true);
    }

    @Override
    public void selectActionItem(Action item, View anchor, boolean isNewEntity, boolean isMainMenu) {

    }



    /**
     * Saves the record id statically, then dispatches on the label without regard to case. The
     * entity-name check comes after the quick photo, video and audio labels but before the fixed
     * screens, so an entity named like Reports opens its list instead of the reports screen.
     */
    @Override
    public void selectMenuItem(String label, View anchor, String entityObjectId, boolean isNewEntity, boolean isMainMenu) {

        HomeActivity.entityObjectId = entityObjectId;
        LogService.log("", "----------------MENU CLICK : is main?" + isMainMenu + " | action : " + label);
        if (label != null) {
            // Clears old capture info, treats an anchor tagged with make_default_img as a cached
            // or default-image request, and stops early when the camera permission check fails.
            if (label.equalsIgnoreCase("add a quick photo")) {
                capturedImageInfo = null;
                MixpanelHelper.sendEvent(this, "Group : Take a photo");
                boolean isCached = false;
                if (anchor.getTag(R.id.make_default_img) != null) {
                    isCached = true;
                }
                MixpanelHelper.sendEvent(this, "Favorites : Add quick photo");
                LogService.log(TAG, "HomeActivity.selectMenuItem() make default image = " + isCached);

                if (!getPermissionHelper().checkCameraPermission(anchor))
                    return;

                // The extra click handler handles picking from the app's own gallery. It sets the
                // static filtered-fragment mode before navigating, then opens photos either for
                // the captured record id or unscoped.
                DialogFactory.showAddAQuickOnMenu(this, this, anchor, entityObjectId, isNewEntity, isCached, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogService.log(TAG, " showAddAQuickPhoto onClick");
                        GeneralFilteredFragment.MODE = 3;
                        GeneralFilteredFragment.MAKE_WS_CALL = true;

                        if (entityObjectId != null) {
                            GeneralFilteredGridFragment.MODE_ATTACH_NEW_PHOTO_FROM_ASSET_PANDA_GALLERY = true;
                            Bundle b = new Bundle();
                            b.putString("entity_object", entityObjectId);
                            b.putBoolean("ADD_QUICK_PHOTO_FROM_DRAROVO_GALLERY", true);
                            navigateTo(PhotosFragment.class, true, true, false, b);
                        } else {
                            navigateTo(PhotosFragment.class, true, true, true, null);
                        }
                    }
                });

            } else if (label.equalsIgnoreCase("add a quick video")) {
                // Clears capture info and opens the video dialog; the false argument passes no
                // default-image flag.
                MixpanelHelper.sendEvent(this, "Favorites : Add quick video");
                capturedImageInfo = null;
                DialogFactory.showAddAVideo(this, false, this, entityObjectId, anchor);

            } else if (label.equalsIgnoreCase("add a quick audio")) {
                // Static filter state is set before AudioNotesFragment is created so that it loads
                // all attachments in mode 3 for attaching.
                GeneralFilteredFragment.MAKE_WS_CALL = true;
                GeneralFilteredFragment.FLAG = "allAttachments";
                GeneralFilteredFragment.MODE = 3;
                AudioNotesFragment.MODE_ATTACH_NEW_AUDIO_FROM_ASSET_PANDA_GALLERY = true;
                navigateTo(AudioNotesFragment.class, true, true, true, null);

            } else if (tagEqualsEntityName(label)) {

                // Same loaded-or-fetch choice as init's default entity, but for the entity whose
                // name matches the label; the drawer closes after navigating.
                try {
                    final List<Entity> entities = EntityManager.getAllEntities();

                    String currentEntity = EntityManager.getEntityIDbyName(label);

                    for (final Entity entity : entities) {
                        if (entity.getId().equalsIgnoreCase(currentEntity)) {


                            if (entity.getFields() != null && entity.getFields().size() > 0) {
                                Bundle b = new Bundle();
                                b.putBoolean("apply_filter", true);
                                b.putString("entity", EntityManager.getEntityIDbyName(label));
                                navigateTo(EntityListBaseFragment.class, false, false, true, b);
                                slidingMenu.toggle();
                            } else {


                                ApiWebService.Entities.executeGetEntity(true, currentEntity, new Callback<Entity>() {
                                    @Override
                                    public Context getApplicationContext() {
                                        return HomeActivity.this;
                                    }

                                    @Override
                                    public void showProgress(boolean show) {
                                        if (show) {
                                            MaterialProgressFactory.show(getApplicationContext(), "Loading  " + label.toLowerCase() + " Details");
                                        } else {
                                            MaterialProgressFactory.hide();
                                        }
                                    }

                                    @Override
                                    public void onLoadDone(boolean success, Entity e) {
                                        if (e != null && e.getId() != null && !TextUtils.isEmpty(e.getId())) {
                                            int position = -1;
                                            // As in init, the last entity with a matching id is
                                            // replaced, then field types are rebuilt before the
                                            // list opens.
                                            for (int i = 0; i < entities.size(); i++) {
                                                if (entities.get(i).getId().equalsIgnoreCase(e.getId())) {
                                                    position = i;
                                                }
                                            }

                                            if (position != -1) {
                                                entities.set(position, e);
                                                EntityManager.setAllEntities(entities);
                                            }

                                            CategoryFieldTypes.initEntityFields(HomeActivity.this, entities);
                                        }

                                        Bundle b = new Bundle();
                                        b.putBoolean("apply_filter", true);
                                        b.putString("entity", EntityManager.getEntityIDbyName(label));
                                        navigateTo(EntityListBaseFragment.class, false, false, true, b);
                                        slidingMenu.toggle();
                                    }

                                    @Override
                                    public void onError(String errorString, int errorCode) {
                                        DialogFactory.showError(getApplicationContext(), errorString);
                                    }
                                });
                            }
                        }
                    }


                } catch (InvalidUserSessionException e) {
                    e.printStackTrace();
                }
            } else if (label.equalsIgnoreCase("reports")) {
                MixpanelHelper.sendEvent(this, "Favorites : Reports");
                navigateTo(ReportsFragment.class, false, false, true, null);
                slidingMenu.toggle();
            } else if (label.equalsIgnoreCase("Advanced Filter Options")) {
                MixpanelHelper.sendEvent(this, "Favorites : Advanced filter options");
                navigateTo(AdvancedFilterOptionsFragment.class, false, false, true, null);
                slidingMenu.toggle();
            } else if (label.equalsIgnoreCase("Calendar")) {
                MixpanelHelper.sendEvent(this, "Tools : Calendar");
                navigateTo(CalendarFragment.class, true, true, true, null);
                slidingMenu.toggle();
            } else if (label.equalsIgnoreCase("Notifications")) {
                goToNotificationsScreen();
            } else if (label.equalsIgnoreCase("audit")) {
                // Users allowed to create audits get the admin screen, users who may only perform
                // audits get the user screen, and users with neither right see nothing happen. A
                // missing session logs out.
                try {
                    if (UiTemplateData.getUser().allowPerformAudit() || UiTemplateData.getUser().allowToCreateAudit()) {
                        MixpanelHelper.sendEvent(this, "Tools : Audit");

                        if (UiTemplateData.getUser().allowToCreateAudit()) {
                            navigateTo(NewAuditAdminFragment.class, false, false, true, null);
                        } else {
                            navigateTo(NewAuditUserFragment.class, false, false, true, null);
                        }
                        slidingMenu.toggle();
                    }
                } catch (InvalidUserSessionException e) {
                    logoutUser();
                }
            } else if (label.equalsIgnoreCase("group Scan")) {
                MixpanelHelper.sendEvent(this, "Tools : Group scan");
                navigateTo(GroupScanFragment.class, false, false, true, null);
                slidingMenu.toggle();
            } else if (label.equalsIgnoreCase("Images")) {
                MixpanelHelper.sendEvent(this, "Tools : Images");
                // Each library screen clears the back stack first. From the main menu it lists all
                // attachments in mode 1; from a record's menu it lists assigned attachments in
                // mode 3. The static values are set before navigateTo creates the fragment.
                clearBackstack();
                if (isMainMenu) {
                    GeneralFilteredFragment.MAKE_WS_CALL = true;
                    GeneralFilteredFragment.MODE = 1;
                    GeneralFilteredFragment.FLAG = "allAttachments";

                    navigateTo(PhotosFragment.class, false, false, true, null);
                } else {
                    GeneralFilteredFragment.MAKE_WS_CALL = true;
                    GeneralFilteredFragment.FLAG = "assignedToAttachments";
                    GeneralFilteredFragment.MODE = 3;

                    navigateTo(PhotosFragment.class, false, false, true, null);
                }

                slidingMenu.toggle();
            } else if (label.equalsIgnoreCase("Videos")) {
                MixpanelHelper.sendEvent(this, "Tools : Videos");
                clearBackstack();
                if (isMainMenu) {
                    GeneralFilteredFragment.MAKE_WS_CALL = true;
                    GeneralFilteredFragment.FLAG = "allAttachments";
                    GeneralFilteredFragment.MODE = 1;

                    navigateTo(VideosFragment.class, false, false, true, null);
                } else {

                    GeneralFilteredFragment.MAKE_WS_CALL = true;
                    GeneralFilteredFragment.FLAG = "assignedToAttachments";
                    GeneralFilteredFragment.MODE = 3;

                    navigateTo(VideosFragment.class, true, true, true, null);
                }
                slidingMenu.toggle();
            } else if (label.equalsIgnoreCase("Voice notes")) {
                MixpanelHelper.sendEvent(this, "Tools : Voice notes");
                clearBackstack();
                if (isMainMenu) {
                    GeneralFilteredFragment.MAKE_WS_CALL = true;
                    GeneralFilteredFragment.FLAG = "allAttachments";
                    GeneralFilteredFragment.MODE = 1;

                    navigateTo(AudioNotesFragment.class, false, false, true, null);
                } else {
                    clearBackstack();
                    GeneralFilteredFragment.MAKE_WS_CALL = true;
                    GeneralFilteredFragment.FLAG = "assignedToAttachments";
                    GeneralFilteredFragment.MODE = 3;

                    navigateTo(AudioNotesFragment.class, true, true, true, null);
                }
                slidingMenu.toggle();
            } else if (label.equalsIgnoreCase("Documents")) {
                MixpanelHelper.sendEvent(this, "Tools : Documents");
                clearBackstack();

                if (isMainMenu) {
                    GeneralFilteredFragment.MAKE_WS_CALL = true;
                    GeneralFilteredFragment.FLAG = "allAttachments";
                    GeneralFilteredFragment.MODE = 1;

                    navigateTo(NotesFragment.class, false, false, true, null);
                } else {
                    GeneralFilteredFragment.MAKE_WS_CALL = true;
                    GeneralFilteredFragment.FLAG = "assignedToAttachments";
                    GeneralFilteredFragment.MODE = 3;

                    navigateTo(NotesFragment.class, true, true, true, null);
                }
                slidingMenu.toggle();
            } else if (label.equalsIgnoreCase("personal settings")) {
                MixpanelHelper.sendEvent(this, "Account : Personal settings");
                navigateTo(PersonalSettingsFragment.class, false, false, true, null);
                slidingMenu.toggle();
            } else if (label.equalsIgnoreCase("tell a friend")) {
                MixpanelHelper.sendEvent(this, "Account : Tell a friend");
                Util.tellFriend(this);
            } else if (label.equalsIgnoreCase("send feedback")) {
                MixpanelHelper.sendEvent(this, "Account : Send feedback");
                navigateTo(FeedbackFragment.class, true, false, true, null);
                slidingMenu.toggle();
            } else if (label.equalsIgnoreCase("legal and privacy")) {
                MixpanelHelper.sendEvent(this, "Account : Legal and privacy");
                gotoLegalAndPrivacy(anchor);
            } else if (label.equalsIgnoreCase("help")) {
                MixpanelHelper.sendEvent(this, "Account : Help");
                navigateTo(HelpFragment.class, true, true, true, null);
                slidingMenu.toggle();
            } else if (label.equalsIgnoreCase("logout")) {
                MixpanelHelper.sendEvent(this, "Account : Logout");
                // Logout runs only after the user confirms the dialog.
                DialogFactory.showLogout(this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutUser();

                    }
                });
            }
        }

    }

    /**
     * Lets a fragment receive the REFRESH_COUNTER ping and upload results without starting an
     * upload itself.
     */
    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public final void setAuditProgress(String progress) {
        if (headerMenu != null) {
            headerMenu.setAuditText(progress);
        }
    }

    @Override
    public final void setEnableControls(boolean show) {
        if (headerMenu != null) {
            headerMenu.enableControls(show);
        }
    }

    @Override
    public final void setFooterMenuVisibility(boolean isVisible) {
        if (homeFooter != null) {
            homeFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setHeaderConfiguration(int type, OnClickListener clickHandler) {
        if (headerMenu != null) {
            headerMenu.config(type, clickHandler);
        }
    }

    @Override
    public void setHeaderMenuVisibility(boolean isVisible) {
        if (homeFooter != null) {
            headerMenu.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setHeaderText(String text) {
        if (headerMenu != null) {
            headerMenu.setTitle(text);
        }
    }

    /**
     * Footer and header follow the same flag together.
     */
    @Override
    public void setHeaderVisibility(boolean visible) {
        homeFooter.setVisibility((visible) ? View.VISIBLE : View.GONE);
        headerMenu.setVisibility((!visible) ? View.GONE : View.VISIBLE);
    }

    /**
     * A null bundle is ignored. The archive flag wins over status, known status values pick a menu
     * builder, and a null or unknown status falls back to the record actions list. Session errors
     * while building log out.
     */
    @Override
    public final void setListForStatus(Bundle b) {
        if (b != null) {
            boolean isArchive = b.getBoolean("IS_ARCHIVED", false);
            String status = b.getString(STATUS);
            if (isArchive) {
                try {
                    prepareArchivedMenuList(b);
                } catch (InvalidUserSessionException e) {
                    logoutUser();
                }
            } else if (status != null && status.equalsIgnoreCase("default")) {
                prepareDefaultMenuList(false);
            } else if (status != null && status.equalsIgnoreCase("actions_attachements")) {
                prepareActionsAttachementsList(b, isArchive);
            } else if (status != null && status.equalsIgnoreCase("new_entity_attachements")) {
                try {
                    prepareNewEntityActionsList(b, isArchive);
                } catch (InvalidUserSessionException e) {
                    logoutUser();
                }
            } else {
                prepareActionsList(b, isArchive);

            }
        }
    }

    @Override
    public void setOnFilterIconSelection(FilterDialogBox handler) {
        if (headerMenu != null) {
            headerMenu.setFilterDialogBox(handler);
        }
    }

    @Override
    public final void setOnMultipleSelectionListener(OnMultipleSelectionHandler handler) {
        if (headerMenu != null) {
            headerMenu.setOnSelectionHandler(handler);
        }
    }


    @Override
    public void setRightBtnEnabled(boolean enabled) {
        if (headerMenu != null) {
            headerMenu.setRightButtonEnabled(enabled);
        }
    }

    /**
     * Delegates to the base class to allow or block the swipe that opens the drawers.
     */
    @Override
    public final void setSlidingMenuEnabled(boolean enabled) {
        enableTouchSlide(enabled);
    }

    /**
     * Both drawers hold their own name label, so the text is set in each.
     */
    @Override
    public void setUserName(String name) {
        ((TextView) slidingMenu.getMenu().findViewById(R.id.UserNameTV)).setText(name);

        ((TextView) slidingMenu.getSecondaryMenu().findViewById(R.id.UserNameTV)).setText(name);

    }

    public void setVideoPath(File file) {
        recordedVideo = file;
    }

    /**
     * Closes an open secondary menu; otherwise it opens it animated and switches the header to
     * show its back button on the right.
     */
    @Override
    public void toggleSecondaryMenu() {
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.toggle();
        } else {
            slidingMenu.showSecondaryMenu(true);
            if (headerMenu != null) {
                headerMenu.showBackButtonOnRightContainer();
            }
        }
    }

    @Override
    public final void toggleSlidingMenu() {
        slidingMenu.toggle();
    }

    /**
     * Storage figures come in with the settings reload, through onAllSettingsLoadDone.
     */
    @Override
    public void updateAvailableStorage() {
        callGetAppSettingsWS();
    }


    /**
     * Contract for code that wants a scanned code delivered; implementers receive the decoded
     * text.
     */
    public abstract static class ScannedResult {
        public abstract void onFinishedScan(String code);
    }

    /**
     * Maps each broadcast action to the reloads it needs. Flags for reloads that are not needed
     * are preset to true, so refreshComplete fires once the requested calls report back.
     */
    private class DataUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Permission changes can affect everything, so all three flags reset and all three
            // reloads start.
            if (intent.getAction().equals("permissions_changed")) {
                MaterialProgressFactory.show(HomeActivity.this, getString(R.string.refreshing_app));
                refreshGetEntitiesDone = false;
                refreshGetActionsDone = false;
                refreshGetAppSettingsDone = false;
                callGetEntitiesWS();
                callGetActionsWS();
                callGetAppSettingsWS();

            } else if (intent.getAction().equals("action_changed")) {
                MaterialProgressFactory.show(HomeActivity.this, getString(R.string.refreshing_actions));
                refreshGetEntitiesDone = true;
                refreshGetAppSettingsDone = true;
                refreshGetActionsDone = false;
                callGetActionsWS();
            } else if (intent.getAction().equals("entity_changed") || intent.getAction().equals("field_changed")) {
                MaterialProgressFactory.show(HomeActivity.this, getString(R.string.refreshing_app));
                refreshGetAppSettingsDone = true;
                refreshGetActionsDone = false;
                refreshGetEntitiesDone = false;
                callGetActionsWS();
                callGetEntitiesWS();
            } else if (intent.getAction().equals("settings_changed")) {
                MaterialProgressFactory.show(HomeActivity.this, getString(R.string.refreshing_app));
                refreshGetActionsDone = true;
                refreshGetEntitiesDone = true;
                refreshGetAppSettingsDone = false;
                callGetAppSettingsWS();

            } else if (intent.getAction().equals("group_action_jobs_change")) {
                LogService.toastLong(HomeActivity.this, "Group action processing has finished!");
                EventBus.getDefault().post("group_action_jobs_change");
            } else if (intent.getAction().equals("NOTIFICATION_BADGE")) {
                // The badge extra must be a decimal string. A count of zero or less leaves the
                // stored count and the logo handler unchanged.
                Integer unread = Integer.parseInt(intent.getExtras().getString("NOTIFICATION_BADGE"));

                if (unread != null && unread > 0) {
                    View view = slidingMenu.getMenu().findViewById(R.id.ShieldDraroVo);
                    updateUserUnreadNotificationCount(unread);

                    if (view != null) {
                        // With unread items the logo opens the notifications screen; the listener
                        // stays in place after the count drops.
                        view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                goToNotificationsScreen();
                            }
                        });
                    }
                }

                // The menu adapter is notified for every badge broadcast, whatever the count.
                menuAdapter.notifyDataSetChanged();

            }
        }

    }
}
