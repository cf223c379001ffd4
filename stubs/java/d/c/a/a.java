// Stand-in for the legacy barcode picker SDK's picker view (d.c.a.a): a FrameLayout that shows the licence state and never scans.
package d.c.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class a extends FrameLayout {
    private final i settings;
    private c_2 onScanListener;
    private boolean scanning;
    private boolean torchOn;

    public a(Context context, i settings) {
        super(context);
        this.settings = settings;
        setBackgroundColor(Color.BLACK);
        if (!j.isLicensed()) {
            TextView licenceText = new TextView(context);
            licenceText.setTextColor(Color.WHITE);
            licenceText.setGravity(Gravity.CENTER);
            licenceText.setText("No valid licence key: barcode scanning is unavailable.");
            addView(licenceText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Whether the picker can run in portrait. */
    public static boolean e() {
        return true;
    }

    public void setOnScanListener(c_2 listener) {
        onScanListener = listener;
    }

    /** Pauses scanning. */
    public void a() {
        scanning = false;
    }

    /** Starts scanning; without a licence no code is ever reported. */
    public void c() {
        scanning = j.isLicensed();
    }

    /** Stops scanning. */
    public void d() {
        scanning = false;
    }

    /** Torch on or off. */
    public void a(boolean on) {
        torchOn = on;
    }
}
