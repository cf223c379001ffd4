/*
 * Requests the statuses of the entity with the given id through ApiWebService and forwards the
 * list to the caller's OnStatusWebserviceCallback when one is given.
 */
package com.drarovo.presenters;

import android.content.Context;

import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import java.util.List;

public class StatusPresenter extends CommonPresenter {

    public static void getStatuses(final Context context, String entityId, final OnStatusWebserviceCallback callback) {
        ApiWebService.Statuses.executeGetStatuses(true, entityId, new Callback<List<Status>>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errorMessage, int errorCode) {

            }

            // Only a completed load reaches the caller, and the list is forwarded as received with
            // no filtering.
            @Override
            public void onLoadDone(boolean maped, List<Status> statuses) {
                // With a null callback the request still runs but its list is dropped.
                if (callback != null) {
                    callback.onStatusLoadDone(statuses);
                }
            }

            @Override
            public void showProgress(boolean b) {

            }
        });
    }

}
