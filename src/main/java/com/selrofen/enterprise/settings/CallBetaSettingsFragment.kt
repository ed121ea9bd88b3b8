package com.selrofen.enterprise.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.preference.ListPreference
import androidx.preference.Preference

import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.calling.SelrofenCallManager
import com.selrofen.calling.media.audio.AECType
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.views.SecureTextInputLayout

import timber.log.Timber

/**
 * A [BaseSettingsFragment] that displays content from resource `R.xml.settings`.
 *
 * Use the [CallBetaSettingsFragment.newInstance] factory method to create an instance of this fragment.
 */
class CallBetaSettingsFragment : BaseSettingsFragment() {

    /** [Preference] instance that allows users to override [SelrofenCallManager] popcorn IP settings. */
    private val popcornOverridePref: Preference by lazy {
        findPreference(getString(R.string.pref_key_set_popcorn_ip))!!
    }

    /** [Preference] instance that allows users to override [SelrofenCallManager] AEC algorithm settings. */
    private val aecOverridePref: ListPreference by lazy {
        findPreference<ListPreference>(getString(R.string.pref_key_calling_aec_override))!!
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val activeSession = SelrofenSession.getActiveSession()
        // Without an active session the preferences are never inflated, so the lazy preferences
        // below must not be touched in that case.
        if (activeSession == null) {
            // No active session. Exit now without any work.
            return
        }
        // Inflate the list view.
        Timber.d("Starting settings with key: $rootKey")
        // Must run before the lazy preferences are first read, otherwise findPreference finds
        // nothing.
        setPreferencesFromResource(R.xml.settings, rootKey)

        popcornOverridePref.setOnPreferenceClickListener {
            // Show a dialog with 2 input text fields, one for IPv4 and one for IPv6.
            // Also show 3 buttons: OK to accept any of the input values;
            // Reset to clear IP addresses if the user has already set them;
            // Cancel to close the dialog without any actions.
            val callManager = App.appContext.sessionManager.activeSession?.callManager
            // If the call manager is missing, the click does nothing visible but is still reported
            // as handled.
            if (callManager != null) {
                // The pair holds the IPv4 value first and the IPv6 value second, matching the two
                // input fields.
                val ipValue = callManager.getManualHostValues()

                val dialogView = LayoutInflater.from(popcornOverridePref.context)
                        .inflate(R.layout.dialog_popcornip_input, null, false)

                dialogView.findViewById<AppCompatEditText>(R.id.text_input_1).setText(ipValue.first)
                dialogView.findViewById<SecureTextInputLayout>(R.id.text_input_layout_1)
                    .setHint(getString(R.string.dialog_message_popcorn_ipv4_hint))
                dialogView.findViewById<AppCompatEditText>(R.id.text_input_2).setText(ipValue.second)
                dialogView.findViewById<SecureTextInputLayout>(R.id.text_input_layout_2)
                    .setHint(getString(R.string.dialog_message_popcorn_ipv6_hint))

                // Show dialog with listener handling the button clicks
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.dialog_title_input_popcorn_ipv4_ipv6))
                    .setView(dialogView)
                    .setPositiveButton(
                        getString(R.string.dialog_button_ok),
                        DialogInterface.OnClickListener { dialog, id ->
                            when (id) {
                                // Each button gets the same listener, which branches on the id of
                                // the pressed button.
                                DialogInterface.BUTTON_POSITIVE -> {
                                    // Set the manual host values as per the user input,
                                    // unless both text fields are null or empty
                                    if (!(dialogView.findViewById<AppCompatEditText>(R.id.text_input_1).text.isNullOrEmpty() &&
                                    dialogView.findViewById<AppCompatEditText>(R.id.text_input_2).text.isNullOrEmpty())) {
                                        callManager.setManualHostValues(
                                            dialogView.findViewById<AppCompatEditText>(R.id.text_input_1).text.toString(),
                                            dialogView.findViewById<AppCompatEditText>(R.id.text_input_2).text.toString()
                                        )
                                    }
                                }
                                // Reset clears both overrides by passing null for each.
                                DialogInterface.BUTTON_NEUTRAL -> callManager.setManualHostValues(null, null)
                            }
                            dialog.dismiss()
                        }
                    )
                    .setNeutralButton(
                        getString(R.string.dialog_button_reset),
                        DialogInterface.OnClickListener { dialog, id ->
                            when (id) {
                                // Same listener as the OK button; here only the BUTTON_NEUTRAL
                                // branch can run.
                                DialogInterface.BUTTON_POSITIVE -> {
                                    // Set the manual host values as per the user input,
                                    // unless both text fields are null or empty
                                    if (!(dialogView.findViewById<AppCompatEditText>(R.id.text_input_1).text.isNullOrEmpty() &&
                                        dialogView.findViewById<AppCompatEditText>(R.id.text_input_2).text.isNullOrEmpty())) {
                                        callManager.setManualHostValues(
                                            dialogView.findViewById<AppCompatEditText>(R.id.text_input_1).text.toString(),
                                            dialogView.findViewById<AppCompatEditText>(R.id.text_input_2).text.toString()
                                        )
                                    }
                                }
                                DialogInterface.BUTTON_NEUTRAL -> callManager.setManualHostValues(null, null)
                            }
                            dialog.dismiss()
                        }
                    )
                    .setNegativeButton(
                        getString(R.string.dialog_button_cancel),
                        DialogInterface.OnClickListener { dialog, id ->
                            when (id) {
                                // Same listener again; Cancel matches neither branch and only
                                // dismisses.
                                DialogInterface.BUTTON_POSITIVE -> {
                                    // Set the manual host values as per the user input,
                                    // unless both text fields are null or empty
                                    if (!(dialogView.findViewById<AppCompatEditText>(R.id.text_input_1).text.isNullOrEmpty() &&
                                        dialogView.findViewById<AppCompatEditText>(R.id.text_input_2).text.isNullOrEmpty())) {
                                        callManager.setManualHostValues(
                                            dialogView.findViewById<AppCompatEditText>(R.id.text_input_1).text.toString(),
                                            dialogView.findViewById<AppCompatEditText>(R.id.text_input_2).text.toString()
                                        )
                                    }
                                }
                                DialogInterface.BUTTON_NEUTRAL -> callManager.setManualHostValues(null, null)
                            }
                            dialog.dismiss()
                        }
                    )
                    .show()
            }

            true
        }

        // Entries and stored values are the AECType enum names, so a saved value maps back to a
        // constant by name.
        val aecValues = AECType.values().toList().map { it.name }.toTypedArray()
        aecOverridePref.apply {
            entries = aecValues
            entryValues = aecValues
        }
    }

    override fun onStart() {
        super.onStart()

        // Set the toolbar title.
        (activity as BaseActivity?)?.supportActionBar?.title =
            getString(R.string.settings_title_call_beta_features)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of [CallBetaSettingsFragment].
         *
         * @return A new instance of [CallBetaSettingsFragment].
         */
        @JvmStatic
        fun newInstance(): CallBetaSettingsFragment {
            return CallBetaSettingsFragment()
        }
    }
}
