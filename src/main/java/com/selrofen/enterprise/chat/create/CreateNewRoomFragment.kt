/*
 * Collects a new chat room's name, description, envelope expiration (TTL) and burn-on-read (BOR)
 * timer in seconds, then passes them to a listener. The host activity or parent fragment is bound
 * as the listener in onAttach. onViewCreated wires the title watcher, the create button and the
 * two timer rows. Tapping a row rebuilds that timer's choices from SelrofenConfig against the
 * other timer's current value and lists them in a bottom sheet, ending with a custom entry. Every
 * choice, preset or custom, goes through updateSelectedExpiration or updateSelectedBor, which keep
 * TTL above BOR when both are positive and otherwise show an error alert.
 */
package com.selrofen.enterprise.chat.create

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.util.CoreUtils
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.convo.helpers.ExpirationDialog
import com.selrofen.enterprise.convo.helpers.TimerType
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil
import kotlinx.android.synthetic.main.bottomsheet_room_info.view.*
import kotlinx.android.synthetic.main.fragment_create_new_room.*
import kotlinx.android.synthetic.main.fragment_create_new_room.view.*
import kotlinx.android.synthetic.main.layout_room_info_bottomsheet_option.view.*

class CreateNewRoomFragment : BaseFragment() {

    // Set in onAttach and cleared in onDetach; the create click uses a safe call, so a click after
    // detach sends nothing.
    private var mListener: OnCreateRoomFragmentListener? = null
    // Starts from the config defaults; the two defaults are not checked against each other here,
    // only later selections are.
    private var selectedExpiration: Long = SelrofenConfig.getDefaultEnvelopeTTL()
    private var selectedBOR: Long = SelrofenConfig.getDefaultBurnOnReadTTL()

    // Rebuilt each time its bottom sheet opens, so the choices always reflect the other timer's
    // current value.
    private var defaultExpirationValues: ArrayList<Long> = arrayListOf()
    private var defaultBorValues: ArrayList<Long> = arrayListOf()

    // Receives the trimmed name, the untrimmed description, and both timers in seconds as held
    // when the button is tapped.
    interface OnCreateRoomFragmentListener {
        fun onReturnRoomProperties(name: String, description: String, ttl: Long, bor: Long)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_new_room, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resizes the layout for the soft keyboard so the fields and button are not hidden behind
        // it.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        ViewUtil.setupToolbarBack(requireView().toolbar, activity)
        requireView().toolbar.setTitle(R.string.room_create_new)

        ViewUtil.addTitleAccessibilityHeading(requireView().toolbar)


        // Shows the create button only while the trimmed title is non-empty; for example, a title
        // of three spaces hides it. The button's state before the first edit comes from the
        // layout.
        requireView().roomTitleEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
                val input = requireView().roomTitleEditText.text.toString().trim()
                requireView().createRoomButton.setVisible(TextUtils.isEmpty(input).not())
            }
        })

        requireView().createRoomButton.setOnClickListener {
            dismissKeyboard()
            // Trimmed the same way as in the watcher, so the name sent matches what enabled the
            // button; the description is sent as typed.
            val name = requireView().roomTitleEditText.text.toString().trim()
            val description = requireView().roomDescriptionEditText.text.toString()
            mListener?.onReturnRoomProperties(name, description, selectedExpiration, selectedBOR)
        }

        // Fills both labels once so the default timers are visible before any choice is made.
        updateExpirationText()
        requireView().expirationEditLayout.setOnClickListener { showExpirationOptions() }
        ViewUtil.addAccessibilityClass(requireView().expirationEditLayout, Button::class)

        updateBORText()
        requireView().borEditLayout.setOnClickListener {showBorOptions() }
        ViewUtil.addAccessibilityClass(requireView().borEditLayout, Button::class)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity is checked first, then the parent fragment; if both implement the
        // interface, the parent fragment wins.
        if (context is OnCreateRoomFragmentListener) {
            this.mListener = context
        }
        if(parentFragment != null && parentFragment is OnCreateRoomFragmentListener){
            this.mListener = parentFragment as OnCreateRoomFragmentListener
        }

        // Attaching to a host where neither the activity nor the parent fragment implements the
        // listener fails fast.
        if(mListener == null) {
            throw ClassCastException("$context must implement OnCreateRoomFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    // Keeps options with BOR + 1 <= ttl <= limit. Example: BOR 30, limit 604800, options [10, 60,
    // 3600, 691200] keeps [60, 3600]; 3600 is below the limit, which is above 30, so 604800 is
    // appended. If the filter keeps nothing, the limit is not added either.
    private fun updateDefaultExpirationOptions(){
        val limit = SelrofenConfig.getMaxEnvelopeTTL()
        val customTtlOptions = SelrofenConfig.getAvailableEnvelopeTTL()
        val currentBOR = selectedBOR

        defaultExpirationValues = ArrayList(customTtlOptions.filter { ttl ->
            // TTL must be at least one second greater than selected BOR and not above the limit
            (currentBOR + 1 > ttl || ttl > limit).not()
        })

        // Appending max ttl to list if it is above the last option and above the selected BOR
        if(defaultExpirationValues.isNotEmpty() && defaultExpirationValues.last() < limit && limit > currentBOR){
            defaultExpirationValues.add(limit)
        }
    }

    // A zero limit keeps options from 0 up to below TTL, so 0 (off) can be offered; otherwise it
    // keeps 1 up to below min(TTL, limit). Example: limit 300, TTL 3600, options [0, 10, 60, 600]
    // keeps [10, 60], then 300 is appended. With a zero limit nothing is appended, because kept
    // options are never below 0.
    private fun updateDefaultBorOptions(){
        val limit = SelrofenConfig.getMaxBurnOnReadTTL()
        val customBorOptions = SelrofenConfig.getAvailableBurnOnReadTTL()
        val currentTTL = selectedExpiration

        defaultBorValues = if(limit == 0L){
            // No limit set
            ArrayList(customBorOptions.filter { ttl ->
                limit <= ttl && ttl < currentTTL  })

        } else{
            // Limit was set
            ArrayList(customBorOptions.filter { ttl ->
                1 <= ttl && ttl < kotlin.math.min(currentTTL, limit)  })
        }

        // Appending max limit to list if it is above the last option and below the selected TTL
        if(defaultBorValues.isNotEmpty() && defaultBorValues.last() < limit && limit < currentTTL){
            defaultBorValues.add(limit)
        }
    }

    // A TTL of zero or less is labelled as not available instead of being formatted.
    private fun updateExpirationText() {
        val expirationStr = CoreUtils.formatTTLForLabel(context, selectedExpiration, true)
        val expirationOptionStr = if (selectedExpiration > 0) expirationStr else getString(R.string.not_available)
        expirationValue.text = expirationOptionStr
    }

    private fun updateBORText(){
        // Unlike the TTL label, zero is passed to the formatter as is.
        val borStr = CoreUtils.formatTTLForLabel(context, selectedBOR, true)
        borValue.text = borStr
    }

    // A positive BOR rejects any TTL at or below it. Example: BOR 60, choosing 60 shows the alert
    // and leaves the TTL unchanged. With BOR 0, any value is accepted.
    private fun updateSelectedExpiration(selectedValue: Long){
        if(selectedBOR > 0 && selectedValue <= selectedBOR){
            showInvalidExpirationDialog()
        } else {
            selectedExpiration = selectedValue
            updateExpirationText()
        }
    }

    private fun updateSelectedBor(selectedValue: Long){
        // Zero is always accepted and turns BOR off. Otherwise, with a positive TTL, the BOR must
        // be strictly smaller. Example: TTL 3600, choosing 3600 shows the alert.
        if(selectedExpiration > 0 && selectedValue != 0L && selectedValue >= selectedExpiration){
             showInvalidBORDialog()
        } else {
            selectedBOR = selectedValue
            updateBORText()
        }
    }

    private fun showExpirationOptions() {
        // The list is recomputed before the sheet is built because the BOR may have changed since
        // the last opening.
        updateDefaultExpirationOptions()

        showBottomSheetDialog { sheetView: View, bottomSheet: BottomSheetDialog ->

            for(value in defaultExpirationValues){
                // Each preset gets its own inflated row added to the sheet's root; a tap applies
                // the value and closes the sheet.
                val view = layoutInflater.inflate(R.layout.layout_room_info_bottomsheet_option, null)
                        .apply {
                            expirationBorTextView.text = CoreUtils.formatTTLForLabel(sheetView.context, value, true)
                            expirationBorLayout.setOnClickListener {
                                updateSelectedExpiration(value)
                                bottomSheet.dismiss()
                            }
                        }
                sheetView.root.addView(view)
            }

            // The custom row is always added, even when no presets survived the filter, so a value
            // can still be entered.
            val view = layoutInflater.inflate(R.layout.layout_room_info_bottomsheet_option, null)
                    .apply {
                        expirationBorIcon.setImageDrawable(
                                ViewUtil.getDrawable(sheetView.context, R.drawable.cog,
                                        ViewUtil.getAttributeResID(sheetView.context, R.attr.primary_1)))
                        expirationBorTextView.text = getString(R.string.message_timer_custom)
                        expirationBorLayout.setOnClickListener {
                            // The bounds are taken from the current selections at tap time and
                            // fixed in the dialog's callback.
                            showCustomExpirationDialog(minimumTTLValue = getMinimumTTLValue(), maximumTTLValue = getMaximumTTLValue())
                            bottomSheet.dismiss()
                        }
                    }

            sheetView.root.addView(view)

        }
    }

    private fun showBorOptions() {
        updateDefaultBorOptions()

        showBottomSheetDialog { sheetView: View, bottomSheet: BottomSheetDialog ->

            for(value in defaultBorValues){
                val view = layoutInflater.inflate(R.layout.layout_room_info_bottomsheet_option, null)
                        .apply {
                            // The zero value, meaning off, gets the disabled icon; every other
                            // preset gets the burn-on-read icon.
                            expirationBorIcon.setImageDrawable(
                                    ViewUtil.getDrawable(sheetView.context,
                                            if(value == 0L) R.drawable.disabled else R.drawable.bor,
                                            ViewUtil.getAttributeResID(sheetView.context, R.attr.primary_1)))
                            expirationBorTextView.text = CoreUtils.formatTTLForLabel(sheetView.context, value, true)
                            expirationBorLayout.setOnClickListener {
                                updateSelectedBor(value)
                                bottomSheet.dismiss()
                            }
                        }
                sheetView.root.addView(view)
            }

            val view = layoutInflater.inflate(R.layout.layout_room_info_bottomsheet_option, null)
                    .apply {
                        expirationBorIcon.setImageDrawable(
                                ViewUtil.getDrawable(sheetView.context, R.drawable.cog,
                                        ViewUtil.getAttributeResID(sheetView.context, R.attr.primary_1)))
                        expirationBorTextView.text = getString(R.string.message_timer_custom)
                        expirationBorLayout.setOnClickListener {
                            showCustomBORDialog(minimumBORValue = getMinimumBORValue(), maximumBORValue = getMaximumBORValue())
                            bottomSheet.dismiss()
                        }
                    }

            sheetView.root.addView(view)

        }
    }

    // A custom value goes through updateSelectedExpiration, so the same BOR comparison applies as
    // for presets.
    private fun showCustomExpirationDialog(minimumTTLValue: Long, maximumTTLValue: Long) {

        val dialog: ExpirationDialog = ExpirationDialog.newInstance()
        dialog.setCallback(object : ExpirationDialog.Callback {

            override fun onValueEntered(secondsValue: Long) {
                updateSelectedExpiration(secondsValue)
            }

            override fun getMinimumValueSeconds(): Long {
                return minimumTTLValue
            }

            override fun getMaximumValueSeconds(): Long {
                return maximumTTLValue
            }

            override fun getTimerType(): TimerType {
                return TimerType.TTL
            }
        })
        dialog.show(parentFragmentManager, "ExpirationDialog")
    }

    // Mirrors the TTL dialog, but routes the value through updateSelectedBor and tags the dialog
    // with TimerType.BOR.
    private fun showCustomBORDialog(minimumBORValue: Long, maximumBORValue: Long) {

        val dialog: ExpirationDialog = ExpirationDialog.newInstance()
        dialog.setCallback(object : ExpirationDialog.Callback {

            override fun onValueEntered(secondsValue: Long) {
                updateSelectedBor(secondsValue)
            }

            override fun getMinimumValueSeconds(): Long {
                return minimumBORValue
            }

            override fun getMaximumValueSeconds(): Long {
                return maximumBORValue
            }

            override fun getTimerType(): TimerType {
                return TimerType.BOR
            }
        })
        dialog.show(parentFragmentManager, "ExpirationDialog")
    }


    // The larger of 60 seconds and the BOR. Example: BOR 300 gives 300, but
    // updateSelectedExpiration still rejects exactly 300, so only values above the BOR are
    // applied.
    private fun getMinimumTTLValue(): Long {
        return kotlin.math.max(60L, selectedBOR)
    }

    private fun getMaximumTTLValue(): Long {
        return SelrofenConfig.getMaxEnvelopeTTL()
    }

    private fun getMinimumBORValue(): Long {
        // Zero (off) is offered as the lower bound only when the configured default BOR is itself
        // zero.
        return (if (SelrofenConfig.getDefaultBurnOnReadTTL() == 0L) 0L else 1L)
    }

    private fun getMaximumBORValue(): Long {
        val limit = SelrofenConfig.getMaxBurnOnReadTTL()
        val currentTTL = selectedExpiration

        // A zero limit means no cap, so the TTL is the bound. Example: TTL 3600 with limit 300
        // gives 300. A bound equal to the TTL is still rejected by updateSelectedBor.
        return (if(limit == 0L) currentTTL else kotlin.math.min(currentTTL, limit))
    }

    private fun showInvalidExpirationDialog(){
        // Fills the shared timer templates with the TTL naming and the word for larger, saying the
        // TTL must exceed the BOR.
        val title = String.format(getString(R.string.error_message_timer_title), getString(R.string.error_message_timer_ttl))
        val content = String.format(getString(R.string.error_message_timer_content),
                getString(R.string.error_message_timer_ttl),
                getString(R.string.error_message_timer_larger),
                getString(R.string.error_message_timer_bor))

        showAlert(title, content)
    }

    private fun showInvalidBORDialog(){
        // Uses the same templates as the TTL alert, with the roles swapped and the word for
        // smaller.
        val title = String.format(getString(R.string.error_message_timer_title), getString(R.string.error_message_timer_bor))
        val content = String.format(getString(R.string.error_message_timer_content),
                getString(R.string.error_message_timer_bor),
                getString(R.string.error_message_timer_smaller),
                getString(R.string.error_message_timer_ttl))

        showAlert(title, content)
    }

    // Builds a sheet, lets the caller fill its root with rows and dismiss handlers, then shows it.
    // Any exception is reported at INFO severity, so a failure leaves no sheet open instead of
    // crashing.
    private fun showBottomSheetDialog(updateView: (sheetView: View, bottomSheetDialog: BottomSheetDialog) -> Unit) {
        try {
            val sheetView = layoutInflater.inflate(R.layout.bottomsheet_room_info, null)
            val bottomSheetDialog = BottomSheetDialog(requireActivity())
            bottomSheetDialog.setContentView(sheetView)

            // On show, the sheet is fully expanded and its peek height set to its measured height,
            // so every option is visible without dragging.
            bottomSheetDialog.setOnShowListener { dialog ->
                (dialog as? BottomSheetDialog)?.let {
                    val bottomSheetInternal = it.findViewById<View>(
                            com.google.android.material.R.id.design_bottom_sheet
                    )
                    bottomSheetInternal?.let { bottomSheet ->
                        // set state to expanded
                        val behavior = BottomSheetBehavior.from(bottomSheet)
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        // set peek height
                        behavior.peekHeight = bottomSheet.measuredHeight
                    }
                }
            }

            // The caller fills the sheet before show, so its measured height already includes all
            // rows when the show listener runs.
            updateView(sheetView, bottomSheetDialog)

            bottomSheetDialog.show()
        } catch (e: Exception) {
            SelrofenBugReporter.report(e, Severity.INFO)
        }
    }

}
