/*
 * Binds one row of the new_audit_users_item layout, a RelativeLayout holding a name label, a
 * checkbox with its container and two inner LinearLayouts. inflate creates the row detached and
 * can attach it to a parent. bind resolves the five children by id and returns an immutable
 * holder, or throws a NullPointerException naming the first child not found.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarovo.R;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class NewAuditUsersItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayoutCompat checkboxParent;

  @NonNull
  public final LinearLayout layer1;

  @NonNull
  public final LinearLayout layer2;

  @NonNull
  public final TextView name;

  @NonNull
  public final MaterialCheckBox selectedUserCheckbox;

  private NewAuditUsersItemBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayoutCompat checkboxParent, @NonNull LinearLayout layer1,
      @NonNull LinearLayout layer2, @NonNull TextView name,
      @NonNull MaterialCheckBox selectedUserCheckbox) {
    this.rootView = rootView;
    this.checkboxParent = checkboxParent;
    this.layer1 = layer1;
    this.layer2 = layer2;
    this.name = name;
    this.selectedUserCheckbox = selectedUserCheckbox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewAuditUsersItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAuditUsersItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the row root itself. When attachToParent is
    // true, the caller must pass a non-null parent for the explicit addView.
    View root = inflater.inflate(R.layout.new_audit_users_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAuditUsersItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // The lookups run in the order checkbox_parent, layer_1, layer_2, name, selectedUserCheckbox.
    // id is set before each one, so the first missing view is the one the error reports.
    missingId: {
      id = R.id.checkbox_parent;
      LinearLayoutCompat checkboxParent = ViewBindings.findChildViewById(rootView, id);
      if (checkboxParent == null) {
        break missingId;
      }

      id = R.id.layer_1;
      LinearLayout layer1 = ViewBindings.findChildViewById(rootView, id);
      if (layer1 == null) {
        break missingId;
      }

      id = R.id.layer_2;
      LinearLayout layer2 = ViewBindings.findChildViewById(rootView, id);
      if (layer2 == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.selectedUserCheckbox;
      MaterialCheckBox selectedUserCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectedUserCheckbox == null) {
        break missingId;
      }

      // The root is cast only after every child has been found. A missing child is therefore
      // reported before a wrong root type would surface as a ClassCastException.
      return new NewAuditUsersItemBinding((RelativeLayout) rootView, checkboxParent, layer1, layer2,
          name, selectedUserCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
