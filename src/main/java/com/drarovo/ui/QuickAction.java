package com.drarovo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small popup anchored on a view: either a titled list of action items or a vertical volume
 * slider. Tapping an item reports it and closes the popup; a tap outside only closes it.
 */
public class QuickAction extends PopupWindow {
    private final Context context;
    private final LinearLayout container;
    private OnActionItemClickListener listener;
    private int itemCount;

    /**
     * @param orientation LinearLayout orientation of the items, 1 for a vertical list
     * @param title       shown above the items; empty or null shows no title
     */
    public QuickAction(Context context, int orientation, String title) {
        this(context);
        container.setOrientation(orientation);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(null, android.graphics.Typeface.BOLD);
            titleView.setPadding(dp(16), dp(12), dp(16), dp(8));
            container.addView(titleView);
        }
    }

    /**
     * Volume popup: a vertical slider from 0 to maxStreamVolume, starting at the current music
     * volume.
     */
    public QuickAction(Context context, VerticalSeekBar.OnSeekBarChangeListener listener, int maxStreamVolume) {
        this(context);
        VerticalSeekBar seekBar = new VerticalSeekBar(context);
        seekBar.setMax(maxStreamVolume);
        seekBar.setProgress(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBar.setOnSeekBarChangeListener(listener);
        container.addView(seekBar, new LinearLayout.LayoutParams(dp(48), dp(200)));
    }

    private QuickAction(Context context) {
        super(context);
        this.context = context;
        container = new LinearLayout(context);
        container.setPadding(dp(4), dp(4), dp(4), dp(4));
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem action) {
        final int pos = itemCount++;
        TextView item = new TextView(context);
        item.setText(action.getTitle());
        item.setPadding(dp(16), dp(12), dp(16), dp(12));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                dismiss();
            }
        });
        container.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * The popup draws no arrow in either case, so this shows it like show(View).
     */
    public void showViewWithoutArrow(View anchor) {
        showAsDropDown(anchor);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }
}
