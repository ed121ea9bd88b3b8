/*
 * Builds the call-features settings screen from the settings XML resource and then attaches
 * behavior to two of its preferences. Tapping the host-override preference opens a dialog. The
 * dialog reads the call manager's current IPv4 and IPv6 host values, lets the user edit them, and
 * then saves them or clears them. The AEC preference takes its choices from the AECType enum. Both
 * preferences are looked up lazily, so they resolve only after onCreatePreferences has loaded the
 * resource, and onStart sets the action bar title.
 */
package com.selrofen.enterprise.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.calling.media.audio.AECType
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.views.SecureTextInputLayout
import timber.log.Timber

/**
 * UI for modifying the user's call feature settings
 */

class CallFeaturesFragment : BaseSettingsFragment() {

    //
    //region Preference Keys
    //

    private val popcornOverridePref: Preference by lazy {
        // Resolved on first access, which must come after setPreferencesFromResource; the !!
        // throws if this key is not in the loaded hierarchy.
        findPreference<Preference>(getString(R.string.pref_key_set_popcorn_ip))!!
    }

    /**
     * Resolved lazily like the one above; the cast throws if the preference under this key is
     * missing or is not a ListPreference.
     */
    private val aecOverridePref: ListPreference by lazy {
        findPreference<Preference>(getString(R.string.pref_key_calling_aec_override)) as ListPreference
    }

    //
    //endregion
    //

    //
    //region Lifecycle
    //

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        // guard against no active session when this is launched
        if (SelrofenSession.getActiveSession() == null) return

        Timber.d("Starting settings with key: $rootKey")
        // The resource must load before either lazy preference below is touched; with no active
        // session the early return skips this and the listeners, so the screen gets no
        // preferences.
        setPreferencesFromResource(R.xml.settings, rootKey)

        popcornOverridePref.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->

                // grab the call manager for the override
                val callManager =
                    App.appContext.sessionManager.activeSession?.callManager ?: return@OnPreferenceClickListener true
                // A pair: first fills the IPv4 field and second fills the IPv6 field.
                val previousValues = callManager.getManualHostValues()

                val layout = LayoutInflater.from(preference.context).inflate(R.layout.dialog_popcornip_input, null, false)
                layout.findViewById<AppCompatEditText>(R.id.text_input_1).setText(previousValues.first)
                layout.findViewById<SecureTextInputLayout>(R.id.text_input_layout_1).hint =
                    getString(R.string.dialog_message_popcorn_ipv4_hint)
                layout.findViewById<AppCompatEditText>(R.id.text_input_2).setText(previousValues.second)
                layout.findViewById<SecureTextInputLayout>(R.id.text_input_layout_2).hint =
                    getString(R.string.dialog_message_popcorn_ipv6_hint)

                // One listener serves all three buttons; the negative button matches no branch, so
                // Cancel only dismisses.
                val dialogClickListener = DialogInterface.OnClickListener { dialogInterface, option ->
                    when (option) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            val ipv4 = layout.findViewById<AppCompatEditText>(R.id.text_input_1).text
                            val ipv6 = layout.findViewById<AppCompatEditText>(R.id.text_input_2).text
                            // Saves when at least one field has text, passing both as strings, so
                            // with IPv4 filled and IPv6 blank the call gets the IPv4 text and an
                            // empty string; with both blank nothing is saved and the old values
                            // stay.
                            if (!ipv4.isNullOrEmpty() || !ipv6.isNullOrEmpty()) {
                                callManager.setManualHostValues(
                                    layout.findViewById<AppCompatEditText>(R.id.text_input_1).text.toString(),
                                    layout.findViewById<AppCompatEditText>(R.id.text_input_2).text.toString()
                                )
                            }
                        }
                        DialogInterface.BUTTON_NEUTRAL -> {
                            // reset the manual values to null by passing nothing
                            callManager.setManualHostValues(null, null)
                        }
                    }

                    // close either way
                    dialogInterface.dismiss()
                }

                val builder = AlertDialog.Builder(preference.context).apply {
                    setTitle(getString(R.string.dialog_title_input_popcorn_ipv4_ipv6))
                    setView(layout)

                    setPositiveButton(getString(R.string.dialog_button_ok), dialogClickListener)
                    setNeutralButton(getString(R.string.dialog_button_reset), dialogClickListener)
                    setNegativeButton(getString(R.string.dialog_button_cancel), dialogClickListener)
                }
                builder.show()

                // Returning true marks the click as handled, as does the early return when no
                // session has a call manager.
                true
            }

        // setup the aec settings (no translations here since we're doing them all by value
        // and the names are static)
        aecOverridePref.apply {
            // Entries and values are the same enum names, so the stored preference value is the
            // name of an AECType constant.
            entries = AECType.values().map { it.name }.toTypedArray()
            entryValues = AECType.values().map { it.name }.toTypedArray()
        }
    }

    override fun onStart() {
        super.onStart()
        // A null activity leaves the title unchanged; an activity that is not a BaseActivity makes
        // this cast throw.
        val appCompatActivity = activity as BaseActivity?
        appCompatActivity?.supportActionBar?.title = getString(R.string.settings_title_call_features)
    }

    //
    //endregion
    //

    companion object {

        @JvmStatic
        fun newInstance(): CallFeaturesFragment {
            return CallFeaturesFragment()
        }
    }
}
