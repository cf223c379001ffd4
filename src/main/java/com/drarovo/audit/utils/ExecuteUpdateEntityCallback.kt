/*
 * Adapts a plain function to the presenter's update callback, so the caller's function runs on
 * both outcomes.
 */
package com.drarovo.audit.utils

import com.drarovo.presenters.CommonPresenter
import com.drarovo.sdk.data.dao.EntityObject

internal class ExecuteUpdateEntityCallback(
  private val callback: (entityObject: EntityObject) -> Unit,
  private val entityObject: EntityObject
) : CommonPresenter.OnEntityObjectUpdateCallback {
  override fun onEntityObjectUpdated(entityObject: EntityObject) {
    callback(entityObject)
  }

  /**
   * On error the object given at construction is passed instead, so the flow continues with
   * unchanged data.
   */
  override fun onError() {
    callback(entityObject)
  }
}
