/*
 * Builds the small views used on audit screens. Chips for permission fields are added straight
 * into a ChipGroup, while backgrounds and status labels are returned to the caller. Every chip
 * stores its PermissionField in its tag, so later code can read the field back from the view.
 * Corner radii, stroke, margin and padding are raw pixels, while the label's text size range and
 * requested width are in dp.
 */
package com.drarovo.audit.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.drarovo.R
import com.drarovo.data.model.PermissionField
import com.drarovo.sdk.data.dao.EntityObject
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

object ChipsFactory {

    /**
     * Appends chips without clearing the group, in the order field, parent, child. A parent or
     * child gets a chip only when it exists and has a selected item, so each field yields one to
     * three chips. These chips get no click listener.
     */
    fun createFieldsChips(chipGroup: ChipGroup, fields: List<PermissionField>) {
        fields.forEach {
            // With attachToRoot false the group only supplies layout params; addView below
            // attaches the chip.
            val chip = LayoutInflater.from(chipGroup.context)
                .inflate(R.layout.new_audit_field_chip, chipGroup, false) as Chip
            chip.text = it.selectedNameWithValues
            chip.tag = it
            // ChipGroup tracks checked chips by view id, so each chip gets a newly generated one.
            chip.id = View.generateViewId()
            chipGroup.addView(chip)

            if (it.parentPermissionField != null && it.parentPermissionField.selectedItems.size > 0) {
                val chip = LayoutInflater.from(chipGroup.context)
                    .inflate(R.layout.new_audit_field_chip, chipGroup, false) as Chip
                chip.text = it.parentPermissionField.selectedNameWithValues
                chip.tag = it.parentPermissionField
                chip.id = View.generateViewId()
                chipGroup.addView(chip)
            }

            if (it.childPermissionField != null && it.childPermissionField.selectedItems.size > 0) {
                val chip = LayoutInflater.from(chipGroup.context)
                    .inflate(R.layout.new_audit_field_chip, chipGroup, false) as Chip
                chip.text = it.childPermissionField.selectedNameWithValues
                chip.tag = it.childPermissionField
                chip.id = View.generateViewId()
                chipGroup.addView(chip)
            }
        }
    }

    /**
     * Builds one chip per field, folding in the parent and child. Example: name "Site",
     * selectedNameValues "A, B" and a selected parent "Region" whose first item displays "North"
     * give "Site(A, B), Region(North)". Only the first selected item is shown, and it must be an
     * EntityObject or the cast throws.
     */
    fun createFilterFieldsChips(chipGroup: ChipGroup, fields: List<PermissionField>, click: View.OnClickListener) {
        fields.forEach {
            val chip = LayoutInflater.from(chipGroup.context)
                .inflate(R.layout.new_audit_field_chip, chipGroup, false) as Chip

            var value: String = it.name
            if (it.selectedNameValues != null && !TextUtils.isEmpty(it.selectedNameValues)) {
                value = value + "(" + it.selectedNameValues + ")"
            }

            if ((it.parentPermissionField != null) && it.parentPermissionField.isSelected) {
                if (it.parentPermissionField.selectedItems.size > 0) {
                    val firstSelectedParentItem = it.parentPermissionField.selectedItems[0] as EntityObject
                    value = value + ", " + it.parentPermissionField.name + "(" + firstSelectedParentItem.displayName + ")"
                }
            }

            if ((it.childPermissionField != null) && it.childPermissionField.isSelected) {
                if (it.childPermissionField.selectedItems.size > 0) {
                    val firstSelectedChildItem = it.childPermissionField.selectedItems[0] as EntityObject
                    value = value + ", " + it.childPermissionField.name + "(" + firstSelectedChildItem.displayName + ")"
                }
            }

            chip.text = value
            chip.id = View.generateViewId()
            chip.tag = it
            // Forwards the chip itself, so the listener can read the field from its tag.
            chip.setOnClickListener { view ->
                click.onClick(view)
            }
            chipGroup.addView(chip)
        }
    }

    /**
     * No fill is set, so only the 3 px new_audit_blue stroke with 7 px corners is drawn.
     */
    fun createRectBg(context: Context): Drawable? {
        val shape = GradientDrawable()
        shape.cornerRadius = 7.0f
        shape.setStroke(3, ContextCompat.getColor(context, R.color.new_audit_blue ))
        return shape
    }

    /**
     * color is a color resource id resolved through ContextCompat, not an ARGB value.
     */
    fun createRoundedBg(context: Context, color: Int): Drawable? {
        val shape = GradientDrawable()
        shape.cornerRadius = 30.0f
        shape.setColor(ContextCompat.getColor(context, color))
        return shape
    }

    /**
     * textColor and bgColor are color resource ids. The label is returned unattached with
     * LinearLayout params, so its margin and gravity apply inside a LinearLayout.
     */
    fun createStatusLabel(context: Context, text: String, desiredWidth: Int = LinearLayout.LayoutParams.WRAP_CONTENT, textColor: Int, bgColor: Int): TextView {
        val textView = TextView(context)
        textView.isAllCaps = true
        val shape = GradientDrawable()
        shape.cornerRadius = 30.0f
        shape.setColor(ContextCompat.getColor(context, bgColor))
        textView.background = shape

        textView.text = text
        textView.setTextSize(10f)
        textView.setMaxLines(1)
        // Auto-size fits the single line between 3 and 12 dp in 1 dp steps, overriding the 10 sp
        // set above.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            textView,
            3,
            12,
            1,
            TypedValue.COMPLEX_UNIT_DIP
        )
        textView.setTextColor(context.getResources().getColor(textColor))
        textView.gravity = Gravity.CENTER
        var width = LinearLayout.LayoutParams.WRAP_CONTENT
        // Any other value is taken as dp, so 80 at density 2.0 becomes 160 px.
        if (desiredWidth != LinearLayout.LayoutParams.WRAP_CONTENT) {
            width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, desiredWidth.toFloat(),

                context.getResources().getDisplayMetrics()
            ).toInt()
        }
        val params = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_VERTICAL
        params.marginStart = 20
        textView.setPadding(20, 5, 20, 5)
        textView.layoutParams = params
        return textView
    }

}
