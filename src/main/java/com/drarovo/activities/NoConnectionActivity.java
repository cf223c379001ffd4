/*
 * Stays open while the device has no network connection and closes itself once a connection is
 * found on resume or on back press. Without a connection, back must be pressed twice within two
 * seconds to exit, and a FINISH extra closes it straight away.
 */
package com.drarovo.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.utils.Util;

public class NoConnectionActivity extends Activity {
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce;

    private String getActivityNameInForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            // Reads the class name of the base activity of the first task returned; any failure,
            // such as an empty list, gives null.
            return activityManager.getRunningTasks(1).get(0).baseActivity.getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
       return null;
    }

    @Override
    public void onBackPressed() {
        if (Util.hasNetworkConnection(this)) {
            finish();
            return;
        }

        if (doubleBackToExitPressedOnce) {
            String foregroundActivityName = getActivityNameInForeground(this);
            finish();
            // When HomeActivity is that base activity, it is brought forward with CLEAR_TOP and a
            // FINISH extra.
            if (foregroundActivityName!=null && foregroundActivityName.equals(HomeActivity.class.getName())) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("FINISH", true);
                startActivity(intent);
            }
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

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.screen_large)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        setContentView(R.layout.activity_no_connection);

        // A launch carrying FINISH true closes the screen right after its layout is set.
        if (getIntent().getBooleanExtra("FINISH", false)) {
            finish();
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("FINISH", false)) {
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
        // If a connection came back while this screen was away, it closes as soon as it resumes.
        if (Util.hasNetworkConnection(this)) {
            finish();
        }
    }
}
