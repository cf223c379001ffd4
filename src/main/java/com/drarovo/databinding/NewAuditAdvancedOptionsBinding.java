/*
 * Exposes the nineteen named views of the new_audit_advanced_options layout, whose root is a
 * LinearLayout, as typed final fields. inflate builds the tree and passes it to bind, which looks
 * up every id in order and calls the private constructor only when all are found. bind is also
 * called directly by NewAuditAdvancedOptionsFragmentBinding on the subtree it finds under its own
 * root. In that case the LinearLayout root is the included child, not the fragment's root.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.drarovo.R;

import androidx.viewbinding.ViewBindings;

public final class NewAuditAdvancedOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * One of four SwitchCompat fields. The rest are AppCompatTextView and LinearLayout views, so if
   * a view's type changes in the layout, the matching lookup in bind throws ClassCastException
   * until this declaration changes too.
   */
  @NonNull
  public final SwitchCompat allowScanning;

  @NonNull
  public final AppCompatTextView allowUsersToEditFields;

  @NonNull
  public final LinearLayout allowUsersToEditFieldsContainer;

  /**
   * The field and its id both keep the spelling assigendTo. Renaming one without the other breaks
   * the match between this code and the layout.
   */
  @NonNull
  public final AppCompatTextView assigendToFieldLabel;

  @NonNull
  public final AppCompatTextView assigendToFieldValue;

  @NonNull
  public final AppCompatTextView auditDueDate;

  @NonNull
  public final AppCompatTextView auditMethodSelector;

  @NonNull
  public final AppCompatTextView auditMethodSelectorTitle;

  @NonNull
  public final AppCompatTextView auditStartDate;

  @NonNull
  public final AppCompatTextView automaticallyUpdateFields;

  @NonNull
  public final LinearLayout automaticallyUpdateFieldsGroupContainer;

  @NonNull
  public final AppCompatTextView choosePeriod;

  @NonNull
  public final LinearLayout choosePeriodSelector;

  @NonNull
  public final LinearLayout dueSoonNotification;

  @NonNull
  public final AppCompatTextView dueSoonSelector;

  @NonNull
  public final LinearLayout editFieldsGroupContainer;

  @NonNull
  public final SwitchCompat recordGpsPositionToggleButton;

  @NonNull
  public final SwitchCompat showAssetDetailToggle;

  @NonNull
  public final SwitchCompat showSignatureToggle;

  /**
   * Nineteen views arrive positionally, eleven of them AppCompatTextView. A misordered argument in
   * bind would compile without error and bind the wrong view to a field.
   */
  private NewAuditAdvancedOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat allowScanning, @NonNull AppCompatTextView allowUsersToEditFields,
      @NonNull LinearLayout allowUsersToEditFieldsContainer,
      @NonNull AppCompatTextView assigendToFieldLabel,
      @NonNull AppCompatTextView assigendToFieldValue, @NonNull AppCompatTextView auditDueDate,
      @NonNull AppCompatTextView auditMethodSelector,
      @NonNull AppCompatTextView auditMethodSelectorTitle,
      @NonNull AppCompatTextView auditStartDate, @NonNull AppCompatTextView automaticallyUpdateFields,
      @NonNull LinearLayout automaticallyUpdateFieldsGroupContainer,
      @NonNull AppCompatTextView choosePeriod, @NonNull LinearLayout choosePeriodSelector,
      @NonNull LinearLayout dueSoonNotification, @NonNull AppCompatTextView dueSoonSelector,
      @NonNull LinearLayout editFieldsGroupContainer,
      @NonNull SwitchCompat recordGpsPositionToggleButton,
      @NonNull SwitchCompat showAssetDetailToggle, @NonNull SwitchCompat showSignatureToggle) {
    this.rootView = rootView;
    this.allowScanning = allowScanning;
    this.allowUsersToEditFields = allowUsersToEditFields;
    this.allowUsersToEditFieldsContainer = allowUsersToEditFieldsContainer;
    this.assigendToFieldLabel = assigendToFieldLabel;
    this.assigendToFieldValue = assigendToFieldValue;
    this.auditDueDate = auditDueDate;
    this.auditMethodSelector = auditMethodSelector;
    this.auditMethodSelectorTitle = auditMethodSelectorTitle;
    this.auditStartDate = auditStartDate;
    this.automaticallyUpdateFields = automaticallyUpdateFields;
    this.automaticallyUpdateFieldsGroupContainer = automaticallyUpdateFieldsGroupContainer;
    this.choosePeriod = choosePeriod;
    this.choosePeriodSelector = choosePeriodSelector;
    this.dueSoonNotification = dueSoonNotification;
    this.dueSoonSelector = dueSoonSelector;
    this.editFieldsGroupContainer = editFieldsGroupContainer;
    this.recordGpsPositionToggleButton = recordGpsPositionToggleButton;
    this.showAssetDetailToggle = showAssetDetailToggle;
    this.showSignatureToggle = showSignatureToggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // When this holder comes from NewAuditAdvancedOptionsFragmentBinding, this is the included
    // child's LinearLayout, one level below the FrameLayout that the outer holder returns.
    return rootView;
  }

  @NonNull
  public static NewAuditAdvancedOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the new root without a parent, so no layout params come from a container until the
    // caller adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAuditAdvancedOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation receives parent only for layout params. With attachToParent true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.new_audit_advanced_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAuditAdvancedOptionsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below, naming its id.
    int id;
    // Lookups follow field order, so with several ids missing the exception names the earliest
    // one. For example, if audit_due_date and showSignatureToggle are both absent, the exception
    // names audit_due_date.
    missingId: {
      id = R.id.allowScanning;
      SwitchCompat allowScanning = ViewBindings.findChildViewById(rootView, id);
      if (allowScanning == null) {
        break missingId;
      }

      // The id here is snake_case, while the next lookup uses a camelCase id. The layout mixes
      // both styles, and each constant must match its layout id exactly.
      id = R.id.allow_users_to_edit_fields;
      AppCompatTextView allowUsersToEditFields = ViewBindings.findChildViewById(rootView, id);
      if (allowUsersToEditFields == null) {
        break missingId;
      }

      id = R.id.allowUsersToEditFieldsContainer;
      LinearLayout allowUsersToEditFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (allowUsersToEditFieldsContainer == null) {
        break missingId;
      }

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

      id = R.id.audit_due_date;
      AppCompatTextView auditDueDate = ViewBindings.findChildViewById(rootView, id);
      if (auditDueDate == null) {
        break missingId;
      }

      id = R.id.audit_method_selector;
      AppCompatTextView auditMethodSelector = ViewBindings.findChildViewById(rootView, id);
      if (auditMethodSelector == null) {
        break missingId;
      }

      id = R.id.audit_method_selector_title;
      AppCompatTextView auditMethodSelectorTitle = ViewBindings.findChildViewById(rootView, id);
      if (auditMethodSelectorTitle == null) {
        break missingId;
      }

      id = R.id.audit_start_date;
      AppCompatTextView auditStartDate = ViewBindings.findChildViewById(rootView, id);
      if (auditStartDate == null) {
        break missingId;
      }

      id = R.id.automatically_update_fields;
      AppCompatTextView automaticallyUpdateFields = ViewBindings.findChildViewById(rootView, id);
      if (automaticallyUpdateFields == null) {
        break missingId;
      }

      id = R.id.automaticallyUpdateFieldsGroupContainer;
      LinearLayout automaticallyUpdateFieldsGroupContainer = ViewBindings.findChildViewById(rootView, id);
      if (automaticallyUpdateFieldsGroupContainer == null) {
        break missingId;
      }

      id = R.id.choosePeriod;
      AppCompatTextView choosePeriod = ViewBindings.findChildViewById(rootView, id);
      if (choosePeriod == null) {
        break missingId;
      }

      id = R.id.choosePeriodSelector;
      LinearLayout choosePeriodSelector = ViewBindings.findChildViewById(rootView, id);
      if (choosePeriodSelector == null) {
        break missingId;
      }

      id = R.id.due_soon_notification;
      LinearLayout dueSoonNotification = ViewBindings.findChildViewById(rootView, id);
      if (dueSoonNotification == null) {
        break missingId;
      }

      id = R.id.due_soon_selector;
      AppCompatTextView dueSoonSelector = ViewBindings.findChildViewById(rootView, id);
      if (dueSoonSelector == null) {
        break missingId;
      }

      id = R.id.editFieldsGroupContainer;
      LinearLayout editFieldsGroupContainer = ViewBindings.findChildViewById(rootView, id);
      if (editFieldsGroupContainer == null) {
        break missingId;
      }

      id = R.id.recordGpsPositionToggleButton;
      SwitchCompat recordGpsPositionToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (recordGpsPositionToggleButton == null) {
        break missingId;
      }

      id = R.id.showAssetDetailToggle;
      SwitchCompat showAssetDetailToggle = ViewBindings.findChildViewById(rootView, id);
      if (showAssetDetailToggle == null) {
        break missingId;
      }

      id = R.id.showSignatureToggle;
      SwitchCompat showSignatureToggle = ViewBindings.findChildViewById(rootView, id);
      if (showSignatureToggle == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout or this cast throws ClassCastException. The
      // arguments follow the constructor's parameter order position by position.
      return new NewAuditAdvancedOptionsBinding((LinearLayout) rootView, allowScanning,
          allowUsersToEditFields, allowUsersToEditFieldsContainer, assigendToFieldLabel,
          assigendToFieldValue, auditDueDate, auditMethodSelector, auditMethodSelectorTitle,
          auditStartDate, automaticallyUpdateFields, automaticallyUpdateFieldsGroupContainer,
          choosePeriod, choosePeriodSelector, dueSoonNotification, dueSoonSelector,
          editFieldsGroupContainer, recordGpsPositionToggleButton, showAssetDetailToggle,
          showSignatureToggle);
    }
    // id still holds the lookup that broke out. Its resource name, not its integer value, goes
    // into the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
