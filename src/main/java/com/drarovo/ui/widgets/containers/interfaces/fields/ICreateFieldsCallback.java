/*
 * Single no-argument callback invoked once field creation is finished.
 */
package com.drarovo.ui.widgets.containers.interfaces.fields;

public interface ICreateFieldsCallback {
    void done();
}
