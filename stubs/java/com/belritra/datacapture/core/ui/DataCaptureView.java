// Stand-in for the barcode SDK's DataCaptureView: a FrameLayout that holds its settings and shows the context's licence state.
package com.belritra.datacapture.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.common.geometry.Anchor;
import com.belritra.datacapture.core.common.geometry.MarginsWithUnit;
import com.belritra.datacapture.core.common.geometry.PointWithUnit;
import com.belritra.datacapture.core.ui.gesture.FocusGesture;
import com.belritra.datacapture.core.ui.gesture.ZoomGesture;
import com.belritra.datacapture.core.ui.overlay.DataCaptureOverlay;

import java.util.ArrayList;
import java.util.List;

public class DataCaptureView extends FrameLayout {
    private final List<DataCaptureOverlay> overlays = new ArrayList<>();
    private final TextView licenceText;
    private DataCaptureContext dataCaptureContext;
    private MarginsWithUnit scanAreaMargins;
    private PointWithUnit pointOfInterest;
    private Anchor logoAnchor;
    private PointWithUnit logoOffset;
    private FocusGesture focusGesture;
    private ZoomGesture zoomGesture;

    private DataCaptureView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        licenceText = new TextView(context);
        licenceText.setTextColor(Color.WHITE);
        licenceText.setGravity(Gravity.CENTER);
        licenceText.setText("No valid licence key: barcode scanning is unavailable.");
        licenceText.setVisibility(GONE);
        addView(licenceText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static DataCaptureView newInstance(Context context, DataCaptureContext dataCaptureContext) {
        DataCaptureView view = new DataCaptureView(context);
        view.setDataCaptureContext(dataCaptureContext);
        return view;
    }

    public void setDataCaptureContext(DataCaptureContext dataCaptureContext) {
        this.dataCaptureContext = dataCaptureContext;
        licenceText.setVisibility(dataCaptureContext != null && !dataCaptureContext.isLicensed() ? VISIBLE : GONE);
    }

    /**
     * Overlays are only kept in this list and never drawn, while the SDK's view draws each added
     * overlay over the camera preview.
     */
    public void addOverlay(DataCaptureOverlay overlay) {
        if (!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
    }

    public void removeOverlay(DataCaptureOverlay overlay) {
        overlays.remove(overlay);
    }

    /**
     * This and the setters below only store their value; nothing here lays out a scan area, point
     * of interest, logo or gesture from it, as the SDK's view does.
     */
    public void setScanAreaMargins(MarginsWithUnit margins) {
        scanAreaMargins = margins;
    }

    public void setPointOfInterest(PointWithUnit point) {
        pointOfInterest = point;
    }

    public void setLogoAnchor(Anchor anchor) {
        logoAnchor = anchor;
    }

    public void setLogoOffset(PointWithUnit offset) {
        logoOffset = offset;
    }

    public void setFocusGesture(FocusGesture gesture) {
        focusGesture = gesture;
    }

    public void setZoomGesture(ZoomGesture gesture) {
        zoomGesture = gesture;
    }

    /** The stand-in camera has no zoom; these keep the calls harmless. */
    public void _performUiTriggeredZoomIn() {
    }

    public void _performUiTriggeredZoomOut() {
    }
}
