/*
 * Wraps the redesign_audit_addgroup_element layout, which exposes no child views, so the binding
 * holds only its LinearLayout root. RedesignCreateAuditBinding reuses bind for its included
 * addGroupField view.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarovo.R;

public final class RedesignAuditAddgroupElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private RedesignAuditAddgroupElementBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RedesignAuditAddgroupElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RedesignAuditAddgroupElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.redesign_audit_addgroup_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RedesignAuditAddgroupElementBinding bind(@NonNull View rootView) {
    // An explicit null check stands in for the child lookups the other bindings use. A root that
    // is not a LinearLayout still fails at the cast below with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RedesignAuditAddgroupElementBinding((LinearLayout) rootView);
  }
}
