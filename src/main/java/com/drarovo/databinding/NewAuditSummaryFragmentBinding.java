/*
 * Binds the new_audit_summary_fragment layout, rooted at a CoordinatorLayout, to an object holding
 * nine child-view references plus the root. inflate inflates the layout and passes the root to
 * bind. bind looks up eight children by ID in order and throws at the first one absent. It takes
 * mainContent from the root, so getRoot and mainContent return the same object.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class NewAuditSummaryFragmentBinding {
  private final CoordinatorLayout rootView;

  public final AppBarLayout appbar;

  public final RecyclerView auditSummaryList;

  public final FloatingActionButton floatingUpArrow;

  /**
   * Set from the root itself in bind rather than found by ID, so it is the same object as
   * rootView.
   */
  public final CoordinatorLayout mainContent;

  public final ProgressBar progressBar;

  public final AppCompatTextView progressBarText;

  public final TabLayout progressTab;

  public final MaterialButton reopenAudit;

  public final CollapsingToolbarLayout toolbarLayout;

  private NewAuditSummaryFragmentBinding(CoordinatorLayout rootView, AppBarLayout appbar,
      RecyclerView auditSummaryList, FloatingActionButton floatingUpArrow,
      CoordinatorLayout mainContent, ProgressBar progressBar, AppCompatTextView progressBarText,
      TabLayout progressTab, MaterialButton reopenAudit, CollapsingToolbarLayout toolbarLayout) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.auditSummaryList = auditSummaryList;
    this.floatingUpArrow = floatingUpArrow;
    this.mainContent = mainContent;
    this.progressBar = progressBar;
    this.progressBarText = progressBarText;
    this.progressTab = progressTab;
    this.reopenAudit = reopenAudit;
    this.toolbarLayout = toolbarLayout;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static NewAuditSummaryFragmentBinding bind(View rootView) {
    // The first required view that is missing is reported by its resource name.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the absent view.
    // The only other exit is the return at the block's end.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.audit_summary_list;
      RecyclerView auditSummaryList = ViewBindings.findChildViewById(rootView, id);
      if (auditSummaryList == null) {
        break missingId;
      }

      id = R.id.floatingUpArrow;
      FloatingActionButton floatingUpArrow = ViewBindings.findChildViewById(rootView, id);
      if (floatingUpArrow == null) {
        break missingId;
      }

      // findChildViewById never matches the root itself, so the root is cast here. The cast comes
      // after three lookups, so a root that is not a CoordinatorLayout throws ClassCastException
      // only if appbar, audit_summary_list and floatingUpArrow were all found.
      CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarText;
      AppCompatTextView progressBarText = ViewBindings.findChildViewById(rootView, id);
      if (progressBarText == null) {
        break missingId;
      }

      id = R.id.progressTab;
      TabLayout progressTab = ViewBindings.findChildViewById(rootView, id);
      if (progressTab == null) {
        break missingId;
      }

      id = R.id.reopenAudit;
      MaterialButton reopenAudit = ViewBindings.findChildViewById(rootView, id);
      if (reopenAudit == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Reached once all eight children were found; the root is passed both as rootView and as
      // mainContent.
      return new NewAuditSummaryFragmentBinding((CoordinatorLayout) rootView, appbar, auditSummaryList,
          floatingUpArrow, mainContent, progressBar, progressBarText, progressTab, reopenAudit,
          toolbarLayout);
    }
    // Only reached via break. For example, with reopenAudit absent, the message ends in
    // id/reopenAudit, the form getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Same as inflate with a null parent and no attaching; the root is returned detached.
   */
  public static NewAuditSummaryFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NewAuditSummaryFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false makes the inflater return the root itself. Attaching, if asked, is done next with
    // parent, which must then be non-null, and it happens before bind runs.
    View root = inflater.inflate(R.layout.new_audit_summary_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
