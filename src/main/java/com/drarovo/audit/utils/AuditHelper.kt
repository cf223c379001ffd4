/*
 * Closes audits and checks an audit model before it is saved. finishAudit either goes straight to
 * the individual-audit path or first shows the close-audit dialog from DialogFactory, and both
 * routes reach doFinishAudit, which builds a completed AuditData and hands it to
 * NewAuditPresenter.finishAudit. On success the caller's callback runs and the closed model is
 * then posted on the default EventBus; on failure the message is shown and the error lambda runs.
 * validateAudit returns a warning text that stays empty when every check passes.
 */
package com.drarovo.audit.utils

import android.content.Context
import android.text.TextUtils

import com.drarovo.audit.model.AuditModel
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.data.dto.AuditData
import com.drarovo.ui.widgets.MaterialProgressFactory
import com.drarovo.utils.DialogFactory

import org.greenrobot.eventbus.EventBus

import java.util.HashMap

object AuditHelper {

    fun finishAudit(
        requestParams: HashMap<String, String>?,
        context: Context,
        model: AuditModel,
        comment: String?,
        callback: () -> Unit,
        error: () -> Unit
    ) {
        // Individual audits skip the confirmation dialog, while other audits are finished only
        // after the dialog's listener fires.
        if (model.isIndividualAudit) {
            checkIndividualAndFinish(requestParams, context, model, comment, callback, error)
        } else {
            DialogFactory.closeAudit(context) { _, _ ->
                doFinishAudit(
                    requestParams,
                    context,
                    false,
                    model,
                    comment,
                    callback,
                    error
                )
            }
        }
    }


    private fun checkIndividualAndFinish(
        requestParams: HashMap<String, String>?,
        context: Context,
        model: AuditModel,
        comment: String?,
        callback: () -> Unit,
        error: () -> Unit
    ) {
        if (model.isIndividualAudit) {
            // isFromAssigned is true whenever the current user is assigned, whatever isCreatedByMe
            // says; if the user neither created the audit nor is assigned to it, no branch runs
            // and neither callback nor error is invoked.
            if (model.isCreatedByMe && !model.isAssignedToMe) {
                doFinishAudit(requestParams, context, false, model, comment, callback, error)
            }
            if (model.isCreatedByMe && model.isAssignedToMe) {
                doFinishAudit(requestParams, context, true, model, comment, callback, error)
            }
            if (!model.isCreatedByMe && model.isAssignedToMe) {
                doFinishAudit(requestParams, context, true, model, comment, callback, error)
            }
        } else {
            doFinishAudit(requestParams, context, false, model, comment, callback, error)
        }
    }

    private fun doFinishAudit(
        requestParams: HashMap<String, String>?,
        context: Context,
        isFromAssigned: Boolean,
        model: AuditModel,
        comment: String?,
        callback: () -> Unit,
        error: () -> Unit
    ) {
        // Only id, userId, signatureRequiredToClose, status and the completion comment are copied
        // into the request, and status is always set to "completed".
        val auditData = AuditData()
        auditData.id = model.audit.id
        auditData.userId = model.audit.userId
        auditData.signatureRequiredToClose = model.audit.signatureRequiredToClose
        auditData.status = AuditConstants.COMPLETED
        auditData.setCompletionComment(comment)
        auditData.signatureRequiredToClose = model.audit.signatureRequiredToClose
        NewAuditPresenter.finishAudit(
            requestParams,
            context,
            isFromAssigned,
            auditData,
            object : NewAuditPresenter.OnFinishAuditCallback {
                override fun onFinishAudit(data: AuditData?) {
                    // callback runs before the closed model is passed to EventBus.getDefault().post, and that model
                    // wraps the sent auditData, not the returned data.
                    callback.invoke()
                    EventBus.getDefault().post(AuditModel(audit = auditData, isTemplate = model.isTemplate))
                }

                override fun onErrorAudit(msg: String?) {
                    // The message is shown before error runs, so the caller's error handler runs
                    // with the message already on screen.
                    MaterialProgressFactory.show(context, msg)
                    error.invoke()
                }
            }

        )
    }


    fun validateAudit(auditModel: AuditModel): String {
        // Every check runs and each failing one overwrites warningMessage, so only the text of the
        // last failing check is returned. Example: a model with no name and no start date returns
        // "Please set start date".
        var warningMessage = ""
        if (TextUtils.isEmpty(auditModel.audit.name)) {
            warningMessage = "Please name the audit"
        }
        if (auditModel.isAuditEntitiesAttributeEmpty()) {
            warningMessage = "Please choose an entity"
        }
        if (auditModel.isAssignedUsersEmpty()) {
            warningMessage = "Please assign user(s) to audit"
        }

        if (TextUtils.isEmpty(auditModel.audit.method)) {
            warningMessage = "Please choose audit method"
        }

        if (auditModel.audit.startDate == null) {
            warningMessage = "Please set start date"
        }

        // Due soon days may be missing only while the status is "incomplete"; any other status,
        // including null, needs them.
        if (auditModel.audit.dueSoonDays == null && auditModel.audit.status != AuditConstants.INCOMPLETE) {
            warningMessage = "Please provide due soon days"
        }

        // Recurrence is required only for templates, and a null list fails the same way as an
        // empty one.
        if (auditModel.isTemplate && (auditModel.audit.recurrenceAttributes == null || auditModel.audit.recurrenceAttributes.isEmpty())) {
            warningMessage = "Please set recurrence to audit template"
        }
        return warningMessage

    }
}
