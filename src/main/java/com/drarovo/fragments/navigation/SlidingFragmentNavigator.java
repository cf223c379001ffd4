/*
 * Extends the headered navigator with the calls fragments make on the sliding menus, the scanner,
 * the signature screen, document upload, permission requests, back handling and item selection.
 * The scanner and signature calls take an IValueSetCallback for their result. The interface keeps
 * no state and fixes no order of calls.
 */
package com.drarovo.fragments.navigation;

import android.os.Bundle;
import android.view.View;

import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.ui.fragments.IValueSetCallback;

import java.util.List;

/**
 * A headered navigator with the sliding side menus (left main menu, right actions menu), the
 * scanner and the signature screen.
 */
public interface SlidingFragmentNavigator extends HeaderedFragmentNavigator {

    void callDocumentUploadWS(String comments, String filePath, String newFileName, String entityType,
                              Integer entityId);

    void closeMenu();

    void onItemSelected(EntityObject eo);

    <K> void onMultipleItemSelected(List<K> items);

    /**
     * Three overloads: by scan type alone, with a result callback, or with the scanner class to
     * open as well.
     */
    void openScanner(int scan);

    void openScanner(int scanType, IValueSetCallback callback);

    void openScanner(int scanType, Class scannerClass, IValueSetCallback callback);

    void openSignature(String fieldCode, IValueSetCallback callback);

    void popBackStack();

    void processBackPressed();

    void processBackPressedSilently();

    void refreshSlidingMenu();

    void requestPermission(String permission);

    /**
     * Two ways to pick a menu entry, by Action or by label plus entity object id; both pass the
     * anchor view and the new-entity and main-menu flags.
     */
    void selectActionItem(Action item, View anchor, boolean isNewEntity, boolean isMainMenu);

    void selectMenuItem(String label, View anchor, String entityObjectId, boolean isNewEntity, boolean isMainMenu);

    void setListForStatus(Bundle b);

    void setSlidingMenuEnabled(boolean enabled);

    void setUserName(String name);

    void toggleSecondaryMenu();

    void toggleSlidingMenu();

    void updateAvailableStorage();
}
