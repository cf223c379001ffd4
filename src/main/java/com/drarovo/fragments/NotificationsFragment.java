/*
 * Shows the user's notifications in a paged list filtered by all, read or unread. The user can
 * mark them read one at a time, by multi-selection, or all at once. Pages of ITEMS_PER_PAGE are
 * requested from NotificationPresenter, either after a filter change (list cleared, offset 0) or
 * by endless scrolling, and arrive through onGetNotificationObjects. Mark-as-read results come
 * back through the onMarkAs… callbacks, which update the adapter and the unread count shown by
 * HomeActivity. Tapping a notification opens an audit screen or, for entity notifications, loads
 * the entity's metadata if needed and opens its list.
 */
package com.drarovo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.audit.fragments.NewAuditAdminFragment;
import com.drarovo.audit.fragments.NewAuditUserFragment;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.FcmPushData;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.lists.adapters.EndlessScrollListener;
import com.drarovo.lists.adapters.NotificationsListAdapter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.NotificationPresenter;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.Notification;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment that lists the user's notifications.
 */
public class NotificationsFragment extends BaseFragment implements AdapterView.OnItemClickListener, CommonPresenter.OnNotificationWebserviceCallbacks {
    private static final String TAG = NotificationsFragment.class.getSimpleName();
    /**
     * Filter options for the notification list
     */
    private interface NOTIFICATION_TYPES {
        /**
         * Each value is sent as the type argument of getNotificationObjects and kept in
         * currentNotificationType.
         */
        static final String ALL = "all";
        static final String UNREAD = "unread";
        static final String READ = "marked_as_read";
    }

    private final int ITEMS_PER_PAGE = 20;
    /**
     * Host context saved in onAttach. The unread-count updates cast it to HomeActivity.
     */
    private Context mContext;
    private NotificationsListAdapter adapter;
    private ImageView fabSaveImg;
    private NotificationPresenter notificationPresenter;
    /**
     * Filter used by every request, including endless-scroll loads. Only getNotifications(String)
     * changes it.
     */
    private String currentNotificationType = NOTIFICATION_TYPES.ALL;

    /**
     * Order matters: the picker's position 0 marks all read and position 1 starts multi-selection.
     */
    private final String[]  notificationsMenuOptions = new String[]{ "Mark all as read", "Mark notifications as read"};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and presenter are created once per fragment, so the adapter outlives any
        // recreation of the view.
        adapter = new NotificationsListAdapter(getActivity());
        notificationPresenter = new NotificationPresenter(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Save button, shown only during multi-selection.
        fabSaveImg = view.findViewById(R.id.fab_save_img);
        fabSaveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mark all selected notifications as read
                saveMarkedNotificationsAsRead();
            }
        });

        ListView notificationsLv = view.findViewById(R.id.notifications_list);
        notificationsLv.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int itemCount) {
                // The next page uses the current filter and the listener's item count as the
                // offset.
                notificationPresenter.getNotificationObjects(itemCount, ITEMS_PER_PAGE, currentNotificationType);
            }
        });
        notificationsLv.setAdapter(adapter);
        notificationsLv.setOnItemClickListener(this);

        initRadioBtns(view);
        getNotifications();

        return view;
    }

    /**
     * Opens the entity list for a notification's entity. If the cached entity already has fields,
     * it navigates at once. Otherwise it fetches the entity, swaps it into the cached list,
     * rebuilds field types and then navigates. Callers put the push data into the bundle under
     * FCM_PUSH_BUNDLE_DATA beforehand.
     */
    public void loadEntityMetaData(FcmPushData bundleData, Bundle bundle) {
        try {
            List<Entity> allEntities = EntityManager.getAllEntities();
            // The entity id is the map's "id" entry. The map must be non-null, or this throws;
            // onItemClick checks before calling.
            String entityId = bundleData.entity.get("id");
            String entityName = EntityManager.getEntityNameById(entityId);
            // Ids are compared ignoring case. Navigation happens for a matching cached entity, so
            // an id with no match opens nothing.
            for (Entity entity : allEntities) {
                if (entity.getId().equalsIgnoreCase(entityId)) {
                    if (entity.getFields() != null && entity.getFields().size() > 0) {
                        if (!(bundleData.entity == null || bundleData.entity.isEmpty())) {
                            fragmentNavigator.navigateTo(EntityListBaseFragment.class, false, false, true, bundle);
                        }
                    } else {
                        // The cached entity has no fields, so it is fetched first. Navigation
                        // waits for onLoadDone.
                        ApiWebService.Entities.executeGetEntity(true, entityId, new Callback<Entity>() {
                            @Override
                            public Context getApplicationContext() {
                                return NotificationsFragment.this.getContext();
                            }

                            @Override
                            public void showProgress(boolean show) {
                                if (show) {
                                    MaterialProgressFactory.show(getApplicationContext(), "Loading " + " " + entityName + " Details");
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }

                            public void onError(String message, int statusCode) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            public void onLoadDone(boolean isCachedData, Entity entityLoaded) {
                                // Only a loaded entity with a non-empty id updates the cache.
                                // Otherwise navigation still goes ahead with the cached data.
                                boolean addNotLoadedEntity = entityLoaded != null && entityLoaded.getId()!=null&& !TextUtils.isEmpty(entityLoaded.getId());
                                if (addNotLoadedEntity) {
                                    int replaceIndex = -1;
                                    // Finds where the loaded entity sits in the cache. With
                                    // several matches the last one wins, and with none the cached
                                    // list is not replaced.
                                    for (int index = 0; index < allEntities.size(); index++) {
                                        if (allEntities.get(index).getId().equalsIgnoreCase(entityLoaded.getId())){
                                            replaceIndex = index;
                                        }
                                    }
                                    if(replaceIndex!=-1){
                                        allEntities.set(replaceIndex,entityLoaded);
                                        EntityManager.setAllEntities(allEntities);
                                    }
                                    // Field types are rebuilt from the whole list whenever a valid
                                    // entity loads, even if no cached slot was replaced.
                                    CategoryFieldTypes.initEntityFields(NotificationsFragment.this.getContext(), allEntities);
                                }
                                bundle.putSerializable("FCM_PUSH_BUNDLE_DATA",bundleData);
                                if (!(bundleData.entity == null || bundleData.entity.isEmpty())) {
                                    fragmentNavigator.navigateTo(EntityListBaseFragment.class, false, false, true, bundle);
                                }
                            }

                        });
                    }
                }
            }
        } catch (InvalidUserSessionException e) {
            // An invalid user session ends the lookup. Only the stack trace is printed and nothing
            // opens.
            e.printStackTrace();
        }
    }

    /**
     * Configure the radio btns so when clicked, the listview updates with their corresponding data
     */
    private void initRadioBtns(View rootView) {
        final RadioButton allRBtn = rootView.findViewById(R.id.all_notifications);
        RadioButton readRBtn = rootView.findViewById(R.id.read_notifications);
        RadioButton unreadRBtn = rootView.findViewById(R.id.unread_notifications);

        //Select All as the initial option
        allRBtn.setChecked(true);
        allRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button clears the list and reloads the first page with its own filter.
                getNotifications(NOTIFICATION_TYPES.ALL);
            }
        });

        readRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNotifications(NOTIFICATION_TYPES.READ);
            }
        });

        unreadRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNotifications(NOTIFICATION_TYPES.UNREAD);
            }
        });

    }

    private void getNotifications() {
        // The offset is the number of items already in the adapter: 0 for an empty adapter, 40
        // after two full pages.
        notificationPresenter.getNotificationObjects(adapter.getCount(), ITEMS_PER_PAGE, currentNotificationType);
    }

    private void getNotifications(String notificationType) {
        // Clearing first keeps items from the previous filter out of the list. The filter is
        // stored before the request so later scroll loads use it too.
        adapter.clearItems();

        currentNotificationType = notificationType;
        notificationPresenter.getNotificationObjects(0, ITEMS_PER_PAGE, currentNotificationType);
    }

    /**
     * Marks the selected notifications as read and ends multi-selection
     */
    private void saveMarkedNotificationsAsRead() {
        ArrayList<Notification> markedNotifications = adapter.getMarkedNotifications();
        // With nothing selected only a toast appears, but multi-selection still ends below.
        if (markedNotifications.size() > 0) {
            notificationPresenter.callMarkNotificationRead(markedNotifications);
        } else {
            LogService.toast(getActivity(), "No notification selected!");
        }

        stopMultipleSelectProcess();
    }

    /**
     * Starts multi-selection and shows the save button
     */
    private void startMultiSelectProcess() {
        adapter.startMultiSelect();
        fabSaveImg.setVisibility(View.VISIBLE);
    }

    /**
     * Ends multi-selection and hides the save button
     */
    private void stopMultipleSelectProcess() {
        adapter.stopMultiSelect();
        fabSaveImg.setVisibility(View.GONE);

    }

    /**
     * The header is reconfigured on every resume, and its clicks go to the click listener.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator)fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_MenuAndActions, click);
        ((HeaderedFragmentNavigator)fragmentNavigator).setHeaderText("Notifications");
    }

    /**
     * The actions button opens the option picker, read-all marks everything, and both menu and
     * home toggle the sliding menu.
     */
    private final View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header_actions:
                    DialogFactory.showListPicker(getActivity(), notificationsMenuOptions, getString(R.string.choose_option),
                            new DialogFactory.OnListItemSelected() {
                                @Override
                                public void onItemSelected(int position, String value) {
                                    switch (position){
                                        case 0: // Mark all as read
                                            notificationPresenter.callMarkAllNotificationRead();
                                            stopMultipleSelectProcess();
                                            break;
                                        case 1: // Select notifications to mark as read
                                            startMultiSelectProcess();
                                            break;
                                    }
                                }
                            });
                    break;
                case R.id.header_read_all:
                    // Unlike picker option 0, this does not end multi-selection.
                    notificationPresenter.callMarkAllNotificationRead();
                    break;
                case R.id.header_menu:
                case R.id.header_home:
                    ((SlidingFragmentNavigator)fragmentNavigator).toggleSlidingMenu();
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notification notification = adapter.getItem(position);

        // An unread notification is marked read on the server. The adapter and count update later
        // in onMarkAsRead, and navigation below does not wait for it.
        if(!notification.getIsRead()){
            notificationPresenter.callMarkNotificationRead(notification, position);
        }

        // Packs the notification's object ids, entity map and current user id into the bundle
        // under FCM_PUSH_BUNDLE_DATA.
        FcmPushData  bundleData = new FcmPushData();

        bundleData.object_ids=notification.getObject_ids();
        bundleData.entity=notification.getEntity();
        try {
            // With an invalid session the user id stays unset and handling continues.
            bundleData.user_id= UiTemplateData.getUser().getId();
        } catch (InvalidUserSessionException e) {
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("FCM_PUSH_BUNDLE_DATA",bundleData);
        // A non-empty audit id takes priority over any entity data.
        boolean isAuditEntity = notification.getAudit_id() != null && !TextUtils.isEmpty(notification.getAudit_id());
        if (isAuditEntity)
        {
            try {
                // Users allowed to create audits go to the admin screen, and those only allowed to
                // perform audits go to the user screen. Anyone else stays here. Neither screen
                // receives the bundle.
                if (UiTemplateData.getUser().allowPerformAudit() || UiTemplateData.getUser().allowToCreateAudit()) {

                    if(UiTemplateData.getUser().allowToCreateAudit())
                        fragmentNavigator.navigateTo(NewAuditAdminFragment.class, false, false, true, null);
                    else
                        fragmentNavigator.navigateTo(NewAuditUserFragment.class, false, false, true, null);
                }
            } catch (InvalidUserSessionException e) {
                LogService.err("NOTIFICATION", e.getMessage(), e);
            }
        }else {
            // Entity notifications need a non-empty entity map; without one, the tap only marks
            // the notification read.
            if (!(bundleData.entity == null || bundleData.entity.isEmpty())) {
                loadEntityMetaData(bundleData,bundle);

            }

        }
    }

    @Override
    public void onGetNotificationObjects(List<Notification> notificationList) {
        // Appends the returned page; a null list is ignored.
        if(adapter!=null && notificationList!=null)
            adapter.addItems(notificationList);
    }

    @Override
    public void onMarkAsRead(Notification notification) {
        if(adapter!=null && notification!=null){
            adapter.setNotificationRead(notification.getId());
            // Subtracts one from the unread count returned with the notification.
            updateUserNotificationCount(notification, 1);
        }
    }

    @Override
    public void onMarkAsRead(ArrayList<Notification> notifications) {
        if(adapter!=null && notifications!=null){
            adapter.setNotificatiosnRead(notifications);
            if(notifications.size() > 0){
                // The first notification's count is used for the whole batch. For example, 5
                // unread minus 3 marked gives 2.
                updateUserNotificationCount(notifications.get(0), notifications.size());
            }
        }
    }

    @Override
    public void onMarkAllAsRead() {
        // Marking all read also resets the user's unread count to 0.
        if(adapter!=null){
            adapter.setAllNotificationRead();
        }
        // Exceptions, including the cast to HomeActivity, are logged rather than rethrown, and the
        // adapter is already updated.
        try {
            UiTemplateData.getUser().setUnreadNotificationsCount(0);
            ((HomeActivity)mContext).refreshUnreadCount();
        } catch (Exception e) {
            LogService.err(TAG, Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Sets the user's unread count to the notification's count minus readItems, then asks
     * HomeActivity to redraw it. Nothing changes when the notification or its count is null. Any
     * exception, including the HomeActivity cast, is logged with its stack trace and not rethrown.
     */
    private void updateUserNotificationCount(Notification notification, int readItems){
        if(notification != null && notification.getUnreadNotificationCount() != null){
            try {
                UiTemplateData.getUser().setUnreadNotificationsCount(notification.getUnreadNotificationCount() - readItems);
                ((HomeActivity)mContext).refreshUnreadCount();
            } catch (Exception e) {
                LogService.err(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
    }
}
