/*
 * Builds and holds one shared barcode-scanning setup, created once when the class is first loaded.
 * The constructor enables a fixed list of symbologies with per-symbology options, opens a camera
 * (world-facing first, user-facing if that fails), binds it to a DataCaptureContext, and wraps a
 * BarcodeCapture and overlay around the settings. Callers reach it through getCurrentSettings and
 * read layout defaults such as margins, point of interest and logo anchor from plain getters. The
 * settings object is owned here and edited in place, so each change must be re-applied to the
 * capture before it takes effect.
 */
package com.drarovo.utils.belritra;

import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSettings;
import com.belritra.datacapture.barcode.capture.SymbologySettings;
import com.belritra.datacapture.barcode.data.Symbology;
import com.belritra.datacapture.barcode.ui.overlay.BarcodeCaptureOverlay;
import com.belritra.datacapture.core.area.LocationSelection;
import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.common.feedback.Feedback;
import com.belritra.datacapture.core.common.feedback.Sound;
import com.belritra.datacapture.core.common.feedback.Vibration;
import com.belritra.datacapture.core.common.geometry.Anchor;
import com.belritra.datacapture.core.common.geometry.FloatWithUnit;
import com.belritra.datacapture.core.common.geometry.MarginsWithUnit;
import com.belritra.datacapture.core.common.geometry.MeasureUnit;
import com.belritra.datacapture.core.common.geometry.PointWithUnit;
import com.belritra.datacapture.core.source.Camera;
import com.belritra.datacapture.core.source.CameraPosition;
import com.belritra.datacapture.core.source.CameraSettings;
import com.belritra.datacapture.core.time.TimeInterval;
import com.belritra.datacapture.core.ui.overlay.DataCaptureOverlay;
import com.belritra.datacapture.core.ui.viewfinder.Viewfinder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BelritraSettingsManager {
    /**
     * Created eagerly during class initialisation, so the camera lookup and context creation in
     * the constructor run the first time the class is touched, not at the first getCurrentSettings
     * call.
     */
    private static BelritraSettingsManager CURRENT = new BelritraSettingsManager();
    private BarcodeCapture barcodeCapture;
    private BarcodeCaptureSettings settings;
    /**
     * The assignment inside the argument sets cameraPosition to WORLD_FACING before the lookup.
     * Field initialisers run in textual order, and the cameraPosition declaration below has no
     * initializer, so that value survives into the constructor.
     */
    private Camera camera = Camera.getCamera(cameraPosition = CameraPosition.WORLD_FACING);
    private CameraPosition cameraPosition;
    /**
     * Recommended camera settings from the capture library, applied to whichever camera the
     * constructor ends up with.
     */
    private CameraSettings cameraSettings = BarcodeCapture.createRecommendedCameraSettings();
    private DataCaptureContext dataCaptureContext;
    /**
     * Zero on all four sides, in DIP.
     */
    private final MarginsWithUnit scanAreaMargins;
    /**
     * Mixes units: two arguments are 30 DIP and two are 0.35 fractions of the view.
     */
    private final MarginsWithUnit focusedScanAreaMargins;
    /**
     * A fraction of 0.5 on both axes places the point at the centre of the view.
     */
    private PointWithUnit pointOfInterest;
    private ViewfinderTypeAimer.FrameColor aimerViewfinderFrameColor;
    private ViewfinderTypeAimer.DotColor aimerViewfinderDotColor;
    private Anchor logoAnchor;
    private FloatWithUnit anchorXOffset;
    private FloatWithUnit anchorYOffset;
    /**
     * Defaults are set in the constructor (true, true, false); this class exposes getters only,
     * with no setters.
     */
    private boolean tapToFocusEnabled;
    private boolean swipeToZoomEnabled;
    private boolean continuousScanningEnabled;
    /**
     * Built with a null second argument at the end of the constructor; setViewfinder changes its
     * viewfinder afterwards.
     */
    private BarcodeCaptureOverlay barcodeCaptureOverlay;

    private BelritraSettingsManager() {
        scanAreaMargins = new MarginsWithUnit(
                new FloatWithUnit(0.0f, MeasureUnit.DIP),
                new FloatWithUnit(0.0f, MeasureUnit.DIP),
                new FloatWithUnit(0.0f, MeasureUnit.DIP),
                new FloatWithUnit(0.0f, MeasureUnit.DIP)
        );

        focusedScanAreaMargins = new MarginsWithUnit(
                new FloatWithUnit(30.0f, MeasureUnit.DIP),
                new FloatWithUnit(0.35f, MeasureUnit.FRACTION),
                new FloatWithUnit(30.0f, MeasureUnit.DIP),
                new FloatWithUnit(0.35f, MeasureUnit.FRACTION)
        );

        pointOfInterest = new PointWithUnit(
                new FloatWithUnit(0.5f, MeasureUnit.FRACTION),
                new FloatWithUnit(0.5f, MeasureUnit.FRACTION)
        );

        aimerViewfinderFrameColor = ViewfinderTypeAimer.FrameColor.DEFAULT;
        aimerViewfinderDotColor = ViewfinderTypeAimer.DotColor.DEFAULT;

        logoAnchor = Anchor.BOTTOM_RIGHT;
        anchorXOffset = new FloatWithUnit(0.0f, MeasureUnit.FRACTION);
        anchorYOffset = new FloatWithUnit(0.0f, MeasureUnit.FRACTION);

        tapToFocusEnabled = true;
        swipeToZoomEnabled = true;
        continuousScanningEnabled = false;

        settings = new BarcodeCaptureSettings();

        // Twenty-five symbologies are switched on here, and the tuning further down only touches
        // symbologies from this list.
        settings.enableSymbology(Symbology.CODE128, true);
        settings.enableSymbology(Symbology.CODE39, true);
        settings.enableSymbology(Symbology.UPCE, true);
        settings.enableSymbology(Symbology.EAN8, true);
        settings.enableSymbology(Symbology.QR, true);
        settings.enableSymbology(Symbology.AZTEC, true);
        settings.enableSymbology(Symbology.CODABAR, true);
        settings.enableSymbology(Symbology.CODE11, true);
        settings.enableSymbology(Symbology.CODE25, true);
        settings.enableSymbology(Symbology.CODE93, true);
        settings.enableSymbology(Symbology.DATA_MATRIX, true);
        settings.enableSymbology(Symbology.DOT_CODE, true);
        settings.enableSymbology(Symbology.EAN13_UPCA, true);
        settings.enableSymbology(Symbology.GS1_DATABAR, true);
        settings.enableSymbology(Symbology.GS1_DATABAR_EXPANDED, true);
        settings.enableSymbology(Symbology.GS1_DATABAR_LIMITED, true);
        settings.enableSymbology(Symbology.INTERLEAVED_TWO_OF_FIVE, true);
        settings.enableSymbology(Symbology.MAXI_CODE, true);
        settings.enableSymbology(Symbology.MSI_PLESSEY, true);
        settings.enableSymbology(Symbology.PDF417, true);
        settings.enableSymbology(Symbology.MICRO_PDF417, true);
        settings.enableSymbology(Symbology.MICRO_QR, true);
        settings.enableSymbology(Symbology.LAPA4SC, true);
        settings.enableSymbology(Symbology.RM4SCC, true);
        settings.enableSymbology(Symbology.KIX, true);

        // Sets the capture's code duplicate filter to 1000 ms.
        settings.setCodeDuplicateFilter(TimeInterval.millis(1000));

        // A capture-wide property set by string key, so a misspelt key is not caught at compile
        // time.
        settings.setProperty("sharp_symbol_count_check_enabled", false);

        SymbologySettings code128Settings = settings.getSymbologySettings(Symbology.CODE128);
        // Counts 6 through 20 inclusive, fifteen values; the same set is handed to both CODE128
        // and CODE39.
        Set<Short> activeSymbolCounts = new HashSet<>(Arrays.asList(
                (short) 6, (short) 7, (short) 8, (short) 9, (short) 10,
                (short) 11, (short) 12, (short) 13, (short) 14, (short) 15,
                (short) 16, (short) 17, (short) 18, (short) 19, (short) 20));
        code128Settings.setActiveSymbolCounts(activeSymbolCounts);
        code128Settings.setColorInvertedEnabled(true);

        SymbologySettings code39Settings = settings.getSymbologySettings(Symbology.CODE39);
        code39Settings.setColorInvertedEnabled(true);
        code39Settings.setActiveSymbolCounts(activeSymbolCounts);
        // Extensions are enabled by string name, like the capture-wide property above.
        code39Settings.setExtensionEnabled("full_ascii", true);

        settings.getSymbologySettings(Symbology.QR).setColorInvertedEnabled(true);

        SymbologySettings upceSettings = settings.getSymbologySettings(Symbology.UPCE);
        upceSettings.setColorInvertedEnabled(true);
        // remove_leading_upca_zero is set on both UPCE and EAN13_UPCA.
        upceSettings.setExtensionEnabled("remove_leading_upca_zero", true);

        SymbologySettings ean8Settings = settings.getSymbologySettings(Symbology.EAN8);
        ean8Settings.setColorInvertedEnabled(true);
        ean8Settings.setExtensionEnabled("relaxed_sharp_quiet_zone_check", true);

        settings.getSymbologySettings(Symbology.AZTEC).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.CODE11).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.CODE25).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.CODE93).setColorInvertedEnabled(true);

        SymbologySettings ean13UpcaSettings = settings.getSymbologySettings(Symbology.EAN13_UPCA);
        ean13UpcaSettings.setColorInvertedEnabled(true);
        ean13UpcaSettings.setExtensionEnabled("remove_leading_upca_zero", true);
        ean13UpcaSettings.setExtensionEnabled("relaxed_sharp_quiet_zone_check", true);


        // The remaining symbologies only get colour inversion, so with the blocks above every
        // enabled symbology has inversion switched on.
        settings.getSymbologySettings(Symbology.GS1_DATABAR).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.GS1_DATABAR_EXPANDED).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.GS1_DATABAR_LIMITED).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.INTERLEAVED_TWO_OF_FIVE).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.MAXI_CODE).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.MSI_PLESSEY).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.PDF417).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.MICRO_PDF417).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.MICRO_QR).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.LAPA4SC).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.RM4SCC).setColorInvertedEnabled(true);

        settings.getSymbologySettings(Symbology.CODABAR).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.DOT_CODE).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.DATA_MATRIX).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.MICRO_QR).setColorInvertedEnabled(true);
        settings.getSymbologySettings(Symbology.KIX).setColorInvertedEnabled(true);
        
        // Fall back to the user-facing camera when no world-facing camera is available
        if (camera != null) {
            camera.applySettings(cameraSettings);
        } else {
            cameraPosition = CameraPosition.USER_FACING;
            camera = Camera.getCamera(cameraPosition);

            // If neither position yields a camera, camera stays null and is still passed to
            // setFrameSource below.
            if (camera != null)
                camera.applySettings(cameraSettings);
        }

        // The context has to exist before BarcodeCapture.forDataCaptureContext can be called, so
        // it is built and given its frame source first.
        dataCaptureContext = DataCaptureContext.forLicenseKey(
                "YOUR_BELRITRA_LICENSE_KEY");
        dataCaptureContext.setFrameSource(camera);

        // The capture is built from the settings object and enabled immediately, so scanning is
        // active as soon as the instance exists.
        barcodeCapture = BarcodeCapture.forDataCaptureContext(dataCaptureContext, settings);
        barcodeCapture.setEnabled(true);
        barcodeCaptureOverlay = BarcodeCaptureOverlay.newInstance(barcodeCapture, null);
    }

    /**
     * Returns the single shared instance, so every caller sees and changes the same capture,
     * camera and settings.
     */
    public static BelritraSettingsManager getCurrentSettings() {
        return CURRENT;
    }

    /**
     * Both helpers read the capture's current success feedback, so they reflect whatever
     * setSoundEnabled last installed.
     */
    private Sound getCurrentSound() {
        return barcodeCapture.getFeedback().getSuccess().getSound();
    }

    private Vibration getCurrentVibration() {
        return barcodeCapture.getFeedback().getSuccess().getVibration();
    }

    /**
     * The settings object is edited in place elsewhere, and this pushes it to the running capture.
     * Any method that changes settings calls this afterwards, as setLocationSelection does.
     */
    private void updateAndSetBarcodeCaptureSettings() {
        barcodeCapture.applySettings(settings, null);
    }

    public ViewfinderTypeAimer.DotColor getAimerViewfinderDotColor() {
        return aimerViewfinderDotColor;
    }

    public ViewfinderTypeAimer.FrameColor getAimerViewfinderFrameColor() {
        return aimerViewfinderFrameColor;
    }

    public FloatWithUnit getAnchorXOffset() {
        return anchorXOffset;
    }

    public FloatWithUnit getAnchorYOffset() {
        return anchorYOffset;
    }

    public BarcodeCapture getBarcodeCapture() {
        return barcodeCapture;
    }

    /**
     * Returns the overlay typed as the general DataCaptureOverlay.
     */
    public DataCaptureOverlay getBarcodeCaptureOverlay() {
        return barcodeCaptureOverlay;
    }

    /**
     * May be null when neither camera position was available at construction.
     */
    public Camera getCamera() {
        return camera;
    }

    public DataCaptureContext getDataCaptureContext() {
        return dataCaptureContext;
    }

    public MarginsWithUnit getFocusedScanAreaMargins() {
        return focusedScanAreaMargins;
    }

    public Anchor getLogoAnchor() {
        return logoAnchor;
    }

    public PointWithUnit getPointOfInterest() {
        return pointOfInterest;
    }

    public MarginsWithUnit getScanAreaMargins() {
        return scanAreaMargins;
    }

    public boolean isContinuousScanningEnabled() {
        return continuousScanningEnabled;
    }

    /**
     * Derived from the success feedback rather than a stored flag: it is true exactly when a sound
     * is attached.
     */
    public boolean isSoundEnabled() {
        return getCurrentSound() != null;
    }

    public boolean isSwipeToZoomEnabled() {
        return swipeToZoomEnabled;
    }

    public boolean isTapToFocusEnabled() {
        return tapToFocusEnabled;
    }

    /**
     * The settings are changed first and then re-applied, since editing the object alone leaves
     * the capture on its previous settings.
     */
    public void setLocationSelection(LocationSelection radiusedLocationSelection) {
        settings.setLocationSelection(radiusedLocationSelection);

        updateAndSetBarcodeCaptureSettings();
    }

    /**
     * Replaces the success feedback with a new one that keeps the current vibration and uses
     * either the default sound or null. isSoundEnabled then reads true or false back from it. This
     * goes through the capture's feedback rather than through updateAndSetBarcodeCaptureSettings.
     */
    public void setSoundEnabled(boolean isEnabled) {
        barcodeCapture.getFeedback()
                .setSuccess(
                        new Feedback(
                                getCurrentVibration(),
                                isEnabled ? Sound.defaultSound() : null
                        )
                );
    }

    /**
     * Only the overlay's viewfinder changes; the stored aimer colours are left untouched.
     */
    public void setViewfinder(Viewfinder viewfinder) {
        barcodeCaptureOverlay.setViewfinder(viewfinder);
    }
}
