/*
 * Holds the two named children of the new_audit_automatically_update_fields layout, a
 * TwoLineSwitch and an InterceptTouchEventLinearLayout, together with its ScrollView root. inflate
 * builds the tree from the layout, optionally adds it to a parent, and passes the root to bind.
 * bind checks both ids in order and builds the holder only when both are found. The fields are
 * final references into that single view tree.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarovo.R;
import com.drarovo.ui.InterceptTouchEventLinearLayout;
import com.drarovo.ui.widgets.TwoLineSwitch;

import androidx.viewbinding.ViewBindings;

public final class NewAuditAutomaticallyUpdateFieldsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TwoLineSwitch automaticallyUpdateFieldsSwitch;

  @NonNull
  public final InterceptTouchEventLinearLayout groupContainer;

  private NewAuditAutomaticallyUpdateFieldsBinding(@NonNull ScrollView rootView,
      @NonNull TwoLineSwitch automaticallyUpdateFieldsSwitch,
      @NonNull InterceptTouchEventLinearLayout groupContainer) {
    this.rootView = rootView;
    this.automaticallyUpdateFieldsSwitch = automaticallyUpdateFieldsSwitch;
    this.groupContainer = groupContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewAuditAutomaticallyUpdateFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAuditAutomaticallyUpdateFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params without attaching it.
    // When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.new_audit_automatically_update_fields, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAuditAutomaticallyUpdateFieldsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below, naming its id.
    int id;
    missingId: {
      id = R.id.automaticallyUpdateFieldsSwitch;
      // The switch is checked first, so if it is missing, the groupContainer lookup never runs and
      // the exception names automaticallyUpdateFieldsSwitch even when both are absent.
      TwoLineSwitch automaticallyUpdateFieldsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (automaticallyUpdateFieldsSwitch == null) {
        break missingId;
      }

      id = R.id.groupContainer;
      InterceptTouchEventLinearLayout groupContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupContainer == null) {
        break missingId;
      }

      // The root must be a ScrollView or this cast throws ClassCastException.
      return new NewAuditAutomaticallyUpdateFieldsBinding((ScrollView) rootView,
          automaticallyUpdateFieldsSwitch, groupContainer);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
