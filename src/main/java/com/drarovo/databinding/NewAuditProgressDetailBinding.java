/*
 * Binds the new_audit_progress_detail layout, whose top element is a CoordinatorLayout, to an
 * object holding thirteen child-view references plus the root. inflate inflates the layout and
 * hands the root to bind. bind finds twelve children by ID in a fixed order and throws at the
 * first one absent. It takes mainContent from the root itself, so getRoot and mainContent return
 * the same object.
 */
package com.drarovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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

public final class NewAuditProgressDetailBinding {
  private final CoordinatorLayout rootView;

  public final AppBarLayout appbar;

  public final MaterialButton finishAudit;

  public final RelativeLayout footerButtons;

  public final FloatingActionButton inputBarcode;

  /**
   * Not looked up by ID: bind assigns the root cast to CoordinatorLayout, so it is the same object
   * as rootView.
   */
  public final CoordinatorLayout mainContent;

  public final ProgressBar progressBar;

  public final AppCompatTextView progressBarInfoText;

  public final AppCompatTextView progressBarText;

  public final TabLayout progressTab;

  public final FloatingActionButton prompt;

  public final FloatingActionButton scanAudit;

  public final RecyclerView taskList;

  public final CollapsingToolbarLayout toolbarLayout;

  private NewAuditProgressDetailBinding(CoordinatorLayout rootView, AppBarLayout appbar,
      MaterialButton finishAudit, RelativeLayout footerButtons,
      FloatingActionButton inputBarcode, CoordinatorLayout mainContent, ProgressBar progressBar,
      AppCompatTextView progressBarInfoText, AppCompatTextView progressBarText,
      TabLayout progressTab, FloatingActionButton prompt, FloatingActionButton scanAudit,
      RecyclerView taskList, CollapsingToolbarLayout toolbarLayout) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.finishAudit = finishAudit;
    this.footerButtons = footerButtons;
    this.inputBarcode = inputBarcode;
    this.mainContent = mainContent;
    this.progressBar = progressBar;
    this.progressBarInfoText = progressBarInfoText;
    this.progressBarText = progressBarText;
    this.progressTab = progressTab;
    this.prompt = prompt;
    this.scanAudit = scanAudit;
    this.taskList = taskList;
    this.toolbarLayout = toolbarLayout;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static NewAuditProgressDetailBinding bind(View rootView) {
    // The first required view that is missing is reported by its resource name.
    int id;
    // id is set before each search so that after a break it names the missing view. The only exit
    // from the block other than break is the return at its end.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.finishAudit;
      MaterialButton finishAudit = ViewBindings.findChildViewById(rootView, id);
      if (finishAudit == null) {
        break missingId;
      }

      id = R.id.footerButtons;
      RelativeLayout footerButtons = ViewBindings.findChildViewById(rootView, id);
      if (footerButtons == null) {
        break missingId;
      }

      id = R.id.inputBarcode;
      FloatingActionButton inputBarcode = ViewBindings.findChildViewById(rootView, id);
      if (inputBarcode == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only below the root, never the root itself, so the
      // root is cast instead of searched for. This cast runs after the first four lookups, so a
      // root that is not a CoordinatorLayout throws ClassCastException only if appbar,
      // finishAudit, footerButtons and inputBarcode were all found.
      CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarInfoText;
      AppCompatTextView progressBarInfoText = ViewBindings.findChildViewById(rootView, id);
      if (progressBarInfoText == null) {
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

      id = R.id.prompt;
      FloatingActionButton prompt = ViewBindings.findChildViewById(rootView, id);
      if (prompt == null) {
        break missingId;
      }

      id = R.id.scanAudit;
      FloatingActionButton scanAudit = ViewBindings.findChildViewById(rootView, id);
      if (scanAudit == null) {
        break missingId;
      }

      id = R.id.task_list;
      RecyclerView taskList = ViewBindings.findChildViewById(rootView, id);
      if (taskList == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Reached after all twelve lookups succeed; rootView and mainContent receive the same
      // reference.
      return new NewAuditProgressDetailBinding((CoordinatorLayout) rootView, appbar, finishAudit,
          footerButtons, inputBarcode, mainContent, progressBar, progressBarInfoText,
          progressBarText, progressTab, prompt, scanAudit, taskList, toolbarLayout);
    }
    // Only reached via break. For example, with task_list absent, id holds R.id.task_list and the
    // message ends in id/task_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates with a null parent and no attaching, so the root comes back detached and its layout
   * attributes yield no LayoutParams.
   */
  public static NewAuditProgressDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NewAuditProgressDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false is always passed so the root, not parent, is returned; parent still supplies the
    // root's LayoutParams.
    View root = inflater.inflate(R.layout.new_audit_progress_detail, parent, false);
    // attachToParent requires a non-null parent. The root is added before bind, so a missing child
    // throws with the root already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
