/*
 * Builds a two-level expandable list in which each group is one entity from the intermediate list
 * and its children are the filtered entities whose parent id matches that group's id, compared
 * case-insensitively. A group's label is its own display name, prefixed with its parent's display
 * name and a hyphen when a matching parent exists in the full list. These labels serve both as the
 * group list and as keys into a map of child lists, so every child lookup goes through the label
 * at a group position. Child rows show a selection checkbox, an icon and an extra value text (app
 * version, storage usage or unread notification count). setSpaceUsed feeds the usage text and
 * triggers a redraw.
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
import java.util.Map;

public class ExpandableChildToChildAdapter extends BaseExpandableListAdapter {

    private final Activity context;
    private final LayoutInflater inflater;
    /**
     * Group labels in the order of the intermediate list; position i here is group position i
     * everywhere else.
     */
    private List<String> groupList;
    /**
     * Insertion-ordered map from group label to its children; two groups with the same label share
     * one entry, and the later group's list replaces the earlier one.
     */
    private Map<String, List<EntityObject>> optionsCollection;
    private List<EntityObject> childList;
    /**
     * Ids of entities to pre-check; may be null or empty, in which case only each entity's own
     * selected flag decides the checkbox.
     */
    private List<EntityObject> selectedChild;
    private final ChildOnClickListener.OnCustomClickListener mOnCustomClickListener;
    /**
     * Shown for any child whose name contains "app version".
     */
    private String APP_VERSION;
    /**
     * Stays null until setSpaceUsed is called; while null, the usage row shows empty text.
     */
    private String spaceUsedTxt;


    /**
     * Both builders walk the intermediate list in the same order and build labels the same way, so
     * groupList and the map's keys line up.
     */
    public ExpandableChildToChildAdapter(Activity context, List<Object> intermediateAll,
                                         ChildOnClickListener.OnCustomClickListener mOnCustomClickListener,
                                         List<EntityObject> intermediate, List<EntityObject> FilteredEntities,
                                         List<EntityObject> selectedChild) {
        this.context = context;
        this.mOnCustomClickListener = mOnCustomClickListener;
        this.selectedChild = selectedChild;
        inflater = LayoutInflater.from(context);

        try {
            APP_VERSION = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Used when the package lookup throws, so the version row still has text.
            APP_VERSION = "4.4";
        }

        createGroupList(intermediate, intermediateAll);
        createCollection(intermediate, FilteredEntities, intermediateAll);
    }

    private void createCollection(List<EntityObject> intermediate, List<EntityObject> FilteredEntities,
                                  List<Object> intermediateAll) {
        optionsCollection = new LinkedHashMap<>();
        String parentName;
        for (EntityObject entry : intermediate) {
            // A fresh list per group; after the loop the field still points at the last group's
            // children.
            childList = new ArrayList<>();
            for (EntityObject child : FilteredEntities) {
                if (entry.getId().equalsIgnoreCase(child.getParentId())) {
                    childList.add(child);
                }
            }
            parentName = "";
            // Unchecked cast: every element of intermediateAll must be an EntityObject or this
            // loop throws ClassCastException. If several entries match, the last one's name wins.
            for (EntityObject parent : (List<EntityObject>) (List) intermediateAll) {
                if (parent.getId().equalsIgnoreCase(entry.getParentId())) {
                    parentName = parent.getDisplayName() + "-";
                }
            }
            // Example: entry "Storage" whose parent is "Settings" gets the key "Settings-Storage";
            // with no parent match the key is just "Storage".
            optionsCollection.put(parentName + entry.getDisplayName(), childList);
        }
    }

    private void createGroupList(List<EntityObject> intermediate, List<Object> intermediateAll) {
        groupList = new ArrayList<>();
        for (EntityObject entry : intermediate) {
            String parentName = "";
            for (EntityObject parent : (List<EntityObject>) (List) intermediateAll) {
                if (parent.getId().equalsIgnoreCase(entry.getParentId())) {
                    parentName = parent.getDisplayName() + "-";
                }
            }
            // Must produce the same string as the key in createCollection, or getChild and
            // getChildrenCount will not find the group's list.
            groupList.add(parentName + entry.getDisplayName());
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return optionsCollection.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so a child's id changes if the list above it changes.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, View convertView, ViewGroup parent) {
        final EntityObject entityObject = (EntityObject) getChild(groupPosition, childPosition);
        String parentName;
        try {
            // The group label is passed on as parentName and compared to "SUBMENU" in
            // setAdditionalProperty.
            parentName = (String) getGroup(groupPosition);
        } catch (Exception e) {
            e.printStackTrace();
            parentName = null;
        }
        final ChildViewHolder holder;
        // The holder keeps the looked-up views on the recycled row, so findViewById runs only when
        // a new row is inflated.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.menu_child_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.menu_item_text);
            holder.errorText = (TextView) convertView.findViewById(R.id.show_more_error);
            holder.additionalText = (TextView) convertView.findViewById(R.id.menu_item_text_additional);
            holder.icon = (ImageView) convertView.findViewById(R.id.list_item_image);
            holder.line = convertView.findViewById(R.id.menu_header_list_item_divider);
            holder.selectedUserCheckbox = (MaterialCheckBox) convertView.findViewById(R.id.selectedUserCheckbox);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Marks the entity itself as selected when its id is in selectedChild. It never clears the
        // flag, so an entity stays selected once marked.
        if (selectedChild != null && selectedChild.size() > 0) {
            for (EntityObject selectedItem : selectedChild) {
                if (selectedItem.getId().equalsIgnoreCase(entityObject.getId())) {
                    entityObject.setSelected(true);
                    break;
                }
            }
        }
        if (entityObject.getSelected())
            holder.selectedUserCheckbox.setChecked(true);
        else
            holder.selectedUserCheckbox.setChecked(false);
        // Only the last row of a group shows the divider. It also shows the error text when the
        // group has 50 or more children, e.g. 50 children gives VISIBLE and 49 gives GONE.
        if (isLastChild) {
            if (getChildrenCount(groupPosition) >= 50) {
                holder.errorText.setVisibility(View.VISIBLE);
            } else
                holder.errorText.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.errorText.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        }
        holder.text.setText(entityObject.getDisplayName());
        ((RelativeLayout) holder.text.getParent()).setOnClickListener(new ChildOnClickListener(mOnCustomClickListener, childPosition, entityObject, holder.selectedUserCheckbox));
        holder.text.setTag(R.id.list_type_tag, entityObject);
        // A bundled drawable wins over a remote image. Clearing Glide first stops a pending load
        // from a recycled row replacing the resource image.
        int imgRes = Util.getImageForTag(entityObject.getDisplayName());
        if (imgRes > 0) {
            holder.icon.setVisibility(View.VISIBLE);
            Glide.with(context).clear(holder.icon);
            holder.icon.setImageResource(imgRes);
        } else {
            String imgUrl = EntityManager.getEntityImageForTag(entityObject.getDisplayName());
            if (imgUrl == null) {
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                Glide.with(context).load(imgUrl).into(holder.icon);
                holder.icon.setVisibility(View.VISIBLE);
            }
        }

        // Stores the entity on the row itself as well as on the text view, under a separate key
        // from the holder tag.
        convertView.setTag(R.id.option, entityObject);
        Util.setIsClickable(holder.text);
        // Runs last because it may set the text view's click listener and restyle the additional
        // text for this row.
        setAdditionalProperty(entityObject.getDisplayName(), holder.additionalText, holder.text, parentName);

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
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {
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
        String headerTitle = (String) getGroup(groupPosition);
        holder.text.setText(headerTitle);
        holder.indicator.setImageResource(isExpanded ? R.drawable.ic_new_down_black : R.drawable.ic_down_black);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Paired with ids that are plain positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * The key is the child's display name. Text, background and colour are set in every branch
     * because the row may be recycled from one styled differently.
     */
    private void setAdditionalProperty(String key, TextView keyValue, TextView text, String parentName) {
        String append = "";
        if (!TextUtils.isEmpty(parentName))
            append = parentName;

        String notificationCount;
        // Lower-casing with the default locale makes "App Version 2" match, for example.
        if (key.toLowerCase(java.util.Locale.getDefault()).contains("app version")) {
            keyValue.setText(APP_VERSION);
            keyValue.setBackgroundResource(0);
            keyValue.setTextColor(Color.parseColor("#434244"));
            keyValue.setGravity(Gravity.TOP | Gravity.START);
        } else if (key.equalsIgnoreCase("usage")) {
            if (spaceUsedTxt != null) {
                keyValue.setText(spaceUsedTxt);
                // Only this row gets storageUsedClickListener on its text view, and only once a
                // usage string exists.
                text.setOnClickListener(storageUsedClickListener);
            } else {
                keyValue.setText("");
                keyValue.setBackgroundResource(0);
            }
        } else if (key.equalsIgnoreCase("Notifications") && append.contentEquals("SUBMENU")) {
            // Submenu entries show the count as a badge
            notificationCount = getNotificationCountClean();
            keyValue.setText(notificationCount);
            keyValue.setTextColor(Color.WHITE);
            keyValue.setGravity(Gravity.CENTER);
            keyValue.setBackgroundResource(R.drawable.bg_circle_notification);
        } else if (key.equalsIgnoreCase("Notifications")) {
            notificationCount = getNotificationCount();
            keyValue.setText(notificationCount);
            keyValue.setBackgroundResource(0);
            keyValue.setTextColor(Color.parseColor("#434244"));
        } else {
            keyValue.setText("");
            keyValue.setBackgroundResource(0);
        }
    }

    /**
     * Returns "(3)" for three unread notifications, and an empty string for zero, null or any
     * exception while reading the user.
     */
    private String getNotificationCount() {
        String textCount = "";
        try {
            Integer count = UiTemplateData.getUser().getUnreadNotificationsCount();
            if (count != null && count != 0) {
                textCount = "(" + count.toString() + ")";
            }
        } catch (Exception e) {
        }
        return textCount;
    }

    /**
     * Unlike getNotificationCount, zero or null gives "0" rather than empty, so the badge always
     * has a number. An exception still leaves it empty.
     */
    private String getNotificationCountClean() {
        String textCount = "";
        try {
            Integer count = UiTemplateData.getUser().getUnreadNotificationsCount();
            if (count != null && count != 0) {
                textCount = count.toString();
            } else {
                textCount = "0";
            }
        } catch (Exception e) {
        }
        return textCount;
    }

    /**
     * The work is posted to the main looper, so it runs after the current click finishes.
     */
    private final View.OnClickListener storageUsedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {

                    // The listener stays on a recycled text view. If that view now shows a
                    // different name, the else branch swaps in a ChildOnClickListener built from
                    // that name and replays the click.
                    if (((TextView) (view)).getText().toString().equalsIgnoreCase("usage"))
                        DialogFactory.showStorageUsage(context, UiTemplateData.getStorage());
                    else {
                        view.setOnClickListener(new ChildOnClickListener(mOnCustomClickListener, ((TextView) (view)).getText().toString()));
                        view.performClick();
                    }
                }
            });
        }
    };

    static class HeaderViewHolder {
        TextView text;
        ImageView indicator;
    }

    /**
     * Holds the views of one child row, stored as the row's tag so recycled rows skip the lookups.
     */
    static class ChildViewHolder {
        TextView text;
        TextView errorText;
        TextView additionalText;
        View line;
        MaterialCheckBox selectedUserCheckbox;
        ImageView icon;

    }

    /**
     * notifyDataSetChanged redraws visible rows, so the usage row picks up the new text through
     * setAdditionalProperty.
     */
    public void setSpaceUsed(String usage) {
        spaceUsedTxt = usage;
        notifyDataSetChanged();
    }

}
