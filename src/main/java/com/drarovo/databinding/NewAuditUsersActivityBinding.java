/*
 * Ties the new_audit_users_activity layout to typed, final references. inflate builds the view
 * tree detached and can attach it to a parent, then passes it to bind. bind looks up each required
 * child by id and either fills the fields or throws a NullPointerException naming the first id it
 * could not find. Every field is final, so one instance describes exactly one inflated tree, and
 * callers read the public fields directly after construction.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drarovo.R;
import com.drarovo.activities.users.UsersSearchView;

public final class NewAuditUsersActivityBinding implements ViewBinding {
  /**
   * Kept private for getRoot. It is the same object as the public rootView field, because bind
   * passes the cast root view for both.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatTextView back;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final AppCompatTextView helpText;

  @NonNull
  public final SwitchCompat individualAudit;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView selectAll;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final RecyclerView usersRecycler;

  @NonNull
  public final UsersSearchView usersSearch;

  @NonNull
  public final View usersSegmentedTab;

  private NewAuditUsersActivityBinding(@NonNull LinearLayout root, @NonNull AppCompatTextView back,
      @NonNull RelativeLayout header, @NonNull AppCompatTextView helpText,
      @NonNull SwitchCompat individualAudit, @NonNull LinearLayout rootView,
      @NonNull AppCompatTextView selectAll, @NonNull AppCompatTextView title,
      @NonNull RecyclerView usersRecycler, @NonNull UsersSearchView usersSearch,
      @NonNull View usersSegmentedTab) {
    this.root = root;
    this.back = back;
    this.header = header;
    this.helpText = helpText;
    this.individualAudit = individualAudit;
    this.rootView = rootView;
    this.selectAll = selectAll;
    this.title = title;
    this.usersRecycler = usersRecycler;
    this.usersSearch = usersSearch;
    this.usersSegmentedTab = usersSegmentedTab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static NewAuditUsersActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewAuditUsersActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root rather than the parent,
    // and bind needs that root. The explicit addView then attaches it on request. When
    // attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.new_audit_users_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewAuditUsersActivityBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // id is assigned before each lookup, so after a break it still holds the view that was absent.
    // Only the first gap in this order is reported: if both header and title are missing, the
    // message names header.
    missingId: {
      id = R.id.back;
      AppCompatTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.help_text;
      AppCompatTextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      id = R.id.individualAudit;
      SwitchCompat individualAudit = ViewBindings.findChildViewById(rootView, id);
      if (individualAudit == null) {
        break missingId;
      }

      // The root itself is never searched for; it is cast directly. A layout whose root is not a
      // LinearLayout therefore throws ClassCastException here, before selectAll and the later
      // views are checked.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.selectAll;
      AppCompatTextView selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.usersRecycler;
      RecyclerView usersRecycler = ViewBindings.findChildViewById(rootView, id);
      if (usersRecycler == null) {
        break missingId;
      }

      id = R.id.usersSearch;
      UsersSearchView usersSearch = ViewBindings.findChildViewById(rootView, id);
      if (usersSearch == null) {
        break missingId;
      }

      id = R.id.usersSegmentedTab;
      View usersSegmentedTab = ViewBindings.findChildViewById(rootView, id);
      if (usersSegmentedTab == null) {
        break missingId;
      }

      // The cast root is passed twice, once for the private root and once for the public rootView.
      return new NewAuditUsersActivityBinding((LinearLayout) rootView, back, header, helpText,
          individualAudit, rootView_, selectAll, title, usersRecycler, usersSearch,
          usersSegmentedTab);
    }
    // getResourceName returns the full package:type/entry name, so the exception text identifies
    // the view by name rather than by a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
