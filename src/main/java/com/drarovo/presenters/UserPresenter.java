/*
 * Fetches a page of users for the caller through one of two ApiWebService calls, executeGetUsers
 * or executeGetUsersForAudit, which take the same parameters and report to the same
 * OnLoadUsersCallback. In both, errors are shown as a dialog with the given context, no progress
 * overlay is shown, and a loaded list goes to onUsersLoadedDone when the callback is not null.
 */
package com.drarovo.presenters;

import android.content.Context;

import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.utils.DialogFactory;

import java.util.List;

public class UserPresenter extends CommonPresenter {

    /**
     * skip, top, search and filterIds are passed unchanged to the service; this method adds no
     * paging or filter logic of its own.
     */
    public static void callGetUsersNewWS(final Context context, int skip, int top, String search, List<String> filterIds,
            final OnLoadUsersCallback callback) {

        ApiWebService.Users.executeGetUsers(true, skip, top, search, filterIds, new Callback<List<User>>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                DialogFactory.showError(getApplicationContext(), errorMessage);
            }

            @Override
            public void showProgress(boolean b) {

            }

            @Override
            public void onLoadDone(boolean maped, List<User> users) {
                if (callback != null) {
                    callback.onUsersLoadedDone(users);
                }
            }
        });

    }

    /**
     * Delivers through the same onUsersLoadedDone as callGetUsersNewWS, so a callback shared by
     * both cannot tell which request a list came from.
     */
    public static void callGetUsersWS(final Context context, int skip, int top,
                                      String search, List<String> filterIds, final OnLoadUsersCallback callback) {

        ApiWebService.Users.executeGetUsersForAudit(true, skip, top, search, filterIds, new Callback<List<User>>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                DialogFactory.showError(getApplicationContext(), errorMessage);
            }

            @Override
            public void showProgress(boolean b) {
            }

            @Override
            public void onLoadDone(boolean maped, List<User> users) {

                if (callback != null) {
                    callback.onUsersLoadedDone(users);
                }

            }
        });
    }



}
