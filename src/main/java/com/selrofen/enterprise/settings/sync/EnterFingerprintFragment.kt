/*
 * Asks the user to confirm a sync fingerprint by typing its first six characters, with the rest of
 * the fingerprint shown for comparison. newInstance puts the fingerprint in the arguments, and
 * onViewCreated reads it back, throwing if it is absent, before wiring up the input. Submitting by
 * button or keyboard Done runs validateFingerprint, which either notifies the host of success or
 * counts a failure; the third failure opens a dialog whose dismissal reports a fatal error.
 */
package com.selrofen.enterprise.settings.sync

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.hide
import com.selrofen.enterprise.util.show
import kotlinx.android.synthetic.main.fragment_enter_verification_key.view.*

class EnterFingerprintFragment : BaseFragment() {

	interface Callback {
		fun onFingerprintAuthenticated()
		fun onFingerprintFatalError()
	}

	companion object {
		private const val EXTRA_FINGERPRINT = "fingerprint"
		/**
		 * Number of failures counted in failureAttempts before validateFingerprint switches to the
		 * fatal mismatch dialog.
		 */
		private const val MAX_FAILURE_ATTEMPTS = 3

		fun newInstance(fingerprint: String): EnterFingerprintFragment {
			return EnterFingerprintFragment().apply {
				arguments = Bundle().apply {
					putString(EXTRA_FINGERPRINT, fingerprint)
				}
			}
		}
	}

	private var callback: Callback? = null
	private var fingerprint: String? = null
	private var failureAttempts = 0
	// Matches any three characters, so the replace below appends a space after each full group:
	// "ABCDEFGH" becomes "ABC DEF GH".
	private val threeCharRegex = """...""".toRegex()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_enter_verification_key, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		fingerprint = arguments?.getString(EXTRA_FINGERPRINT) ?: throw IllegalArgumentException("Missing fingerprint")
		setActivityToolbar(requireView().toolbar)?.apply {
			title = ""
			setDisplayShowHomeEnabled(true)
			setDisplayHomeAsUpEnabled(true)
		}

		// The first 6 characters are typed by the user; the remainder is shown in groups of three
		requireView().fingerprintText.text = fingerprint!!.substring(6).replace(threeCharRegex) { match -> "${match.value} " }

		// Adds to the existing filters: input is upper-cased, capped at six characters and kept
		// free of spaces, matching the six-character prefix checked later.
		requireView().fingerprintInput.filters += arrayOf(
			InputFilter.AllCaps(),
			InputFilter.LengthFilter(6),
			SelrofenEnterpriseUtil.getNoSpacesInputFilter())
		requireView().fingerprintInput.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
				if (requireView().errorText.isVisible) {
					requireView().errorText.hide(false)
				}
			}

			override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
		})
		requireView().fingerprintInput.setOnFocusChangeListener { _, hasFocus ->
			requireView().fingerprintInputLayout.hint = if (!hasFocus) getString(R.string.device_sync_fingerprint_hint) else null
		}
		// Done on the keyboard goes through the submit button's click handler; returning true
		// consumes the action, and other actions fall through.
		requireView().fingerprintInput.setOnEditorActionListener { _, actionId, _ ->
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				requireView().submitButton.performClick()
				true
			} else false
		}

		requireView().codeMismatchButton.setOnClickListener { reportCodeMismatch() }
		requireView().submitButton.setOnClickListener { validateFingerprint() }
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// callback stays null if the host does not implement Callback, and then results are
		// dropped.
		if (context is Callback) callback = context
	}

	private fun validateFingerprint() {
		val fingerprintInput = requireView().fingerprintInput.text?.toString()?.replace(" ", "")
		// Spaces are removed and case is ignored, and null text yields false; only the first six
		// characters of the fingerprint are compared.
		val isValid = fingerprintInput?.equals(fingerprint!!.substring(0, 6), ignoreCase = true) == true

		if (isValid) {
			callback?.onFingerprintAuthenticated()
		} else {
			failureAttempts++
			requireView().errorText.show()
			// The first two misses show the error and move focus to it, and the third opens the
			// dialog with finish set; failureAttempts is never reset, so each later miss opens it
			// too.
			if (failureAttempts >= MAX_FAILURE_ATTEMPTS) {
				reportCodeMismatch(true)
			} else {
				requireView().errorText.requestFocus()
			}
		}
	}

	private fun reportCodeMismatch(finish: Boolean = false) {
		showAlertDialog(
			getString(R.string.button_code_does_not_match),
			getString(R.string.dialog_message_resend_from_other_device),
			false,
			getString(R.string.dialog_button_done)) { alertDialog, _ ->
			alertDialog.dismiss()
			// From the mismatch button finish is false, so dismissing only closes the dialog; only
			// the exhausted-attempts path reports a fatal error.
			if (finish) {
				callback?.onFingerprintFatalError()
			}
		}
	}
}
