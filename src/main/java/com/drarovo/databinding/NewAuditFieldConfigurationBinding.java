/*
 * Holds the single named child of the new_audit_field_configuration layout, an
 * InterceptTouchEventLinearLayout, together with its ScrollView root. inflate builds the tree,
 * optionally attaches it, and passes the root to bind. bind constructs the holder only if
 * groupContainer is found.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarovo.R;
import com.drarovo.ui.InterceptTouchEventLinearLayout;

import androidx.viewbinding.ViewBindings;

public final class NewAuditFieldConfigurationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final InterceptTouchEventLinearLayout groupContainer;

  private NewAuditFieldConfigurationBinding(@NonNull ScrollView rootView,
      @NonNull InterceptTouchEventLinearLayout groupContainer) {
    this.rootView = rootView;
    this.groupContainer = groupContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewAuditFieldConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAuditFieldConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. When attachToParent is true, it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.new_audit_field_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAuditFieldConfigurationBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below, naming its id.
    int id;
    missingId: {
      // This id constant is also used by NewAuditAutomaticallyUpdateFieldsBinding. Each holder
      // searches only under its own root, so the shared id does not mix their views.
      id = R.id.groupContainer;
      InterceptTouchEventLinearLayout groupContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupContainer == null) {
        break missingId;
      }

      // The layout's root must be a ScrollView or this cast throws ClassCastException.
      return new NewAuditFieldConfigurationBinding((ScrollView) rootView, groupContainer);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
