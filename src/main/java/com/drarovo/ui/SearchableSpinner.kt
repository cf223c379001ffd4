/*
 * Makes a text view act as a searchable picker: a tap opens a dialog with a search field above a
 * list of strings, and typing filters that list. Each constructor builds the dialog once and sets
 * up the click. setAdapter must run before any typing, counting or row lookup, because those all
 * go through the adapter it creates. The caller handles row clicks through
 * setOnItemSelectedListener and closes the dialog with dismissDialog.
 */
package com.drarovo.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import com.drarovo.R
import com.drarovo.activities.users.UsersSearchView

class SearchableSpinner : androidx.appcompat.widget.AppCompatTextView {

    private var dialog: Dialog? = null
    private lateinit var searchView: UsersSearchView
    private lateinit var listView: ListView
    private var adapter: ArrayAdapter<*>? = null
    private var list: List<String>? = null

    constructor(context: android.content.Context) : super(context) {
        init()
    }

    constructor(context: android.content.Context, attrs: android.util.AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: android.content.Context, attrs: android.util.AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        initDialog()
        setOnClickListener {
            dialog!!.show()
        }
    }

    private fun initDialog() {
        // This guard stops the dialog and its views from being built a second time.
        if (dialog == null) {
            dialog = Dialog(context)
            dialog?.window?.let {
                // The size is in pixels, and the transparent background lets the layout draw its
                // own.
                it.setLayout(400, 600)
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            dialog?.setContentView(R.layout.search_spinner_dialog)
            initUI()
        }
    }

    private fun initUI() {
        searchView = dialog?.findViewById<UsersSearchView>(R.id.searchView)!!
        listView = dialog?.findViewById<ListView>(R.id.list_view)!!

        // Set the listener for the search view.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener,
            androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextChange(s: String?): Boolean {
                // ArrayAdapter filters in the background and then refreshes the list, and an empty
                // query brings back every row.
                adapter!!.filter.filter(s)
                return true
            }

            override fun onQueryTextSubmit(s: String?): Boolean {
                // Submitting does nothing extra, since the list is already filtered on every
                // keystroke.
                return true
            }
        })
    }

    fun dismissDialog() {
        dialog!!.dismiss()
    }

    fun getChildAt(i: Int): TextView {
        // This builds a fresh row for position i rather than reading one on screen, and i counts
        // among the filtered rows.
        return adapter!!.getView(i, null, listView).findViewById(android.R.id.text1)
    }

    fun getChildCount(): Int {
        // Counts the rows the adapter currently shows, so it follows any active search filter.
        return adapter!!.count
    }

    fun setAdapter(list: List<String>) {
        this.list = list
        // Each call replaces the adapter, which drops any active filter.
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, list)
        listView.adapter = adapter
    }

    fun setOnItemSelectedListener(listener: AdapterView.OnItemClickListener) {
        listView.setOnItemClickListener(listener)
    }

    fun setSelection(i: Int) {
        listView.setSelection(i)
    }


}
