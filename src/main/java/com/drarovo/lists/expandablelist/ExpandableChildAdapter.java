/*
 * Backs an expandable menu in which each group is an EntityObject shown by its display name. A
 * group's children are the other entities whose parent id matches the group's id. The constructor
 * builds groupList and optionsCollection once from the lists passed in, and every count and lookup
 * method reads those two, keyed by display name. getChildView ticks children found in
 * selectedParentItems and picks an icon. It also fills an extra text for special entries such as
 * the app version, storage usage or the notification count. Clicks on child rows go to the
 * supplied listener through ChildOnClickListener.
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
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.Util;
import com.drarovo.utils.interfaces.ChildOnClickListener;
import com.bumptech.glide.Glide;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExpandableChildAdapter extends BaseExpandableListAdapter {

    private final Activity context;
    /**
     * Maps each group's display name to its children; LinkedHashMap keeps the group order.
     */
    private Map<String, List<EntityObject>> optionsCollection;
    private List<String> groupList;
    private List<Object> selectedParent;
    private List<EntityObject> selectedParentItems;
    private final ChildOnClickListener.OnCustomClickListener mOnCustomClickListener;
    private final LayoutInflater inflater;
    /**
     * Version name from the package manager, or a fixed fallback if the lookup throws; it is shown
     * next to the app version entry.
     */
    private String APP_VERSION;
    private final View.OnClickListener storageUsedClickListener;
    private String spaceUsedTxt;
    private Handler handler;

    public ExpandableChildAdapter(Activity pContext, List<Object> pValues, ChildOnClickListener.OnCustomClickListener pListener, List<EntityObject> pOtherItems, List<EntityObject> selectedParentItems) {
        this.context = pContext;
        selectedParent = pValues;
        mOnCustomClickListener = pListener;
        this.selectedParentItems = selectedParentItems;

        this.inflater = LayoutInflater.from(context);

        try {
            APP_VERSION = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            APP_VERSION = "4.4";
        }

        createGroupList(selectedParent);
        createCollection(selectedParent, pOtherItems);

        // Handler for the usage entry's text. It posts to the main thread, then for the text
        // "usage" opens the storage dialog. For any other text it puts in a ChildOnClickListener
        // carrying that text and clicks again, so the supplied listener handles it and later
        // clicks go straight there.
        storageUsedClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (((TextView) view).getText().toString().equalsIgnoreCase("usage")) {
                            DialogFactory.showStorageUsage(context, UiTemplateData.getStorage());
                        } else {
                            view.setOnClickListener(new ChildOnClickListener(mOnCustomClickListener, ((TextView) view).getText().toString()));
                            view.performClick();
                        }
                    }
                });
            }
        };
    }

    private void createCollection(List<Object> groups, List<EntityObject> values) {
        optionsCollection = new LinkedHashMap<String, List<EntityObject>>();

        // Ids are matched ignoring case, and each group scans every value. Two groups with the
        // same display name share one map key, so the later group's children replace the earlier
        // group's.
        for (EntityObject eo : (List<EntityObject>) (List) groups) {
            List<EntityObject> children = new ArrayList<EntityObject>();
            for (EntityObject child : values) {
                if(eo.getId().equalsIgnoreCase(child.getParentId())){
                    children.add(child);
                }
            }
            optionsCollection.put(eo.getDisplayName(),children);

        }
    }

    private void createGroupList(List<Object> items) {
        groupList = new ArrayList<String>();

        for (EntityObject eo : (List<EntityObject>) (List) items) {
            groupList.add(eo.getDisplayName());
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up by the group's display name, so it relies on groupList and optionsCollection
        // having been built from the same groups.
        return optionsCollection.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final EntityObject eo = (EntityObject) getChild(groupPosition, childPosition);
        String parentName = null;
        // parentName stays null if the lookup throws; setAdditionalProperty turns null into an
        // empty string.
        try {
             parentName = (String) getGroup(groupPosition);
        }catch (Exception e){
            e.printStackTrace();
        }
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.menu_child_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.menu_item_text);
            holder.additionalText = (TextView) convertView.findViewById(R.id.menu_item_text_additional);
            holder.icon = (ImageView) convertView.findViewById(R.id.list_item_image);
            holder.line = convertView.findViewById(R.id.menu_header_list_item_divider);
            holder.selectedUserCheckbox = (MaterialCheckBox) convertView.findViewById(R.id.selectedUserCheckbox);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Marks the entity itself as selected when its id is in selectedParentItems. Nothing here
        // clears the flag, so it stays set on later binds.
        if(selectedParentItems != null && selectedParentItems.size() > 0){
            for(EntityObject itm : selectedParentItems){
                if(itm.getId().equalsIgnoreCase(eo.getId())){
                    eo.setSelected(true);
                    break;
                }
            }
        }
        // The checkbox is set in both branches so a recycled row does not keep the previous item's
        // tick.
        if(eo.getSelected()){
            holder.selectedUserCheckbox.setChecked(true);
        }else{
            holder.selectedUserCheckbox.setChecked(false);
        }
        // The divider shows only under the last child of a group.
        if (isLastChild) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }

        holder.text.setText(eo.getDisplayName());
        ((RelativeLayout) holder.text.getParent()).setOnClickListener(new ChildOnClickListener(mOnCustomClickListener, childPosition, eo,holder.selectedUserCheckbox));
        holder.text.setTag(R.id.list_type_tag, eo);

        int iconRes = Util.getImageForTag(eo.getDisplayName());
        if (iconRes > 0) {
            // Clearing any Glide request first stops an image still loading for the row's previous
            // item from replacing the local icon.
            Glide.with(context).clear(holder.icon);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(iconRes);
        } else {
            String iconPath = EntityManager.getEntityImageForTag(eo.getDisplayName());
            if (iconPath == null) {
                // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                Glide.with(context).load(iconPath).into(holder.icon);
                holder.icon.setVisibility(View.VISIBLE);
            }
        }

        convertView.setTag(R.id.option, eo);
        Util.setIsClickable(holder.text);

        setAdditionalProperty(eo.getDisplayName(), holder.additionalText, holder.text, parentName);

        return convertView;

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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.menu_list_parent, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.menu_list_header_text);

            holder.indicator = (ImageView) convertView.findViewById(R.id.videos_group_indicator);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.text.setText((String) getGroup(groupPosition));
        holder.indicator.setImageResource(isExpanded ? R.drawable.ic_new_down_black : R.drawable.ic_down_black);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Empties the group list the caller passed to the constructor. groupList and optionsCollection
     * were built from it earlier and are not rebuilt here.
     */
    public void refreshList() {
        selectedParent.clear();
        notifyDataSetChanged();
    }

    static class ChildViewHolder {
        TextView text;
        ImageView icon;
        MaterialCheckBox selectedUserCheckbox;
        View line;
        TextView additionalText;
    }

    static class HeaderViewHolder {
        ImageView indicator;
        TextView text;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the unread count in brackets, e.g. 3 gives "(3)". It returns an empty string for
     * null, for zero, or when any exception is thrown, such as when there is no user.
     */
    private String getNotificationCount() {
        String noti = "";
        try {

            Integer count = UiTemplateData.getUser().getUnreadNotificationsCount();
            if (count != null && count != 0) {
                noti = "(" + count.toString() + ")";
            }

        } catch (Exception e) {
        }

        return noti;
    }

    /**
     * Same count, used for the badge: 3 gives "3", and null or zero gives "0". An exception leaves
     * the empty string.
     */
    private String getNotificationCountClean() {
        String noti = "";
        try {
            Integer count = UiTemplateData.getUser().getUnreadNotificationsCount();
            if (count != null && count != 0) {
                noti = count.toString();
            } else {
                noti = "0";
            }
        } catch (Exception e) {
        }

        return noti;
    }

    /**
     * Order matters: an "app version" substring is tested first, then "usage", then Notifications
     * under the SUBMENU group, then any other Notifications. The usage text shows only after
     * setSpaceUsed has supplied it. The non-badge branches reset the background, so a recycled row
     * loses the badge circle.
     */
    private void setAdditionalProperty(String value, TextView txvRes, TextView parent, String parentName) {

        // Needed because the check below uses &, which evaluates contentEquals even when the value
        // does not match, and a null parentName would throw.
        if (TextUtils.isEmpty(parentName)) {
            parentName = "";
        }

        if (value.toLowerCase(Locale.getDefault()).contains("app version")) {
            txvRes.setText(APP_VERSION);
        } else if (value.equalsIgnoreCase("usage")) {
            if (spaceUsedTxt != null) {
                txvRes.setText(spaceUsedTxt);
                // parent here is the entry's text view, not a layout.
                parent.setOnClickListener(storageUsedClickListener);
            }
        } else if (value.equalsIgnoreCase("Notifications") & parentName.contentEquals("SUBMENU")) {
            txvRes.setText(getNotificationCountClean());
            txvRes.setTextColor(Color.WHITE);
            txvRes.setGravity(Gravity.CENTER);
            txvRes.setBackgroundResource(R.drawable.bg_circle_notification);

        } else if (value.equalsIgnoreCase("Notifications")) {
            txvRes.setText(getNotificationCount());
            txvRes.setBackgroundResource(0);
            txvRes.setTextColor(Color.parseColor("#434244"));

        } else {
            txvRes.setText("");
            txvRes.setBackgroundResource(0);
        }

    }

    /**
     * Stores the text for the usage entry and redraws so that it appears.
     */
    public void setSpaceUsed(String spaceUsed) {
        this.spaceUsedTxt = spaceUsed;
        notifyDataSetChanged();
    }
}
