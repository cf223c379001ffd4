/*
 * Builds a checklist from the EmailData in the arguments, with one checkbox row per property
 * grouped into sections, and sends an email report when Done is pressed. Checking a row writes
 * isChecked into that Property object itself, so generateEmailReport receives the same EmailData
 * carrying the user's choices. The sliding menu is disabled while the screen is resumed and
 * re-enabled in onDestroy.
 */
package com.drarovo.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.data.model.EmailData;
import com.drarovo.data.model.Property;
import com.drarovo.data.model.PropertyList;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.Util;

public class SendEmailFragment extends BaseFragment {

    public static final String EMAIL_DATA = "data";
    public static final String EMAIL_DATA_TITLE = "title";
    public static final String EMAIL_ASSET_SHARE_URL = "EMAIL_ASSET_SHARE_URL";

    private LayoutInflater layoutInflater;
    private EmailData emailData;
    private LinearLayout content;
    private String entityTitle = "";
    private String assetShareUrl = "";

    /**
     * The first section has no title row; each later section gets a bold white title. At density 2
     * its padding is 20 px above and 4 px below, a fifth of the top. Dividers appear only between
     * rows of the first section, and a blank 70 dp spacer ends the list, for example 210 px at
     * density 3. A null EmailData leaves the container empty.
     */
    private void buildList(EmailData emailData) {
        if (emailData != null) {
            for (int sectionIndex = 0; sectionIndex < emailData.size(); sectionIndex++) {
                PropertyList list = emailData.get(sectionIndex);
                if (sectionIndex != 0) {
                    TextView tv = new TextView(getActivity());
                    tv.setTextColor(getResources().getColor(android.R.color.white));
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    float scale = getResources().getDisplayMetrics().density;
                    int topPadding = (int) (10 * scale);
                    tv.setPadding(0, topPadding, 0, topPadding / 5);
                    tv.setText(list.title == null ? "" : list.title);
                    content.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }


                for (int i = 0; i < list.size(); i++) {
                    final Property property = list.get(i);
                    View view = layoutInflater.inflate(R.layout.send_email_list_item, null);
                    final CheckBox cb = view.findViewById(R.id.RowCB);
                    // The row's tag holds its checkbox and the checkbox's tag holds its property,
                    // so a row click reaches the property through two lookups.
                    view.setTag(cb);

                    TextView rowTv = view.findViewById(R.id.RowTV);
                    // The background depends on the row's position within its section and on
                    // whether that section is disabled.
                    view.setBackgroundResource(setupBg(list, i));

                    cb.setTag(property);
                    rowTv.setText(property.property + " : " + property.value);

                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            setProperty(buttonView);
                        }
                    });

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox cb1 = (CheckBox) v.getTag();
                            // toggle already fires the checked-change listener, which calls
                            // setProperty; the second call writes the same value.
                            cb1.toggle();
                            setProperty(cb1);
                        }
                    });

                    content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (sectionIndex == 0 && i < (list.size() - 1)) {
                        content.addView(Util.getDivider(getContext(), density));
                    }
                }
            }

            content.addView(new View(getActivity()),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (getResources().getDisplayMetrics().density * 70));
        }
    }

    /**
     * Reads the title, share URL and data from the arguments, so the fragment must be created with
     * arguments.
     */
    private void init(View v, Bundle savedInstanceState) {
        content = v.findViewById(R.id.FieldContainer);

        content.setDividerDrawable(getContext().getResources().getDrawable(R.drawable.listdivider));

        entityTitle = getArguments().getString(EMAIL_DATA_TITLE);
        assetShareUrl = getArguments().getString(EMAIL_ASSET_SHARE_URL);

        emailData = (EmailData) getArguments().getSerializable(EMAIL_DATA);
        buildList(emailData);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
                break;
            // The report is built from the current checked state of each property before the
            // fragment goes back.
            case R.id.header_done:
                Util.generateEmailReport(getActivity(), entityTitle, emailData, assetShareUrl);
                ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View v = inflater.inflate(R.layout.send_email, container, false);
        init(v, savedInstanceState);
        return v;
    }

    /**
     * Restores the sliding menu that onFragmentResume disabled.
     */
    @Override
    public void onDestroy() {
        ((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(true);
        super.onDestroy();
    }

    /**
     * Back and Done in the header are routed to this fragment's onClick.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        fragmentNavigator.setFooterMenuVisibility(true);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndDone, this);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getContext().getString(R.string.select_information_to_email));
        ((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(false);
    }

    /**
     * Copies the checkbox state into the Property stored in its tag; a checkbox with no tag is
     * ignored.
     */
    private static void setProperty(CompoundButton buttonView) {
        Property p = (Property) buttonView.getTag();
        if (p != null) {
            p.isChecked = buttonView.isChecked();
        }
    }

    /**
     * A single-row section is rounded on all corners, the first row on top, the last row on the
     * bottom, and middle rows not at all. A three-row section therefore gets top, plain and
     * bottom. Each case uses the grey variant when the section is disabled.
     */
    private int setupBg(PropertyList property, int position) {
        if (property.size() == 1) {
            return property.isDisabled ? R.drawable.shape_grey_box_rounded : R.drawable.shape_white_box_rounded;
        } else if (position == 0) {
            return property.isDisabled ? R.drawable.shape_gray_box_rounded_corners_on_top : R.drawable.shape_white_box_rounded_corners_on_top;
        } else if (position == (property.size() - 1)) {
            return property.isDisabled ? R.drawable.shape_gray_box_rounded_corners_on_bottom : R.drawable.shape_white_box_rounded_corners_on_bottom;
        } else return property.isDisabled ? R.drawable.shape_gray_box : R.drawable.shape_white_box;
    }
}
