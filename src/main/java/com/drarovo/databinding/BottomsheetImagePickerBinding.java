/*
 * Binds the bottomsheet_image_picker tree: a LinearLayoutCompat root with two options, open
 * gallery and take photo, each made of a ConstraintLayout container, an image view and a text
 * view. inflate ends in bind, which looks up all six views by id and builds the binding only when
 * every one is present. Callers use the fields to reach each option's views directly, so the ids
 * and types in bind have to match the layout exactly.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarovo.R;

import androidx.viewbinding.ViewBindings;

public final class BottomsheetImagePickerBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Container of the open-gallery option; its image and text are the separate fields below.
   */
  @NonNull
  public final ConstraintLayout constraintOpenGallery;

  /**
   * Container of the take-photo option, looked up independently of its image and text.
   */
  @NonNull
  public final ConstraintLayout constraintTakePhoto;

  @NonNull
  public final AppCompatImageView imageViewOpenGallery;

  @NonNull
  public final AppCompatImageView imageViewTakePhoto;

  @NonNull
  public final AppCompatTextView textViewOpenGallery;

  @NonNull
  public final AppCompatTextView textViewTakePhoto;

  private BottomsheetImagePickerBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ConstraintLayout constraintOpenGallery,
      @NonNull ConstraintLayout constraintTakePhoto,
      @NonNull AppCompatImageView imageViewOpenGallery,
      @NonNull AppCompatImageView imageViewTakePhoto,
      @NonNull AppCompatTextView textViewOpenGallery,
      @NonNull AppCompatTextView textViewTakePhoto) {
    this.rootView = rootView;
    this.constraintOpenGallery = constraintOpenGallery;
    this.constraintTakePhoto = constraintTakePhoto;
    this.imageViewOpenGallery = imageViewOpenGallery;
    this.imageViewTakePhoto = imageViewTakePhoto;
    this.textViewOpenGallery = textViewOpenGallery;
    this.textViewTakePhoto = textViewTakePhoto;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public LinearLayoutCompat getRootLayout() {
    return rootView;
  }

  @NonNull
  public static BottomsheetImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent only for layout params; attaching happens afterwards and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.bottomsheet_image_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetImagePickerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Containers are checked first, then images, then texts, and each id is set before its
      // lookup so that the break leaves the failing id behind.
      id = R.id.constraintOpenGallery;
      ConstraintLayout constraintOpenGallery = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintOpenGallery == null) {
        break missingId;
      }

      id = R.id.constraintTakePhoto;
      ConstraintLayout constraintTakePhoto = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintTakePhoto == null) {
        break missingId;
      }

      id = R.id.imageViewOpenGallery;
      AppCompatImageView imageViewOpenGallery = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewOpenGallery == null) {
        break missingId;
      }

      id = R.id.imageViewTakePhoto;
      AppCompatImageView imageViewTakePhoto = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewTakePhoto == null) {
        break missingId;
      }

      id = R.id.textViewOpenGallery;
      AppCompatTextView textViewOpenGallery = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewOpenGallery == null) {
        break missingId;
      }

      id = R.id.textViewTakePhoto;
      AppCompatTextView textViewTakePhoto = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewTakePhoto == null) {
        break missingId;
      }

      // The bound root must be a LinearLayoutCompat; any other root type throws a
      // ClassCastException even when all six views were found.
      return new BottomsheetImagePickerBinding((LinearLayoutCompat) rootView, constraintOpenGallery,
          constraintTakePhoto, imageViewOpenGallery, imageViewTakePhoto, textViewOpenGallery,
          textViewTakePhoto);
    }
    // Only one id is reported: with, for example, both text views missing, the message names
    // textViewOpenGallery and textViewTakePhoto is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
