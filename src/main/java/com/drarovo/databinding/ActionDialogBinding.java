/*
 * Holds typed references to the views of the action_dialog layout: a RelativeLayout root with a
 * title, a description and a positive and a negative button. Both inflate overloads end in bind,
 * which can also be called on a tree inflated elsewhere; bind looks up all four views by id and
 * builds the object only when every one is found. All fields are final and set once by the private
 * constructor, so an instance stays tied to the single tree it was bound to.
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

public final class ActionDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final AppCompatButton negativeBtn;

  @NonNull
  public final AppCompatButton positiveBtn;

  @NonNull
  public final AppCompatTextView title;

  private ActionDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView description, @NonNull AppCompatButton negativeBtn,
      @NonNull AppCompatButton positiveBtn, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.description = description;
    this.negativeBtn = negativeBtn;
    this.positiveBtn = positiveBtn;
    this.title = title;
  }

  /**
   * Returns the very object getRootLayout returns, only typed as a plain View.
   */
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static ActionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given with attachToRoot false so the inflater can use it for the root's layout
    // params without adding the view; adding is done below only when asked, and then parent must
    // be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.action_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.description;
      AppCompatTextView description = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.negative_btn;
      AppCompatButton negativeBtn = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (negativeBtn == null) {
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

      // The cast requires the bound root to be a RelativeLayout; any other root fails here with a
      // ClassCastException even after all four lookups succeeded.
      return new ActionDialogBinding((RelativeLayout) rootView, description, negativeBtn,
          positiveBtn, title);
    }
    // Reached only by a break, so id is the first missing view in the order description,
    // negative_btn, positive_btn, title; a tree lacking both buttons reports only negative_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
