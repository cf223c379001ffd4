/*
 * Asks for a number of days from 1 to 365, starting at 3, in an AlertDialog that wraps a
 * NumberPicker. On OK the chosen value goes to valueChangeListener, which must be set before then
 * or the value is dropped.
 */
package com.drarovo.audit.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class NumberPickerDialog : DialogFragment() {

  var valueChangeListener: NumberPicker.OnValueChangeListener? = null

  companion object {

    fun newInstance(): NumberPickerDialog {
      return NumberPickerDialog()
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val numberPicker = NumberPicker(activity)
    numberPicker.minValue = 1
    numberPicker.maxValue = 365

    val builder = AlertDialog.Builder(context!!)
    builder.setTitle("Choose number of days")


    builder.setPositiveButton(
      "OK",
    ) { dialog, id ->
      valueChangeListener?.onValueChange(numberPicker, numberPicker.value, numberPicker.value)
    }
    builder.setNegativeButton(
      "CANCEL",
    ) { dialog, id ->
      dismiss()
    }
    builder.setView(numberPicker)

    // This is set after min and max, so 3 lies inside the 1–365 range.
    numberPicker.value = 3
    return builder.create()
  }
}
