/*
 * Binds the redesign_audit_summary_fragment layout, rooted in a FrameLayout, into typed fields.
 * These cover an audit name input, an assignee label and value, a group container, create and
 * start buttons, a progress area of nested containers with a bar and two texts, and an included
 * advanced-options section. inflate produces the detached tree, and bind walks the required ids in
 * a fixed order. The included section is handed to NewAuditAdvancedOptionsBinding.bind, so callers
 * get a nested binding rather than a plain View. Any id with no matching child stops the walk and
 * raises a NullPointerException naming it.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarovo.R;
import com.drarovo.ui.InterceptTouchEventLinearLayout;
import com.google.android.material.button.MaterialButton;

public final class RedesignAuditSummaryFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView assigendToFieldLabel;

  @NonNull
  public final AppCompatTextView assigendToFieldValue;

  /**
   * This is a nested binding, not a view; the included section's root view is reached through its
   * getRoot.
   */
  @NonNull
  public final NewAuditAdvancedOptionsBinding auditAdvancedOptions;

  @NonNull
  public final AppCompatEditText auditName;

  @NonNull
  public final MaterialButton createAudit;

  @NonNull
  public final InterceptTouchEventLinearLayout detailParent;

  @NonNull
  public final LinearLayout groupContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView progressBarDetails;

  @NonNull
  public final LinearLayoutCompat progressBarLayout;

  @NonNull
  public final FrameLayout progressBarParent;

  @NonNull
  public final AppCompatTextView progressBarText;

  @NonNull
  public final MaterialButton startAudit;

  private RedesignAuditSummaryFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView assigendToFieldLabel,
      @NonNull AppCompatTextView assigendToFieldValue,
      @NonNull NewAuditAdvancedOptionsBinding auditAdvancedOptions,
      @NonNull AppCompatEditText auditName, @NonNull MaterialButton createAudit,
      @NonNull InterceptTouchEventLinearLayout detailParent,
      @NonNull LinearLayout groupContainer, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView progressBarDetails,
      @NonNull LinearLayoutCompat progressBarLayout, @NonNull FrameLayout progressBarParent,
      @NonNull AppCompatTextView progressBarText, @NonNull MaterialButton startAudit) {
    this.rootView = rootView;
    this.assigendToFieldLabel = assigendToFieldLabel;
    this.assigendToFieldValue = assigendToFieldValue;
    this.auditAdvancedOptions = auditAdvancedOptions;
    this.auditName = auditName;
    this.createAudit = createAudit;
    this.detailParent = detailParent;
    this.groupContainer = groupContainer;
    this.progressBar = progressBar;
    this.progressBarDetails = progressBarDetails;
    this.progressBarLayout = progressBarLayout;
    this.progressBarParent = progressBarParent;
    this.progressBarText = progressBarText;
    this.startAudit = startAudit;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RedesignAuditSummaryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RedesignAuditSummaryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return this layout's FrameLayout root, which bind
    // casts. An attachToParent of true requires a non-null parent for the addView.
    View root = inflater.inflate(R.layout.redesign_audit_summary_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RedesignAuditSummaryFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // The thirteen lookups run top to bottom, and id is updated before each. The first absent view
    // ends the block and is the only one reported; later ids are not searched.
    missingId: {
      id = R.id.assigendToFieldLabel;
      AppCompatTextView assigendToFieldLabel = ViewBindings.findChildViewById(rootView, id);
      if (assigendToFieldLabel == null) {
        break missingId;
      }

      id = R.id.assigendToFieldValue;
      AppCompatTextView assigendToFieldValue = ViewBindings.findChildViewById(rootView, id);
      if (assigendToFieldValue == null) {
        break missingId;
      }

      id = R.id.auditAdvancedOptions;
      // Fetched as a plain View, so only its presence is checked here. The nested bind below deals
      // with its contents.
      View auditAdvancedOptions = ViewBindings.findChildViewById(rootView, id);
      if (auditAdvancedOptions == null) {
        break missingId;
      }
      // The nested bind runs before auditName and the later ids are searched. Whatever it throws
      // for the included layout therefore surfaces ahead of any missing-id error from this method.
      NewAuditAdvancedOptionsBinding binding_auditAdvancedOptions = NewAuditAdvancedOptionsBinding.bind(auditAdvancedOptions);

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

      id = R.id.detailParent;
      InterceptTouchEventLinearLayout detailParent = ViewBindings.findChildViewById(rootView, id);
      if (detailParent == null) {
        break missingId;
      }

      id = R.id.groupContainer;
      LinearLayout groupContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarDetails;
      AppCompatTextView progressBarDetails = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDetails == null) {
        break missingId;
      }

      id = R.id.progressBarLayout;
      LinearLayoutCompat progressBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLayout == null) {
        break missingId;
      }

      // This FrameLayout is a child of the root, not the root itself. findChildViewById searches
      // only below rootView, so it never returns the outer FrameLayout for this id.
      id = R.id.progressBarParent;
      FrameLayout progressBarParent = ViewBindings.findChildViewById(rootView, id);
      if (progressBarParent == null) {
        break missingId;
      }

      id = R.id.progressBarText;
      AppCompatTextView progressBarText = ViewBindings.findChildViewById(rootView, id);
      if (progressBarText == null) {
        break missingId;
      }

      id = R.id.startAudit;
      MaterialButton startAudit = ViewBindings.findChildViewById(rootView, id);
      if (startAudit == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after all thirteen lookups have passed.
      return new RedesignAuditSummaryFragmentBinding((FrameLayout) rootView, assigendToFieldLabel,
          assigendToFieldValue, binding_auditAdvancedOptions, auditName, createAudit, detailParent,
          groupContainer, progressBar, progressBarDetails, progressBarLayout, progressBarParent,
          progressBarText, startAudit);
    }
    // The message carries the full resource name of the first id without a match, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
