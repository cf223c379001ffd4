/*
 * Binds the entity_list_fab_button tree: a LinearLayout root holding two extended floating action
 * buttons and one plain floating action button. inflate ends in bind, which resolves the three
 * buttons by id in a fixed order and throws a NullPointerException for the first one absent. A
 * returned instance therefore always has all three buttons and its root set.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarovo.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

public final class EntityListFabButtonBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addAudit;

  @NonNull
  public final ExtendedFloatingActionButton addEntity;

  @NonNull
  public final FloatingActionButton fabAddImg;

  private EntityListFabButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ExtendedFloatingActionButton addAudit,
      @NonNull ExtendedFloatingActionButton addEntity, @NonNull FloatingActionButton fabAddImg) {
    this.rootView = rootView;
    this.addAudit = addAudit;
    this.addEntity = addEntity;
    this.fabAddImg = fabAddImg;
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
  public static EntityListFabButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EntityListFabButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only; with attachToParent true it must be non-null because
    // the root is then added to it.
    View root = inflater.inflate(R.layout.entity_list_fab_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EntityListFabButtonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The order add_audit, add_entity, fab_add_img decides which id a tree missing several
      // buttons reports.
      id = R.id.add_audit;
      ExtendedFloatingActionButton addAudit = (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (addAudit == null) {
        break missingId;
      }

      id = R.id.add_entity;
      ExtendedFloatingActionButton addEntity = (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (addEntity == null) {
        break missingId;
      }

      id = R.id.fab_add_img;
      FloatingActionButton fabAddImg = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fabAddImg == null) {
        break missingId;
      }

      // A root other than a LinearLayout fails here with a ClassCastException after all lookups
      // succeeded.
      return new EntityListFabButtonBinding((LinearLayout) rootView, addAudit, addEntity,
          fabAddImg);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
