/*
 * Backs a list view of Report rows, each showing the report name, the name of its entity looked up
 * by entity id, and its output text. Clicks and long clicks on a row go to the owning fragment
 * through a CustomOnClickListener that carries that row's report. The adapter works on the
 * caller's own list, and removeReport changes that list in place before refreshing the view.
 */
package com.drarovo.ui.report.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.lists.adapters.common.GeneralViewHolder;
import com.drarovo.sdk.data.dto.Report;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.report.fragments.ReportsFragment;
import com.drarovo.utils.CustomOnClickListener;

import java.util.List;

public class ReportsAdapter extends BaseAdapter {

  private final LayoutInflater inflater;
  /**
   * Same list object the caller passed in, not a copy, so removals here are seen by the caller
   * too.
   */
  private final List<Report> reports;
  private final CustomOnClickListener.OnCustomClickListener callback;

  /**
   * The fragment is both the source of the inflater, through its activity, and the click callback,
   * so it must already be attached to an activity when this is built.
   */
  public ReportsAdapter(ReportsFragment callback, List<Report> reportsList) {
    this.inflater = LayoutInflater.from(callback.getActivity());
    this.callback = callback;
    this.reports = reportsList;
  }

  @Override
  public int getCount() {
    return reports.size();
  }

  @Override
  public Report getItem(int position) {
    return reports.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids shift after a removal and do not stay with a report.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.report_row, parent, false);
    }
    Report currentReport = getItem(position);
    TextView assetNameTextView = (TextView) GeneralViewHolder.get(convertView, R.id.assetName);
    TextView entityTextView = (TextView) GeneralViewHolder.get(convertView, R.id.reportEntity);
    TextView descriptionTextView = (TextView) GeneralViewHolder.get(convertView, R.id.reportDescription);
    // Both listeners are replaced on every bind, so a recycled row always reports the report it
    // now shows and not the one it showed before.
    convertView.setOnClickListener(new CustomOnClickListener(callback, currentReport));
    convertView.setOnLongClickListener(new CustomOnClickListener(callback, currentReport));
    assetNameTextView.setText(currentReport.getName());
    try {
      entityTextView.setText(EntityManager.getEntityNameById(currentReport.getEntityId()));
    } catch (InvalidUserSessionException e) {
      entityTextView.setText("");
      LogService.err(getClass().getSimpleName(), e.getMessage(), e);
    }
    descriptionTextView.setText(currentReport.getOutput());
    return convertView;
  }

  public void removeReport(Report report) {
    if (report == null) {
      return;
    }
    // Only the first report whose id matches, ignoring case, is removed; the break stops iterating
    // right after the removal, so the loop never steps the modified list again.
    for (Report innerReport : reports) {
      if (innerReport.getId().equalsIgnoreCase(report.getId())) {
        reports.remove(innerReport);
        break;
      }
    }
    notifyDataSetChanged();
  }
}
