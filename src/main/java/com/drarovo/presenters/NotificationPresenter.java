/*
 * Wraps the notification calls of ApiWebService for one screen: marking all notifications read,
 * marking one or a batch read, and fetching a page of notifications. Each method builds an
 * anonymous Callback that supplies the stored Context and shows failures in an error dialog. On
 * completion it passes a result to the OnNotificationWebserviceCallbacks listener given at
 * construction. Only the page fetch drives the progress indicator; the mark-read calls leave
 * showProgress empty. The listener may be null, and then results are dropped once the call
 * completes.
 */
package com.drarovo.presenters;

import android.content.Context;

import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.Notification;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;

import java.util.ArrayList;
import java.util.List;

public class NotificationPresenter extends CommonPresenter {

    /**
     * Every callback's getApplicationContext returns this, so dialogs and the progress indicator
     * use whatever Context the caller passed, which need not be the application context.
     */
    private final Context mContext;

    /**
     * Receives every result; each use is null-checked, so a presenter built with null still sends
     * its requests.
     */
    private final OnNotificationWebserviceCallbacks callbacks;

    public NotificationPresenter(Context context,
            OnNotificationWebserviceCallbacks callbacks) {
        mContext = context;
        this.callbacks = callbacks;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Sends a mark-all request and, once it completes, notifies the listener with no arguments;
     * the returned list is not passed on and the success flag is not checked.
     */
    public void callMarkAllNotificationRead() {
        ApiWebService.NotificationObjects.executeMarkAllAsRead(false, new Callback<List<Notification>>() {

            @Override
            public Context getApplicationContext() {
                return getContext();
            }

            @Override
            public void showProgress(boolean show) {

            }

            @Override
            public void onError(String error, int errorCode) {
                DialogFactory.showError(getApplicationContext(), error);
            }

            @Override
            public void onLoadDone(boolean success, List<Notification> data) {
                if (callbacks != null) {
                    callbacks.onMarkAllAsRead();
                }
            }
        });
    }

    /**
     * Sends a one-element id array built from the notification, then hands the same Notification
     * object back to the listener rather than anything from the response.
     */
    public void callMarkNotificationRead(Notification notification, int position) {
        ApiWebService.NotificationObjects.executeMarkAsRead(false,
                new String[] {
                notification.getId()
        }, new Callback<List<Notification>>() {

            @Override
            public Context getApplicationContext() {
                return getContext();
            }

            @Override
            public void showProgress(boolean show) {

            }

            @Override
            public void onError(String error, int errorCode) {
                DialogFactory.showError(getApplicationContext(), error);
            }

            @Override
            public void onLoadDone(boolean success, List<Notification> data) {
                if (callbacks != null) {
                    callbacks.onMarkAsRead(notification);
                }
            }
        });
    }

    /**
     * Passes the paging and ordering arguments through unchanged and forwards the returned list
     * as-is to onGetNotificationObjects.
     */
    public void getNotificationObjects(int pageNo, int numberPerPage, String orderBy) {

        ApiWebService.NotificationObjects.executeGetNotificationObjects(true, pageNo, numberPerPage, orderBy,
                new Callback<List<Notification>>() {

            @Override
            public Context getApplicationContext() {
                return getContext();
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getApplicationContext());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                DialogFactory.showError(getApplicationContext(), error);
            }

            @Override
            public void onLoadDone(boolean success, List<Notification> data) {

                if (callbacks != null) {
                    callbacks.onGetNotificationObjects(data);
                }
            }
        });
    }

    /**
     * Collects ids in list order, so three notifications give a three-element id array sent in one
     * request, and an empty list sends an empty array; the original list, not the response, is
     * handed to onMarkAsRead.
     */
    public void callMarkNotificationRead(final ArrayList<Notification> results) {

        String[] list = new String[results.size()];
        for (int i = 0; i < results.size(); i++) {
            list[i] = results.get(i).getId();
        }

        ApiWebService.NotificationObjects.executeMarkAsRead(false,
                list, new Callback<List<Notification>>() {

            @Override
            public Context getApplicationContext() {
                return getContext();
            }

            @Override
            public void showProgress(boolean show) {

            }

            @Override
            public void onError(String error, int errorCode) {
                DialogFactory.showError(getApplicationContext(), error);
            }

            @Override
            public void onLoadDone(boolean success, List<Notification> data) {
                if (callbacks != null) {
                    callbacks.onMarkAsRead(results);
                }
            }
        });
    }

}
