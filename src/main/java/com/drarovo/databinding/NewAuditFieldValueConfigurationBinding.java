/*
 * Binds the view tree of the new_audit_field_value_configuration layout to one object whose final
 * fields hold its required child views, fixed at construction. Callers either call inflate, which
 * inflates the layout and passes its root to bind, or call bind on a root they already inflated.
 * bind resolves the five children by ID in a fixed order and throws as soon as one is absent, so
 * every instance has all fields non-null.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarovo.R;
import com.drarovo.activities.users.UsersSearchView;
import com.drarovo.ui.InterceptTouchEventLinearLayout;
import com.drarovo.ui.widgets.TwoLineSwitch;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class NewAuditFieldValueConfigurationBinding {
  private final LinearLayout rootView;

  public final TwoLineSwitch automaticallyUpdateFieldsSwitch;

  public final UsersSearchView fieldsSearch;

  public final InterceptTouchEventLinearLayout groupContainer;

  public final InterceptTouchEventLinearLayout newAuditFieldsContainer;

  public final MaterialButton saveAndContinue;

  private NewAuditFieldValueConfigurationBinding(LinearLayout rootView,
      TwoLineSwitch automaticallyUpdateFieldsSwitch, UsersSearchView fieldsSearch,
      InterceptTouchEventLinearLayout groupContainer,
      InterceptTouchEventLinearLayout newAuditFieldsContainer, MaterialButton saveAndContinue) {
    this.rootView = rootView;
    this.automaticallyUpdateFieldsSwitch = automaticallyUpdateFieldsSwitch;
    this.fieldsSearch = fieldsSearch;
    this.groupContainer = groupContainer;
    this.newAuditFieldsContainer = newAuditFieldsContainer;
    this.saveAndContinue = saveAndContinue;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NewAuditFieldValueConfigurationBinding bind(View rootView) {
    // The first required view that is missing is reported by its resource name.
    int id;
    // Each step writes its ID into id before searching, so after a break id names the view that
    // was not found. The success path returns from inside the block, so the code after it runs
    // only on failure.
    missingId: {
      id = R.id.automaticallyUpdateFieldsSwitch;
      TwoLineSwitch automaticallyUpdateFieldsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (automaticallyUpdateFieldsSwitch == null) {
        break missingId;
      }

      id = R.id.fieldsSearch;
      UsersSearchView fieldsSearch = ViewBindings.findChildViewById(rootView, id);
      if (fieldsSearch == null) {
        break missingId;
      }

      id = R.id.groupContainer;
      InterceptTouchEventLinearLayout groupContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupContainer == null) {
        break missingId;
      }

      id = R.id.newAuditFieldsContainer;
      InterceptTouchEventLinearLayout newAuditFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (newAuditFieldsContainer == null) {
        break missingId;
      }

      id = R.id.saveAndContinue;
      MaterialButton saveAndContinue = ViewBindings.findChildViewById(rootView, id);
      if (saveAndContinue == null) {
        break missingId;
      }

      return new NewAuditFieldValueConfigurationBinding((LinearLayout) rootView,
          automaticallyUpdateFieldsSwitch, fieldsSearch, groupContainer,
          newAuditFieldsContainer, saveAndContinue);
    }
    // The String may share the label's name because Java keeps labels in a separate namespace.
    // getResourceName gives a package:id/name string, so a missing switch yields a message ending
    // in id/automaticallyUpdateFieldsSwitch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static NewAuditFieldValueConfigurationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NewAuditFieldValueConfigurationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the layout root, not parent; a given parent
    // still supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.new_audit_field_value_configuration, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true. The root is added before bind, so a
      // missing child throws after the view is already in parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
