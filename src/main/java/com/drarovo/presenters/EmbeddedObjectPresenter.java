/*
 * Static helpers that run the embedded-object web calls for screens and turn each asynchronous
 * answer into user feedback. Each method passes its arguments to an ApiWebService call, together
 * with an anonymous Callback. That Callback shows a progress dialog while the request runs, shows
 * an error dialog on failure and hands the result to the caller's OnLoadEmbeddedObjectsCallback.
 * The create and validate methods first add the current GPS position to the payload when the
 * entity asks for it, reading the location HomeActivity holds. The delete and barcode-scan methods
 * take a fragment instead of a callback and act on that fragment directly.
 */
package com.drarovo.presenters;

import android.content.Context;
import android.view.View;


import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.embedded.EmbeddedGroupDetailFragment;
import com.drarovo.fragments.embedded.EmbeddedGroupListFragment;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.sdk.data.dto.EmbeddedObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.CustomOnClickListener;
import com.drarovo.utils.DialogFactory;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own: every method is static, and each request keeps its context or
 * fragment only inside its own anonymous Callback.
 */
public class EmbeddedObjectPresenter extends CommonPresenter {


    /**
     * This method gets the embedded objects
     *
     * @param entityId
     * @param page
     * @param pageSize
     * @param sort
     * @param filter
     * @param callback
     */
    public static void getEmbeddedEntityObjects(Context context, final String entityId,
                                                final String entityObjectId, final int page, final int pageSize, final String sort,
                                                final Map<String, String> filter, final OnLoadEmbeddedObjectsCallback callback) {
        // The listing is fetched with paging, sort and filter values passed through unchanged, so
        // their meaning and valid ranges are set by the web service layer.
        ApiWebService.EmbeddedObjects.executeGetEmbeddedObjects(true, entityId, entityObjectId, page, pageSize, sort, filter,
                new Callback<EmbeddedObject>() {
                    @Override
                    public void onError(String message, int status) {
                        // The caller's callback may be null; an error dialog is still shown in
                        // that case, and the callback is told first so it can reset its own state.
                        if (callback != null) {
                            callback.onError();
                        }
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public Context getApplicationContext() {
                        // The context captured from the caller is the one used for both the
                        // progress and the error dialogs.
                        return context;
                    }

                    @Override
                    public void showProgress(boolean on) {
                        // The web service layer switches this on and off; each request shows a
                        // "Loading " dialog and hides it through the shared
                        // MaterialProgressFactory.
                        if (on) {
                            MaterialProgressFactory.show(getApplicationContext(), "Loading ");
                        } else {
                            MaterialProgressFactory.hide();
                        }

                    }

                    @Override
                    public void onLoadDone(boolean status, EmbeddedObject responseObject) {
                        // The status flag is not checked here, so the caller receives the response
                        // object whatever status reports.
                        if (callback != null) {
                            callback.onLoadDone(responseObject);
                        }
                    }
                }
        );

    }

    /**
     * This method displays the embedded objects
     *
     * @param entityId
     * @param entityObjectId
     * @param embeddedEntityId
     * @param callback
     */
    public static void showEmbeddedEntityObjects(Context context, String entityId, String entityObjectId, final String embeddedEntityId, final OnLoadEmbeddedObjectsCallback callback) {
        // Unlike the listing call, this one is narrowed by embeddedEntityId and takes no paging,
        // sort or filter values.
        ApiWebService.EmbeddedObjects.executeShowEmbeddedObjects(true, entityId, entityObjectId, embeddedEntityId,
                new Callback<EmbeddedObject>() {
                    @Override
                    public void onError(String message, int status) {
                        if (callback != null) {
                            callback.onError();
                        }
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void showProgress(boolean on) {
                        if (on) {
                            MaterialProgressFactory.show(getApplicationContext(), "Loading ");
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean status, EmbeddedObject responseObject) {
                        if (callback != null) {
                            callback.onLoadDone(responseObject);
                        }
                    }
                }
        );
    }

    public static void paginateEmbeddedObjects(Context context, String entityId, String entityObjectId, final String embeddedEntityId, final int page, final int pageSize, final OnLoadEmbeddedObjectsCallback callback) {
        // Same embedded scope as the show call, plus page and pageSize, so a list can load further
        // pages through the same callback.
        ApiWebService.EmbeddedObjects.paginateEmbeddedObjects(true, entityId, entityObjectId, embeddedEntityId, page, pageSize, new Callback<EmbeddedObject>() {
            @Override
            public void onError(String message, int status) {
                if (callback != null) {
                    callback.onError();
                }
                DialogFactory.showError(getApplicationContext(), message);
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void showProgress(boolean on) {
                if (on) {
                    MaterialProgressFactory.show(getApplicationContext(), "Loading ");
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean status, EmbeddedObject responseObject) {
                if (callback != null) {
                    callback.onLoadDone(responseObject);
                }
            }
        });
    }

    /**
     * This method creates a new embeddable object for entity
     *
     * @param entity_id
     * @param payload
     * @param callback
     */
    public static void createEmbeddableObject(Context context, String entity_id,
                                              String entityObjectId, String page, String per_page, HashMap<String, String> payload,
                                              final OnLoadEmbeddedObjectsCallback callback) {

        // The entity is looked up only to decide on GPS tracking; entity_id is not passed on to
        // the create call itself.
        Entity entity = EntityManager.getEntity(entity_id);
        // getTrackGps returns a Boolean that may be null, so it is null-checked before unboxing;
        // null or false both mean no coordinates are added.
        if (entity != null && entity.getTrackGps() != null && entity.getTrackGps()) {
            // The caller's map is changed in place, and if no location is known the key is still
            // added with a null value.
            payload.put("gps_coordinates", getGpsData());
        }

        // Page and per_page are passed as strings here, unlike the int paging of the listing
        // calls.
        ApiWebService.EmbeddedObjects.executeCreateEmbeddableObject(true, entityObjectId, page, per_page, payload,
                new Callback<EmbeddedObject>() {
                    @Override
                    public void onError(String message, int status) {
                        if (callback != null) {
                            callback.onError();
                        }
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void showProgress(boolean on) {
                        if (on) {
                            // The dialog text differs from the read calls so the user sees that
                            // something is being created.
                            MaterialProgressFactory.show(getApplicationContext(), "Embedding... ");
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean status, EmbeddedObject responseObject) {
                        if (callback != null) {
                            callback.onLoadDone(responseObject);
                        }
                    }
                }
        );

    }

    /**
     * This method searches entity embedable objects
     *
     * @param entityId
     * @param page
     * @param perPage
     * @param sort
     * @param query
     * @param callback
     */
    public static void searchEmbeddableObjects(Context context, String entityId, String entityObjectId, int page, int perPage, String sort, String query, String embeddedEntitityId, final OnLoadEmbeddedObjectsCallback callback) {
        // The free-text query goes to the service together with paging and sort, scoped to the
        // embedded entity id.
        ApiWebService.EmbeddedObjects.searchEmbeddableObjects(true, entityId, entityObjectId, page,
                perPage, sort, query, embeddedEntitityId, new Callback<EmbeddedObject>() {
                    @Override
                    public void onError(String message, int status) {
                        if (callback != null) {
                            callback.onError();
                        }
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void showProgress(boolean on) {
                        if (on) {
                            MaterialProgressFactory.show(getApplicationContext(), "Loading ");
                        } else {
                            MaterialProgressFactory.hide();
                        }

                    }

                    @Override
                    public void onLoadDone(boolean status, EmbeddedObject responseObject) {
                        if (callback != null) {
                            callback.onLoadDone(responseObject);
                        }
                    }
                });
    }

    /**
     * This method validates an embeddable object
     *
     * @param entity_id
     * @param payload
     * @param callback
     */
    public static void validateEmbeddableObject(Context context, String entity_id,
                                                String entityObjectId, String page, String per_page, HashMap<String, String> payload,
                                                final OnLoadEmbeddedObjectsCallback callback) {

        // Same GPS step as the create call, so a validation request carries the same payload the
        // create would send.
        Entity entity = EntityManager.getEntity(entity_id);
        if (entity != null && entity.getTrackGps() != null && entity.getTrackGps()) {
            payload.put("gps_coordinates", getGpsData());
        }

        ApiWebService.EmbeddedObjects.executeValidateEmbeddableObject(true, entityObjectId, page, per_page, payload,
                new Callback<EmbeddedObject>() {
                    @Override
                    public void onError(String message, int status) {
                        if (callback != null) {
                            callback.onError();
                        }
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void showProgress(boolean on) {
                        if (on) {
                            // Shows "Validating... " instead of the loading text while the payload
                            // is checked.
                            MaterialProgressFactory.show(getApplicationContext(), "Validating... ");
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean status, EmbeddedObject responseObject) {
                        if (callback != null) {
                            callback.onLoadDone(responseObject);
                        }
                    }
                }
        );

    }

    /**
     * this method return's gps_coordinates
     */
    private static String getGpsData() {
        // With no location fix yet, null is returned and the payload entry ends up null.
        if (HomeActivity.mCurrentLocation == null) {
            return null;
        }
        // Longitude comes before latitude: a location at longitude 10.5 and latitude 52.1 gives
        // "[10.5,52.1]".
        return "[" + HomeActivity.mCurrentLocation.getLongitude() + "," + HomeActivity.mCurrentLocation.getLatitude() + "]";
    }

    /**
     * This method delete's embedded entity objects
     *
     * @param fragment
     * @param entityId
     * @param entityObjectId
     * @param embEntryId
     * @param schemeId
     */
    public static void callDeleteEntityEmbedWS(final EmbeddedGroupDetailFragment fragment, final String entityId, final String entityObjectId,
                                               final String embEntryId, final String schemeId) {
        // Wraps the single id in a one-element fixed-size list and reuses the list version, so
        // single and bulk deletes share one request path.
        callDeleteEntityEmbedWS(fragment, entityId, entityObjectId, Arrays.asList(embEntryId), schemeId);
    }

    /**
     * This method delete's embedded entity objects
     *
     * @param fragment
     * @param entityId
     * @param entityObjectId
     * @param embEntryIds
     * @param schemeId
     */
    public static void callDeleteEntityEmbedWS(final BaseFragment fragment, final String entityId, final String entityObjectId,
                                               final List<String> embEntryIds, final String schemeId) {
        // No result callback is taken; the outcome is applied to the given fragment once the
        // service answers.
        ApiWebService.EmbeddedObjects.executeDeleteEmbeddedObjects(true, entityId, entityObjectId, embEntryIds, schemeId,
                new Callback<EmbeddedObject>() {
                    @Override
                    public void onError(String message, int status) {
                        // On failure only the error dialog is shown, and the fragment is left as
                        // it is.
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public Context getApplicationContext() {
                        // Dialogs use the fragment's current context, so the fragment must still
                        // be attached when the callback fires.
                        return fragment.getContext();
                    }

                    @Override
                    public void showProgress(boolean on) {
                        if (on) {
                            // The progress text comes from the delete_in_progress string resource,
                            // not a fixed literal as in the other calls.
                            MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.delete_in_progress));
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean status, EmbeddedObject responseObject) {
                        // A null response is treated as no deletion and does nothing. Otherwise a
                        // detail fragment is closed through its back handling, a list fragment
                        // shows a toast and reruns onResume to reload, and any other fragment type
                        // gets no reaction.
                        if (responseObject != null) {
                            if (fragment instanceof EmbeddedGroupDetailFragment) {
                                ((EmbeddedGroupDetailFragment) fragment).onBackPressed();
                            } else if (fragment instanceof EmbeddedGroupListFragment) {
                                LogService.toast(fragment.getActivity(), "Items deleted");
                                fragment.onResume();
                            }

                        }
                    }
                }
        );
    }


    /**
     * This method call's Amazon Scanner Integration
     *
     * @param fragment
     * @param entity
     * @param barCode
     */
    public static void callAmazonScannerWS(final EmbeddedGroupDetailFragment fragment, final Entity entity,
                                           final String barCode) {
        // The barcode is URL-encoded with the single-argument URLEncoder.encode, which uses the
        // platform default charset, before being sent as part of the entity's scan request.
        ApiWebService.EntityObjects.executeScanExternalSource(true, entity.getId(),
                URLEncoder.encode(barCode), new Callback<List<Scan>>() {

                    @Override
                    public void onError(String message, int status) {
                        // On failure the scanned code is kept on the fragment and written into the
                        // entity's barcode field, so the user can go on with the raw value.
                        fragment.setBarcode(barCode);
                        fragment.getEntityContainer().populateBarcodeFieldValue(entity, barCode);
                    }

                    @Override
                    public Context getApplicationContext() {
                        return fragment.getContext();
                    }

                    @Override
                    public void showProgress(boolean on) {
                        if (on) {
                            // The fragment's context is read directly here rather than through
                            // getApplicationContext, with the searching_for_barcode text.
                            MaterialProgressFactory.show(fragment.getContext(), fragment.getContext().getString(R.string.searching_for_barcode));
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean status, List<Scan> responseObject) {
                        // The pending barcode is cleared on every successful answer, so it is not
                        // written into the form on the found or not-found path.
                        fragment.setBarcode(null);
                        // A null or empty result list shows only a barcode_not_found toast; one or
                        // more matches open a chooser dialog.
                        if (responseObject != null && !responseObject.isEmpty()) {

                            // The dialog lists the scan matches for the entity, and choosing one
                            // fills the detail fragment from that match.
                            DialogFactory.showChooseAmazonObjectDialogue(fragment.getContext(), entity, responseObject, new CustomOnClickListener.OnCustomClickListener() {
                                @Override
                                public <T> void OnCustomClick(View v, int position, T object) {
                                    // The cast relies on the dialog passing the chosen Scan as the
                                    // clicked object.
                                    Scan scan = (Scan) object;
                                    fragment.updateEntityContainerFromAmazon(scan);
                                }

                                @Override
                                public <T> void OnCustomLongClick(View v, int position, T object) {

                                }
                            });

                        } else {
                            LogService.toast(fragment.getContext(), fragment.getContext().getString(R.string.barcode_not_found));
                        }
                    }
                });
    }

}
