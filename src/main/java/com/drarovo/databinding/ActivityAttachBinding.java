/*
 * Wraps the root of the activity_attach layout, which exposes no child views, so binding only
 * checks for null and casts the root to a LinearLayout.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarovo.R;

public final class ActivityAttachBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivityAttachBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static ActivityAttachBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAttachBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_attach, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAttachBinding bind(@NonNull View rootView) {
    // Despite the annotation, a null root is still rejected here with a NullPointerException whose
    // message is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than LinearLayout fails with a ClassCastException.
    return new ActivityAttachBinding((LinearLayout) rootView);
  }
}
