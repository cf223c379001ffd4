/*
 * Presents a full-screen dialog with an expandable parent/child list under a header labelled
 * "Building" and a close button that dismisses it. onCreate applies the full-screen style before
 * onCreateView inflates the layout and attaches the menuAdapter field to the list. Clicks reported
 * through the custom click callback show a toast with the item and its position, but only when the
 * item is a String.
 */
package com.drarovo.audit.dialog.redesign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.Nullable
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.drarovo.R
import com.drarovo.lists.expandablelist.ExpandableChildAdapter
import com.drarovo.utils.CustomOnClickListener

class DemoParentChildSelectorDialog: DialogFragment(), CustomOnClickListener.OnCustomClickListener {
    companion object {
        /**
         * Stores the request code in the arguments bundle under "REQUEST_CODE", so it is kept when
         * the fragment is re-created.
         */
        fun newInstance(requestCode: Int): DemoParentChildSelectorDialog = DemoParentChildSelectorDialog().apply {
            val b = Bundle()
            b.putInt("REQUEST_CODE", requestCode)
            arguments = b
        }

    }

    private lateinit var headerLabel: AppCompatTextView

    protected var menuListView: ExpandableListView? = null

    protected var menuAdapter: ExpandableChildAdapter? = null

    @Nullable
    override fun onCreateView(inflater: LayoutInflater, @Nullable container: ViewGroup?, @Nullable savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.parent_child_dialog, container, false)
        view.findViewById<ImageView>(R.id.toolbar_close).setOnClickListener {
            dismiss()
        }
        headerLabel = view.findViewById(R.id.header_label)
        headerLabel.text = "Building"

        menuListView = view.findViewById(R.id.menu_headered_list)
        // The group expand arrow and the row dividers are removed, and the divider height is set
        // to zero so no gap is left between rows.
        menuListView!!.setGroupIndicator(null)
        menuListView!!.setDivider(null)
        menuListView!!.dividerHeight = 0

        // The adapter is taken from the menuAdapter field at this point, so it must be assigned
        // before the view is created for the list to use it.
        menuListView!!.setAdapter(menuAdapter)
        return view
    }

    override fun onCreate(@Nullable savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)

    }

    private fun onStatusSelected(selectedStatus: Boolean, holder: RecyclerView.Adapter<*>) {
        Toast.makeText(activity, "tap", Toast.LENGTH_LONG).show()
    }

    override fun <T : Any?> OnCustomClick(view: View?, position: Int, item: T) {
        // Items that are not Strings are ignored.
        if (item is String)
            Toast.makeText(activity, "data : $item posi : $position", Toast.LENGTH_LONG).show()
    }

    override fun <T : Any?> OnCustomLongClick(view: View?, position: Int, item: T) {
    }
}
