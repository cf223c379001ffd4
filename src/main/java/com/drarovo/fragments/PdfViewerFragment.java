/*
 * Shows a PDF as swipeable pages: when the view is built, the path passed in the arguments under
 * PDF_PATH feeds a PDFPagerAdapter that is set on the layout's pager. The adapter is closed both
 * before being replaced and when the fragment is destroyed.
 */
package com.drarovo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.BasePDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

public class PdfViewerFragment extends BaseFragment {

  public static final String PDF_PATH = "pdf_path";
  String pdfPath = "";

  private BasePDFPagerAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
    ViewPager vp = (PDFViewPager) rootView.findViewById(R.id.pdfViewPager);

    // Without arguments the pager is left with no adapter.
    Bundle bundle = getArguments();
    if (bundle != null) {
      pdfPath = (String) bundle.get(PDF_PATH);

      // The view can be rebuilt while the fragment lives, so the earlier adapter is closed before
      // a new one replaces it.
      if (adapter != null) {
        adapter.close();
      }
      adapter = new PDFPagerAdapter(this.getContext(), pdfPath);
      vp.setAdapter(adapter);

    }

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (adapter != null) {
      adapter.close();
    }
  }
}
