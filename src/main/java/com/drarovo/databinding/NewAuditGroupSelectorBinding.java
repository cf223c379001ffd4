/*
 * Binds the new_audit_group_selector layout, rooted at a RelativeLayout, to an object holding four
 * of its child views. inflate inflates the layout and passes the root to bind, which looks up the
 * children in a fixed order and stops with an exception at the first one missing.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.drarovo.R;

import androidx.viewbinding.ViewBindings;

public final class NewAuditGroupSelectorBinding {
  private final RelativeLayout rootView;

  public final RadioGroup entitiesRadioGroup;

  public final RelativeLayout header;

  public final AppCompatTextView headerLabel;

  public final ImageView toolbarClose;

  private NewAuditGroupSelectorBinding(RelativeLayout rootView, RadioGroup entitiesRadioGroup,
      RelativeLayout header, AppCompatTextView headerLabel, ImageView toolbarClose) {
    this.rootView = rootView;
    this.entitiesRadioGroup = entitiesRadioGroup;
    this.header = header;
    this.headerLabel = headerLabel;
    this.toolbarClose = toolbarClose;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static NewAuditGroupSelectorBinding bind(View rootView) {
    // The first required view that is missing is reported by its resource name.
    int id;
    // id is assigned before each search so that, once the block is left by break, it still holds
    // the ID of the view that was not found.
    missingId: {
      id = R.id.entities_radio_group;
      RadioGroup entitiesRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (entitiesRadioGroup == null) {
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

      id = R.id.toolbar_close;
      ImageView toolbarClose = ViewBindings.findChildViewById(rootView, id);
      if (toolbarClose == null) {
        break missingId;
      }

      // Only this path returns; the RelativeLayout cast runs after all four children were found.
      return new NewAuditGroupSelectorBinding((RelativeLayout) rootView, entitiesRadioGroup, header,
          headerLabel, toolbarClose);
    }
    // Only reached via break; for example, a missing header_label gives a message ending in
    // id/header_label, taken from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Equivalent to inflate with a null parent and no attaching, so the root is returned detached.
   */
  public static NewAuditGroupSelectorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NewAuditGroupSelectorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_audit_group_selector, parent, false);
    // parent must be non-null here. The root is added before bind, so a failed bind leaves it
    // attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
