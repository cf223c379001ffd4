/*
 * Wraps the new_audit_advanced_options_fragment layout, whose FrameLayout root contains a child
 * with id auditAdvancedOptions. bind finds that child and binds it in turn through
 * NewAuditAdvancedOptionsBinding.bind, so the inner views are reached through the
 * auditAdvancedOptions field. inflate builds the tree and then defers to bind, as in the other
 * holders.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarovo.R;

import androidx.viewbinding.ViewBindings;

public final class NewAuditAdvancedOptionsFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NewAuditAdvancedOptionsBinding auditAdvancedOptions;

  private NewAuditAdvancedOptionsFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull NewAuditAdvancedOptionsBinding auditAdvancedOptions) {
    this.rootView = rootView;
    this.auditAdvancedOptions = auditAdvancedOptions;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewAuditAdvancedOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAuditAdvancedOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_audit_advanced_options_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAuditAdvancedOptionsFragmentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below, naming its id.
    int id;
    missingId: {
      id = R.id.auditAdvancedOptions;
      // The view is typed as plain View here, since only its presence is checked before it is
      // handed to the nested bind.
      View auditAdvancedOptions = ViewBindings.findChildViewById(rootView, id);
      if (auditAdvancedOptions == null) {
        break missingId;
      }
      // If the child exists but lacks one of its own nineteen views, the nested bind throws its
      // own NullPointerException naming that inner id, not auditAdvancedOptions.
      NewAuditAdvancedOptionsBinding binding_auditAdvancedOptions = NewAuditAdvancedOptionsBinding.bind(auditAdvancedOptions);

      // The layout's root must be a FrameLayout or this cast throws ClassCastException.
      return new NewAuditAdvancedOptionsFragmentBinding((FrameLayout) rootView,
          binding_auditAdvancedOptions);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
