/*
 * Lets the user draw a signature and returns it to the caller as an activity result. onCreate
 * copies any signatureFieldKey extra into the reply intent, so both success and cancel carry it
 * back. Done saves the drawing through SignatureDrawingView and returns its file URI with
 * RESULT_OK, while Cancel, back or a failed save return RESULT_CANCELED.
 */
package com.drarovo.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.activities.base.PermissionSupportActivity;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.SignatureDrawingView;

import java.io.File;

public class SignatureActivity extends PermissionSupportActivity implements View.OnClickListener {
    public static final int SIGNATURE_REQUEST_CODE = 877;
    public static final int SIGNATURE_IMAGE_WIDTH = 300;
    public static final int SIGNATURE_IMAGE_HEIGHT = 200;

    private SignatureDrawingView mDrawingView;
    private Intent mReturnIntent;
    private View mBackgroundView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.screen_large)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signature);
        // Created before any result path so returnError and returnSuccess always have an intent to
        // send.
        mReturnIntent = new Intent();

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("signatureFieldKey")) {
                mReturnIntent.putExtra("signatureFieldKey", intent.getExtras().getString(
                        "signatureFieldKey"));
            }
        }
        initViews();
    }

    /**
     * Init views from xml
     */
    private void initViews() {
        mDrawingView = (SignatureDrawingView) findViewById(R.id.signature_drawing_view);
        mDrawingView.setHeight(this);
        mBackgroundView = findViewById(R.id.signature_background_view);
        setBackgroundViewSize();
        HeaderMenu mHeaderMenu = (HeaderMenu) findViewById(R.id.header_menu);
        mHeaderMenu.setTitle(getString(R.string.draw_signature_title));
        mHeaderMenu.config(HeaderMenu.Config_CancelandDone, this);
    }

    /**
     * Reports the background view as the focused view, whatever actually holds focus.
     */
    @Override
    public View getCurrentFocus() {
        return mBackgroundView;
    }

    @Override
    public void onBackPressed() {
        returnError();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_cancel:
                returnError();
                break;
            case R.id.header_done:
                saveSignature();
                break;
        }

    }

    /**
     * if error happened (from back press or canceling drawing) return {@value Activity#RESULT_CANCELED}
     * resul code
     */
    private void returnError() {
        // The cancel reply still carries the signatureFieldKey copied in onCreate.
        setResult(RESULT_CANCELED, mReturnIntent);
        finish();
    }

    /**
     * Returns success intent with the uri of the saved signature file as its data
     *
     * @param doc saved signature file
     */
    private void returnSuccess(File doc) {
        mReturnIntent.setData(Uri.fromFile(doc));
        setResult(RESULT_OK, mReturnIntent);
        finish();
    }

    /**
     * Calls save drawing from signature drawing view
     */
    private void saveSignature() {
        // An empty drawing saves nothing and keeps the screen open with a toast.
        if (mDrawingView.getmPoints().size() > 0) {
            // The listener decides the result: a save error cancels, and a saved file finishes
            // with success.
            mDrawingView.saveDrawing(this, new SignatureDrawingView.SaveDrawingListener() {

                @Override
                public void onError() {
                    returnError();
                }

                @Override
                public void onSuccess(File doc) {
                    returnSuccess(doc);
                }
            });
        } else {
            MyToast.show(this, "Please draw a signature!", Toast.LENGTH_LONG);
        }
    }

    private void setBackgroundViewSize() {
        ViewGroup.LayoutParams params = mBackgroundView.getLayoutParams();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Background width is the screen width minus a tenth, and height is two thirds of that,
        // using integer division: a 1080 px wide screen gives margin 108, width 972 and height 972
        // / 3 * 2 = 648.
        int margin = width / 10;

        int widthBackground = width - margin;
        int heightBackground = (widthBackground / 3) * 2;

        params.width = widthBackground;
        params.height = heightBackground;
        // Setting the params back applies the new size to the view.
        mBackgroundView.setLayoutParams(params);
    }
}
