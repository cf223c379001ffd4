/*
 * Callback that receives the last Action performed once it returns.
 */
package com.drarovo.utils.interfaces;

import com.drarovo.sdk.data.dao.Action;

public interface IActionReturned {
    void onActionReturned(Action lastActionPerformed);
}
