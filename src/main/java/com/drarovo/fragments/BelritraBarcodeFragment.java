/*
 * Hosts a barcode camera view inside a container layout and passes each decoded barcode string to
 * onResult on the UI thread. onCreate gets the view model, its current settings and a single
 * DataCaptureView. onViewCreated wires the torch and viewfinder toggles, builds the view and
 * overlay, and then either starts the frame source or asks for camera permission. After the first
 * layout pass the view is built again, once the container has measured sizes, and double-tap zoom
 * is attached at that point. The fragment registers itself as the view model's listener in
 * onResume and removes itself in pauseFrameSource, which runs on pause and on back.
 */
package com.drarovo.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.drarovo.R;
import com.drarovo.activities.belritra.BarcodeScanViewModel;
import com.drarovo.activities.belritra.DoubleClickListener;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.belritra.BelritraSettingsManager;
import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.barcode.ui.overlay.BarcodeCaptureOverlay;
import com.belritra.datacapture.core.area.RadiusLocationSelection;
import com.belritra.datacapture.core.common.geometry.FloatWithUnit;
import com.belritra.datacapture.core.common.geometry.MarginsWithUnit;
import com.belritra.datacapture.core.common.geometry.MeasureUnit;
import com.belritra.datacapture.core.common.geometry.PointWithUnit;
import com.belritra.datacapture.core.source.Camera;
import com.belritra.datacapture.core.source.TorchState;
import com.belritra.datacapture.core.ui.DataCaptureView;
import com.belritra.datacapture.core.ui.gesture.SwipeToZoom;
import com.belritra.datacapture.core.ui.gesture.TapToFocus;
import com.belritra.datacapture.core.ui.gesture.ZoomGesture;
import com.belritra.datacapture.core.ui.gesture.ZoomGestureListener;
import com.belritra.datacapture.core.ui.viewfinder.LaserlineViewfinder;

/**
 * Shows a Belritra DataCaptureView inside scannerContainer and passes each scanned value to
 * onResult. Subclasses override onResult to use the value.
 */
public class BelritraBarcodeFragment extends BaseFragment implements BaseFragment.OnBackPressed, BarcodeScanViewModel.Listener, ZoomGestureListener {

    public static final String SCAN_TYPE = "scan_type";
    public static final String SCANNED_BARCODE = "Barcode";

    /**
     * Read from the SCAN_TYPE argument in onCreate; it stays 0 when the fragment has no arguments.
     */
    protected int scanType;
    protected Camera camera;
    protected BelritraSettingsManager settings;

    private BarcodeScanViewModel viewModel;
    private DataCaptureView dataCaptureView;
    private AlertDialog dialog = null;
    private FrameLayout scannerContainer;
    private FrameLayout parentContainer;
    private ToggleButton toggleTorch;
    private ToggleButton toggleViewfinder;
    /**
     * The overlay built by the last setupDataCaptureView call, kept so that the next rebuild can
     * remove it before it adds a new one.
     */
    private BarcodeCaptureOverlay overlay;
    /**
     * Zoom state shared by the double-tap handler and the swipe-zoom callbacks, so that a double
     * tap after a swipe zoom-in zooms out instead of in again.
     */
    private boolean isZoomed = false;

    /**
     * Attached to the parent container only after the first layout; each double tap flips between
     * the view's zoom-in and zoom-out and records the new state.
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

    /**
     * The torch toggle maps checked to TorchState.ON and unchecked to OFF on the settings camera.
     * The viewfinder toggle saves the choice first, because the rebuild reads the saved flag and
     * not the button. Inside the rebuild, setChecked receives the value just saved, so the state
     * does not change and this listener does not fire again.
     */
    private void manageToggleButtons() {
        toggleTorch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                settings.getCamera()._applyTorchState(TorchState.ON);
            } else {
                settings.getCamera()._applyTorchState(TorchState.OFF);
            }
        });

        toggleViewfinder.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            PersistentUtil.seViewfinderEnabled(getContext(), isChecked);
            setupDataCaptureView(settings);
        });
    }

    /**
     * Adds the overlay held by the settings, alongside the one that setupDataCaptureView creates
     * and tracks in the overlay field.
     */
    private void setupBarcodeCaptureOverlay(BelritraSettingsManager settings) {
        dataCaptureView.addOverlay(settings.getBarcodeCaptureOverlay());
    }

    protected void onResult(String result) {
    }


    /**
     * Scanning is stopped and the listener removed before the fragment is popped, so no result
     * reaches a fragment that is leaving.
     */
    @Override
    public void onBackPressed() {
        pauseFrameSource();
        getParentFragmentManager().popBackStackImmediate();
    }

    /**
     * Both permission callbacks start the frame source once camera access is granted.
     */
    @Override
    public void onCameraPermissionGranted() {
        resumeFrameSource();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            scanType = getArguments().getInt(SCAN_TYPE);
        }

        viewModel = ViewModelProviders.of(this).get(BarcodeScanViewModel.class);
        // Created once for each fragment instance, so every later rebuild reconfigures and
        // reattaches this same view.
        dataCaptureView = DataCaptureView.newInstance(getActivity(), null);
        this.settings = viewModel.getCurrentSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        pauseFrameSource();
        super.onPause();

    }

    @Override
    protected void onPermissonGranted() {
        super.onPermissonGranted();
        resumeFrameSource();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        viewModel.setListener(this);
        requestCameraPermission();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Permission is checked before the views are wired, but it is only acted on after setup,
        // so frames start against a configured view.
        int rc = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        scannerContainer = view.findViewById(R.id.belritra_scanner);
        toggleTorch = view.findViewById(R.id.camera_flash_toggle_btn);
        parentContainer = view.findViewById(R.id.parent_scanner);
        toggleViewfinder = view.findViewById(R.id.viewfinder_toggle_btn);
        manageToggleButtons();
        setupDataCaptureView(settings);
        setupBarcodeCaptureOverlay(settings);
        View overlayView = view.findViewById(R.id.preview_frame_overlay);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            resumeFrameSource();
        } else {
            super.getPermissionHelper().requestPermission(overlayView, Manifest.permission.CAMERA);
        }
        // The container's measured sizes are 0 before layout, so fraction margins computed in the
        // first setup come out as 0. This one-shot listener removes itself and rebuilds with the
        // real sizes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setupDataCaptureView(settings);
                        setupBarcodeCaptureOverlay(settings);
                        handleZoomGestureOnDoubleClick();
                    }

                });
    }

    /**
     * The listener is cleared first so that no barcode arrives during shutdown. Then scanning is
     * paused and the frame source stopped, the reverse of the order used in resumeFrameSource.
     */
    protected void pauseFrameSource() {
        viewModel.setListener(null);

        viewModel.pauseScanning();
        viewModel.stopFrameSource();
    }

    public void resumeBarcodeScanner() {
        resumeFrameSource();
    }

    protected void resumeFrameSource() {
        viewModel.startFrameSource();
        viewModel.resumeScanning();
    }

    /**
     * Rebuilds the capture view from the settings and the saved viewfinder flag. It can run
     * several times: from onViewCreated, after the first layout, and on each viewfinder toggle.
     */
    protected void setupDataCaptureView(BelritraSettingsManager settings) {
        // Only the overlay created here is removed; the one added by setupBarcodeCaptureOverlay
        // stays attached.
        if (dataCaptureView.getOverlay() != null && overlay != null) {
            dataCaptureView.removeOverlay(overlay);
            overlay = null;
        }
        // With the viewfinder on, the container is inset by the focused scan-area margins. For
        // example, a left margin of 0.1 as a fraction with a 1080 px wide container gives 108 px.
        if (PersistentUtil.getViewFinderEnabled(requireActivity())) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            MarginsWithUnit margins = settings.getFocusedScanAreaMargins();
            params.setMargins(valueInPx(margins.getLeft(), scannerContainer.getMeasuredWidth()), valueInPx(margins.getTop(), scannerContainer.getMeasuredHeight()), valueInPx(margins.getRight(), scannerContainer.getMeasuredWidth()), valueInPx(margins.getBottom(), scannerContainer.getMeasuredHeight()));
            scannerContainer.setLayoutParams(params);
            overlay = BarcodeCaptureOverlay.newInstance(viewModel.getCurrentSettings().getBarcodeCapture(), dataCaptureView);
            overlay.setViewfinder(new LaserlineViewfinder());
            overlay.setShouldShowScanAreaGuides(true);
            dataCaptureView.setScanAreaMargins(settings.getScanAreaMargins());
            dataCaptureView.addOverlay(overlay);
            toggleViewfinder.setChecked(true);
            // A 2 dip radius location selection is set here and cleared to null in the other
            // branch.
            settings.setLocationSelection(new RadiusLocationSelection(new FloatWithUnit(2f, MeasureUnit.DIP)));
        } else {
            // With the viewfinder off, the container fills its parent with no margins, and the
            // scan-area guides are hidden.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            scannerContainer.setLayoutParams(params);
            overlay = BarcodeCaptureOverlay.newInstance(viewModel.getCurrentSettings().getBarcodeCapture(), dataCaptureView);
            overlay.setViewfinder(new LaserlineViewfinder());
            toggleViewfinder.setChecked(false);
            overlay.setShouldShowScanAreaGuides(false);
            dataCaptureView.addOverlay(overlay);
            dataCaptureView.setScanAreaMargins(settings.getScanAreaMargins());
            settings.setLocationSelection(null);
        }
        dataCaptureView.setPointOfInterest(settings.getPointOfInterest());
        dataCaptureView.setDataCaptureContext(settings.getDataCaptureContext());
        dataCaptureView.setLogoAnchor(settings.getLogoAnchor());
        dataCaptureView.setLogoOffset(new PointWithUnit(settings.getAnchorXOffset(), settings.getAnchorYOffset()));

        // Passing null when tap-to-focus is disabled removes any focus gesture left from an
        // earlier build.
        dataCaptureView.setFocusGesture(settings.isTapToFocusEnabled() ? new TapToFocus() : null);

        // The swipe gesture reports back to this fragment, which keeps isZoomed in step with the
        // double-tap handler; null removes zooming by swipe.
        ZoomGesture zoomGesture = null;
        if (settings.isSwipeToZoomEnabled()) {
            zoomGesture = new SwipeToZoom();
            ((SwipeToZoom) zoomGesture).addListener(this);
        }
        dataCaptureView.setZoomGesture(zoomGesture);
        // Removing the view before adding it keeps it attached exactly once across repeated
        // rebuilds; on the first build it is not yet a child, so the removal does nothing.
        scannerContainer.removeView(dataCaptureView);
        scannerContainer.addView(dataCaptureView);

    }

    /**
     * Called by the view model for a scanned barcode. The value is posted so that onResult runs on
     * the UI thread, whatever thread this call arrives on; it is dropped when the fragment has no
     * activity.
     */
    @Override
    public void showDialog(Barcode barcode) {
        String value = barcode.getData();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                onResult(value);
            });
        }
    }

    @Override
    public void onZoomInGesture(ZoomGesture zoomGesture) {
        isZoomed = true;
    }

    @Override
    public void onZoomOutGesture(ZoomGesture zoomGesture) {
        isZoomed = false;
    }

    /**
     * Converts a margin to whole pixels for setMargins. A DIP value is scaled by the screen
     * density and truncated. A
     * FRACTION value is multiplied by the size, so 0.25 of 800 gives 200. Any other unit gives 0.
     */
    private int valueInPx(FloatWithUnit value, int sizeInPixels) {
        switch (value.getUnit()) {
            case DIP:
                return (int) (value.getValue() * getResources().getDisplayMetrics().density);
            case FRACTION:
                return (int) (value.getValue() * sizeInPixels);
        }
        return 0;
    }
}
