/*
 * Static helpers that start entity-object requests through ApiWebService and adapt each request's
 * Callback to a small listener. Every call builds an anonymous Callback that returns the caller's
 * Context, shows or hides the MaterialProgressFactory spinner when asked, shows an error dialog on
 * failure and passes the loaded value to the listener when one is given. The listing helpers send
 * embedded ids, those holding the "!#!" separator, to the embedded-objects call and turn its items
 * into EntityObject rows. Other ids go to the plain entity-objects call. Results and failures
 * arrive only through these callbacks, never as return values.
 */
package com.drarovo.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.drarovo.R;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.AppreciationData;
import com.drarovo.sdk.data.dto.BarcodeEntities;
import com.drarovo.sdk.data.dto.BarcodeEntitiesInput;
import com.drarovo.sdk.data.dto.DepreciationData;
import com.drarovo.sdk.data.dto.EmbeddedObject;
import com.drarovo.sdk.data.dto.EmbeddedObjectItem;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EntityObjectPresenter extends CommonPresenter {

    /**
     * Listener for the two history lookups; each lookup calls only its own method, and only on
     * success.
     */
    public interface OnEntityObjectApreciationDepreciationCallback {
        void onGetEntityObjectAppreciationData(List<AppreciationData> listAppreciationData);
        void onGetEntityObjectDepreciationData(List<DepreciationData> listDepreciationData);
    }

    /**
     * Fetches appreciation history for one entity object. Failures show a dialog only and never
     * reach the listener, so a caller waiting on the listener gets no signal on error.
     */
    public static void getApreciationHistory(final Context context, String entityObjectId, final OnEntityObjectApreciationDepreciationCallback callback) {
        ApiWebService.EntityObjects.executeGetEntityObjectAppreciationData(true, entityObjectId, new Callback<List<AppreciationData>>() {
            @Override
            public Context getApplicationContext() {
                // Every Callback method here resolves its Context through this, so the given
                // context backs the dialog, the spinner and the string lookups.
                return context;
            }

            @Override
            public void onError(String errText, int code) {
                DialogFactory.showError(getApplicationContext(), errText);
            }

            @Override
            public void showProgress(boolean show) {
                // The spinner text comes from a string resource, so the context must be non-null
                // whenever show is true.
                if(show) MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.retrieving_inflation_history));
                else MaterialProgressFactory.hide();
            }

            @Override
            public void onLoadDone(boolean show, List<AppreciationData> value) {
                // The list is passed on as received; with a null listener the result is simply
                // dropped.
                if (callback != null) callback.onGetEntityObjectAppreciationData(value);
            }
        });
    }

    /**
     * Same flow as the appreciation lookup but for depreciation data, with its own spinner text
     * and listener method.
     */
    public static void getDepreciationHistory(final Context context, String entityObjectId, final OnEntityObjectApreciationDepreciationCallback callback) {
        ApiWebService.EntityObjects.executeGetEntityObjectDepreciationData(true, entityObjectId, new Callback<List<DepreciationData>>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errText, int code) {
                DialogFactory.showError(getApplicationContext(), errText);
            }

            @Override
            public void showProgress(boolean show) {
                if(show) MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.retrieving_depreciation_history));
                else MaterialProgressFactory.hide();
            }

            @Override
            public void onLoadDone(boolean show, List<DepreciationData> value) {
                if (callback != null) callback.onGetEntityObjectDepreciationData(value);
            }
        });
    }

    /**
     * Loads the objects of one entity. Unlike the history lookups, a failure calls the listener's
     * onError before the dialog, so the listener learns of it too.
     */
    public static void getEntityObjects(final Context context, final String entityId, EntityObjectsParams params, HashMap<String, String> fieldsFilter, final OnLoadEntityObjectsCallback callback) {
        // A null entityId returns at once: no request, no spinner and no listener call at all.
        if (entityId == null) return;
        ApiWebService.EntityObjects.executeGetEntityObjects(true, entityId, params, fieldsFilter, new Callback<List<EntityObject>>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errText, int error) {
                if (callback != null) callback.onError();
                DialogFactory.showError(getApplicationContext(), errText);
            }

            @Override
            public void onLoadDone(boolean success, List<EntityObject> value) {
                if (callback != null) {
                    // The success flag is ignored; the second argument is false in every listing
                    // path of this class.
                    callback.onLoadDone(value, false);
                }
            }

            @Override
            public void showProgress(boolean show) {
                if (show)
                    MaterialProgressFactory.show(getApplicationContext(), "Loading  " + getScreenName(entityId));
                else MaterialProgressFactory.hide();
            }
        });
    }


    /**
     * Same flow as getEntityObjects but through the dialog-filter request, and without the null
     * entityId guard, so a null id is handed to the request as is.
     */
    public static void getEntityObjectsFilterDialog(final Context context, final String entityId, EntityObjectsParams params, HashMap<String, String> fieldsFilter, final OnLoadEntityObjectsCallback callback) {
        ApiWebService.EntityObjects.executeGetEntityObjectsDialogFilter(true, entityId, params, fieldsFilter, new Callback<List<EntityObject>>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errText, int error) {
                if (callback != null) callback.onError();
                DialogFactory.showError(getApplicationContext(), errText);
            }

            @Override
            public void onLoadDone(boolean success, List<EntityObject> value) {
                if (callback != null) {
                    callback.onLoadDone(value, false);
                }
            }

            @Override
            public void showProgress(boolean show) {
                if (show)
                    MaterialProgressFactory.show(getApplicationContext(), "Loading  " + getScreenName(entityId));
                else MaterialProgressFactory.hide();
            }
        });
    }

    /**
     * Chooses between the embedded and the plain listing. Both branches answer through the same
     * listener, so callers receive a list of EntityObject either way.
     */
    public static void listNormalOrEmbeddedEntityObjects(final Context context, final String entityId, final String entityObjectId, EntityObjectsParams params, HashMap<String, String> fieldsFilter, final OnLoadEntityObjectsCallback callback) {
        // An embedded entity id carries the embedded part after the "!#!" separator
        if (entityId != null && entityId.contains("!#!") && !TextUtils.isEmpty(entityObjectId)) {
            // Example: for entityId "asset!#!parts" the separator starts at 5, so substring(8)
            // yields "parts", the embedded part sent with entityObjectId.
            final int separatorIndex = entityId.indexOf("!#!");
            // This branch reads offset, limit, sort and field filters from params, so params must
            // be non-null here. The fieldsFilter map is not used and only reaches the plain
            // listing.
            ApiWebService.EmbeddedObjects.executeGetEmbeddedObjects(true, entityObjectId, entityId.substring(separatorIndex + 3), params.getOffset(), params.getLimit(), params.getSort(), params.getFieldFilters(), new Callback<EmbeddedObject>() {
                @Override
                public Context getApplicationContext() {
                    return context;
                }

                @Override
                public void showProgress(boolean show) {
                    if (show) MaterialProgressFactory.show(getApplicationContext(), "Loading  " + getScreenName(entityId));
                    else MaterialProgressFactory.hide();
                }

                @Override
                public void onError(String errText, int error) {
                    if (callback != null) callback.onError();
                    DialogFactory.showError(getApplicationContext(), errText);
                }

                @Override
                public void onLoadDone(boolean isFullDataLoaded, EmbeddedObject embeddedObject) {
                    // A null response or a null item list yields an empty list rather than null,
                    // so the listener always receives a list on success.
                    List<EntityObject> items = new ArrayList<EntityObject>();
                    if (embeddedObject != null && embeddedObject.getEmbeddedObjects() != null) {
                        for (EmbeddedObjectItem item : embeddedObject.getEmbeddedObjects()) {
                            // Each item becomes an EntityObject keyed by its own id. It carries
                            // the base entity id when present and null otherwise, plus its display
                            // name and secondary display text.
                            items.add(new EntityObject(item.getId(), embeddedObject.getBaseEntity() != null ? embeddedObject.getBaseEntity().getId() : null, item.getDisplayName(), item.getDisplayWithSecondary()));
                        }
                    }
                    if (callback != null) {
                        callback.onLoadDone(items, false);
                    }
                }
            });
        } else {
            // Ids without the separator, or a missing entityObjectId, fall back to the plain
            // listing, which in turn ignores a null entityId.
            getEntityObjects(context, entityId, params, fieldsFilter, callback);
        }
    }

    /**
     * Barcode lookup. The three flags and input go to the request unchanged; entityId is not sent. Failures only
     * show a dialog and never reach the listener.
     */
    public static void searchBarcodeEntities(final Context context, boolean isManual, boolean isUpdateFields, boolean individualAudit, String entityId, BarcodeEntitiesInput input, final OnSearchBarcodeEntitiesCallback callback) {
        ApiWebService.EntityObjects.executeSearchBarcodeEntities(true, isManual, isUpdateFields, individualAudit, entityId, input, new Callback<BarcodeEntities>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errText, int error) {
                DialogFactory.showError(getApplicationContext(), errText);
            }

            @Override
            public void onLoadDone(boolean success, BarcodeEntities value) {
                // The success flag is not checked; whatever value arrives, including null, is
                // forwarded.
                if (callback != null) {
                    callback.onLoadDone(value);
                }
            }

            @Override
            public void showProgress(boolean show) {
                if (show) MaterialProgressFactory.show(getApplicationContext(), "Searching ...");
                else MaterialProgressFactory.hide();
            }
        });
    }
}
