/*
 * A floating action menu with six option buttons, inflated from fab_layout into this
 * RelativeLayout during construction. Every button click goes through this view's onClick to one
 * listener set with setClickListener, so callers tell buttons apart by the clicked view. Icons
 * come from the string keys through getImage. The display, hide and set methods switch single
 * buttons between VISIBLE and GONE, so which buttons show depends on the order callers invoke
 * them. Each public method uses the button fields filled by init, which every constructor runs
 * first.
 */
package com.drarovo.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarovo.R;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class OptionsWidget extends RelativeLayout implements View.OnClickListener {

    /**
     * These keys are what getImage matches, ignoring case, to pick each button's icon.
     */
    public static final String ADD_TO = "add to";
    public static final String DELETE = "delete";
    public static final String SHARE = "share";
    public static final String ADD_NEW_PHOTO = "add new photo";
    public static final String ADD_NEW_VIDEO = "add new video";
    public static final String ADD_NEW_RECORDING = "add new recording";
    public static final String ADD_NEW_NOTE = "add new note";
    public static final String MOVE_TO_NEW_FOLDER = "move to new folder";
    public static final String CREATE_NEW_FOLDER = "new folder";

    private FloatingActionsMenu fabMenu;
    private FloatingActionButton option1Button;
    private FloatingActionButton option2Button;
    private FloatingActionButton option3Button;
    private FloatingActionButton option4Button;
    private FloatingActionButton option5Button;
    private FloatingActionButton option6Button;
    /**
     * Whether option 1 should show; setAllowNewAttachement updates this flag and the button
     * together.
     */
    private boolean allowNewAttachement = true;
    /**
     * Receives the clicks of all six buttons through onClick; while null, clicks are dropped.
     */
    private View.OnClickListener clickListener;

    public OptionsWidget(Context context) {
        super(context);
        init(context);
    }

    public OptionsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OptionsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Picks a drawable for an option key by case-insensitive comparison: "Share" and "SHARE" both
     * give ic_share, the four "add new" keys share ic_action_new, and an unknown key falls back to
     * ic_launcher. A null key throws a NullPointerException, because equalsIgnoreCase is called on
     * it.
     */
    private int getImage(String text) {
        if (text.equalsIgnoreCase(SHARE)) {
            return R.drawable.ic_share;
        } else if (text.equalsIgnoreCase(ADD_TO)) {
            return R.drawable.ic_add_to;
        } else if (text.equalsIgnoreCase(DELETE)) {
            return R.drawable.ic_action_delete;
        } else if (text.equalsIgnoreCase(ADD_NEW_NOTE)) {
            return R.drawable.ic_action_new;
        } else if (text.equalsIgnoreCase(ADD_NEW_PHOTO)) {
            return R.drawable.ic_action_new;
        } else if (text.equalsIgnoreCase(ADD_NEW_RECORDING)) {
            return R.drawable.ic_action_new;
        } else if (text.equalsIgnoreCase(ADD_NEW_VIDEO)) {
            return R.drawable.ic_action_new;
        }else if (text.equalsIgnoreCase(MOVE_TO_NEW_FOLDER)) {
            return R.drawable.folder_img_open_white;
        }else if (text.equalsIgnoreCase(CREATE_NEW_FOLDER)) {
            return R.drawable.folder_img_create;
        }

        return R.drawable.ic_launcher;
    }

    private void init(Context context) {
        // The params passed to addView below replace the ones the inflater built from the XML
        // root, so the menu is sized to its content.
        View rootView = LayoutInflater.from(context).inflate(R.layout.fab_layout, this, false);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, params);

        option1Button = rootView.findViewById(R.id.option_1);
        option2Button = rootView.findViewById(R.id.option_2);
        option3Button = rootView.findViewById(R.id.option_3);
        option4Button = rootView.findViewById(R.id.option_4);
        option5Button = rootView.findViewById(R.id.option_5);
        option6Button = rootView.findViewById(R.id.option_6);
        fabMenu = rootView.findViewById(R.id.multiple_actions);

        // Buttons report to this view, not to clickListener directly, so a listener set later
        // still receives their clicks without registering again.
        option1Button.setOnClickListener(this);
        option2Button.setOnClickListener(this);
        option3Button.setOnClickListener(this);
        option4Button.setOnClickListener(this);
        option5Button.setOnClickListener(this);
        option6Button.setOnClickListener(this);

        if (!allowNewAttachement) {
            option1Button.setVisibility(View.GONE);
        }
    }

    public void dismissFabMenu() {
        fabMenu.collapse();
    }

    public void display3Buttons() {
    }

    public void display4Buttons() {
    }

    /**
     * Shows options 1, 2 and 4 and hides 3, 5 and 6; option 1 is shown here whatever
     * allowNewAttachement holds.
     */
    public void displayAddDeleteAndShare() {
        option1Button.setVisibility(View.VISIBLE);
        option4Button.setVisibility(View.VISIBLE);
        option2Button.setVisibility(View.VISIBLE);
        option3Button.setVisibility(View.GONE);
        option5Button.setVisibility(View.GONE);
        option6Button.setVisibility(View.GONE);

    }

    /**
     * Leaves only options 2 and 4 visible.
     */
    public void displayDeleteAndShare() {
        option4Button.setVisibility(View.VISIBLE);
        option2Button.setVisibility(View.VISIBLE);
        option1Button.setVisibility(View.GONE);
        option3Button.setVisibility(View.GONE);
        option5Button.setVisibility(View.GONE);
        option6Button.setVisibility(View.GONE);
    }

    public View getoption_1View() {
        return this.option1Button;
    }

    /**
     * Hides options 3 and 4; the other buttons keep their current visibility.
     */
    public void hideBtnsFromAttachementsScreen() {
        option4Button.setVisibility(View.GONE);
        option3Button.setVisibility(View.GONE);
        option4Button.setVisibility(View.GONE);
    }

    public void hideFolderRelatedBtns(){
        option5Button.setVisibility(View.GONE);
        option6Button.setVisibility(View.GONE);
    }

    public boolean isAllowNewAttachement() {
        return allowNewAttachement;
    }

    /**
     * Enables or disables options 2 to 4 and dims the disabled ones. The int setAlpha overload
     * takes 0 to 255, so 127 is about half opacity (127/255 ≈ 0.5).
     */
    public void isMultipleSelectionEnabled(boolean b) {
        option2Button.setEnabled(b);
        option3Button.setEnabled(b);
        option4Button.setEnabled(b);

        if (b) {
            option2Button.setAlpha(255);
            option3Button.setAlpha(255);
            option4Button.setAlpha(255);
        } else {
            option2Button.setAlpha(127);
            option3Button.setAlpha(127);
            option4Button.setAlpha(127);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null)
            clickListener.onClick(v);
    }

    /**
     * Keeps the flag and option 1's visibility in step, in both directions.
     */
    public void setAllowNewAttachement(boolean allowNewAttachement) {
        this.allowNewAttachement = allowNewAttachement;
        if (!allowNewAttachement)
            option1Button.setVisibility(View.GONE);
        else
            option1Button.setVisibility(View.VISIBLE);
    }

    /**
     * Sets only each button's icon, through getImage, and leaves visibility and listeners as they
     * are; a null argument throws inside getImage.
     */
    public void setButtonTexts(String option1, String option2, String option3, String option4, String option5, String option6) {
        option1Button.setIcon(getImage(option1));
        option2Button.setIcon(getImage(option2));
        option3Button.setIcon(getImage(option3));
        option4Button.setIcon(getImage(option4));
        option5Button.setIcon(getImage(option5));
        option6Button.setIcon(getImage(option6));
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each flag either sets a button's icon or hides it, but nothing here makes a hidden button
     * visible again. If middle is false, option 5 is left untouched. For example, (false, true,
     * null, true, false, true) hides options 1, 3 and 6 and gives 2 the share icon, 4 the delete
     * icon and 5 the move icon.
     */
    public void setDefaultButtons(boolean left, boolean middle, String addNew, boolean share, boolean addTo, boolean delete ) {

        if (addNew != null)
            option1Button.setIcon(getImage(addNew));
        else
            option1Button.setVisibility(GONE);
        if (share)
            option2Button.setIcon(getImage(SHARE));
        else
            option2Button.setVisibility(GONE);
        if (addTo)
            option3Button.setIcon(getImage(ADD_TO));
        else
            option3Button.setVisibility(GONE);
        if (delete)
            option4Button.setIcon(getImage(DELETE));
        else
            option4Button.setVisibility(GONE);

        if (middle)
            option5Button.setIcon(getImage(MOVE_TO_NEW_FOLDER));

        if (left)
            option6Button.setIcon(getImage(CREATE_NEW_FOLDER));
        else
            option6Button.setVisibility(GONE);
    }

    public void setDeleteButtons(boolean delete) {
        if (delete)
            option4Button.setIcon(getImage(DELETE));
        else
            option4Button.setVisibility(GONE);
    }

    /**
     * Options 1 and 2 take clickListener's current value directly, which bypasses onClick. A later
     * setClickListener therefore does not reach these two buttons, and a null listener at this
     * moment leaves them with none.
     */
    public void setModeShareAndEmailToMe() {
        option1Button.setVisibility(VISIBLE);
        option1Button.setIcon(getImage(SHARE));
        option1Button.setOnClickListener(clickListener);
        option2Button.setVisibility(VISIBLE);
        option2Button.setIcon(getImage(ADD_TO));
        option2Button.setOnClickListener(clickListener);
        option3Button.setVisibility(View.GONE);
        option4Button.setVisibility(View.GONE);
    }

}
