/*
 * Binds the audit_scanner_fab_button tree: a LinearLayout root with one floating action button and
 * two extended floating action buttons. It is used both on its own through inflate and from
 * AuditBelritraLayoutBinding, which passes its included scannerButton view to bind. bind resolves
 * the three buttons by id and either returns a complete binding or throws for the first absent
 * one.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarovo.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for audit_scanner_fab_button. AuditBelritraLayoutBinding also builds it through bind for
 * its scannerButton view, so renaming these ids breaks that layout as well.
 */
public final class AuditScannerFabButtonBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton fabScannerButton;

  @NonNull
  public final ExtendedFloatingActionButton flashlightToggle;

  @NonNull
  public final ExtendedFloatingActionButton updateFields;

  private AuditScannerFabButtonBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton fabScannerButton,
      @NonNull ExtendedFloatingActionButton flashlightToggle,
      @NonNull ExtendedFloatingActionButton updateFields) {
    this.rootView = rootView;
    this.fabScannerButton = fabScannerButton;
    this.flashlightToggle = flashlightToggle;
    this.updateFields = updateFields;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static AuditScannerFabButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuditScannerFabButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout params; the root is added to it afterwards only when
    // attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.audit_scanner_fab_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuditScannerFabButtonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the order fab_scanner_button, flashlight_toggle, update_fields, so a tree
      // missing both extended buttons reports flashlight_toggle.
      id = R.id.fab_scanner_button;
      FloatingActionButton fabScannerButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fabScannerButton == null) {
        break missingId;
      }

      id = R.id.flashlight_toggle;
      ExtendedFloatingActionButton flashlightToggle = (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (flashlightToggle == null) {
        break missingId;
      }

      id = R.id.update_fields;
      ExtendedFloatingActionButton updateFields = (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (updateFields == null) {
        break missingId;
      }

      // The root must be a LinearLayout; when called for an included view, that view itself must
      // be one, or the caller gets a ClassCastException from here.
      return new AuditScannerFabButtonBinding((LinearLayout) rootView, fabScannerButton,
          flashlightToggle, updateFields);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the resource name of the missing id, which a caller binding
    // a larger layout receives unchanged.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
