/*
 * Holds typed references to the views of the menu_child_item layout, so callers read them as
 * fields instead of looking each one up. Both inflate overloads build the view tree from that
 * layout and pass its root to bind. bind finds the seven required children and hands them, with
 * the root, to the private constructor. The holder keeps no other state: every field points into
 * that one tree and is final.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarovo.R;
import com.google.android.material.checkbox.MaterialCheckBox;

import androidx.viewbinding.ViewBindings;

public final class MenuChildItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView listItemImage;

  @NonNull
  public final View menuHeaderListItemDivider;

  @NonNull
  public final TextView menuItemText;

  @NonNull
  public final TextView menuItemTextAdditional;

  @NonNull
  public final RelativeLayout parentRelative;

  @NonNull
  public final MaterialCheckBox selectedUserCheckbox;

  @NonNull
  public final TextView showMoreError;

  /**
   * Private, so bind is the only path to an instance, and bind calls it only after every lookup
   * returned non-null.
   */
  private MenuChildItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView listItemImage, @NonNull View menuHeaderListItemDivider,
      @NonNull TextView menuItemText, @NonNull TextView menuItemTextAdditional,
      @NonNull RelativeLayout parentRelative, @NonNull MaterialCheckBox selectedUserCheckbox,
      @NonNull TextView showMoreError) {
    this.rootView = rootView;
    this.listItemImage = listItemImage;
    this.menuHeaderListItemDivider = menuHeaderListItemDivider;
    this.menuItemText = menuItemText;
    this.menuItemTextAdditional = menuItemTextAdditional;
    this.parentRelative = parentRelative;
    this.selectedUserCheckbox = selectedUserCheckbox;
    this.showMoreError = showMoreError;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuChildItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the new root gets no layout params from a parent and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuChildItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false in this call, so the inflater uses parent only to build layout params
    // and the explicit addView below does any attaching. If attachToParent is true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.menu_child_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuChildItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below, naming its id.
    int id;
    // Lookups run in field order, so the first missing id is the one reported. For example, if
    // both menu_item_text and show_more_error are absent, id still holds R.id.menu_item_text when
    // the block exits.
    missingId: {
      id = R.id.list_item_image;
      ImageView listItemImage = ViewBindings.findChildViewById(rootView, id);
      if (listItemImage == null) {
        break missingId;
      }

      id = R.id.menu_header_list_item_divider;
      View menuHeaderListItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (menuHeaderListItemDivider == null) {
        break missingId;
      }

      id = R.id.menu_item_text;
      TextView menuItemText = ViewBindings.findChildViewById(rootView, id);
      if (menuItemText == null) {
        break missingId;
      }

      id = R.id.menu_item_text_additional;
      TextView menuItemTextAdditional = ViewBindings.findChildViewById(rootView, id);
      if (menuItemTextAdditional == null) {
        break missingId;
      }

      id = R.id.parent_relative;
      RelativeLayout parentRelative = ViewBindings.findChildViewById(rootView, id);
      if (parentRelative == null) {
        break missingId;
      }

      id = R.id.selectedUserCheckbox;
      MaterialCheckBox selectedUserCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectedUserCheckbox == null) {
        break missingId;
      }

      id = R.id.show_more_error;
      TextView showMoreError = ViewBindings.findChildViewById(rootView, id);
      if (showMoreError == null) {
        break missingId;
      }

      // The layout's root must be a RelativeLayout. Any other root type throws ClassCastException
      // here, after all lookups have passed.
      return new MenuChildItemBinding((RelativeLayout) rootView, listItemImage,
          menuHeaderListItemDivider, menuItemText, menuItemTextAdditional, parentRelative,
          selectedUserCheckbox, showMoreError);
    }
    // Reached only through a break, when id holds the child that was not found. getResourceName
    // puts the resource's name into the message rather than its integer value.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
