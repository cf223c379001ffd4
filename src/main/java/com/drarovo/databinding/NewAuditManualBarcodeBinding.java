/*
 * Binds the new_audit_manual_barcode layout, rooted at a RelativeLayout, to an object whose final
 * fields hold its eight required child views. Instances come only from bind, either called
 * directly or through inflate, which inflates the layout first. bind checks the children one by
 * one and throws when any is absent, so no instance has a null field.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.drarovo.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import androidx.viewbinding.ViewBindings;

public final class NewAuditManualBarcodeBinding {
  /**
   * Returned by getRoot; bind casts the bound view to RelativeLayout, which the layout's top
   * element must be.
   */
  private final RelativeLayout rootView;

  public final AppCompatTextView autoUpdateFieldsInfo;

  public final MaterialButton continuee;

  public final RelativeLayout header;

  public final AppCompatTextView headerLabel;

  public final AppCompatEditText serialNumber;

  public final TextView toolbarClose;

  public final TextView toolbarScanner;

  public final ExtendedFloatingActionButton updateFields;

  private NewAuditManualBarcodeBinding(RelativeLayout rootView,
      AppCompatTextView autoUpdateFieldsInfo, MaterialButton continuee, RelativeLayout header,
      AppCompatTextView headerLabel, AppCompatEditText serialNumber, TextView toolbarClose,
      TextView toolbarScanner, ExtendedFloatingActionButton updateFields) {
    this.rootView = rootView;
    this.autoUpdateFieldsInfo = autoUpdateFieldsInfo;
    this.continuee = continuee;
    this.header = header;
    this.headerLabel = headerLabel;
    this.serialNumber = serialNumber;
    this.toolbarClose = toolbarClose;
    this.toolbarScanner = toolbarScanner;
    this.updateFields = updateFields;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static NewAuditManualBarcodeBinding bind(View rootView) {
    // The first required view that is missing is reported by its resource name.
    int id;
    // The eight lookups run in field order. Each stores its ID in id first, so the message after a
    // break can name the view that was not found.
    missingId: {
      id = R.id.auto_update_fields_info;
      AppCompatTextView autoUpdateFieldsInfo = ViewBindings.findChildViewById(rootView, id);
      if (autoUpdateFieldsInfo == null) {
        break missingId;
      }

      id = R.id.continuee;
      MaterialButton continuee = ViewBindings.findChildViewById(rootView, id);
      if (continuee == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_label;
      AppCompatTextView headerLabel = ViewBindings.findChildViewById(rootView, id);
      if (headerLabel == null) {
        break missingId;
      }

      id = R.id.serialNumber;
      AppCompatEditText serialNumber = ViewBindings.findChildViewById(rootView, id);
      if (serialNumber == null) {
        break missingId;
      }

      id = R.id.toolbar_close;
      TextView toolbarClose = ViewBindings.findChildViewById(rootView, id);
      if (toolbarClose == null) {
        break missingId;
      }

      id = R.id.toolbar_scanner;
      TextView toolbarScanner = ViewBindings.findChildViewById(rootView, id);
      if (toolbarScanner == null) {
        break missingId;
      }

      id = R.id.update_fields;
      ExtendedFloatingActionButton updateFields = ViewBindings.findChildViewById(rootView, id);
      if (updateFields == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only here, after every child was found, so a wrong root
      // type raises ClassCastException rather than the missing-view error.
      return new NewAuditManualBarcodeBinding((RelativeLayout) rootView, autoUpdateFieldsInfo,
          continuee, header, headerLabel, serialNumber, toolbarClose, toolbarScanner, updateFields);
    }
    // Runs only after a break. The message carries the getResourceName form, for example ending in
    // id/serialNumber when that edit text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Passes a null parent and false, so the root is returned detached and layout attributes on its
   * top element give no LayoutParams.
   */
  public static NewAuditManualBarcodeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NewAuditManualBarcodeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false keeps the inflater from attaching and makes it return the root itself; a non-null
    // parent is still used to build the root's LayoutParams.
    View root = inflater.inflate(R.layout.new_audit_manual_barcode, parent, false);
    if (attachToParent) {
      // Added before bind, so if a child is missing the exception arrives with the root already in
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
