/*
 * A dialog fragment offering a single-choice list of expiration durations for the envelope TTL or
 * the burn-on-read timer. Callers set the public fields before showing it. onCreateDialog keeps
 * the configured durations within the range, sorts them and adds a custom entry. The callback runs
 * only when the chosen value differs from currentValue.
 */
package com.selrofen.enterprise.views

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.util.CoreUtils
import com.selrofen.enterprise.R
import com.selrofen.enterprise.convo.helpers.TimerType
import com.selrofen.enterprise.settings.ThemeManager

internal class SelectExpirationDialog : DialogFragment() {
 var currentValue = 0L
 var maxValue = 0L
 var minValue = 0L
 var type = TimerType.TTL

 var callback: ((Long) -> Unit) = { }

 /**
  * Starts as EXPIRATION_CUSTOM, so a currentValue that is not in the list preselects the custom
  * row.
  */
 private var selectedValue: Long = EXPIRATION_CUSTOM

 override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
  // Negative values are clamped to 0, so currentValue never equals EXPIRATION_CUSTOM (-1).
  if (currentValue < 0L) currentValue = 0L

  val title = when (type) {
   TimerType.TTL -> R.string.message_timer_dialog_title
   TimerType.BOR -> R.string.message_bor_dialog_title
  }

  // Bounds are inclusive: with minValue 60 and maxValue 3600, 3600 is kept and 86400 is dropped.
  // The custom entry is added last.
  val values = when (type) {
   TimerType.TTL -> SelrofenConfig.INSTANCE.getAvailableEnvelopeTTL()
   TimerType.BOR -> SelrofenConfig.INSTANCE.getAvailableBurnOnReadTTL()
  }.filter { it <= maxValue && minValue <= it }
          .sorted()
          .toMutableList()
  values.add(EXPIRATION_CUSTOM)

  val labels = values.map {
   when (it) {
    EXPIRATION_CUSTOM -> context?.getString(R.string.message_timer_custom)
    else -> CoreUtils.formatTTLForLabel(context, it, true)
   }
  }

  if (values.contains(currentValue)) {
   selectedValue = currentValue
  }

  val theme = if (ThemeManager.getCurrentTheme().isLight()) R.style.SelrofenAlertDialog_Light else R.style.SelrofenAlertDialog_Dark
  val dialog = AlertDialog.Builder(requireContext(), theme).run {
   setTitle(title)
   setSingleChoiceItems(labels.toTypedArray(), values.indexOf(selectedValue)) { _, which ->
    selectedValue = values[which]
   }
   setNegativeButton(R.string.dialog_button_cancel) { _, _ -> }
   setPositiveButton(R.string.dialog_button_done) { _, _ ->
    if (selectedValue != currentValue)
     callback.invoke(selectedValue)
   }
   create()
  }
  return dialog
 }

 companion object {
  /**
   * The sentinel for the custom row. It is matched in the label mapping and preselection.
   */
  const val EXPIRATION_CUSTOM = -1L
 }
}
