/*
 * Lists notifications with a title, a trimmed date, a plain-text description and an unread marker,
 * and supports a multi-select mode in which each row shows a checkbox. Selection is held in each
 * Notification's own flag, toggled by the row's checkbox and collected by getMarkedNotifications.
 * stopMultiSelect leaves the mode and clears the flags of the current items. update and clearItems
 * replace the list and end multi-select, while addItems appends. Items can be marked read one by
 * id, as a group, or all at once.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.lists.adapters.common.GeneralViewHolder;
import com.drarovo.sdk.data.dao.Notification;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class NotificationsListAdapter extends BaseAdapter {
    protected static final String TAG = "NotificationsListAdapter";
    private List<Notification> items;

    private final LayoutInflater inflater;

    /**
     * The multi-select mode; it stays false until startMultiSelect and controls checkbox
     * visibility on every row.
     */
    private boolean isItemSelectable = false;

    public NotificationsListAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<Notification>();
    }

    /**
     * Cuts the text at its last space twice, dropping the final two space-separated parts. For
     * example, "a b c d" becomes "a b", "a b" becomes "a", and text without spaces is kept whole.
     */
    private String getTrimmedDate(String date) {

        if (date.contains(" "))
            date = date.substring(0, date.lastIndexOf(" "));
        if (date.contains(" "))
            date = date.substring(0, date.lastIndexOf(" "));

        return date;
    }

    public void addItems(List<Notification> notifications) {

        if (items == null) {
            items = new ArrayList<Notification>();
        }
        // Appends the references from a copy of the incoming list, so the Notification objects
        // themselves are shared with the caller.
        items.addAll(new ArrayList<Notification>(notifications));
        notifyDataSetChanged();
    }

    public void clearItems() {
        // The list is replaced before stopMultiSelect runs, so that call iterates the new, empty
        // list.
        items = new ArrayList<Notification>();
        notifyDataSetChanged();
        stopMultiSelect();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Notification getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public List<Notification> getItems() {
        return items;
    }

    public ArrayList<Notification> getMarkedNotifications() {
        ArrayList<Notification> tempList = new ArrayList<Notification>();
        // Null entries are skipped, and the result keeps list order.
        for (Notification notification : this.items) {
            if (notification != null && notification.isSelected()) {
                tempList.add(notification);
            }
        }

        return tempList;

    }

    @Override
    public View getView(int _position, View _view, ViewGroup _parent) {

        if (_view == null) {
            _view = inflater.inflate(R.layout.layout_notification_row, _parent, false);
        }
        final Notification item = getItem(_position);
        TextView titleTextView = GeneralViewHolder.get(_view, R.id.notification_row_title);
        ImageView unseeCircle = GeneralViewHolder.get(_view, R.id.notification_row_circle);
        TextView dateTextView = GeneralViewHolder.get(_view, R.id.notification_row_date);
        TextView descriptionTextView = GeneralViewHolder.get(_view, R.id.notification_row_description);

        titleTextView.setText(item.getNotificationName());
        dateTextView.setText(getTrimmedDate(item.getDate().toString()));
        // Jsoup parses the description as HTML and keeps only its text, so tags are dropped and
        // entities such as &amp; show as plain characters.
        descriptionTextView.setText(Jsoup.parse(item.getDescription()).text());
        CheckBox checkbox = GeneralViewHolder.get(_view, R.id.notification_selected_checkbox);

        if (isItemSelectable) {
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(item.isSelected());
        } else {
            // When the mode is off the checkbox is only hidden; the notification's selected flag
            // is left as it is.
            checkbox.setVisibility(View.GONE);
        }
        // Set again on each bind so the listener toggles the notification currently shown in this
        // row; the redraw then refreshes the checkbox from the flag.
        checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                item.toggleSelection();
                notifyDataSetChanged();

            }
        });

        // Unread rows show the dot and use black text. Read rows use gray text and hide the dot
        // with INVISIBLE, which keeps its space so the text does not shift.
        if (!item.getIsRead()) {

            unseeCircle.setVisibility(View.VISIBLE);
            titleTextView.setTextColor(Color.BLACK);
            dateTextView.setTextColor(Color.BLACK);
            descriptionTextView.setTextColor(Color.BLACK);

        } else {
            unseeCircle.setVisibility(View.INVISIBLE);
            titleTextView.setTextColor(Color.GRAY);
            dateTextView.setTextColor(Color.GRAY);
            descriptionTextView.setTextColor(Color.GRAY);

        }

        return _view;
    }

    public void setAllNotificationRead() {
        for (Notification notification : items) {
            notification.setIsRead(true);
        }
        notifyDataSetChanged();
    }

    public void setNotificationRead(String _id) {
        for (Notification notification : items) {
            // Matches ids ignoring case; every matching item is marked, with one redraw per match.
            if (notification.getId().equalsIgnoreCase(_id)) {
                notification.setIsRead(true);
                notifyDataSetChanged();
            }
        }
    }

    public void setNotificatiosnRead(List<Notification> _tobeMarkedNotification) {

        // Compares each id to be marked against every item, so the cost grows with the product of
        // the two list sizes.
        for (Notification processingItem : _tobeMarkedNotification) {
            for (Notification notification : items) {
                if (notification.getId().equalsIgnoreCase(processingItem.getId())) {
                    notification.setIsRead(true);
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void startMultiSelect() {
        // Redraws only when the mode actually changes.
        if(!isItemSelectable)
        {
            isItemSelectable = true;
            notifyDataSetChanged();  
        }
       
          
    }
    
    public void stopMultiSelect() {
        isItemSelectable = false;
        if(items!=null)
        {
            for (Notification notification: items) {
                notification.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }
  
    public void update(List<Notification> notifications) {
        // Clears the flags on the current items before they are replaced; a null argument yields
        // an empty list, and a non-null one is copied.
        stopMultiSelect();

        if (notifications == null) {
            items = new ArrayList<Notification>();
        } else {
            items = new ArrayList<Notification>(notifications);
        }
        notifyDataSetChanged();
    }

}
