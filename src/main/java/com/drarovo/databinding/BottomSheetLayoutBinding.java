/*
 * Binds the bottom_sheet_layout tree: a ConstraintLayout root with an error image and an error
 * text. bind finds the two children by id and throws a NullPointerException naming the first one
 * absent. The parent field needs no lookup because it is the root itself.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarovo.R;

import androidx.viewbinding.ViewBindings;

public final class BottomSheetLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView errorImg;

  @NonNull
  public final TextView errorText;

  /**
   * Same object as rootView, set in bind from the root rather than found by id.
   */
  @NonNull
  public final ConstraintLayout parent;

  private BottomSheetLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView errorImg, @NonNull TextView errorText,
      @NonNull ConstraintLayout parent) {
    this.rootView = rootView;
    this.errorImg = errorImg;
    this.errorText = errorText;
    this.parent = parent;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params during inflation; it must be non-null when attachToParent
    // is true, since the root is then added to it.
    View root = inflater.inflate(R.layout.bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.errorImg;
      ImageView errorImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (errorImg == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // Because this is the root itself, parent can never be missing; a root that is not a
      // ConstraintLayout fails on this cast before the constructor runs.
      ConstraintLayout parent = (ConstraintLayout) rootView;

      return new BottomSheetLayoutBinding((ConstraintLayout) rootView, errorImg, errorText, parent);
    }
    // id is errorImg if the image is absent, otherwise errorText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
