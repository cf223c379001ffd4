/*
 * Callback for loading one entity's metadata. While loading it shows a progress dialog naming the
 * selected entity, and it reports errors in an error dialog. When the load finishes with a usable
 * entity, that entity replaces the list entry with the same id, and field types are reinitialised
 * from the list. Whatever the result, onLoadDone then runs the barcode search again with the
 * stored entity id and flags.
 */
package com.drarovo.audit.utils

import android.content.Context
import android.text.TextUtils
import com.drarovo.data.exception.InvalidUserSessionException
import com.drarovo.sdk.constants.CategoryFieldTypes
import com.drarovo.sdk.data.dao.Entity
import com.drarovo.sdk.util.LogService
import com.drarovo.sdk.webservice.calls.callback.Callback
import com.drarovo.ui.EntityManager
import com.drarovo.ui.widgets.MaterialProgressFactory
import com.drarovo.utils.DialogFactory
import java.util.Arrays

internal class LoadEntityMetaDataCallback(
  private val allEntities: MutableList<Entity>,
  private val helper: AuditPerformHelper,
  private val entityId: String,
  private val isUserEditFields: Boolean,
  private val isIndividualAudit: Boolean,
  private val selectedEntityName: String
) : Callback<Entity>() {
  override fun getApplicationContext(): Context {
    return helper.activity.applicationContext
  }

  override fun onError(errorMessage: String, errorCode: Int) {
    DialogFactory.showError(applicationContext, errorMessage)
  }

  override fun showProgress(progress: Boolean) {
    if (progress) {
      MaterialProgressFactory.show(
        applicationContext,
        "Loading  $selectedEntityName Details"
      )
    } else {
      MaterialProgressFactory.hide()
    }
  }

  override fun onLoadDone(status: Boolean, result: Entity?) {
    // Null results and results with a null or empty id skip the list update and field setup, but
    // the search below still runs.
    if (result != null && result.id != null && !TextUtils.isEmpty(result.id)) {
      var indexToReplace = -1
      // The loop does not stop at the first match, so with duplicate ids the last one wins; for
      // example, ids "A" and "a" and a result id "a" replace index 1.
      for (i in allEntities.indices) {
        if (allEntities[i].id.equals(result.id, ignoreCase = true)) {
          indexToReplace = i
        }
      }

      // When no id matches, the result is not appended and the entity manager keeps its old list.
      if (indexToReplace != -1) {
        allEntities[indexToReplace] = result
        EntityManager.setAllEntities(allEntities)
      }
      // Runs for any usable result, even one that matched nothing in the list.
      CategoryFieldTypes.initEntityFields(helper.context, allEntities)
    }
    // An invalid session during the search is logged with its stack trace and not rethrown, so the
    // callback returns normally.
    try {
      helper.searchBarcodeEntry(entityId, isUserEditFields, isIndividualAudit)
    } catch (e: InvalidUserSessionException) {
      LogService.err("AuditHelper", "error while trying to navigate to default entity list ${Arrays.toString(e.stackTrace)}")
    }
  }

}
