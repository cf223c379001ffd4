/*
 * Opens the bare login screen, or, when the start properties hold an email, the screen a login
 * lands on. It prints that screen's texts, any showing dialog and the side menu, then saves a PNG
 * of it. Start sets the properties and runs this class through JUnit.
 */
package com.drarovo.start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import com.drarovo.activities.LoginRegisterActivity;
import com.drarovo.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The start's run inside Robolectric (see Start); not a test, so surefire leaves it alone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun extends ServerTestBase {

    @Test
    public void start() throws Exception {
        String email = System.getProperty("start.email");
        Activity screen = email == null
                ? Robolectric.buildActivity(LoginRegisterActivity.class).setup().get()
                : login(email, System.getProperty("start.password"));
        // Past the login screen, the main looper is idled for about 3 seconds of wall time so the
        // home screen's network answers can fill it; waitFor's 15 second limit is not reached.
        if (!(screen instanceof LoginRegisterActivity)) {
            long end = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > end);
        }
        System.out.println("== Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        View root = screen.getWindow().getDecorView();
        System.out.print(indent(texts(root)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            System.out.print(indent(texts(dialog.getWindow().getDecorView())));
        }
        if (find(root, ExpandableListView.class) != null) {
            System.out.println("== Menu");
            System.out.print(indent(menu(root)));
        }
        // The decor view is measured and laid out at exactly 1080 by 1920 so draw fills the bitmap
        // of the same size; NATIVE graphics mode makes the drawing produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }

    private static String indent(String lines) {
        // (?m) lets ^ match at each line start and (?=.) skips empty lines, so the lines a, empty,
        // b become "  a", empty, "  b".
        return lines.replaceAll("(?m)^(?=.)", "  ");
    }
}
