/*
 * Draws one stroke on the pad of a started SignatureActivity, taps Done and checks the result. The
 * result must carry RESULT_OK, the field key passed in at start, and a data Uri whose path is a
 * non-empty file, which is then deleted with its folder.
 */
package com.drarovo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 36: a drawn signature comes back to the caller as a saved file, under the field's key. */
@RunWith(RobolectricTestRunner.class)
public class SignatureJobTest {

    @Test
    public void drawnSignatureIsReturnedAsAFile() {
        Intent start = new Intent().putExtra("signatureFieldKey", "field_12");
        SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class, start).setup().get();
        View pad = screen.findViewById(R.id.signature_drawing_view);
        long t = SystemClock.uptimeMillis();
        // Down at (10,10), move to (60,40), up at (90,50): one stroke, so the pad has ink to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 50, 0));
        screen.findViewById(R.id.header_done).performClick();
        // Idles the main looper until the screen finishes or 10 s of wall clock pass, so work
        // posted back later still runs.
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The latest toast's text becomes the failure message.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("field_12", result.getStringExtra("signatureFieldKey"));
        File saved = new File(result.getData().getPath());
        assertTrue(saved.getPath(), saved.length() > 0);
        saved.delete();
        // The folder is deleted after its file, because it must be empty to delete.
        saved.getParentFile().delete();
    }
}
