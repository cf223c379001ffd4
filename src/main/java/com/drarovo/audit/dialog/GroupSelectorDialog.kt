package com.drarovo.audit.dialog

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.drarovo.R
import com.drarovo.audit.dialog.redesign.AddGroupDialog
import com.drarovo.sdk.data.dao.Entity
import com.drarovo.ui.EntityManager
import com.drarovo.utils.PermissionUtil

/**
 * Dialog for selecting a group (Entity).
 * If no listener is set, [AddGroupDialog] is opened for the selected Entity.
 *
 * @property headerLabel this label is shown in the dialog header
 * @property entitiesGroup lists available Entities
 * @property groupSelectorListener interface callback after Entity is selected containing Entity ID
 */
open class GroupSelectorDialog : DialogFragment() {

    /**
     * Held only in this field and never put in the arguments, so a dialog rebuilt by the system
     * has no listener and takes the AddGroupDialog path.
     */
    private var groupSelectorListener: GroupSelectorListener? = null

    /**
     * Runs the delayed dismiss that follows opening AddGroupDialog; what it still holds is removed
     * when this dialog is destroyed.
     */
    private val dismissHandler = Handler()

    private lateinit var headerLabel: AppCompatTextView
    lateinit var entitiesGroup: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Infalte layout
        val view = inflater.inflate(
            R.layout.new_audit_group_selector,
            container,
            false
        )

        // Set close listener
        view.findViewById<ImageView>(R.id.toolbar_close).setOnClickListener {
            dismiss()
        }

        headerLabel = view.findViewById(R.id.header_label)
        entitiesGroup = view.findViewById(R.id.entities_radio_group)

        // Radio button click listener
        entitiesGroup.setOnCheckedChangeListener { _, checkedId ->
            chooseEntity(checkedId)
        }

        // Populate list of allowed group (Entities) to select group for
        populateWithEntities()

        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Fill Group (as Entity) selector with groups the current User may view, leaving out the
     * Entity IDs passed in the arguments.
     */
    protected open fun populateWithEntities() {
        // With no ID list in the arguments nothing is left out, and every viewable Entity is
        // listed.
        val ignoredIds = arguments?.getStringArrayList(ENTITY_IDS) ?: ArrayList<String>()

        // Load all Entities
        EntityManager.loadAllEntities(context) { entities ->
            val filteredEntities = mutableListOf<Entity>()
            for (entity in entities) {
                // An Entity is listed only if the user may view it and its ID is not among the
                // ignored ones.
                if (PermissionUtil.canViewEntity(entity.id) && !ignoredIds.contains(entity.id))
                    filteredEntities.add(entity)
            }

            // Back in main Thread update view, unless the dialog was closed while the Entities
            // loaded
            if (!isAdded) return@loadAllEntities
            requireActivity().runOnUiThread {
                // Add Views for each Entity to already created RadioGroup
                for (entity in filteredEntities) {
                    val radioButton: AppCompatRadioButton =
                        LayoutInflater.from(activity)
                            .inflate(R.layout.new_audit_entity_radio_button, entitiesGroup, false)
                                as AppCompatRadioButton

                    // The tag carries the whole Entity so that chooseEntity can hand it to
                    // pusblishSelection.
                    radioButton.tag = entity
                    // Each button needs its own ID, because the RadioGroup reports a selection by
                    // the checked view's ID.
                    radioButton.id = View.generateViewId()
                    radioButton.text = entity.name
                    // Buttons start unchecked so that adding them fires no selection.
                    radioButton.isChecked = false

                    entitiesGroup.addView(radioButton)
                }
            }
        }
    }

    /**
     * Publish selected Entity ID to the listener and dismiss this dialog. Without a listener
     * [AddGroupDialog] is opened for the Entity and this dialog is dismissed shortly after.
     */
    protected open fun pusblishSelection(obj: Any) {
        // Expects the tag set in populateWithEntities; any other tag type throws here.
        val entityId = (obj as com.drarovo.sdk.data.dao.Entity).id

        if (groupSelectorListener != null) {
            groupSelectorListener!!.onGroupSelected(entityId);
            dismiss()
        } else {
            AddGroupDialog.newInstance(entityId).show(
                parentFragmentManager,
                AddGroupDialog::class.java.simpleName
            )
            // Waits 1000 ms before closing this dialog, which leaves time for AddGroupDialog to be
            // shown first. The app may have been sent to the background by then.
            dismissHandler.postDelayed({
                dismissAllowingStateLoss()
            }, 1000)
        }
    }

    private fun chooseEntity(checkedId: Int) {
        // RadioGroup reports -1 when the check is cleared, and that publishes nothing.
        if (checkedId != -1) {
            val radioButtonIndex = entitiesGroup.indexOfChild(entitiesGroup.findViewById(checkedId))
            // The safe cast skips a child that is not a radio button instead of throwing.
            val radioButton = entitiesGroup.getChildAt(radioButtonIndex) as? AppCompatRadioButton

            radioButton?.let { pusblishSelection(it.tag) }
        }
    }

    /**
     * headerLabel is set in onCreateView, so calling this earlier throws
     * UninitializedPropertyAccessException.
     */
    protected open fun setTitle(title: String) {
        headerLabel.text = title
    }


    interface GroupSelectorListener {
        fun onGroupSelected(id: String)
    }

    companion object {

        private const val ENTITY_IDS = "ENTITY_IDS"

        fun newInstance(entityIds: ArrayList<String>): GroupSelectorDialog {
            val f = GroupSelectorDialog()
            val args = Bundle()

            args.putStringArrayList(ENTITY_IDS, entityIds)
            f.arguments = args

            return f
        }

        /**
         * The listener lives only on this instance and does not survive recreation the way the
         * arguments do.
         */
        fun newInstance(entityIds: ArrayList<String>, groupSelectorListener: GroupSelectorListener): GroupSelectorDialog {
            val f = GroupSelectorDialog()
            f.groupSelectorListener = groupSelectorListener
            val args = Bundle()

            args.putStringArrayList(ENTITY_IDS, entityIds)
            f.arguments = args

            return f
        }
    }
}
