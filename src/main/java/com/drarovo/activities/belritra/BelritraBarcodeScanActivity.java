/*
 * Shows a camera barcode scanner inside a frame container and hands back a decoded barcode. On
 * create it inflates the layout, reads the scan type extra, gets a view model and its settings,
 * and creates a capture view. The view is configured and attached only when the window gains
 * focus, because the container's measured size is needed to turn scan-area margins into pixels. On
 * resume the camera permission check starts the frame source through the view model. A decoded
 * barcode arrives through showDialog, is posted on the event bus, is set as the activity result,
 * and the activity finishes.
 */
package com.drarovo.activities.belritra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import com.drarovo.R;
import com.drarovo.activities.SessionGeneralClass;
import com.drarovo.constants.ScanResult;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.belritra.BelritraSettingsManager;
import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.barcode.ui.overlay.BarcodeCaptureOverlay;
import com.belritra.datacapture.core.area.RadiusLocationSelection;
import com.belritra.datacapture.core.common.geometry.FloatWithUnit;
import com.belritra.datacapture.core.common.geometry.MarginsWithUnit;
import com.belritra.datacapture.core.common.geometry.MeasureUnit;
import com.belritra.datacapture.core.common.geometry.PointWithUnit;
import com.belritra.datacapture.core.source.TorchState;
import com.belritra.datacapture.core.ui.DataCaptureView;
import com.belritra.datacapture.core.ui.gesture.SwipeToZoom;
import com.belritra.datacapture.core.ui.gesture.TapToFocus;
import com.belritra.datacapture.core.ui.gesture.ZoomGesture;
import com.belritra.datacapture.core.ui.gesture.ZoomGestureListener;
import com.belritra.datacapture.core.ui.viewfinder.LaserlineViewfinder;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives decoded barcodes from the view model and swipe-zoom callbacks from the capture view,
 * and relies on its base class for the camera permission flow.
 */
public class BelritraBarcodeScanActivity extends CameraPermissionFragment implements BarcodeScanViewModel.Listener, ZoomGestureListener {
    /**
     * Intent extra key for an int that is copied into each ScanResult posted by onResult.
     */
    public static final String SCAN_TYPE = "scan_type";

    /**
     * Key of the result intent extra that holds the decoded barcode text.
     */
    public static final String SCANNED_BARCODE = "Barcode";
    protected BelritraSettingsManager settings;
    FrameLayout scannerContainer;
    protected DataCaptureView dataCaptureView;
    protected int scanType;
    private RelativeLayout parentContainer;
    private AlertDialog dialog = null;
    protected HeaderMenu mHeaderMenu;
    private ToggleButton toggleViewfinder;

    /**
     * The measured container size is recorded once, at the first window focus, and is null until
     * then; the viewfinder branch of setupDataCaptureView unboxes these values, so they must be
     * set before it runs.
     */
    private Integer windowHeight = null;
    /**
     * Set by both the double click handler and the swipe gesture callbacks, so the next double
     * click zooms in the correct direction.
     */
    private boolean isZoomed = false;
    private Integer windowWidth = null;

    /**
     * Holds the overlay that setupDataCaptureView last added, so the next rebuild can remove it
     * before adding a new one.
     */
    private BarcodeCaptureOverlay overlay;
    private BarcodeScanViewModel viewModel;

    /**
     * Installs a fresh listener on every focus gain, which replaces the previous one and resets
     * its click timing; each double click alternates zoom based on isZoomed.
     */
    private void handleZoomGestureOnDoubleClick() {
        parentContainer.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                if (isZoomed) {
                    dataCaptureView._performUiTriggeredZoomOut();
                    isZoomed = false;
                } else {
                    dataCaptureView._performUiTriggeredZoomIn();
                    isZoomed = true;
                }
            }
        });

    }

    // Init listeners for flash and viewfinder toggle buttons
    private void manageToggleButtons() {
        final ToggleButton toggleFlash = (ToggleButton) findViewById(R.id.camera_flash_toggle_btn);
        toggleViewfinder = (ToggleButton) findViewById(R.id.viewfinder_toggle_btn);
        // The torch is driven through the camera held by the settings, so it follows whatever
        // camera the view model set up.
        toggleFlash.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                settings.getCamera()._applyTorchState(TorchState.ON);
            } else {
                settings.getCamera()._applyTorchState(TorchState.OFF);
            }
        });

        // The choice is saved first because setupDataCaptureView reads the saved value, not the
        // button state. Its own setChecked call passes the same value, so the listener does not
        // fire again.
        toggleViewfinder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PersistentUtil.seViewfinderEnabled(this, isChecked);
            try {
                setupDataCaptureView(settings);
            } catch (Exception e) {

            }
        });
    }

    public static BelritraBarcodeScanActivity newInstance() {
        return new BelritraBarcodeScanActivity();
    }

    private void setupBarcodeCaptureOverlay(BelritraSettingsManager settings) {
        dataCaptureView.addOverlay(settings.getBarcodeCaptureOverlay());
    }

    /**
     * setMargins takes pixels, so a DIP value is scaled by the screen density. A FRACTION is scaled by
     * the window size, e.g. 0.1 of 1080 gives 108. Other units give 0.
     */
    private int valueInPx(FloatWithUnit floatWithUnit, int windowDimension) {
        switch (floatWithUnit.getUnit()) {
            case DIP:
                return (int) (floatWithUnit.getValue() * getResources().getDisplayMetrics().density);
            case FRACTION:
                return (int) (floatWithUnit.getValue() * windowDimension);
            default:
                return 0;
        }
    }

    protected int getContentView() {
        return R.layout.belritra_layout;
    }

    /**
     * The cancel action goes through onBackPressed, so it leaves the same way as the back key and
     * stops the frame source.
     */
    protected void initHeader() {
        mHeaderMenu = findViewById(R.id.header_menu);
        mHeaderMenu.setTitle(getString(R.string.scanner));
        mHeaderMenu.config(HeaderMenu.Config_EmptyAndCancel, v -> {
            onBackPressed();
        });
    }

    @Override
    public void onBackPressed() {
        SessionGeneralClass.barcodeToAction = true;
        pauseFrameSource();
        finish();
    }

    @Override
    public void onCameraPermissionGranted() {
        resumeFrameSource();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        this.scannerContainer = (FrameLayout) findViewById(R.id.belritra_scanner);
        manageToggleButtons();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, scanType stays 0.
            this.scanType = bundle.getInt(SCAN_TYPE);
        }
        viewModel = ViewModelProviders.of(this).get(BarcodeScanViewModel.class);
        initHeader();
        dataCaptureView = DataCaptureView.newInstance(this, null);

        parentContainer = (RelativeLayout) findViewById(R.id.parent_scanner);
        settings = viewModel.getCurrentSettings();
    }

    @Override
    public void onPause() {
        // The frame source stops before super.onPause, which sets the base class's paused flag.
        pauseFrameSource();
        super.onPause();
    }

    /**
     * The same barcode goes out two ways: as a ScanResult event on the bus for subscribers, and as
     * a result intent for the caller.
     */
    protected void onResult(String barcode) {
        ScanResult result = new ScanResult(scanType, barcode);
        EventBus.getDefault().post(result);
        Intent intent = new Intent();
        intent.putExtra(SCANNED_BARCODE, barcode);
        setResult(Activity.RESULT_OK, intent);
        SessionGeneralClass.barcodeToAction = true;
        finish();
    }

    @Override
    public void onResume() {
        // The listener is attached again before the permission request, which may call
        // resumeFrameSource immediately if the permission is already held.
        super.onResume();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        viewModel.setListener(this);
        requestCameraPermission();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (windowHeight == null) {
                windowHeight = scannerContainer.getMeasuredHeight();
                windowWidth = scannerContainer.getMeasuredWidth();
            }

            try {
                setupDataCaptureView(settings);
            } catch (Exception e) {

            }

            // Handle zoom on double click
            handleZoomGestureOnDoubleClick();
        }
    }

    @Override
    public void onZoomInGesture(@NonNull ZoomGesture zoomGesture) {
        isZoomed = true;
    }

    @Override
    public void onZoomOutGesture(@NonNull ZoomGesture zoomGesture) {
        isZoomed = false;
    }

    /**
     * The listener is detached first, so no barcode is delivered while scanning is pausing and the
     * frame source is stopping.
     */
    protected void pauseFrameSource() {
        viewModel.setListener(null);
        viewModel.pauseScanning();
        viewModel.stopFrameSource();
    }

    /**
     * These steps run in the reverse order of pauseFrameSource: the listener is attached, the
     * frame source starts, and then scanning resumes.
     */
    protected void resumeFrameSource() {
        // pauseFrameSource cleared the listener, so it is attached again here.
        viewModel.setListener(this);
        viewModel.startFrameSource();
        viewModel.resumeScanning();
    }

    /**
     * Rebuilds the overlay and view settings from the saved viewfinder choice, and can be called
     * repeatedly because the old overlay and view are removed first.
     */
    protected void setupDataCaptureView(BelritraSettingsManager settings) {

        // The old overlay is removed only when both the view and this field hold one; otherwise
        // the new one is simply added.
        if (dataCaptureView.getOverlay() != null && overlay != null) {
            dataCaptureView.removeOverlay(overlay);
            overlay = null;
        }

        if (PersistentUtil.getViewFinderEnabled(this)) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            MarginsWithUnit margins = settings.getFocusedScanAreaMargins();

            // Each margin is converted against the matching axis. For example, a left margin of 20
            // DIP at density 2.0 becomes 40 px, and a top FRACTION of 0.1 with a height of 1920
            // becomes 192 px.
            params.setMargins(valueInPx(margins.getLeft(), windowWidth), valueInPx(margins.getTop(),
                    windowHeight), valueInPx(margins.getRight(), windowWidth), valueInPx(margins.getBottom(),
                    windowHeight));
            scannerContainer.setLayoutParams(params);

            // Overlay
            overlay = BarcodeCaptureOverlay.newInstance(viewModel.getCurrentSettings().getBarcodeCapture(), dataCaptureView);
            overlay.setViewfinder(new LaserlineViewfinder());
            overlay.setShouldShowScanAreaGuides(true);

            dataCaptureView.setScanAreaMargins(settings.getScanAreaMargins());

            dataCaptureView.addOverlay(overlay);
            toggleViewfinder.setChecked(true);
            // With the viewfinder on, the location selection is a 2 dp radius around the point of
            // interest; otherwise it is cleared.
            settings.setLocationSelection(new RadiusLocationSelection(new FloatWithUnit(2, MeasureUnit.DIP)));

        } else {

            // Without the viewfinder, the container fills its parent with no margins, the
            // scan-area guides are hidden, and the location selection is cleared.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            scannerContainer.setLayoutParams(params);
            overlay = BarcodeCaptureOverlay.newInstance(viewModel.getCurrentSettings()
                    .getBarcodeCapture(), dataCaptureView);
            overlay.setViewfinder(new LaserlineViewfinder());
            toggleViewfinder.setChecked(false);
            overlay.setShouldShowScanAreaGuides(false);
            settings.setLocationSelection(null);

            dataCaptureView.addOverlay(overlay);
            dataCaptureView.setScanAreaMargins(settings.getScanAreaMargins());

        }

        // These settings are applied in both branches: point of interest, data capture context,
        // logo placement and gestures.
        dataCaptureView.setPointOfInterest(settings.getPointOfInterest());
        dataCaptureView.setDataCaptureContext(settings.getDataCaptureContext());
        dataCaptureView.setLogoAnchor(settings.getLogoAnchor());
        dataCaptureView.setLogoOffset(new PointWithUnit(settings.getAnchorXOffset(), settings.getAnchorYOffset()));
        dataCaptureView.setFocusGesture(settings.isTapToFocusEnabled() ? new TapToFocus() : null);
        if (settings.isSwipeToZoomEnabled()) {
            SwipeToZoom swipeToZoom = new SwipeToZoom();
            // The activity registers itself so that swipe zooms update isZoomed.
            swipeToZoom.addListener(this);
            dataCaptureView.setZoomGesture(swipeToZoom);
        } else {
            dataCaptureView.setZoomGesture(null);
        }

        // Removing the view before adding it again stops a second rebuild from adding it twice; on
        // the first call the view is not yet a child.
        scannerContainer.removeView(dataCaptureView);
        scannerContainer.addView(dataCaptureView);
    }

    @Override
    public void showDialog(final @NonNull Barcode barcode) {
        final String data = barcode.getData();
        runOnUiThread(() -> onResult(data));
    }
}
