/*
 * Binds the redesign_audit_group_element layout: a LinearLayout root with a chip group, a selector
 * container, a name and value text pair, and a separator view. inflate builds it detached and can
 * add it to a parent. bind checks each child in turn and returns an immutable holder of typed
 * references, or throws a NullPointerException naming the first id that had no matching view.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarovo.R;
import com.google.android.material.chip.ChipGroup;

public final class RedesignAuditGroupElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroup fieldsChipGroup;

  @NonNull
  public final LinearLayout groupSelector;

  @NonNull
  public final AppCompatTextView selectedGroupFieldName;

  @NonNull
  public final AppCompatTextView selectedGroupFieldValue;

  /**
   * Typed only as View, so any widget carrying the separator id satisfies bind.
   */
  @NonNull
  public final View separator;

  private RedesignAuditGroupElementBinding(@NonNull LinearLayout rootView,
      @NonNull ChipGroup fieldsChipGroup, @NonNull LinearLayout groupSelector,
      @NonNull AppCompatTextView selectedGroupFieldName,
      @NonNull AppCompatTextView selectedGroupFieldValue, @NonNull View separator) {
    this.rootView = rootView;
    this.fieldsChipGroup = fieldsChipGroup;
    this.groupSelector = groupSelector;
    this.selectedGroupFieldName = selectedGroupFieldName;
    this.selectedGroupFieldValue = selectedGroupFieldValue;
    this.separator = separator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RedesignAuditGroupElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RedesignAuditGroupElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the element root. The later addView needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.redesign_audit_group_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RedesignAuditGroupElementBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // id always holds the lookup in progress. For example, if groupSelector is absent, checking
    // stops there, selectedGroupFieldName and the later ids are never searched, and the message
    // names groupSelector.
    missingId: {
      id = R.id.fieldsChipGroup;
      ChipGroup fieldsChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (fieldsChipGroup == null) {
        break missingId;
      }

      id = R.id.groupSelector;
      LinearLayout groupSelector = ViewBindings.findChildViewById(rootView, id);
      if (groupSelector == null) {
        break missingId;
      }

      id = R.id.selectedGroupFieldName;
      AppCompatTextView selectedGroupFieldName = ViewBindings.findChildViewById(rootView, id);
      if (selectedGroupFieldName == null) {
        break missingId;
      }

      id = R.id.selectedGroupFieldValue;
      AppCompatTextView selectedGroupFieldValue = ViewBindings.findChildViewById(rootView, id);
      if (selectedGroupFieldValue == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all five children have been found.
      return new RedesignAuditGroupElementBinding((LinearLayout) rootView, fieldsChipGroup,
          groupSelector, selectedGroupFieldName, selectedGroupFieldValue, separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
