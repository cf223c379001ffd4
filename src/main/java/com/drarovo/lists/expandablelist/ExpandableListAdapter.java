/*
 * Builds and renders a four-section navigation menu for an ExpandableListView. The constructor
 * fixes the section names, then createCollection runs the permission and entity lookups once and
 * fills a map from each section to its option labels. The adapter's getters read that map, and
 * each row passes its label to the hosting activity's click callback. getChildView adds extra text
 * to some rows through setAdditionalProperty: the app version, the storage usage given to
 * setSpaceUsed, and unread notification counts. The notification badge view is remembered so that
 * refreshUnreadCount can update it without a rebind.
 */
package com.drarovo.lists.expandablelist;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObjectForEntity;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.utils.CustomOnClickListener;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.Util;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Section contents are computed once, in the constructor, and nothing in the adapter rebuilds the
 * map afterwards.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inf;
    private final Activity context;
    /**
     * Maps each section name to its option labels; LinkedHashMap keeps insertion order, which
     * follows groupList.
     */
    private Map<String, List<String>> optionsCollection;
    private List<String> groupList;
    /**
     * Scratch list filled by loadChild and updateChild while createCollection builds one section;
     * after construction it refers to the last section's list.
     */
    private List<String> childList;
    /**
     * Badge view of the SUBMENU Notifications row most recently bound, or null; refreshUnreadCount
     * writes to it directly.
     */
    private TextView notificationCount;
    /**
     * Storage usage text shown beside the USAGE row; while it is null that row shows no text and
     * gets no storage click listener.
     */
    private String spaceUsedTxt;
    private String APP_VERSION;
    private Handler handler;

    public ExpandableListAdapter(Activity context) {
        this.context = context;
        inf = LayoutInflater.from(context);

        try {
            // If the versionName lookup throws, a fixed fallback string is shown in the APP
            // VERSION row instead.
            APP_VERSION = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            APP_VERSION = "4.4";
        }

        // fill in our child and group details

        createGroupList();
        // Must run after createGroupList because it iterates groupList.
        createCollection();
    }

    private void createCollection() {
        boolean auditPage = false;
        boolean isAuditActive = false;
        boolean isCalendarPage = false;
        boolean isReportsPage = false;
        boolean isDocumentPage = false;
        boolean isImagePage = false;
        boolean isVoiceNotePage = false;
        boolean isVideoNotePage = false;
        // Each flag starts false, so a permission the lookups cannot confirm hides its menu entry.
        try {
            auditPage = PermissionUtil.getPagePermission(
                    UiTemplateData.getAllSettings().getUserAccessRuleList(),
                    PermissionUtil.EntityPages.AUDIT);
            // falls back to the audit page permission when the user can't be read
            isAuditActive = auditPage;
            isAuditActive = UiTemplateData.getUser().allowPerformAudit() ||
                    UiTemplateData.getUser().allowToCreateAudit();

            isCalendarPage = PermissionUtil.getPagePermission(
                    UiTemplateData.getAllSettings().getUserAccessRuleList(),
                    PermissionUtil.EntityPages.CALENDAR);

            isReportsPage =PermissionUtil.getPagePermission(
                    UiTemplateData.getAllSettings().getUserAccessRuleList(),
                    PermissionUtil.EntityPages.REPORTS);


            isDocumentPage = PermissionUtil.accountHasDocumentNotesPermissions();
            isImagePage = PermissionUtil.accountHasImagesPermissions();
            isVoiceNotePage = PermissionUtil.accountHasVoiceNotesPermissions();
            isVideoNotePage = PermissionUtil.accountHasVideoNotesPermissions();

        }catch (Exception e){
            // Flags assigned before the failing call keep their values. The rest keep their
            // defaults, so isAuditActive stays false if the very first permission lookup throws.
            isVoiceNotePage = false;
            LogService.log(getClass().getSimpleName(),"exception in " + e);
        }

        // Stays empty unless quick photos are allowed, so SUBMENU starts with either zero or one
        // entry.
        String[] quickAddInOptionList = {};

        if (PermissionUtil.canAddQuickPhoto()) {
            quickAddInOptionList = new String[]{"ADD A QUICK PHOTO"};
        }
        // The order of the adds is the on-screen order; for example, with only image and calendar
        // permission, TOOLS reads IMAGES, GROUP SCAN, CALENDAR, since GROUP SCAN is added
        // unconditionally.
        ArrayList<String> toolsOptionList = new ArrayList<String>();

        if (isImagePage){
            toolsOptionList.add("Images".toUpperCase());
        }
               if (isVideoNotePage){
            toolsOptionList.add("Videos".toUpperCase());
                  }
                      if (isDocumentPage) {
                          toolsOptionList.add("Documents".toUpperCase());
                          }

                                if (isVoiceNotePage){
            toolsOptionList.add("Voice notes".toUpperCase());
        }
        toolsOptionList.add("group Scan".toUpperCase());
           //ONLY AUDITOR will get this option ,if they don't have auditor permission then they will not see audits
      if(isAuditActive){
          toolsOptionList.add("audit".toUpperCase());
      }

        if (isCalendarPage) {
            toolsOptionList.add("Calendar".toUpperCase());
        }

        // Shown for every user; USAGE, NOTIFICATIONS and APP VERSION get extra text in
        // setAdditionalProperty.
        String[] accountOptionList = {"PERSONAL SETTINGS",
                "Notifications".toUpperCase(),
                "usage".toUpperCase(),
                "SEND FEEDBACK",
                "LEGAL AND PRIVACY",
                "APP VERSION",
                "LOGOUT"
        };

        optionsCollection = new LinkedHashMap<String, List<String>>();

        for (String group : groupList) {
            if (group.equals("SUBMENU")) {
                // loadChild starts a fresh list and the updateChild calls append to it, giving
                // quick photo, entity names, optional REPORTS, NOTIFICATIONS, then ADVANCED FILTER
                // OPTIONS.
                loadChild(quickAddInOptionList);

                try {
                    updateChild(EntityManager.getAllEntitiesNames());
                }catch (Exception e){
                    // If the current entity-name lookup throws, the older lookup supplies the
                    // names instead.
                    updateChild(EntityManager.getOLDAllEntitiesNames());
                }
                if (isReportsPage) {
                    updateChild(new String[]{"REPORTS"});
                }
                updateChild(new String[]{"Notifications".toUpperCase()});
                updateChild(new String[]{"Advanced Filter Options".toUpperCase()});



                       } else if (group.equals("GROUPS")) {
                // Starting with an empty list means GROUPS never takes over SUBMENU's list when
                // there are no groups; the later loadChild replaces it.
                loadChild(new String[]{});
                // only when there are groups to show
                if (PermissionUtil.getEntitiesGroupsWithViewAndEditPermission() != null && PermissionUtil.getEntitiesGroupsWithViewAndEditPermission().size() > 0) {
                    List<EntityObjectForEntity> entitiesGroup = PermissionUtil
                            .getEntitiesGroupsWithViewAndEditPermission();
                    List<String> entityArray = new ArrayList<String>();

                    for (int i = 0; i < entitiesGroup.size(); ++i) {
                        // Group ids are resolved to local entities; entries with no entity or no
                        // name are skipped, so the menu can be shorter than entitiesGroup.
                        Entity entity = EntityManager.getEntity(entitiesGroup.get(i).getId());

                        // avoid a crash when the group's entity is missing from the local database
                        if (entity != null && entity.getName() != null) {
                            entityArray.add((entity.getName()).toUpperCase());
                        }
                    }

                    loadChild(entityArray.toArray(new String[]{}));
                }
            } else if (group.equals("TOOLS")) {
                loadChild(toolsOptionList.toArray(new String[]{}));

            } else if (group.equals("ACCOUNT")) {
                loadChild(accountOptionList);
            }
            // Each section gets its own list because every branch calls loadChild; a group name
            // matching no branch would store the previous section's list again.
            optionsCollection.put(group, childList);
        }
    }

    private void createGroupList() {
        groupList = new ArrayList<String>();
        groupList.add("SUBMENU");
        groupList.add("GROUPS");
        groupList.add("TOOLS");
        groupList.add("ACCOUNT");
    }

    /**
     * Returns "(n)" for n unread, e.g. "(3)"; returns an empty string for null, for zero, or when
     * the user lookup throws. Used by the ACCOUNT Notifications row.
     */
    private String getNotificationCount() {

        String notificationCount = "";
        try {
            Integer count = UiTemplateData.getUser().getUnreadNotificationsCount();
            if (count != null && count != 0) {
                notificationCount = "(" + count.toString() + ")";
            }
        } catch (Exception e) {

        }
        return notificationCount;

    }

    /**
     * Badge text: "3" for three unread, "0" for null or zero, and an empty string if the lookup
     * throws.
     */
    private String getNotificationCountClean() {

        try {
            Integer count = UiTemplateData.getUser().getUnreadNotificationsCount();
            if (count != null && count != 0) {
               return count.toString();
            }
            else return "0";
        } catch (Exception e) {

        }
        return "";

    }

    /**
     * Assigns a new list rather than clearing the old one, so a list already stored in
     * optionsCollection is left untouched.
     */
    private void loadChild(String[] grList) {
        childList = new ArrayList<String>();
        childList.addAll(Arrays.asList(grList));
    }

    private void setAdditionalProperty(String option, TextView additionalText, TextView view , String groupName ) {
        // groupName is null when getGroup threw in getChildView.
        if (TextUtils.isEmpty(groupName))
            groupName = "";
        // Rows are recycled, so if this TextView was the remembered badge, the reference is
        // dropped and refreshUnreadCount can't write a count into a different row; the SUBMENU
        // Notifications branch below sets it again.
        if (notificationCount == additionalText)
            notificationCount = null;

        // Every branch resets text and background because the TextView may still carry another
        // row's values.
        if (option.toLowerCase(Locale.getDefault()).contains("app version")) {
            additionalText.setText(APP_VERSION);
            additionalText.setBackgroundResource(0);
            additionalText.setTextColor(Color.parseColor("#434244"));
        } else if (option.equalsIgnoreCase("usage")) {
            additionalText.setText("");
            additionalText.setBackgroundResource(0);
            additionalText.setTextColor(Color.parseColor("#434244"));
            // The listener goes on the label view, not the whole row; see
            // storageUsedClickListener.
            if (spaceUsedTxt != null) {

                additionalText.setText(spaceUsedTxt);
                // click listener for storage
                view.setOnClickListener(storageUsedClickListener);
            }
        } else if(option.equalsIgnoreCase("Notifications") && groupName.contentEquals("SUBMENU")) {
            notificationCount = additionalText;
            additionalText.setText(getNotificationCountClean());
            additionalText.setTextColor(Color.WHITE);
            additionalText.setGravity(Gravity.CENTER);
            additionalText.setBackgroundResource(R.drawable.bg_circle_notification);

        }
        else if (option.equalsIgnoreCase("Notifications")
                ) {
            additionalText.setText(getNotificationCount());
            additionalText.setBackgroundResource(0);
            additionalText.setTextColor(Color.parseColor("#434244"));
        } else {
            additionalText.setText("");
            additionalText.setBackgroundResource(0);
        }

    }

    /**
     * Appends to the current childList, creating it first if none exists yet.
     */
    private void updateChild(String[] grList) {
        if (childList == null) {
            childList = new ArrayList<String>();
        }

        childList.addAll(Arrays.asList(grList));

    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return optionsCollection.get(groupList.get(groupPosition)).get(
                childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child's index within its group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        String child = (String) getChild(groupPosition, childPosition);

        // Stays null if getGroup throws; setAdditionalProperty treats null as an empty name.
        String groupName = null;
        try {
            groupName = (String) getGroup(groupPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View view = convertView;
        ChildViewHolder viewholder;
        // Inflates and caches child views only when no recycled view is offered; otherwise it
        // reuses the holder stored in the tag.
        if (view == null) {
            viewholder = new ChildViewHolder();
            view = inf.inflate(R.layout.menu_headeredlist_item, parent, false);
            viewholder.text = (TextView) view.findViewById(R.id.menu_item_text);
            viewholder.additionalText = (TextView) view.findViewById(R.id.menu_item_text_additional);
            viewholder.icon = (ImageView) view.findViewById(R.id.list_item_image);
            viewholder.line = view.findViewById(R.id.menu_header_list_item_divider);
            view.setTag(viewholder);
        } else {
            viewholder = (ChildViewHolder) view.getTag();
        }
        // The divider is hidden under the last row of each section.
        if (isLastChild) {
            viewholder.line.setVisibility(View.GONE);
        } else {
            viewholder.line.setVisibility(View.VISIBLE);
        }

        viewholder.text.setText(child);

        RelativeLayout parentView = (RelativeLayout) viewholder.text.getParent();
        // The whole row forwards its label to the activity; the cast requires the activity to
        // implement OnCustomClickListener.OnCustomClickListener.
        parentView.setOnClickListener(new CustomOnClickListener((CustomOnClickListener.OnCustomClickListener) context, child));

        viewholder.text.setTag(R.id.list_type_tag, child);

        // A positive resource id for the label wins. Otherwise the entity image for the label is
        // loaded with Glide, and INVISIBLE keeps the icon's space so labels stay aligned.
        final int image = Util.getImageForTag(child);
        if (image > 0) {

            viewholder.icon.setVisibility(View.VISIBLE);
            viewholder.icon.setImageResource(image);

        } else {

            String encodedImage = EntityManager.getEntityImageForTag(child);

            if (encodedImage == null) {
                viewholder.icon.setVisibility(View.INVISIBLE);
            } else {
                Glide.with(context).load(encodedImage).into(viewholder.icon);
                viewholder.icon.setVisibility(View.VISIBLE);
            }
        }

        view.setTag(R.id.option, child);

        Util.setIsClickable(viewholder.text);
        setAdditionalProperty(child, viewholder.additionalText, viewholder.text,groupName);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return optionsCollection.get(groupList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        String group = (String) getGroup(groupPosition);

        HeaderViewHolder viewholder;
        if (view == null) {
            viewholder = new HeaderViewHolder();
            view = inf.inflate(R.layout.menu_list_header, parent, false);
            viewholder.text = (TextView) view.findViewById(R.id.menu_list_header_text);
            viewholder.indicator = (ImageView) view.findViewById(R.id.videos_group_indicator);
            view.setTag(viewholder);
        } else {
            viewholder = (HeaderViewHolder) view.getTag();
        }
        viewholder.text.setText(group);
        // The arrow is set on every bind because header views are recycled between expanded and
        // collapsed sections.
        viewholder.indicator.setImageResource(isExpanded ? R.drawable.gallery_arrow_open
                : R.drawable.gallery_arrow);

        return view;
    }

    static class HeaderViewHolder {
        ImageView indicator;
        TextView text;
    }

    static class ChildViewHolder {
        TextView text, additionalText;
        ImageView icon;
        View line;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Updates the badge in place without notifyDataSetChanged; it does nothing if that row has not
     * been bound or was recycled since.
     */
    public void refreshUnreadCount() {
        if (notificationCount != null) {
                  notificationCount.setText(getNotificationCountClean());
                notificationCount.setTextColor(Color.WHITE);
                notificationCount.setGravity(Gravity.CENTER);
                notificationCount.setBackgroundResource(R.drawable.bg_circle_notification);
        }

    }

    /**
     * Triggers a rebind so the USAGE row picks up the new text and its click listener.
     */
    public void setSpaceUsed(String spaceUsedTxt) {
        this.spaceUsedTxt = spaceUsedTxt;
        notifyDataSetChanged();
    }

    // storage used click listener
    private final View.OnClickListener storageUsedClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            // The work is posted to the main looper, and the handler field is replaced on every
            // click.
            handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The label view may have been recycled into another row after this listener
                    // was attached. If its text is no longer "usage", the listener is swapped for
                    // the normal per-label handler and the click is replayed; for example, a view
                    // now reading LOGOUT forwards LOGOUT to the activity.
                    if (((TextView) v).getText().toString()
                            .equalsIgnoreCase("usage")) {
                        DialogFactory.showStorageUsage(context,
                                UiTemplateData.getStorage());
                    } else {
                        v.setOnClickListener(new CustomOnClickListener((CustomOnClickListener.OnCustomClickListener) context, ((TextView) v).getText().toString()));
                        v.performClick();
                    }
                }
            });

        }
    };
}
