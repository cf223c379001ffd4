package com.drarovo.audit.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drarovo.audit.model.AuditModel

/**
 * Shared view model holding the current audit
 */
class AuditSharedViewModel : ViewModel() {
    /**
     * Audit data model live data
     */
    val auditLiveData = MutableLiveData<AuditModel?>()

    /**
     * Method for new live data item creation
     */
    fun create(item: AuditModel) {
        auditLiveData.setValue(item)
    }

    /**
     * Throws when no model is set, for example after clear.
     */
    val auditModel: AuditModel
        get() = auditLiveData.value!!

    /**
     * Method for clearing the live data item and its observers
     */
    fun clear(owner: LifecycleOwner) {
        auditLiveData.setValue(null)
        if (auditLiveData.hasObservers()) {
            auditLiveData.removeObservers(owner)
        }
    }

    /**
     * Passes the same model again, stamped with the current time; with no model, null is passed.
     */
    fun refresh() {
        auditLiveData.setValue(
            auditLiveData.value?.apply { refresh = System.currentTimeMillis() }
        )
    }
}
