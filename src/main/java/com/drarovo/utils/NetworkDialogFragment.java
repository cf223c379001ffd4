/*
 * Shows a full-width strip at the bottom of the screen that reports network status with an online
 * or offline icon, a message and a matching background colour. The creator supplies hasInternet,
 * errorMsg and disappearInterval as arguments. onCreate reads them, onCreateView builds the view
 * and, when online, schedules automatic dismissal, and onStart styles the dialog window. The
 * offline strip does not dismiss itself.
 */
package com.drarovo.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drarovo.R;

public class NetworkDialogFragment extends DialogFragment {

    Boolean hasInternet;
    String errorMsg = "abc";
    /**
     * Delay in milliseconds before the online strip dismisses itself; a missing argument gives 0,
     * which dismisses on the next message loop.
     */
    Long disappearInterval;

    public NetworkDialogFragment() {
    }

    /**
     * getDialog() returns the live dialog by the time onStart calls this. The window gets full
     * width and content height and is anchored to the bottom.
     */
    private void setDialogProperties() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the strip reach the window behind, and
            // clearing FLAG_DIM_BEHIND leaves that content undimmed, so the app stays usable while
            // the strip shows.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            if (hasInternet) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.has_network_color);
            } else {
                dialog.getWindow().setBackgroundDrawableResource(R.color.no_network_color);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // Bundle. Missing keys yield false, null and 0 respectively.
        hasInternet = getArguments().getBoolean("hasInternet");
        errorMsg = getArguments().getString("errorMsg");
        disappearInterval = getArguments().getLong("disappearInterval");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // requestFeature only takes effect before the window's content is set, so the title bar is
        // removed here, before the inflated view is attached to the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        ImageView iconImageView = v.findViewById(R.id.errorImg);
        TextView msg = v.findViewById(R.id.errorText);
        msg.setText(errorMsg);
        if (hasInternet) {
            iconImageView.setImageResource(R.drawable.ic_icon_online);

            // Handler() binds to the current thread's looper, the main thread in onCreateView, so
            // the dismissal runs on the UI thread after disappearInterval.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips dismissal when detached or when the activity is being recreated for a
                    // configuration change. The app may be in the background by now, with its state
                    // saved, so the dismissal allows state loss.
                    if (getActivity() != null && !getActivity().isChangingConfigurations())
                        dismissAllowingStateLoss();
                }
            }, disappearInterval);
        } else {
            iconImageView.setImageResource(R.drawable.ic_icon_offline);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog first, so these window settings replace the defaults it
        // applied.
        setDialogProperties();
    }
}
