// Stand-in for the PDFViewPager library's BasePDFPagerAdapter: a page adapter whose close() releases the document.
package es.voghdev.pdfviewpager.library.adapter;

import androidx.viewpager.widget.PagerAdapter;

public abstract class BasePDFPagerAdapter extends PagerAdapter {
    public abstract void close();
}
