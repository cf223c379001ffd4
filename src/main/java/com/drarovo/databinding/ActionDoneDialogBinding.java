/*
 * Holds typed references to the views of the action_done_dialog layout: a RelativeLayout root with
 * a title, a description and a single positive button. Inflating ends in bind, which finds the
 * three views by id and builds the object only if all three exist. The instance keeps the root and
 * the views for the life of that one tree.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.drarovo.R;

import androidx.viewbinding.ViewBindings;

public final class ActionDoneDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final AppCompatButton positiveBtn;

  @NonNull
  public final AppCompatTextView title;

  private ActionDoneDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView description, @NonNull AppCompatButton positiveBtn,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.description = description;
    this.positiveBtn = positiveBtn;
    this.title = title;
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
  public static ActionDoneDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionDoneDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so parent supplies layout params only; when
    // attachToParent is true the root is added here, which needs a non-null parent.
    View root = inflater.inflate(R.layout.action_done_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionDoneDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.description;
      AppCompatTextView description = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.positive_btn;
      AppCompatButton positiveBtn = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (positiveBtn == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws a ClassCastException.
      return new ActionDoneDialogBinding((RelativeLayout) rootView, description, positiveBtn,
          title);
    }
    // id holds the first lookup that failed, checked as description, positive_btn, title; for a
    // tree with only the title missing the message names title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
