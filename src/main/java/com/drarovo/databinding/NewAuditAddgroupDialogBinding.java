/*
 * Gives typed access to the ten named children of the new_audit_addgroup_dialog layout and to its
 * RelativeLayout root. inflate builds the tree from that layout, optionally adds it to a parent,
 * and passes the root to bind. bind finds each child by id in a fixed order and only then calls
 * the private constructor, so a built instance never holds a null field. The instance shares
 * nothing beyond these final references into a single view tree.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.drarovo.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class NewAuditAddgroupDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton addGroupButton;

  @NonNull
  public final AppCompatTextView back;

  @NonNull
  public final LinearLayout displayField;

  @NonNull
  public final AppCompatTextView displayFieldValue;

  @NonNull
  public final LinearLayout filtersField;

  @NonNull
  public final AppCompatTextView filtersFieldValue;

  @NonNull
  public final LinearLayout groupField;

  @NonNull
  public final AppCompatTextView groupFieldValue;

  /**
   * Separate from rootView: a RelativeLayout found by id under the root, not the root itself, even
   * though both have the same type.
   */
  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final MaterialButton removeGroupButton;

  /**
   * Private, so instances come only from bind. Several parameters share the types
   * AppCompatTextView and LinearLayout, so their positions here must match the argument order in
   * bind exactly.
   */
  private NewAuditAddgroupDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton addGroupButton, @NonNull AppCompatTextView back,
      @NonNull LinearLayout displayField, @NonNull AppCompatTextView displayFieldValue,
      @NonNull LinearLayout filtersField, @NonNull AppCompatTextView filtersFieldValue,
      @NonNull LinearLayout groupField, @NonNull AppCompatTextView groupFieldValue,
      @NonNull RelativeLayout header, @NonNull MaterialButton removeGroupButton) {
    this.rootView = rootView;
    this.addGroupButton = addGroupButton;
    this.back = back;
    this.displayField = displayField;
    this.displayFieldValue = displayFieldValue;
    this.filtersField = filtersField;
    this.filtersFieldValue = filtersFieldValue;
    this.groupField = groupField;
    this.groupFieldValue = groupFieldValue;
    this.header = header;
    this.removeGroupButton = removeGroupButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewAuditAddgroupDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not set from any container, and the caller must
    // attach the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAuditAddgroupDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation gets the parent only for layout params. Attaching is done by the addView call,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.new_audit_addgroup_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAuditAddgroupDialogBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below, naming its id.
    int id;
    // Checks stop at the first absent id. For example, if displayField and header are both
    // missing, the exception names displayField, because it is looked up earlier.
    missingId: {
      id = R.id.addGroupButton;
      // The lookup's result is cast to the declared type. A layout that gives this id to a view
      // that is not a MaterialButton fails here with ClassCastException rather than with the
      // missing-view exception.
      MaterialButton addGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (addGroupButton == null) {
        break missingId;
      }

      id = R.id.back;
      AppCompatTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.displayField;
      LinearLayout displayField = ViewBindings.findChildViewById(rootView, id);
      if (displayField == null) {
        break missingId;
      }

      id = R.id.displayFieldValue;
      AppCompatTextView displayFieldValue = ViewBindings.findChildViewById(rootView, id);
      if (displayFieldValue == null) {
        break missingId;
      }

      id = R.id.filtersField;
      LinearLayout filtersField = ViewBindings.findChildViewById(rootView, id);
      if (filtersField == null) {
        break missingId;
      }

      id = R.id.filtersFieldValue;
      AppCompatTextView filtersFieldValue = ViewBindings.findChildViewById(rootView, id);
      if (filtersFieldValue == null) {
        break missingId;
      }

      id = R.id.groupField;
      LinearLayout groupField = ViewBindings.findChildViewById(rootView, id);
      if (groupField == null) {
        break missingId;
      }

      id = R.id.groupFieldValue;
      AppCompatTextView groupFieldValue = ViewBindings.findChildViewById(rootView, id);
      if (groupFieldValue == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.removeGroupButton;
      MaterialButton removeGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (removeGroupButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws. The argument order matches the
      // constructor's parameters one for one, so swapping two same-typed arguments would still
      // compile but would cross-wire the fields.
      return new NewAuditAddgroupDialogBinding((RelativeLayout) rootView, addGroupButton, back,
          displayField, displayFieldValue, filtersField, filtersFieldValue, groupField,
          groupFieldValue, header, removeGroupButton);
    }
    // Only a break from the labelled block reaches this line, so id always names the child that
    // failed.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
