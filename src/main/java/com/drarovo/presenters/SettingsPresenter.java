/*
 * Starts three settings-related web-service requests through ApiWebService, each with an anonymous
 * Callback that returns the given context and shows any error message as a dialog through
 * DialogFactory. The app-settings request stores the returned user in UiTemplateData, saves the
 * temporary-password flag through PersistentUtil, and hands the settings to the caller only after
 * UiTemplateData accepts them. The plan-option requests show a MaterialProgressFactory overlay
 * while running; the fetch passes its list to the caller, while the apply request reports nothing
 * back. Every method that takes a caller callback accepts null there.
 */
package com.drarovo.presenters;

import android.content.Context;

import com.drarovo.R;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.dto.PlanOption;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PersistentUtil;

import java.util.List;

public class SettingsPresenter extends CommonPresenter {

    private static final String TAG = "SettingsPresenter";

    /**
     * The user is stored first in onLoadDone, so it is updated even when the settings are later
     * not accepted or no callback was given.
     */
    public static void callGetAppSettingsWS(final Context context, final OnAllSettingsWebserviceCallback callback) {
        ApiWebService.Settings.executeGetSettings(true, new Callback<AllSettings>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                DialogFactory.showError(getApplicationContext(), errorMessage);
            }

            @Override
            public void onLoadDone(boolean maped, AllSettings allSettings) {
                // store the user and the settings in UiTemplateData, then notify the caller
                UiTemplateData.setUser(allSettings.getUser());
                // A null flag skips the write, leaving whatever value PersistentUtil already held.
                if (allSettings.getUser().getIsPasswordTemporary() != null) {
                    PersistentUtil.setPasswordTemporary(getApplicationContext(), allSettings.getUser()
                            .getIsPasswordTemporary());
                }
                // setAppSettings is the left operand, so it always runs and the settings are
                // stored even with a null callback; the caller hears back only when it returns
                // true.
                if (UiTemplateData.setAppSettings(allSettings, getApplicationContext()) && callback != null) {
                    callback.onAllSettingsLoadDone(allSettings);
                }
            }

            @Override
            public void showProgress(boolean b) {
            }

        });
    }

    public static void callGetPlanOptions(final Context context, final OnMainWebserviceCallbacks callback) {
        ApiWebService.PlanOptions.executeGetPlanOptions(true, new Callback<List<PlanOption>>() {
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

                // A true shows the overlay without a label and a false hides it, unlike the apply
                // request, which passes a string resource as the label.
                if (b) {
                    MaterialProgressFactory.show(getApplicationContext());
                } else {
                    MaterialProgressFactory.hide();
                }

            }

            @Override
            public void onLoadDone(boolean maped, List<PlanOption> planOptions) {
                if (callback != null) {
                    callback.onPlanOptionsLoadDone(planOptions);
                }
            }

        });
    }

    /**
     * Applies the plan option with the given id. The caller gets no result or error back; errors
     * are shown as a dialog.
     */
    public static void callSavePlanOptionsWs(final Context context, final String id) {
        ApiWebService.PlanOptions.executeApplyPlanOption(true, id, new Callback<Boolean>() {

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onLoadDone(boolean mapped, Boolean aBoolean) {
            }

            @Override
            public void showProgress(boolean b) {

                if (b) {
                    MaterialProgressFactory.show(getApplicationContext(),
                            getApplicationContext().getString(R.string.retrieving_plan_options));
                } else {
                    MaterialProgressFactory.hide();
                }

            }

            @Override
            public void onError(String s, int i) {
                DialogFactory.showError(getApplicationContext(), s);
            }
        });
    }

}
