/*
 * Wraps the audit, audit-entry, template and field-definition web calls of ApiWebService in static
 * helpers that the UI calls with a Context and a small listener. Each helper builds an anonymous
 * Callback that returns the given Context, opens or closes the shared MaterialProgressFactory
 * dialog with a task message, and reports errors through DialogFactory, with a few exceptions
 * noted below. A non-null result is then passed to the listener. The field-definition helpers also
 * store each result in AuditCache under the entity id before the listener runs, so later screens
 * can read it without a new request. Results reach the caller only through these listeners, since
 * every helper returns void.
 */
package com.drarovo.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.drarovo.audit.utils.AuditCache;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.PermissionField;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.DraroVoMapper;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dto.AuditData;
import com.drarovo.sdk.data.dto.AuditEntryFields;
import com.drarovo.sdk.data.dto.AuditExpandDetailObjects;
import com.drarovo.sdk.data.dto.ChildDetailsObject;
import com.drarovo.sdk.data.dto.NewAuditEntry;
import com.drarovo.sdk.data.dto.NewAuditEntryObject;
import com.drarovo.sdk.data.dto.NewAuditFilterFields;
import com.drarovo.sdk.data.dto.NewAudits;
import com.drarovo.sdk.data.dto.ParentChildResponseObject;
import com.drarovo.sdk.data.dto.UserTemplates;
import com.drarovo.sdk.data.gson.GsonEntityObjects;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own, so calls share nothing here apart from the static progress dialog
 * and the static AuditCache they touch.
 */
public class NewAuditPresenter extends CommonPresenter {
    /**
     * Loads a page of audits with the progress dialog enabled. skip and take select the page, and
     * filterString, sortBy and sortDir go to the web call as given.
     */
    public static void loadAudits(final Context localContext, boolean useLocalStorage, final int skip,
                                  final int take, final String filterString,
                                  final String sortBy, final String sortDir,
                                  final OnGetAuditsCallback onGetAuditsCallback) {
        loadAudits(localContext, true, useLocalStorage, skip, take, filterString, sortBy, sortDir, onGetAuditsCallback);
    }

    /**
     * Sends the same request as loadAudits, but the callback built below skips every showProgress
     * call, so the request runs without a dialog.
     */
    public static void loadAuditsWithoutProgress(final Context localContext, boolean useLocalStorage, final int skip,
                                                 final int take, final String filterString,
                                                 final String sortBy, final String sortDir,
                                                 final OnGetAuditsCallback onGetAuditsCallback) {
        loadAudits(localContext, false, useLocalStorage, skip, take, filterString, sortBy, sortDir, onGetAuditsCallback);

    }

    /**
     * Shared body of both public loadAudits variants. withProgress only gates the dialog, while
     * useLocalStorage is passed through to the web call as given.
     */
    private static void loadAudits(final Context localContext, boolean withProgress, boolean useLocalStorage,
                                   final int skip, final int take,
                                   final String filterString, String sortBy, String sortDir,
                                   final OnGetAuditsCallback onGetAuditsCallback) {
        ApiWebService.NewAudits.executeGetAudits(true, useLocalStorage, skip
                , take, filterString, sortBy, sortDir, new Callback<NewAudits>() {
            // The captured Context is the one the error dialog and the progress dialog below are
            // shown with.
            @Override
            public Context getApplicationContext() {
                return localContext;
            }

            @Override
            public void onError(String response, int statusCode) {
                // Errors are shown to the user and the listener is not called, so a caller waiting
                // on onAuditsLoadDone hears nothing on failure.
                DialogFactory.showError(getApplicationContext(), response);
            }

            @Override
            public void showProgress(boolean inProgress) {
                // With withProgress false both show and hide are skipped, so this request never
                // touches a dialog opened by another request.
                if (withProgress) {
                    if (inProgress) {
                        MaterialProgressFactory.show(getApplicationContext(),
                                "Retrieving audit list...");
                    } else {
                        // hide is called without naming a dialog, so it acts on the shared one
                        // whichever request opened it.
                        MaterialProgressFactory.hide();
                    }
                }
            }

            @Override
            public void onLoadDone(boolean isFromLocalStorage, NewAudits result) throws InvalidUserSessionException {
                // A null result is dropped silently. The isFromLocalStorage flag is not forwarded,
                // so the listener cannot tell stored pages from fresh ones.
                if (result != null) {
                    if (onGetAuditsCallback != null) {
                        onGetAuditsCallback.onAuditsLoadDone(result);
                    }
                }
            }
        });
    }

    /**
     * Fetches one audit by id, with skip, take and filterString passed along to the web call for
     * paging and filtering.
     */
    public static void loadAudit(final Context localContext, boolean withProgress,
                                 final String auditId, final int skip, final int take,
                                 final String filterString,
                                 final OnGetAuditCallback onGetAuditCallback) {
        // withProgress is handed to the web call, while the showProgress override below has no
        // flag check of its own.
        ApiWebService.NewAudits.executeGetAudit(true, withProgress, auditId, skip,
                take, filterString, new Callback<AuditData>() {

                    @Override
                    public Context getApplicationContext() {
                        return localContext;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        DialogFactory.showError(getApplicationContext(), response);
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (inProgress) {
                            MaterialProgressFactory.show(getApplicationContext(),
                                    "Retrieving audit list...");
                        } else {
                            MaterialProgressFactory.hide();
                        }

                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, AuditData result) {
                        // Only a non-null AuditData reaches onAuditLoadDone; on a null result the
                        // listener gets no call.
                        if (result != null) {
                            if (onGetAuditCallback != null) {
                                onGetAuditCallback.onAuditLoadDone(result);
                            }
                        }
                    }

                });
    }


    /**
     * Works like loadAudit, but the server answer is read as AuditExpandDetailObjects and handed
     * to a listener of its own type.
     */
    public static void loadAuditEntityObject(final Context localContext, boolean showProgress,
                                             final String auditId, final int skip,
                                             final int take, final String filterString,
                                             final OnGetAuditEntityObjectCallback
                                                     onGetAuditEntityObjectCallback) {
        ApiWebService.NewAudits.executeGetAuditEntityObject(true, showProgress, auditId, skip,
                take, filterString, new Callback<AuditExpandDetailObjects>() {

                    @Override
                    public Context getApplicationContext() {
                        return localContext;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        DialogFactory.showError(getApplicationContext(), response);
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (inProgress) {
                            MaterialProgressFactory.show(getApplicationContext(),
                                    "Retrieving audit list...");
                        } else {
                            MaterialProgressFactory.hide();
                        }

                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage,
                                           AuditExpandDetailObjects result) {
                        // As elsewhere, a null result or a null listener ends the call without any
                        // notice.
                        if (result != null) {
                            if (onGetAuditEntityObjectCallback != null) {
                                onGetAuditEntityObjectCallback.onAuditLoadDone(result);
                            }
                        }
                    }

                });
    }

    /**
     * Loads audit templates as a NewAudits page. No local-storage choice and no sort order are
     * offered here, unlike loadAudits.
     */
    public static void loadAuditTemplates(final Context localContext, final int skip,
                                          final int take, final String filterString,
                                          final OnGetAuditTemplatesCallback onGetAuditTemplatesCallback) {
        ApiWebService.NewAudits.executeGetAuditTemplates(true, skip, take, filterString, new
                Callback<NewAudits>() {

            @Override
            public Context getApplicationContext() {
                return localContext;
            }

            @Override
            public void onError(String response, int statusCode) {
                DialogFactory.showError(getApplicationContext(), response);
            }

            @Override
            public void showProgress(boolean inProgress) {
                if (inProgress) {
                    MaterialProgressFactory.show(getApplicationContext()
                            , "Retrieving template list...");
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean isFromLocalStorage, NewAudits result) throws InvalidUserSessionException {
                // onAuditTemplatesLoadDone may throw InvalidUserSessionException. This onLoadDone
                // declares that exception, so it passes up to the web layer.
                if (result != null) {
                    if (onGetAuditTemplatesCallback != null) {
                        onGetAuditTemplatesCallback.onAuditTemplatesLoadDone(result);
                    }
                }
            }
        });
    }

    /**
     * Sends a new audit. newAudit must not be null, because its recurrence attributes are read
     * before any request is made.
     */
    public static void createAudit(final Context localContext, boolean withProgress,
                                   final AuditData newAudit,
                                   final OnCreateAuditCallback
                                           onCreateAuditCallback) {

        // prepareForSave is applied to the caller's recurrence attributes before sending, so the
        // request carries them after that step. Audits without recurrence attributes skip it.
        if (newAudit.getRecurrenceAttributes() != null)
            newAudit.getRecurrenceAttributes().prepareForSave();

        ApiWebService.NewAudits.executeCreateAudit(true, withProgress, newAudit, new Callback<AuditData>() {

            @Override
            public Context getApplicationContext() {
                return localContext;
            }

            @Override
            public void onError(String response, int statusCode) {
                DialogFactory.showError(getApplicationContext(), response);
            }

            @Override
            public void showProgress(boolean inProgress) {
                if (inProgress) {
                    MaterialProgressFactory.show(getApplicationContext()
                            , "Retrieving audit list...");
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean isFromLocalStorage, AuditData result) {
                // The server's AuditData, not the object passed in, is what reaches onCreateAudit.
                if (result != null) {
                    if (onCreateAuditCallback != null) {
                        onCreateAuditCallback.onCreateAudit(result);
                    }
                }
            }
        });
    }

    /**
     * Sends changes to an existing audit with the same recurrence preparation as createAudit. The
     * result arrives through onCreateAudit of the shared OnCreateAuditCallback type.
     */
    public static void updateAudit(final Context localContext, boolean withProgress,
                                   final AuditData newAudit,
                                   final OnCreateAuditCallback
                                           onUpdateAuditCallback) {

        if (newAudit.getRecurrenceAttributes() != null)
            newAudit.getRecurrenceAttributes().prepareForSave();

        ApiWebService.NewAudits.executeUpdateAudit(true, withProgress, newAudit, new Callback<AuditData>() {

            @Override
            public Context getApplicationContext() {
                return localContext;
            }

            @Override
            public void onError(String response, int statusCode) {
                DialogFactory.showError(getApplicationContext(), response);
            }

            @Override
            public void showProgress(boolean inProgress) {
                if (inProgress) {
                    MaterialProgressFactory.show(getApplicationContext()
                            , "Update audit...");
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean isFromLocalStorage, AuditData result) {
                if (result != null) {
                    if (onUpdateAuditCallback != null) {
                        onUpdateAuditCallback.onCreateAudit(result);
                    }
                }
            }
        });
    }

    /**
     * Deletes the audit whose id is removeid and reports the outcome to the listener as a boolean.
     */
    public static void deleteAudit(final Context localContext, boolean withProgress,
                                   final String removeid,
                                   final OnDeleteAuditCallback onDeleteAuditCallback) {

        ApiWebService.NewAudits.executeDeleteAudit(true, withProgress,
                removeid, new Callback<AuditData>() {

                    @Override
                    public Context getApplicationContext() {
                        return localContext;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        // Unlike most helpers here, the listener also hears about failures: after
                        // the error dialog it receives false.
                        DialogFactory.showError(getApplicationContext(), response);
                        if (onDeleteAuditCallback != null) {
                            onDeleteAuditCallback.onAuditDeleteDone(false);
                        }
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (inProgress) {
                            MaterialProgressFactory.show(getApplicationContext(),
                                    "Retrieving audit list...");
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, AuditData result) {
                        // True is reported only for a non-null result. A null result produces
                        // neither true nor false, so the listener may never be called.
                        if (result != null) {
                            if (onDeleteAuditCallback != null) {
                                onDeleteAuditCallback.onAuditDeleteDone(true);
                            }
                        }
                    }
                });
    }

    /**
     * Creates an audit entry under auditId. Both auditEntryFields and localAuditEntryFields are
     * handed to the web call as given.
     */
    public static void createAuditEntry(final Context localContext, String auditId,
                                        NewAuditEntry newAuditEntry, AuditEntryFields auditEntryFields,
                                        final AuditEntryFields localAuditEntryFields, final OnCreateAuditEntryCallback
                                                onCreateAuditEntryCallback) {

        // No progress flag is passed here, and the dialog below opens whenever the web layer asks
        // for it.
        ApiWebService.NewAudits.executeCreateAuditEntry(true, auditId,
                newAuditEntry, auditEntryFields, localAuditEntryFields, new Callback<NewAuditEntry>() {

                    @Override
                    public Context getApplicationContext() {
                        return localContext;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        DialogFactory.showError(getApplicationContext(), response);
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (inProgress) {
                            MaterialProgressFactory.show(getApplicationContext()
                                    , "Performing audit...");
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, NewAuditEntry result) {
                        if (result != null) {
                            if (onCreateAuditEntryCallback != null) {
                                onCreateAuditEntryCallback.onCreateAuditEntry(result);
                            }
                        }
                    }
                });
    }

    /**
     * Same shape as createAuditEntry but calls the update endpoint. The listener still receives
     * the answer through onCreateAuditEntry.
     */
    public static void updateAuditEntry(final Context localContext, String auditId,
                                        NewAuditEntry newAuditEntry, AuditEntryFields auditEntryFields,
                                        final AuditEntryFields localAuditEntryFields, final OnCreateAuditEntryCallback
                                                onCreateAuditEntryCallback) {

        ApiWebService.NewAudits.executeUpdateAuditEntry(true, auditId,
                newAuditEntry, auditEntryFields, localAuditEntryFields, new Callback<NewAuditEntry>() {

                    @Override
                    public Context getApplicationContext() {
                        return localContext;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        DialogFactory.showError(getApplicationContext(), response);
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (inProgress) {
                            MaterialProgressFactory.show(getApplicationContext()
                                    , "Performing audit...");
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, NewAuditEntry result) {
                        if (result != null) {
                            if (onCreateAuditEntryCallback != null) {
                                onCreateAuditEntryCallback.onCreateAuditEntry(result);
                            }
                        }
                    }
                });
    }

    /**
     * Finishes an audit and sends the signatureImages map with it, whose values are used as local
     * file paths. Those files are removed only after a non-null success result.
     */
    public static void finishAudit(final HashMap<String, String> signatureImages, final Context localContext, boolean withProgress, final AuditData newAudit,
                                   final OnFinishAuditCallback
                                           onFinishAuditCallback) {

        ApiWebService.NewAudits.executeFinishAudit(signatureImages, true, withProgress, newAudit,
                new Callback<AuditData>() {

                    @Override
                    public Context getApplicationContext() {
                        return localContext;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        // No error dialog is shown here. The message goes to onErrorAudit so the
                        // caller decides how to present it, and the signature files are kept.
                        if (onFinishAuditCallback != null) {
                            onFinishAuditCallback.onErrorAudit(response);
                        }
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (inProgress) {
                            MaterialProgressFactory.show(getApplicationContext()
                                    , "Finish audit...");
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, AuditData result) {
                        if (result != null) {
                            // Deletion sits inside this check, so without a listener the signature
                            // files stay on disk even when the finish succeeds.
                            if (onFinishAuditCallback != null) {

                                // The signature images are no longer needed once the audit is finished
                                if (signatureImages != null && signatureImages.size() > 0) {
                                    // Only the values are used, and the keys are ignored. For
                                    // example, a map with two entries where one value is empty
                                    // deletes one file.
                                    for (Map.Entry<String, String> entry: signatureImages.entrySet()) {
                                        String path = entry.getValue();
                                        if (path != null && !TextUtils.isEmpty(path)) {
                                            Util.deleteSignatureImage(path);
                                        }
                                    }
                                }

                                // The listener runs after the files are deleted, so it cannot read
                                // them through the paths it passed in.
                                onFinishAuditCallback.onFinishAudit(result);

                            }
                        }
                    }

                });
    }

    /**
     * Looks up the audit entry for one entity object within an audit. showProgress goes both to
     * the web call and to the gate in the showProgress override below.
     */
    public static void getAuditEntry(final Context localContext, final boolean showProgress,
                                     String auditId, String entityObjectId
            , final OnGetAuditEntryCallback onGetAuditEntryCallback) {
        ApiWebService.NewAudits.executeGetAuditsEntry(showProgress, auditId, entityObjectId
                , new Callback<NewAuditEntryObject>() {
                    @Override
                    public Context getApplicationContext() {
                        return localContext;
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (showProgress) {
                            if (inProgress) {
                                MaterialProgressFactory.show(getApplicationContext(),
                                        "Checking audit entry...");
                            } else {
                                MaterialProgressFactory.hide();
                            }
                        }
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        // A failure becomes an empty NewAuditEntryObject with no dialog. The
                        // listener is therefore called on error too, and an empty object is how it
                        // sees the failure.
                        NewAuditEntryObject newAuditEntryObject = new NewAuditEntryObject();
                        if (onGetAuditEntryCallback != null) {
                            onGetAuditEntryCallback.onGetAuditEntry(newAuditEntryObject);
                        }

                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, NewAuditEntryObject result) {
                        // On success, a null result still yields no call, unlike the error path.
                        if (result != null) {
                            if (onGetAuditEntryCallback != null) {
                                onGetAuditEntryCallback.onGetAuditEntry(result);
                            }
                        }
                    }
                });
    }

    /**
     * Loads a page of the user's templates through the Users service, without any progress dialog.
     */
    public static void callGetUserTemplates(final Context localContext, final int skip,
                                            final int take, final String filterString,
                                            final OnLoadUserTemplatesCallback onLoadUserTemplatesCallback) {
        ApiWebService.Users.executeGetUserTemplates(true, skip, take, filterString,
                new Callback<UserTemplates>() {
                    @Override
                    public Context getApplicationContext() {
                        return localContext;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        DialogFactory.showError(getApplicationContext(), response);
                    }

                    // Left empty, so this request never opens or closes the shared dialog.
                    @Override
                    public void showProgress(boolean inProgress) {

                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, UserTemplates result) {
                        // The result is forwarded even when it is null, so the listener must
                        // handle a null UserTemplates.
                        if (onLoadUserTemplatesCallback != null) {
                            onLoadUserTemplatesCallback.onUserTemplatesLoadedDone(result);
                        }
                    }
                });
    }

    /**
     * Searches the objects of one entity using the given params and the extra key-value map. The
     * page is persisted through DraroVoMapper, and the mapped result goes to the listener.
     */
    public static void searchObjects(final Context localContext, String entityId, EntityObjectsParams entityObjectsParams,
                                     HashMap<String, String> map,
                                     final OnLoadEntityObjectsCallback onLoadEntityObjectsCallback) {
        // With no entity id the method returns at once: no request is made, no dialog opens and no
        // callback runs.
        if (entityId == null) {
            return;
        }

        ApiWebService.EntityObjects.executeSearchEntityObjects(true, entityId, entityObjectsParams,
                map, new Callback<GsonEntityObjects>() {
                    @Override
                    public Context getApplicationContext() {
                        return localContext;
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (inProgress) {
                            // The dialog text names the entity through
                            // CommonPresenter.getScreenName.
                            MaterialProgressFactory.show(getApplicationContext(), "Loading  " + CommonPresenter.getScreenName(entityId));
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        // The listener's onError runs before the error dialog opens.
                        if (onLoadEntityObjectsCallback != null) {
                            onLoadEntityObjectsCallback.onError();
                        }
                        DialogFactory.showError(getApplicationContext(), response);
                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, GsonEntityObjects result) {
                        // A null result or a null listener skips persistence as well as the
                        // callback.
                        if (onLoadEntityObjectsCallback != null && result != null) {
                            // An empty page that still reports hidden objects (notViewable > 0) is
                            // passed on with the flag set to true. This lets the listener tell
                            // "nothing matched" apart from "matches exist but this user may not
                            // view them". Both branches persist the page through DraroVoMapper
                            // before the listener receives it.
                            if ((result.getObjects() == null || result.getObjects().isEmpty()) && result.getNotViewable() != null && result.getNotViewable() > 0) {
                                // As in the other branch, the dialog is hidden before the listener
                                // runs, so any dialog the listener opens here stays visible.
                                MaterialProgressFactory.hide();
                                onLoadEntityObjectsCallback.onLoadDone(DraroVoMapper.persistEntityObjects(result, entityId), true);
                            } else {
                                MaterialProgressFactory.hide();
                                onLoadEntityObjectsCallback.onLoadDone(DraroVoMapper.persistEntityObjects(result, entityId), false);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the filter field definitions for an entity within an audit from the given
     * filterfieldsurl, and caches them under entityId.
     */
    public static void executeGetFilterFields(final Context localContext, final boolean showProgress, final String entityId
            , String auditId, String filterfieldsurl, final OnGetAuditFieldsCallback onGetAuditFieldsCallback) {
        ApiWebService.NewAudits.executeGetFilterFields(true, entityId, auditId, filterfieldsurl
                , new Callback<NewAuditFilterFields>() {

                    @Override
                    public Context getApplicationContext() {
                        return localContext;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        DialogFactory.showError(getApplicationContext(), response);
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (showProgress) {
                            if (inProgress) {
                                MaterialProgressFactory.show(getApplicationContext(),
                                        "Retrieving audit list...");
                            } else {
                                MaterialProgressFactory.hide();
                            }
                        }
                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, NewAuditFilterFields result) {
                        if (result != null) {
                            if (onGetAuditFieldsCallback != null) {
                                // The cache is written only when a listener is present, and before
                                // it runs, so the listener can already read the new value from
                                // AuditCache.
                                AuditCache.setFilterFields(entityId, result);
                                onGetAuditFieldsCallback.onAuditFieldsLoadDone(result);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches filter fields for the parent-child case described by object. The web call takes
     * filterfieldsurl before auditId, which is the reverse of executeGetFilterFields.
     */
    public static void executeGetParentChildField(Context context, ChildDetailsObject object, final boolean showProgress, final String entityId
            , String auditId, String filterfieldsurl, final OnGetAuditFieldsCallback onGetAuditFieldsCallback) {
        // Copied into a final local so the anonymous callback can capture it.
        final Context localContext = context;
        ApiWebService.NewAudits.executeGetParentChildFilterFields(true, object, entityId, filterfieldsurl, auditId
                , new Callback<NewAuditFilterFields>() {

                    @Override
                    public Context getApplicationContext() {
                        return localContext;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        DialogFactory.showError(getApplicationContext(), response);
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (showProgress) {
                            if (inProgress) {
                                MaterialProgressFactory.show(getApplicationContext(),
                                        "Retrieving audit list...");
                            } else {
                                MaterialProgressFactory.hide();
                            }
                        }
                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, NewAuditFilterFields result) {
                        if (result != null) {
                            if (onGetAuditFieldsCallback != null) {
                                // Stored with setFilterFields under the same entityId key as
                                // executeGetFilterFields, so whichever of the two answers arrives
                                // last replaces the other's cached value.
                                AuditCache.setFilterFields(entityId, result);
                                onGetAuditFieldsCallback.onAuditFieldsLoadDone(result);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the edit-field definitions for an entity and caches them with
     * AuditCache.setEditFields before notifying the listener.
     */
    public static void executeGetEditFields(Context context, final boolean showProgress, final
    String entityId
            , String auditId, String filterfieldsurl, final OnGetAuditFieldsCallback callback) {

        ApiWebService.NewAudits.executeGetEditFields(true, entityId, auditId, filterfieldsurl,
                new Callback<NewAuditFilterFields>() {

                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        DialogFactory.showError(getApplicationContext(), response);
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (showProgress) {
                            if (inProgress) {
                                MaterialProgressFactory.show(getApplicationContext(),
                                        "Retrieving audit list...");
                            } else {
                                MaterialProgressFactory.hide();
                            }
                        }
                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, NewAuditFilterFields result) {
                        if (result != null) {
                            if (callback != null) {
                                // Edit fields have their own cache slot, so this write leaves the
                                // filter-field and update-field entries for entityId untouched.
                                AuditCache.setEditFields(entityId, result);
                                callback.onAuditFieldsLoadDone(result);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches update fields limited to the given permission fields. Their ids, plus any parent and
     * child ids, are sent as a bracketed, comma-separated list, and permissionFields must not be
     * null.
     */
    public static void executeGetUpdateFields(ArrayList<PermissionField> permissionFields, Context context, final boolean showProgress, final
    String entityId
            , String auditId, String filterfieldsurl, final OnGetAuditFieldsCallback callback) {

        // JSON array of the field ids, including the parent and child field ids
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("[");

        // index starts at 1, so index < size holds for every field except the last, which closes
        // the bracket instead of adding a comma.
        int index = 1;
        for (PermissionField permissionField : permissionFields) {
            // Ids are appended as getId() returns them, with no quotes added.
            jsonBuilder.append(permissionField.getId());
            // A parent id is added right after its field only when it is non-null and non-empty.
            // No duplicate check is made, so a shared parent id appears once for each field that
            // names it.
            if (permissionField.getParentPermissionField() != null && permissionField.getParentPermissionField().getId() != null && !permissionField.getParentPermissionField().getId().isEmpty()) {
                jsonBuilder.append(",");
                jsonBuilder.append(permissionField.getParentPermissionField().getId());
            }
            // Child ids follow the same rule and come after the parent id. A field with both a
            // parent and a child therefore contributes three ids in the order self, parent, child.
            if (permissionField.getChildPermissionField() != null && permissionField.getChildPermissionField().getId() != null && !permissionField.getChildPermissionField().getId().isEmpty()) {
                jsonBuilder.append(",");
                jsonBuilder.append(permissionField.getChildPermissionField().getId());
            }

            // For fields 5 (parent 2) and 7 (no parent or child), the builder gives [5,2,7]. After
            // 5 and 2, index 1 < 2 adds a comma; after 7, index 2 equals size and adds the closing
            // bracket.
            if (index < permissionFields.size()) {
                jsonBuilder.append(",");
            } else {
                jsonBuilder.append("]");
            }

            index++;
        }
        // With no fields the loop never closes the bracket, so it is closed here and the list sent
        // is [].
        if (permissionFields.isEmpty()) {
            jsonBuilder.append("]");
        }

        ApiWebService.NewAudits.executeGetUpdateFields(jsonBuilder.toString(), true, entityId, auditId, filterfieldsurl,
                new Callback<NewAuditFilterFields>() {

                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        DialogFactory.showError(getApplicationContext(), response);
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (showProgress) {
                            if (inProgress) {
                                MaterialProgressFactory.show(getApplicationContext(),
                                        "Retrieving audit list...");
                            } else {
                                MaterialProgressFactory.hide();
                            }
                        }
                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, NewAuditFilterFields result) {
                        if (result != null) {
                            if (callback != null) {
                                // Cached with setUpdateFields, the same slot the overload below
                                // writes, so the later answer of the two wins.
                                AuditCache.setUpdateFields(entityId, result);
                                callback.onAuditFieldsLoadDone(result);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the same update-fields request without a permission-field list. The result is cached
     * under entityId just as above.
     */
    public static void executeGetUpdateFields(Context context, final boolean showProgress, final
    String entityId
            , String auditId, String filterfieldsurl, final OnGetAuditFieldsCallback callback) {

        ApiWebService.NewAudits.executeGetUpdateFields(true, entityId, auditId, filterfieldsurl,
                new Callback<NewAuditFilterFields>() {

                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void onError(String response, int statusCode) {
                        DialogFactory.showError(getApplicationContext(), response);
                    }

                    @Override
                    public void showProgress(boolean inProgress) {
                        if (showProgress) {
                            if (inProgress) {
                                MaterialProgressFactory.show(getApplicationContext(),
                                        "Retrieving audit list...");
                            } else {
                                MaterialProgressFactory.hide();
                            }
                        }
                    }

                    @Override
                    public void onLoadDone(boolean isFromLocalStorage, NewAuditFilterFields result) {
                        if (result != null) {
                            if (callback != null) {
                                AuditCache.setUpdateFields(entityId, result);
                                callback.onAuditFieldsLoadDone(result);
                            }
                        }
                    }
                });
    }

    /**
     * Updates a custom record from an audit entry and its two field sets. No audit id is needed,
     * and the result comes back through onCreateAuditEntry.
     */
    public static void executeUpdateCustomRecord(Context context, NewAuditEntry newAuditEntry, AuditEntryFields
            auditEntryFields, AuditEntryFields localAuditEntryFields, final OnCreateAuditEntryCallback callback) {

        ApiWebService.NewAudits.executeUpdateCustomRecord(true, newAuditEntry, auditEntryFields, localAuditEntryFields, new Callback<NewAuditEntry>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String response, int statusCode) {
                DialogFactory.showError(getApplicationContext(), response);
            }

            @Override
            public void showProgress(boolean inProgress) {
                // No progress flag exists for this helper, so the dialog opens whenever the web
                // layer asks for it.
                if (inProgress) {
                    MaterialProgressFactory.show(getApplicationContext()
                            , "Performing audit...");
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean isFromLocalStorage, NewAuditEntry result) {
                if (result != null) {
                    if (callback != null) {
                        callback.onCreateAuditEntry(result);
                    }
                }
            }
        });

    }


    /**
     * Receives a loaded audit page and may throw InvalidUserSessionException, which the calling
     * onLoadDone passes on.
     */
    public interface OnGetAuditsCallback {
        void onAuditsLoadDone(NewAudits newAudits) throws InvalidUserSessionException;

    }

    /**
     * Used for both the create result and the update result of an audit.
     */
    public interface OnCreateAuditCallback {
        void onCreateAudit(AuditData audit);

    }

    /**
     * False comes only from the delete error path, and true only from a non-null success result.
     */
    public interface OnDeleteAuditCallback {
        void onAuditDeleteDone(boolean isSuccess);

    }

    /**
     * Shared by createAuditEntry, updateAuditEntry and executeUpdateCustomRecord.
     */
    public interface OnCreateAuditEntryCallback {
        void onCreateAuditEntry(NewAuditEntry newAuditEntry);

    }

    public interface OnGetAuditCallback {
        void onAuditLoadDone(AuditData auditData);
    }

    public interface OnGetAuditEntityObjectCallback {

        void onAuditLoadDone(AuditExpandDetailObjects auditExpandDetailObjects);
    }

    /**
     * On error this receives a freshly built, empty NewAuditEntryObject rather than a server
     * answer.
     */
    public interface OnGetAuditEntryCallback {

        void onGetAuditEntry(NewAuditEntryObject newAuditEntryObject);
    }

    public interface OnGetAuditTemplatesCallback {
        void onAuditTemplatesLoadDone(NewAudits auditTemplates) throws InvalidUserSessionException;
    }

    /**
     * Shared by the filter, parent-child, edit and update field helpers. By the time it runs, the
     * matching AuditCache slot already holds the value.
     */
    public interface OnGetAuditFieldsCallback {
        void onAuditFieldsLoadDone(NewAuditFilterFields fields);
    }

    public interface OnGetParentChildFieldsCallback {
        void
        onParentChildFieldsLoadDone(ParentChildResponseObject list);
    }


    /**
     * onFinishAudit gets the server's AuditData after the signature files are removed.
     * onErrorAudit gets the raw response text of a failed finish, with no dialog shown first.
     */
    public interface OnFinishAuditCallback {
        void onFinishAudit(AuditData ad);
        void onErrorAudit(String message);
    }

    public interface OnGetAuditEditFieldsCallback {
        void onAuditEditFieldsLoadDone(List<Field> list);
    }

}
