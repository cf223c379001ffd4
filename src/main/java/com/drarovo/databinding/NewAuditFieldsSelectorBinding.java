/*
 * Binds the new_audit_fields_selector layout, whose top element is a ScrollView, to an object
 * holding three of its child views. inflate inflates the layout and hands the root to bind, which
 * finds each child by ID and throws NullPointerException naming the first one absent.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.drarovo.R;
import com.drarovo.ui.InterceptTouchEventLinearLayout;
import com.drarovo.ui.widgets.TwoLineSwitch;

import androidx.viewbinding.ViewBindings;

public final class NewAuditFieldsSelectorBinding {
  /**
   * Returned by getRoot; bind casts its argument to ScrollView, so binding a root of another type
   * throws ClassCastException.
   */
  private final ScrollView rootView;

  public final TwoLineSwitch editFieldsSwitch;

  public final TwoLineSwitch editFieldsSwitchWithoutPermission;

  public final InterceptTouchEventLinearLayout groupContainer;

  private NewAuditFieldsSelectorBinding(ScrollView rootView, TwoLineSwitch editFieldsSwitch,
      TwoLineSwitch editFieldsSwitchWithoutPermission,
      InterceptTouchEventLinearLayout groupContainer) {
    this.rootView = rootView;
    this.editFieldsSwitch = editFieldsSwitch;
    this.editFieldsSwitchWithoutPermission = editFieldsSwitchWithoutPermission;
    this.groupContainer = groupContainer;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static NewAuditFieldsSelectorBinding bind(View rootView) {
    // The first required view that is missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.editFieldsSwitch;
      TwoLineSwitch editFieldsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (editFieldsSwitch == null) {
        break missingId;
      }

      id = R.id.editFieldsSwitchWithoutPermission;
      TwoLineSwitch editFieldsSwitchWithoutPermission = ViewBindings.findChildViewById(rootView, id);
      if (editFieldsSwitchWithoutPermission == null) {
        break missingId;
      }

      id = R.id.groupContainer;
      InterceptTouchEventLinearLayout groupContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupContainer == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed, which is also the first point where the cast
      // checks the root's type.
      return new NewAuditFieldsSelectorBinding((ScrollView) rootView, editFieldsSwitch,
          editFieldsSwitchWithoutPermission, groupContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * With no parent the root stays detached, and layout attributes on its top element yield no
   * LayoutParams.
   */
  public static NewAuditFieldsSelectorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NewAuditFieldsSelectorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false is passed so the returned view is the root itself; attaching, if asked, happens next
    // and requires a non-null parent.
    View root = inflater.inflate(R.layout.new_audit_fields_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
