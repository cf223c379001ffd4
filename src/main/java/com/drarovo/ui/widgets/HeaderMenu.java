/*
 * Builds an app header bar: a bold, single-line title centred between a tappable left container
 * and a tappable right container, each holding an icon and a text label. init creates every child
 * view once. Each call to config first resets which views are shown, then a switch case picks the
 * images, labels and container ids for one layout. Both containers get the caller's single
 * listener, so the id a case gives a container is what tells the actions apart. The selection-mode
 * cases swap in their own listeners, which step the right label through a cycle, forward each tap
 * to the caller and report to an OnMultipleSelectionHandler. showBackButtonOnRightContainer must
 * come before removeBackButtonOnRightContainer, since the first saves the right side's state that
 * the second restores.
 */
package com.drarovo.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.activities.users.UsersSearchView;
import com.drarovo.constants.Constants;
import com.drarovo.fragments.gridfolder.FolderFeatureSession;

/**
 * Custom header view; nothing is read from the AttributeSet, so looks and actions come only from
 * config and the setters below.
 */
public class HeaderMenu extends RelativeLayout {

    // Constants for header menu behaviour
    public static final int Config_OpenMenuAndEmpty = 2;
    /**
     * These values are only keys for the switch in config and need only be distinct from each
     * other; they carry no order or meaning as numbers.
     */
    public static final int Config_OpenMenuAndMultipleSelection = 3;
    public static final int Config_EmptyAndCancel = 4;
    public static final int Config_BackAndSave = 5;
    public static final int Config_BackAndAddTag = 6;
    public static final int Config_BackAndDone = 7;
    public static final int Config_Back = 8;
    public static final int Config_BackAndSelect = 10;
    public static final int Config_Done = 11;
    public static final int Config_CancelandDone = 12;
    public static final int Config_LoaderAndDone = 13;
    public static final int Config_BackAndMaKeDefault = 14;
    public static final int Config_Save = 15;
    public static final int Config_OpenMenuAndSave = 17;
    public static final int Config_OpenMenuAndText = 19;
    public static final int Config_BackAndDoneAndClear = 27;
    public static final int Config_BackAndSaveNew = 104;
    public static final int Config_MenuAndActions = 47;
    public static final int Config_OpenMenuAndToggleSelection = 21;
    /**
     * No case in config handles this value, so it reaches the default branch and leaves both
     * containers hidden, showing only the title.
     */
    public static final int Config_SHOW_NONE = 99;
    public static final int Config_BackAndInfo = 1899;
    public static final int Config_BackAndFinish = 1892;
    public static final int Config_BackAndEdit = 189;
    public static final int Config_Back_Embedded = 88;
    public static final int Config_Back_Edit_Embedded = 881;

    public static final int Config_OpenMenuAndSearch = 1991;
    public static final int Config_CancelAndSave = 188;
    public static final int Config_CancelAndEdit = 190;
    public static final int Config_BackAndSummary = 18990;
    public static final int Config_LeftCancel = 412;
    public static final int Config_OpenMenuAndCancel = 556;
    public static final int Config_BackAndAttach = 20;
    public static final int Config_BackAndActions = 18;
    public static final int Config_SelectAllAndToggleSelection = 22;
    public static final int Config_BackAndMultipleSelectionNew = 388;
    /**
     * setTitle keeps at most this many characters before adding "...", unless Constants.IS_LARGE
     * is set.
     */
    private static final int TitleMaxSize = 22;
    /**
     * This and the next three constants are private, but config takes a plain int, so outside
     * callers can still reach these cases by passing the number itself.
     */
    private static final int Config_OpenMenuAndReadALL = 16;
    private static final int Config_OpenMenuAndNew = 1;
    private static final int Config_BackAndAdd = 9;
    public static final int Config_BackAndMultipleSelection = 387;
    private static final int Config_OpenMenuAndToggleSelectionAndFilter = 23;
    /**
     * No config constant is negative, so the first call to config never matches this and always
     * builds the layout.
     */
    private int currentConfig = -1;
    private TextView title, textLeft, textRight;
    private RelativeLayout leftItemContainer, rightItemContainer;
    private ImageView icon_left, icon_right, icon_second_right;
    private UsersSearchView searchView;
    /**
     * Holds the simple class name of the last non-null listener passed to config, and is part of
     * the check for skipping a repeated config. Two listener instances of the same class count as
     * the same; an anonymous class has an empty simple name, which matches this initial value.
     */
    private String clickListenerSimpleName = "";
    /**
     * isInSelectionMode is written by the selection listeners inside config and by
     * setRightButtonEnabled, and is read through isInSelectionMode(). isSelectAllActivated is
     * flipped by the checkmark listener of the filter case and cleared when selection mode ends.
     */
    private boolean isInSelectionMode, isSelectAllActivated;
    /**
     * Optional; every use checks it for null first, so selection still works without a handler,
     * only without the callbacks.
     */
    private OnMultipleSelectionHandler onSelectionHandler;
    /**
     * Must be set through setFilterDialogBox before the filter icon of
     * Config_OpenMenuAndToggleSelectionAndFilter is tapped, as that listener calls it without a
     * null check.
     */
    private FilterDialogBox filterDialogBox;
    /**
     * backButtonAdded and the three fields after it are written together by
     * showBackButtonOnRightContainer and read back by removeBackButtonOnRightContainer.
     */
    private boolean backButtonAdded = false;
    private Drawable rightHeaderIconSrc;
    private int rightHeaderIconState;
    private int rightHeaderTextState;

    /**
     * All three constructors call init, so the child views exist whichever way the header is
     * created, in code or from a layout.
     */
    public HeaderMenu(Context context) {
        super(context);
        init(context);
    }

    public HeaderMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Adds the two containers, their icons and labels, and the title. Dimensions are given in dp
     * and turned into pixels with the display density.
     */
    private void init(final Context context) {
        // Header background color
        setBackgroundResource(R.color.header_color);


        // The left container wraps its content and is pinned to the parent's left edge, centred
        // vertically.
        RelativeLayout.LayoutParams leftItemContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftItemContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        leftItemContainerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftItemContainer = new RelativeLayout(context);
        addView(leftItemContainer, leftItemContainerParams);

        RelativeLayout.LayoutParams rightItemContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightItemContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightItemContainerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // The right container is fixed at 90 dp wide so the title has a steady right bound; for
        // example at density 2.0 it is 180 px.
        rightItemContainerParams.width = (int) (90 * getResources().getDisplayMetrics().density);
        rightItemContainer = new RelativeLayout(context);
        addView(rightItemContainer, rightItemContainerParams);

        //#region left item view
        RelativeLayout.LayoutParams leftIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        leftIconParams.setMargins((int) (3 * getResources().getDisplayMetrics().density), 0, 0, 0);
        // Shared icon padding of 7 dp; at density 3.0 this is 21 px.
        int IconPadding = (int) (7 * getResources().getDisplayMetrics().density);

        icon_left = new ImageView(getContext());
        // The icon takes its pressed and enabled state from the container that owns the click
        // listener, so selector drawables react to taps on the whole container.
        icon_left.setDuplicateParentStateEnabled(true);
        icon_left.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The right padding is twice the others (14 dp against 7 dp), which leaves extra room on
        // the title side of the left icon.
        icon_left.setPadding(IconPadding, IconPadding, IconPadding * 2, IconPadding);
        leftItemContainer.addView(icon_left, leftIconParams);

        RelativeLayout.LayoutParams textLeftParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLeftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        textLeftParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        // Unlike the icon sizes, this 40 is used as raw pixels and is not scaled by density.
        int textPadding = 40;
        textLeftParams.setMargins(textPadding, 0, 0, 0);

        textLeft = new TextView(getContext());
        textLeft.setTextColor(Color.WHITE);
        textLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textLeft.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The only label the left text ever gets in this class is "Cancel", set here and again in
        // the selection cases.
        textLeft.setText("Cancel");
        textLeft.setVisibility(GONE);

        leftItemContainer.addView(textLeft, textLeftParams);
        //#endregion

        //#region right item view
        // right item container
        RelativeLayout.LayoutParams rightIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        icon_right = new ImageView(getContext());
        // The id lets the second right icon be placed to the left of this one within the right
        // container.
        icon_right.setId(R.id.header_toolbar_multiple_selection);
        icon_right.setDuplicateParentStateEnabled(true);
        icon_right.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightItemContainer.addView(icon_right, rightIconParams);

        RelativeLayout.LayoutParams rightIconParamsSecond = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Puts the filter icon just left of the main right icon; both live inside the 90 dp right
        // container.
        rightIconParamsSecond.addRule(RelativeLayout.LEFT_OF, R.id.header_toolbar_multiple_selection);

        icon_second_right = new ImageView(getContext());
        icon_second_right.setDuplicateParentStateEnabled(true);
        icon_second_right.setPadding(IconPadding, IconPadding, IconPadding, IconPadding);
        icon_right.setPadding(IconPadding, IconPadding, IconPadding, IconPadding);
        rightItemContainer.addView(icon_second_right, rightIconParamsSecond);

        RelativeLayout.LayoutParams textRightParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textRightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        textRightParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        textRightParams.setMargins(0, 0, textPadding, 0);

        textRight = new TextView(getContext());
        textRight.setTextColor(Color.WHITE);
        textRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Though made visible here, config hides it again on every call unless a case shows it.
        textRight.setVisibility(VISIBLE);
        rightItemContainer.addView(textRight, textRightParams);
        //#endregion

        // Title view
        title = new TextView(context);
        title.setShadowLayer(1, -2, 2, Color.parseColor("#60000000"));
        title.setTextColor(getResources().getColor(android.R.color.white));
        // The long literal widens to the float overload, so the size is 18 sp.
        title.setTextSize(18L);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The containers get ids only in config, so onMeasure re-applies these two rules with the
        // ids current at each measure.
        itemParams.addRule(RelativeLayout.LEFT_OF, rightItemContainer.getId());
        itemParams.addRule(RelativeLayout.RIGHT_OF, leftItemContainer.getId());
        // A hidden container counts as the parent's edge, so the title keeps to the middle.
        itemParams.alignWithParent = true;
        addView(title, itemParams);


    }

    /**
     * Switches the header to one of the Config_ layouts and gives both containers clickListener.
     * The listener is called with the container that was tapped, or, in the selection cases, with
     * one of the text views after its id has been changed.
     */
    public void config(int config, final OnClickListener clickListener) {
        // Logs the old and new config and listener class names to standard output on every call,
        // including calls that are then skipped.
        System.out.println("--------------currentConfig=" + currentConfig + " | config : " + config + " | " + "oldClickListener=" + clickListenerSimpleName + " | " + "newClickListener=" + (clickListener != null ? clickListener.getClass().getSimpleName() : ""));
        // Skips the whole call when the config is unchanged and the listener is null or of the
        // same class as before. For example config(5, a) then config(5, null) returns early and
        // the first listener stays; config(5, b) with b of another class runs again.
        if (currentConfig == config
            && (clickListener == null || clickListenerSimpleName.equalsIgnoreCase(clickListener.getClass().getSimpleName()))) return;
        // A null listener leaves the saved name as it was, while the lines below still set null on
        // both containers.
        currentConfig = config;
        if (clickListener != null) {
            clickListenerSimpleName = clickListener.getClass().getSimpleName();
        }

        // Undoes any dimming left by enableControls(false) or setRightButtonEnabled, so each
        // layout starts with full-alpha, enabled icons.
        enableControls(true);

        // The listener goes on the containers, not on the icons; the icons only mirror the
        // container's pressed state.
        leftItemContainer.setOnClickListener(clickListener);
        rightItemContainer.setOnClickListener(clickListener);

        // Both containers, the right text and the search view start hidden on every config change,
        // and each case turns on only what it shows. The left icon starts visible, and the left
        // text and the filter icon start hidden.
        leftItemContainer.setVisibility(GONE);
        rightItemContainer.setVisibility(GONE);
        textRight.setVisibility(GONE);
        icon_right.setVisibility(VISIBLE);
        icon_left.setVisibility(VISIBLE);
        textLeft.setVisibility(GONE);
        icon_second_right.setVisibility(GONE);
        if (searchView != null) {
            searchView.setVisibility(GONE);
        }

        // Held in an array so the inner listeners can capture it (captured locals must be
        // effectively final) and still hand it to setImageState.
        int[] enabledStateSet = {android.R.attr.state_enabled};
        // A case that does not set a container's id leaves it with the id from an earlier config,
        // or with none if no config has set one yet.
        switch (config) {
            // Back arrow on the left with id header_back; right side shows only the text "Edit"
            // with id header_edit.
            case Config_BackAndEdit:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                icon_left.setVisibility(VISIBLE);
                leftItemContainer.setVisibility(VISIBLE);
                textLeft.setVisibility(GONE);
                icon_right.setVisibility(GONE);
                textRight.setText("Edit");
                textRight.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_edit);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            case Config_Back_Embedded:
                icon_left.setImageResource(R.drawable.header_back_selector);
                // The embedded back uses its own id so the listener can tell it apart from a
                // normal header_back. icon_left keeps the visibility set by the reset above.
                leftItemContainer.setId(R.id.header_back_embedded);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setVisibility(GONE);
                rightItemContainer.setVisibility(GONE);
                break;
            // Gives the same views, labels and ids as Config_BackAndEdit.
            case Config_Back_Edit_Embedded:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                icon_left.setVisibility(VISIBLE);
                leftItemContainer.setVisibility(VISIBLE);
                textLeft.setVisibility(GONE);
                icon_right.setVisibility(GONE);
                textRight.setText("Edit");
                textRight.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_edit);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // Like Config_BackAndEdit, with the right label "Finish" and id header_finish.
            case Config_BackAndFinish:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                icon_left.setVisibility(VISIBLE);
                leftItemContainer.setVisibility(VISIBLE);
                textLeft.setVisibility(GONE);
                icon_right.setVisibility(GONE);
                textRight.setText("Finish");
                textRight.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_finish);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // The right side shows the info icon instead of text, with id header_info.
            case Config_BackAndInfo:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                icon_left.setVisibility(VISIBLE);
                leftItemContainer.setVisibility(VISIBLE);
                textLeft.setVisibility(GONE);
                icon_right.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.ic_info_white);
                textRight.setVisibility(GONE);
                rightItemContainer.setId(R.id.header_info);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // The left side shows the "Cancel" text in place of the back icon, yet keeps the id
            // header_back; the right side shows "Save" with id header_save.
            case Config_CancelAndSave:
                icon_left.setVisibility(GONE);
                textLeft.setVisibility(VISIBLE);
                leftItemContainer.setId(R.id.header_back);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setVisibility(GONE);
                textRight.setText("Save");
                textRight.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_save);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // Shows the same right side as Config_CancelAndSave, "Save" with id header_save; only
            // the left id differs, header_cancel instead of header_back.
            case Config_CancelAndEdit:
                icon_left.setVisibility(GONE);
                textLeft.setVisibility(VISIBLE);
                leftItemContainer.setId(R.id.header_cancel);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setVisibility(GONE);
                textRight.setText("Save");
                textRight.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_save);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // Despite the name, the left side is the "Cancel" text with id header_cancel; the
            // right side shows "Summary" with id header_summary.
            case Config_BackAndSummary:
                icon_left.setVisibility(GONE);
                textLeft.setVisibility(VISIBLE);
                leftItemContainer.setId(R.id.header_cancel);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setVisibility(GONE);
                textRight.setText("Summary");
                textRight.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_summary);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // The right label comes from the string resource rather than a literal, and the
            // container gets the id R.id.cancel.
            case Config_OpenMenuAndCancel:
                icon_left.setImageResource(R.drawable.header_menu_selector);
                leftItemContainer.setId(R.id.header_home);
                leftItemContainer.setVisibility(VISIBLE);
                textLeft.setVisibility(GONE);
                icon_left.setVisibility(VISIBLE);
                icon_right.setVisibility(GONE);
                textRight.setVisibility(VISIBLE);
                textRight.setText(R.string.cancel);
                rightItemContainer.setId(R.id.cancel);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // The search view exists only after onAttachedToWindow has found it, so a config made
            // before the header is attached leaves the search view as it was.
            case Config_OpenMenuAndSearch:
                icon_left.setImageResource(R.drawable.header_menu_selector);
                leftItemContainer.setId(R.id.header_home);
                leftItemContainer.setVisibility(VISIBLE);
                rightItemContainer.setVisibility(GONE);
                if (searchView != null) {
                    searchView.setVisibility(VISIBLE);
                }
                break;
            // The right label is shown without setting its text, so it shows whatever setAuditText
            // or an earlier config wrote; the right container also keeps its previous id.
            case Config_OpenMenuAndText:
                icon_left.setImageResource(R.drawable.header_menu_selector);
                leftItemContainer.setId(R.id.header_home);
                leftItemContainer.setVisibility(VISIBLE);
                textRight.setVisibility(VISIBLE);
                icon_right.setVisibility(GONE);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // icon_right is still visible from the reset above, so setting its image is enough to
            // show it.
            case Config_OpenMenuAndNew:
                icon_left.setImageResource(R.drawable.header_menu_selector);
                leftItemContainer.setId(R.id.header_home);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.header_add_selector);
                rightItemContainer.setId(R.id.header_add_new);
                rightItemContainer.setVisibility(VISIBLE);
                break;

            // Despite the name, this shows the same views as Config_BackAndSaveNew: back arrow and
            // a "Save" label; it differs only in the right id, header_save instead of header_edit.
            case Config_BackAndDoneAndClear:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setVisibility(GONE);
                textRight.setText("Save");
                textRight.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_save);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            case Config_BackAndSaveNew:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                icon_left.setVisibility(VISIBLE);
                leftItemContainer.setVisibility(VISIBLE);
                textLeft.setVisibility(GONE);
                icon_right.setVisibility(GONE);
                textRight.setText("Save");
                textRight.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_edit);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // Only the menu icon is shown; the right container stays hidden from the reset.
            case Config_OpenMenuAndEmpty:
                icon_left.setImageResource(R.drawable.header_menu_selector);
                leftItemContainer.setId(R.id.header_home);
                leftItemContainer.setVisibility(VISIBLE);
                textLeft.setVisibility(GONE);
                icon_left.setVisibility(VISIBLE);
                break;
            // This case, Config_OpenMenuAndReadALL and Config_OpenMenuAndSave give the menu
            // container the id header_menu, while the other menu cases use header_home.
            case Config_MenuAndActions:
                icon_left.setImageResource(R.drawable.header_menu_selector);
                leftItemContainer.setId(R.id.header_menu);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.selector_header_more_btn);
                rightItemContainer.setId(R.id.header_actions);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            case Config_BackAndActions:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.selector_header_actions_btn);
                rightItemContainer.setId(R.id.header_actions);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            case Config_OpenMenuAndReadALL:
                icon_left.setImageResource(R.drawable.header_menu_selector);
                leftItemContainer.setId(R.id.header_menu);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.selector_menu_read_all);
                rightItemContainer.setId(R.id.header_read_all);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            case Config_OpenMenuAndSave:
                icon_left.setImageResource(R.drawable.header_menu_selector);
                leftItemContainer.setId(R.id.header_menu);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.header_save_selector);
                rightItemContainer.setId(R.id.header_save);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // Only the right container is shown; the left one stays hidden from the reset.
            case Config_Save:
                icon_right.setImageResource(R.drawable.header_save_selector);
                rightItemContainer.setId(R.id.header_save);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            case Config_BackAndMaKeDefault:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.header_make_default_selector);
                rightItemContainer.setId(R.id.header_make_default);
                rightItemContainer.setVisibility(VISIBLE);
                break;

            // Builds the same right side as Config_Done, a done icon with id header_done, and
            // leaves the left side hidden.
            case Config_LoaderAndDone:
                icon_right.setImageResource(R.drawable.header_done_selector);
                rightItemContainer.setId(R.id.header_done);
                rightItemContainer.setVisibility(VISIBLE);
                break;

            // Here cancel is an icon on the left, not the "Cancel" text used by
            // Config_CancelAndSave.
            case Config_CancelandDone:
                icon_left.setImageResource(R.drawable.header_cancel_selector);
                leftItemContainer.setId(R.id.header_cancel);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.header_done_selector);
                rightItemContainer.setId(R.id.header_done);
                rightItemContainer.setVisibility(VISIBLE);
                break;

            case Config_Done:
                icon_right.setImageResource(R.drawable.header_done_selector);
                rightItemContainer.setId(R.id.header_done);
                rightItemContainer.setVisibility(VISIBLE);
                break;

            case Config_BackAndAddTag:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.header_add_tag_selector);
                rightItemContainer.setId(R.id.header_add_tag);
                rightItemContainer.setVisibility(VISIBLE);
                break;

            case Config_BackAndSave:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.header_save_selector);
                rightItemContainer.setId(R.id.header_save);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            case Config_BackAndAdd:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.header_add_selector);
                rightItemContainer.setId(R.id.header_add_new);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            case Config_BackAndSelect:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.header_select_selector);
                rightItemContainer.setId(R.id.header_select);
                rightItemContainer.setVisibility(VISIBLE);
                break;

            // Back arrow only; the right container is hidden and keeps its old id.
            case Config_Back:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                icon_left.setVisibility(VISIBLE);
                leftItemContainer.setVisibility(VISIBLE);
                textLeft.setVisibility(GONE);
                icon_right.setVisibility(GONE);
                rightItemContainer.setVisibility(GONE);
                break;
            // Starts outside selection mode with the menu icon on the left and "Select" on the
            // right. The right container's own listener below replaces the caller's listener set
            // above.
            case Config_OpenMenuAndMultipleSelection:
                isInSelectionMode = false;
                icon_left.setImageResource(R.drawable.header_menu_selector);
                leftItemContainer.setId(R.id.header_home);
                leftItemContainer.setOnClickListener(clickListener);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.header_selection_selector);
                textRight.setVisibility(VISIBLE);
                textLeft.setText("Cancel");
                textRight.setText("Select");
                textLeft.setVisibility(GONE);
                icon_left.setVisibility(VISIBLE);
                icon_right.setVisibility(GONE);
                rightItemContainer.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_add_new);
                // The label text is the state: "Select" enters selection mode and becomes "Select
                // All", then taps alternate between "Select All" and "Unselect All". Before each
                // forward, textRight gets an id for the step: header_toggle_multiple_selection on
                // entry, header_checkmark_all, then header_checkmark_none.
                rightItemContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The labels are compared as exact strings, so any change to a label text
                        // must be made both where it is set and in these comparisons.
                        if (textRight.getText().toString().equals("Select")) {
                            isInSelectionMode = true;
                            icon_left.setVisibility(GONE);
                            leftItemContainer.setVisibility(VISIBLE);
                            // The left container keeps the caller's listener here, so a tap on the
                            // Cancel text reaches it as the container with id header_cancel.
                            leftItemContainer.setId(R.id.header_cancel);
                            textLeft.setVisibility(VISIBLE);
                            textRight.setText("Select All");
                            textRight.setId(R.id.header_toggle_multiple_selection);
                            // The caller gets textRight, already relabelled and given its new id,
                            // not the container that was tapped.
                            clickListener.onClick(textRight);

                            // FolderFeatureSession.canChooseMultiple is a static field, so the
                            // value written here is seen outside this header; in this branch it is
                            // written only when a handler is registered.
                            if (onSelectionHandler != null) {
                                FolderFeatureSession.canChooseMultiple = isInSelectionMode;
                                onSelectionHandler.toggleSelection(true);
                            }
                        } else if (textRight.getText().toString().equals("Select All")) {
                            isInSelectionMode = true;
                            textRight.setId(R.id.header_checkmark_all);
                            textRight.setText("Unselect All");
                            clickListener.onClick(textRight);
                            FolderFeatureSession.canChooseMultiple = isInSelectionMode;
                        } else if (textRight.getText().toString().equals("Unselect All")) {
                            isInSelectionMode = true;
                            textRight.setId(R.id.header_checkmark_none);
                            textRight.setText("Select All");
                            clickListener.onClick(textRight);
                            FolderFeatureSession.canChooseMultiple = isInSelectionMode;
                        }
                    }
                });

                if (isInSelectionMode) {
                    leftItemContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            enabledStateSet[0] = android.R.attr.state_enabled;
                            icon_left.setImageState(enabledStateSet, true);
                            isInSelectionMode = false;
                            isSelectAllActivated = false;
                            icon_left.setImageResource(R.drawable.header_menu_selector);
                            leftItemContainer.setId(R.id.header_home);
                            leftItemContainer.setVisibility(VISIBLE);
                            leftItemContainer.setOnClickListener(clickListener);
                            icon_right.setImageResource(R.drawable.header_selection_selector);
                            icon_right.setAlpha(255);
                            textRight.setText("Select");
                            textLeft.setVisibility(GONE);
                            textRight.setVisibility(VISIBLE);
                            icon_right.setVisibility(GONE);
                            icon_left.setVisibility(VISIBLE);
                            textLeft.setId(R.id.header_toggle_multiple_selection);
                            clickListener.onClick(textLeft);

                            if (onSelectionHandler != null) {
                                onSelectionHandler.toggleSelection(false);
                            }
                        }
                    });
                }
                break;
            // The same label cycle as Config_OpenMenuAndMultipleSelection, with a back arrow on
            // the left. On entry to selection the left container keeps the id header_back, and
            // this case does not write FolderFeatureSession.canChooseMultiple.
            case Config_BackAndMultipleSelection:
                isInSelectionMode = false;
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                leftItemContainer.setVisibility(VISIBLE);
                leftItemContainer.setOnClickListener(clickListener);
                icon_right.setImageResource(R.drawable.header_selection_selector);
                textRight.setVisibility(VISIBLE);
                textLeft.setText("Cancel");
                textRight.setText("Select");
                textLeft.setVisibility(GONE);
                icon_left.setVisibility(VISIBLE);
                icon_right.setVisibility(GONE);
                rightItemContainer.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_toggle_multiple_selection);
                // Each tap first steps the label, then, while selection mode is on, puts a new
                // cancel listener on the left container.
                rightItemContainer.setOnClickListener(view -> {
                    if (textRight.getText().toString().equals("Select")) {
                        isInSelectionMode = true;
                        icon_left.setVisibility(GONE);
                        leftItemContainer.setVisibility(VISIBLE);
                        textLeft.setVisibility(VISIBLE);
                        textRight.setText("Select All");
                        // The caller can tell entry from exit by isInSelectionMode(), which is
                        // true here and false when the cancel listener forwards textLeft with the
                        // same id.
                        textRight.setId(R.id.header_toggle_multiple_selection);
                        clickListener.onClick(textRight);

                        if (onSelectionHandler != null) {
                            onSelectionHandler.toggleSelection(true);
                        }
                    } else if (textRight.getText().toString().equals("Select All")) {
                        isInSelectionMode = true;
                        textRight.setId(R.id.header_checkmark_all);
                        textRight.setText("Unselect All");
                        clickListener.onClick(textRight);
                    } else if (textRight.getText().toString().equals("Unselect All")) {
                        isInSelectionMode = true;
                        textRight.setId(R.id.header_checkmark_none);
                        textRight.setText("Select All");
                        clickListener.onClick(textRight);
                    }

                    // Each matching branch above sets the flag, so after any of them the left
                    // container gets a listener that ends selection mode in place of the caller's
                    // listener.
                    if (isInSelectionMode) {
                        leftItemContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                enabledStateSet[0] = android.R.attr.state_enabled;
                                // setImageState replaces the extra drawable state of the left icon
                                // with the enabled state alone, so no checked look is kept.
                                icon_left.setImageState(enabledStateSet, true);
                                isInSelectionMode = false;
                                isSelectAllActivated = false;
                                // Puts back the layout this case started with: back arrow,
                                // header_back and the caller's listener on the left, "Select" on
                                // the right.
                                icon_left.setImageResource(R.drawable.header_back_selector);
                                leftItemContainer.setId(R.id.header_back);
                                leftItemContainer.setVisibility(VISIBLE);
                                leftItemContainer.setOnClickListener(clickListener);
                                icon_right.setImageResource(R.drawable.header_selection_selector);
                                icon_right.setAlpha(255);
                                textRight.setText("Select");
                                textLeft.setVisibility(GONE);
                                textRight.setVisibility(VISIBLE);
                                icon_right.setVisibility(GONE);
                                icon_left.setVisibility(VISIBLE);
                                // textLeft gets the same id textRight had on entry, so the caller
                                // must use the view or isInSelectionMode(), now false, to tell the
                                // two apart.
                                textLeft.setId(R.id.header_toggle_multiple_selection);
                                clickListener.onClick(textLeft);

                                if (onSelectionHandler != null) {
                                    onSelectionHandler.toggleSelection(false);
                                }
                            }
                        });
                    }
                });
                break;

            // The same flow as Config_BackAndMultipleSelection with the menu icon and id
            // header_home on the left.
            case Config_OpenMenuAndToggleSelection:
                isInSelectionMode = false;
                icon_left.setImageResource(R.drawable.header_menu_selector);
                leftItemContainer.setId(R.id.header_home);
                leftItemContainer.setVisibility(VISIBLE);
                leftItemContainer.setOnClickListener(clickListener);
                icon_right.setImageResource(R.drawable.header_selection_selector);
                textRight.setVisibility(VISIBLE);
                textLeft.setText("Cancel");
                textRight.setText("Select");
                textLeft.setVisibility(GONE);
                icon_left.setVisibility(VISIBLE);
                icon_right.setVisibility(GONE);
                rightItemContainer.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_toggle_multiple_selection);
                rightItemContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (textRight.getText().toString().equals("Select")) {
                            isInSelectionMode = true;
                            icon_left.setVisibility(GONE);
                            leftItemContainer.setVisibility(VISIBLE);
                            textLeft.setVisibility(VISIBLE);
                            textRight.setText("Select All");
                            textRight.setId(R.id.header_toggle_multiple_selection);
                            clickListener.onClick(textRight);

                            if (onSelectionHandler != null) {
                                onSelectionHandler.toggleSelection(true);
                            }
                        } else if (textRight.getText().toString().equals("Select All")) {
                            // "Select All" and "Unselect All" both use the single id
                            // header_checkmark here; the label is changed before the call, so
                            // tapping "Select All" reaches the caller as id header_checkmark with
                            // the text "Unselect All".
                            isInSelectionMode = true;
                            textRight.setId(R.id.header_checkmark);
                            textRight.setText("Unselect All");
                            clickListener.onClick(textRight);
                        } else if (textRight.getText().toString().equals("Unselect All")) {
                            isInSelectionMode = true;
                            textRight.setId(R.id.header_checkmark);
                            textRight.setText("Select All");
                            clickListener.onClick(textRight);
                        }

                        // As in the back-arrow case, a cancel listener goes on the left container
                        // after each tap, and its tap restores the menu layout.
                        if (isInSelectionMode) {
                            leftItemContainer.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    enabledStateSet[0] = android.R.attr.state_enabled;
                                    icon_left.setImageState(enabledStateSet, true);
                                    isInSelectionMode = false;
                                    isSelectAllActivated = false;
                                    icon_left.setImageResource(R.drawable.header_menu_selector);
                                    leftItemContainer.setId(R.id.header_home);
                                    leftItemContainer.setVisibility(VISIBLE);
                                    leftItemContainer.setOnClickListener(clickListener);
                                    icon_right.setImageResource(R.drawable.header_selection_selector);
                                    icon_right.setAlpha(255);
                                    textRight.setText("Select");
                                    textLeft.setVisibility(GONE);
                                    textRight.setVisibility(VISIBLE);
                                    icon_right.setVisibility(GONE);
                                    icon_left.setVisibility(VISIBLE);
                                    textLeft.setId(R.id.header_toggle_multiple_selection);
                                    clickListener.onClick(textLeft);

                                    if (onSelectionHandler != null) {
                                        onSelectionHandler.toggleSelection(false);
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            // A toggle layout with a filter icon: the right icon switches selection mode on and
            // off, and while it is on, the left container becomes a select-all checkmark.
            case Config_OpenMenuAndToggleSelectionAndFilter:
                isInSelectionMode = false;
                icon_left.setImageResource(R.drawable.header_menu_selector);
                leftItemContainer.setId(R.id.header_home);
                leftItemContainer.setVisibility(VISIBLE);
                leftItemContainer.setOnClickListener(clickListener);

                icon_second_right.setImageResource(R.drawable.header_filter_selector);
                icon_second_right.setVisibility(VISIBLE);
                // Opens the caller's filter dialog, anchored on the filter icon.
                icon_second_right.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filterDialogBox.openDialog(icon_second_right);
                    }
                });

                icon_right.setImageResource(R.drawable.header_selection_selector);
                rightItemContainer.setVisibility(VISIBLE);
                rightItemContainer.setId(R.id.header_toggle_multiple_selection);
                // The right label stays hidden in this case; the right side shows only the
                // selection icon, and taps flip the mode rather than stepping a label.
                rightItemContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The caller is called before the flag flips, so isInSelectionMode() read
                        // inside the callback still gives the old value.
                        clickListener.onClick(view);
                        isInSelectionMode = !isInSelectionMode;
                        if (onSelectionHandler != null) {
                            onSelectionHandler.toggleSelection(isInSelectionMode);
                        }

                        // Entering selection mode: the menu icon becomes a checkmark with id
                        // header_checkmark, and the right icon is dimmed to alpha 127 of 255.
                        if (isInSelectionMode) {
                            icon_left.setImageResource(R.drawable.selector_header_checkmark);
                            leftItemContainer.setId(R.id.header_checkmark);
                            leftItemContainer.setVisibility(VISIBLE);
                            leftItemContainer.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    isSelectAllActivated = !isSelectAllActivated;
                                    // The caller gets the left container with id header_checkmark
                                    // after isSelectAllActivated has flipped.
                                    clickListener.onClick(leftItemContainer);
                                    if (isSelectAllActivated) {
                                        // Checked and focused are set as extra drawable states so
                                        // the checkmark selector can show its selected look; the
                                        // else branch swaps them back to the enabled state only.
                                        int[] checkValue = {android.R.attr.state_checked, android.R.attr.state_focused};
                                        icon_left.setImageState(checkValue, true);
                                    } else {
                                        enabledStateSet[0] = android.R.attr.state_enabled;
                                        icon_left.setImageState(enabledStateSet, true);
                                    }
                                }
                            });

                            icon_right.setAlpha(127);
                        } else {
                            enabledStateSet[0] = android.R.attr.state_enabled;
                            icon_left.setImageState(enabledStateSet, true);
                            isInSelectionMode = false;
                            isSelectAllActivated = false;
                            icon_left.setImageResource(R.drawable.header_menu_selector);
                            leftItemContainer.setId(R.id.header_home);
                            leftItemContainer.setVisibility(VISIBLE);
                            leftItemContainer.setOnClickListener(clickListener);
                            icon_right.setImageResource(R.drawable.header_selection_selector);
                            icon_right.setAlpha(255);
                        }
                    }
                });
                break;
            case Config_BackAndDone:
                icon_left.setImageResource(R.drawable.header_back_selector);
                leftItemContainer.setId(R.id.header_back);
                leftItemContainer.setVisibility(VISIBLE);
                icon_right.setImageResource(R.drawable.header_done_selector);
                rightItemContainer.setId(R.id.header_done);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // Only a cancel icon on the right, with id header_cancel.
            case Config_EmptyAndCancel:
                icon_right.setImageResource(R.drawable.header_cancel_selector);
                rightItemContainer.setId(R.id.header_cancel);
                rightItemContainer.setVisibility(VISIBLE);
                break;
            // Only a cancel icon on the left, with id header_cancel; the right container stays
            // hidden.
            case Config_LeftCancel:
                icon_left.setImageResource(R.drawable.header_cancel_selector);
                leftItemContainer.setId(R.id.header_cancel);
                leftItemContainer.setVisibility(VISIBLE);
                break;
            // Unhandled values, such as Config_SHOW_NONE or Config_BackAndAttach, keep the reset
            // state: both containers hidden and only the title shown.
            default:
                break;
        }
    }

    /**
     * Enables or disables the two main icons and draws them at alpha 255 or 127. The containers
     * are not disabled, so their listeners still get taps.
     */
    public final void enableControls(boolean enable) {
        icon_left.setEnabled(enable);
        icon_right.setEnabled(enable);
        icon_left.setAlpha(enable ? 255 : 127);
        icon_right.setAlpha(enable ? 255 : 127);
    }

    public void dismissLoader() {
    }

    public RelativeLayout getLeftItemContainer() {
        return leftItemContainer;
    }

    public RelativeLayout getRightItemContainer() {
        return rightItemContainer;
    }

    /**
     * Null until the header is attached and holds a descendant with id fieldsSearch.
     */
    public UsersSearchView getSearchView() {
        return searchView;
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * Reports the flag set by the selection listeners, or whatever setRightButtonEnabled last
     * wrote.
     */
    public boolean isInSelectionMode() {
        return isInSelectionMode;
    }

    /**
     * @see View#onAttachedToWindow()
     * in case this view is inflated, need to use find view by id.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init never adds a search view, so this finds one only if it is a descendant of the
        // header, for example a child given in the layout XML.
        searchView = findViewById(R.id.fieldsSearch);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The containers change ids with each config, so the title's side rules are refreshed
        // from their current ids before every measure.
        RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // addRule replaces the previous value for the same rule, so re-adding each measure does
        // not pile up rules.
        itemParams.addRule(RelativeLayout.LEFT_OF, rightItemContainer.getId());
        itemParams.addRule(RelativeLayout.RIGHT_OF, leftItemContainer.getId());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Puts back the right icon image and the visibility of the right icon and label saved by
     * showBackButtonOnRightContainer. It does nothing unless that was called first, and a second
     * call does nothing.
     */
    public void removeBackButtonOnRightContainer() {
        if (backButtonAdded) {
            // When no drawable was saved, the back arrow image stays, though the saved visibility
            // is still put back.
            if (rightHeaderIconSrc != null) {
                icon_right.setImageDrawable(rightHeaderIconSrc);
            }
            icon_right.setVisibility(rightHeaderIconState);
            textRight.setVisibility(rightHeaderTextState);
            backButtonAdded = false;
        }
    }

    /**
     * Writes the right label; it shows only in layouts that make textRight visible, and a later
     * config may replace it.
     */
    public void setAuditText(String text) {
        textRight.setText(text);
    }

    /**
     * Needed before the filter icon of Config_OpenMenuAndToggleSelectionAndFilter is tapped.
     */
    public void setFilterDialogBox(FilterDialogBox filterDialogBox) {
        this.filterDialogBox = filterDialogBox;
    }


    /**
     * The handler gets toggleSelection(true) on entry to selection mode and toggleSelection(false)
     * on exit, from whichever selection case is active.
     */
    public void setOnSelectionHandler(OnMultipleSelectionHandler onSelectionHandler) {
        this.onSelectionHandler = onSelectionHandler;
    }

    /**
     * Enables or disables taps on the whole right container. config does not reset this, as
     * enableControls touches only the icons.
     */
    public void setResetToggleButton(boolean isEnabled) {
        rightItemContainer.setEnabled(isEnabled);
    }

    /**
     * Sets the selection-mode flag, not the enabled state: true dims the right icon to alpha 127,
     * false restores 255. The right container still takes taps either way.
     */
    public void setRightButtonEnabled(boolean enable) {
        isInSelectionMode = enable;
        if (isInSelectionMode) {
            icon_right.setAlpha(127);
        } else {
            icon_right.setAlpha(255);
        }
    }

    /**
     * A null text is ignored and the current title stays.
     */
    public final void setTitle(String text) {
        if (title == null || text == null) return;

        String desiredStr;
        // For example a 30-character title becomes its first 22 characters plus "...", 25 in all;
        // with Constants.IS_LARGE set the full text is used.
        if (text.length() > TitleMaxSize && !Constants.IS_LARGE) {
            desiredStr = text.substring(0, TitleMaxSize) + "...";
        } else {
            desiredStr = text;
        }

        title.setText(desiredStr);
    }

    /**
     * Adds the back button to the right container
     */
    public void showBackButtonOnRightContainer() {
        // Saves the right icon's visibility and image and the right label's visibility, so a
        // second call before remove would save the back arrow itself as the state to restore.
        rightHeaderIconState = icon_right.getVisibility();
        rightHeaderTextState = textRight.getVisibility();
        rightHeaderIconSrc = icon_right.getDrawable();
        icon_right.setImageResource(R.drawable.header_back_selector);
        icon_right.setVisibility(View.VISIBLE);
        textRight.setVisibility(View.GONE);
        backButtonAdded = true;
    }

    /**
     * Supplied through setFilterDialogBox; openDialog receives the filter icon as its anchor view.
     */
    public interface FilterDialogBox {
        void openDialog(ImageView anchorView);
    }

    /**
     * Selection callbacks supplied through setOnSelectionHandler.
     */
    public interface OnMultipleSelectionHandler {

        void toggleSelectAll(boolean fromAtoZ);

        /**
         * Called with true when selection mode starts and false when it ends.
         */
        void toggleSelection(boolean active);
    }
}
