/*
 * Binds the redesign_create_audit layout, whose ScrollView root holds the audit name field, the
 * assignee row and its value text, an advanced-options row, a group container, an included
 * add-group element, and create and start buttons. bind resolves each id in order, wrapping the
 * included add-group view with RedesignAuditAddgroupElementBinding.bind, and returns an immutable
 * holder. inflate builds the tree detached first and can attach it to a parent afterwards. The
 * first missing id aborts binding with a NullPointerException that names it.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarovo.R;
import com.google.android.material.button.MaterialButton;

public final class RedesignCreateAuditBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * A nested binding. The included view must be a LinearLayout, because that bind casts it.
   */
  @NonNull
  public final RedesignAuditAddgroupElementBinding addGroupField;

  @NonNull
  public final LinearLayout advancedOptionsField;

  /**
   * The row container and its value text are separate required ids, so a layout that keeps only
   * one of them still fails bind.
   */
  @NonNull
  public final LinearLayout assigendToField;

  @NonNull
  public final AppCompatTextView assigendToFieldValue;

  @NonNull
  public final AppCompatEditText auditName;

  @NonNull
  public final MaterialButton createAudit;

  @NonNull
  public final LinearLayout groupContainer;

  @NonNull
  public final MaterialButton startAudit;

  private RedesignCreateAuditBinding(@NonNull ScrollView rootView,
      @NonNull RedesignAuditAddgroupElementBinding addGroupField,
      @NonNull LinearLayout advancedOptionsField, @NonNull LinearLayout assigendToField,
      @NonNull AppCompatTextView assigendToFieldValue, @NonNull AppCompatEditText auditName,
      @NonNull MaterialButton createAudit, @NonNull LinearLayout groupContainer,
      @NonNull MaterialButton startAudit) {
    this.rootView = rootView;
    this.addGroupField = addGroupField;
    this.advancedOptionsField = advancedOptionsField;
    this.assigendToField = assigendToField;
    this.assigendToFieldValue = assigendToFieldValue;
    this.auditName = auditName;
    this.createAudit = createAudit;
    this.groupContainer = groupContainer;
    this.startAudit = startAudit;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RedesignCreateAuditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RedesignCreateAuditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the ScrollView root itself. addView then
    // attaches it only when asked, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.redesign_create_audit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RedesignCreateAuditBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.addGroupField;
      // Typed as View here. The nested bind below casts it to LinearLayout, so a different root
      // type in the included layout throws a ClassCastException rather than the missing-id error.
      View addGroupField = ViewBindings.findChildViewById(rootView, id);
      if (addGroupField == null) {
        break missingId;
      }
      // This runs before advancedOptionsField and the later ids are searched, so a failure inside
      // the included element is raised first.
      RedesignAuditAddgroupElementBinding binding_addGroupField = RedesignAuditAddgroupElementBinding.bind(addGroupField);

      id = R.id.advancedOptionsField;
      LinearLayout advancedOptionsField = ViewBindings.findChildViewById(rootView, id);
      if (advancedOptionsField == null) {
        break missingId;
      }

      id = R.id.assigendToField;
      LinearLayout assigendToField = ViewBindings.findChildViewById(rootView, id);
      if (assigendToField == null) {
        break missingId;
      }

      id = R.id.assigendToFieldValue;
      AppCompatTextView assigendToFieldValue = ViewBindings.findChildViewById(rootView, id);
      if (assigendToFieldValue == null) {
        break missingId;
      }

      id = R.id.auditName;
      AppCompatEditText auditName = ViewBindings.findChildViewById(rootView, id);
      if (auditName == null) {
        break missingId;
      }

      id = R.id.createAudit;
      MaterialButton createAudit = ViewBindings.findChildViewById(rootView, id);
      if (createAudit == null) {
        break missingId;
      }

      id = R.id.groupContainer;
      LinearLayout groupContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupContainer == null) {
        break missingId;
      }

      id = R.id.startAudit;
      MaterialButton startAudit = ViewBindings.findChildViewById(rootView, id);
      if (startAudit == null) {
        break missingId;
      }

      // Once all eight lookups succeed, only the cast of the root to ScrollView remains.
      return new RedesignCreateAuditBinding((ScrollView) rootView, binding_addGroupField,
          advancedOptionsField, assigendToField, assigendToFieldValue, auditName, createAudit,
          groupContainer, startAudit);
    }
    // id still names the lookup that broke out, so the exception reports that view's full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
