/*
 * Static helpers that run audit requests through ApiWebService and report results to listener
 * interfaces, showing a spinner through showProgress and a DialogFactory dialog on failure. Saving
 * an entry can chain into closing the audit: createAuditEntry calls executeCloseAudit only after
 * the entry request completes, reusing the same listener. That listener then sees
 * onCreateAuditEntry, onStartCompleteAudit and later onCompleteAudit, in that order. createAudit,
 * loadAudit and updateAudit skip the listener when the reply is null.
 */
package com.drarovo.presenters;

import android.content.Context;
import android.widget.Toast;

import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.Audit;
import com.drarovo.sdk.data.dao.AuditEntry;
import com.drarovo.sdk.data.dto.EntityObjectAuditHistory;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;

import java.util.List;

/**
 * No fields and only static methods; each call is independent apart from the shared spinner.
 */
public class AuditPresenter extends CommonPresenter {

    /**
     * Creates an audit. onCreateAudit runs only for a non-null reply, so a null result ends
     * without any callback or message.
     */
    public static void createAudit(Context baseContext, Audit audit, final OnAuditCallback callback) {
        final Context context = baseContext;

        ApiWebService.Audits.executeCreateAudit(true, audit, new Callback<Audit>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String message, int code) {
                DialogFactory.showError(getApplicationContext(), message);
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getApplicationContext(), "Create audit");
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean newData, Audit result) {
                if (result != null && callback != null) {
                    callback.onCreateAudit(result);
                }
            }
        });
    }

    /**
     * Saves one audit entry and, when isClosing is set, then closes the audit identified by
     * auditId, which is used for nothing else. No listener method runs on error, and the close
     * step is then skipped too.
     */
    public static void createAuditEntry(Context baseContext, final String auditId,
                                        AuditEntry auditEntry, final boolean isClosing,
                                        boolean displayMessage, final OnAuditCallback callback) {
        final Context context = baseContext;

        ApiWebService.AuditEntries.executeCreateAuditEntry(true, auditEntry,
                new Callback<AuditEntry>() {
                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void onError(String message, int code) {
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public void showProgress(boolean show) {
                        if (show) {
                            MaterialProgressFactory.show(getApplicationContext(), "Saving audit entry");
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean newData, AuditEntry result) {
                        if (callback != null) {
                            // The flag is true only when not closing and displayMessage is set:
                            // isClosing=false with displayMessage=true gives true, while
                            // isClosing=true gives false whatever displayMessage is.
                            callback.onCreateAuditEntry(result, !isClosing && displayMessage);
                        }

                        // Started inside onLoadDone, so the audit is completed only after its
                        // entry has been saved; a failed save shows the error and never closes it.
                        if (isClosing) {
                            AuditPresenter.executeCloseAudit(context, auditId, callback);
                        }
                    }
                });
    }

    /**
     * Loads audit history records for entityId through the EntityObjects endpoint and forwards the
     * list, null included, to the listener. The spinner carries no label here.
     */
    public static void getEntityObjectAuditHistory(Context baseContext, String entityId,
                                                   final OnEntityObjectAuditHistoryCallback callback) {
        final Context context = baseContext;

        ApiWebService.EntityObjects.
                executeGetEntityObjectAuditHistory(true, entityId,
                        new Callback<List<EntityObjectAuditHistory>>() {
                            @Override
                            public Context getApplicationContext() {
                                return context;
                            }

                            @Override
                            public void onError(String message, int code) {
                                DialogFactory.showError(getApplicationContext(), message);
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
                            public void onLoadDone(boolean newData, List<EntityObjectAuditHistory> result) {
                                if (callback != null) {
                                    callback.onEntityObjectAuditHistoryLoadDone(result);
                                }
                            }
                        });
    }

    /**
     * Fetches audits for auditId. A null list is dropped without calling the listener, while an
     * empty list is still forwarded.
     */
    public static void loadAudit(Context baseContext, final String auditId, final OnGetAuditsCallback callbacks) {
        final Context context = baseContext;

        ApiWebService.Audits.executeGetAudits(true, auditId, new Callback<List<Audit>>() {
                            @Override
                            public Context getApplicationContext() {
                                return context;
                            }

                            @Override
                            public void onError(String message, int code) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void showProgress(boolean show) {
                                if (show) {
                                    MaterialProgressFactory.show(getApplicationContext(), "Retrieving audit list...");
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }

                            @Override
                            public void onLoadDone(boolean newData, List<Audit> result) {
                                if (result != null && callbacks != null) {
                                    callbacks.onAuditsLoadDone(result);
                                }
                            }
                        }
                );
    }

    /**
     * Listener for loadAudit; it receives the non-null list of audits.
     */
    public interface OnGetAuditsCallback {
        void onAuditsLoadDone(List<Audit> listAudit);
    }

    /**
     * Sends the changed audit to the server. The spinner label reads "Reopen Audit", and
     * onUpdateAudit runs only for a non-null reply.
     */
    public static void updateAudit(Context baseContext, Audit auditToUpdate, final OnAuditCallback callback) {

        final Context context = baseContext;
        ApiWebService.Audits.
                executeUpdateAudit(true, auditToUpdate, new Callback<Audit>() {

                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void onError(String message, int code) {
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public void showProgress(boolean show) {
                        if (show) {
                            MaterialProgressFactory.show(getApplicationContext(), "Reopen Audit");
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean newData, Audit result) {
                        if (result != null && callback != null) {
                            callback.onUpdateAudit(result);
                        }
                    }
                });
    }

    /**
     * Completes an audit. onStartCompleteAudit fires synchronously, before the request is sent.
     * onCompleteAudit fires when the request finishes, even for a null reply, which also gets a
     * short toast. It does not fire when onError runs, so a listener that reacts to the start must
     * cope with never receiving the completion.
     */
    public static void executeCloseAudit(Context baseContext, String auditId, final OnAuditCallback callback) {
        final Context context = baseContext;

        if (callback != null) {
            callback.onStartCompleteAudit();
        }

        ApiWebService.Audits.executeCompleteAudit(
                true, auditId, new Callback<Audit>() {
                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void onError(String message, int code) {
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public void showProgress(boolean show) {
                        if (show) {
                            MaterialProgressFactory.show(getApplicationContext(), "Close audit");
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean newData, Audit result) {
                        if (result == null) {
                            Toast.makeText(getApplicationContext(), "Error closing audit.", Toast.LENGTH_SHORT).show();
                        }

                        if (callback != null) {
                            callback.onCompleteAudit();
                        }
                    }
                });
    }
}
