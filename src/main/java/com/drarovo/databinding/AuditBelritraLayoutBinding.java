/*
 * Binds the audit_belritra_layout tree: a RelativeLayout root holding a text view, two toggle
 * buttons, a button, two frame layouts and an included block of floating buttons. inflate ends in
 * bind, which looks up each child by id in a fixed order and stops at the first missing one with a
 * NullPointerException naming it. Two of the fields need no lookup or a separate step:
 * previewFrameOverlay is the root itself, and scannerButton is built by passing the found view to
 * AuditScannerFabButtonBinding.bind, so failures inside the included layout surface from that
 * class.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.drarovo.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for audit_belritra_layout. scannerButton is a nested binding for an included layout, not
 * a plain view.
 */
public final class AuditBelritraLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView autoUpdateFieldsInfo;

  @NonNull
  public final ToggleButton cameraFlashToggleBtn;

  @NonNull
  public final Button inputBarcode;

  @NonNull
  public final FrameLayout parentScanner;

  /**
   * Holds the same object as rootView, assigned in bind without a lookup.
   */
  @NonNull
  public final RelativeLayout previewFrameOverlay;

  @NonNull
  public final FrameLayout belritraScanner;

  @NonNull
  public final AuditScannerFabButtonBinding scannerButton;

  @NonNull
  public final ToggleButton viewfinderToggleBtn;

  private AuditBelritraLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView autoUpdateFieldsInfo, @NonNull ToggleButton cameraFlashToggleBtn,
      @NonNull Button inputBarcode, @NonNull FrameLayout parentScanner,
      @NonNull RelativeLayout previewFrameOverlay, @NonNull FrameLayout belritraScanner,
      @NonNull AuditScannerFabButtonBinding scannerButton,
      @NonNull ToggleButton viewfinderToggleBtn) {
    this.rootView = rootView;
    this.autoUpdateFieldsInfo = autoUpdateFieldsInfo;
    this.cameraFlashToggleBtn = cameraFlashToggleBtn;
    this.inputBarcode = inputBarcode;
    this.parentScanner = parentScanner;
    this.previewFrameOverlay = previewFrameOverlay;
    this.belritraScanner = belritraScanner;
    this.scannerButton = scannerButton;
    this.viewfinderToggleBtn = viewfinderToggleBtn;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static AuditBelritraLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuditBelritraLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params during inflation; with attachToParent true it must be
    // non-null because the root is then added to it.
    View root = inflater.inflate(R.layout.audit_belritra_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuditBelritraLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.auto_update_fields_info;
      AppCompatTextView autoUpdateFieldsInfo = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (autoUpdateFieldsInfo == null) {
        break missingId;
      }

      id = R.id.camera_flash_toggle_btn;
      ToggleButton cameraFlashToggleBtn = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (cameraFlashToggleBtn == null) {
        break missingId;
      }

      id = R.id.inputBarcode;
      Button inputBarcode = (Button) ViewBindings.findChildViewById(rootView, id);
      if (inputBarcode == null) {
        break missingId;
      }

      id = R.id.parent_scanner;
      FrameLayout parentScanner = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (parentScanner == null) {
        break missingId;
      }

      // The root itself fills previewFrameOverlay, so this entry can never be missing and both
      // fields point to one object.
      RelativeLayout previewFrameOverlay = (RelativeLayout) rootView;

      id = R.id.belritra_scanner;
      FrameLayout belritraScanner = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (belritraScanner == null) {
        break missingId;
      }

      id = R.id.scannerButton;
      // Looked up as a plain View because it is only handed on to the nested binding, whose own
      // bind checks its type.
      View scannerButton = ViewBindings.findChildViewById(rootView, id);
      if (scannerButton == null) {
        break missingId;
      }
      // Runs before viewfinder_toggle_btn is checked; if the included tree lacks one of its own
      // views, the NullPointerException thrown here names that inner id, such as update_fields,
      // instead of an id of this layout.
      AuditScannerFabButtonBinding binding_scannerButton = AuditScannerFabButtonBinding.bind(scannerButton);

      id = R.id.viewfinder_toggle_btn;
      ToggleButton viewfinderToggleBtn = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (viewfinderToggleBtn == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise this cast throws even though every lookup
      // succeeded.
      return new AuditBelritraLayoutBinding((RelativeLayout) rootView, autoUpdateFieldsInfo,
          cameraFlashToggleBtn, inputBarcode, parentScanner, previewFrameOverlay, belritraScanner,
          binding_scannerButton, viewfinderToggleBtn);
    }
    // Only the first failing id in the order auto_update_fields_info, camera_flash_toggle_btn,
    // inputBarcode, parent_scanner, belritra_scanner, scannerButton, viewfinder_toggle_btn is
    // reported; later ones are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
