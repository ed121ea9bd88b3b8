/*
 * Shows the message-translation preference screen in one of two states, depending on whether a
 * translation language is stored: an initial entry that opens the language picker, or a switch
 * plus a picker row whose summary shows the chosen language. onCreatePreferences inflates the
 * screen, sets the starting state and wires the listeners. onStart refreshes the title, the
 * language summary and the state each time the fragment becomes visible, so a language picked in
 * LanguagePickerActivity shows on return. When the fragment is opened with the
 * enableTranslationFromConvo argument, turning the switch on shows a dialog whose positive button
 * leaves the screen.
 */
package com.selrofen.enterprise.messageTranslation

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.settings.BaseSettingsFragment
import com.selrofen.enterprise.settings.PreferenceUtil
import kotlin.jvm.JvmStatic

class TranslationSettingsFragment : BaseSettingsFragment() {

    /**
     * Resolved lazily on first access, so none of these three preferences may be touched before
     * setPreferencesFromResource has inflated the screen; the !! throws if the key is missing from
     * that screen.
     */
    private val enableMessageTranslationPref: Preference by lazy {
        findPreference(getString(R.string.pref_key_enable_translation))!!
    }

    private val enableMessageTranslationSwitchPref: SwitchPreference by lazy {
        findPreference(getString(R.string.pref_key_enable_message_translation_switch))!!
    }

    private val languagePickerPref: Preference by lazy {
        findPreference(getString(R.string.pref_key_language_picker_option))!!
    }

    companion object {
        @JvmStatic
        fun newInstance() = TranslationSettingsFragment()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Without an active session the screen stays empty and no listeners are attached.
        SelrofenSession.getActiveSession() ?: return
        // Read once here, before either click listener replaces the arguments, so the switch
        // listener keeps the value captured at creation; it is null when no arguments were passed,
        // which the == true check treats as false.
        val hasEnableTranslationFromConvo = arguments?.getBoolean("enableTranslationFromConvo")

        setPreferencesFromResource(
            R.xml.settings,
            getString(R.string.pref_screen_message_translation_feature)
        )

        // Must follow inflation because it reaches the lazy preferences.
        refreshEnableTranslationView()

        // Enable translation pref
        enableMessageTranslationPref.setOnPreferenceClickListener {
            val activity = requireActivity()
            val intent = Intent(requireContext(), LanguagePickerActivity::class.java)
            // Replacing the arguments with an empty bundle drops the enableTranslationFromConvo
            // flag for any later read of arguments, such as in a recreated fragment.
            arguments = bundleOf()
            activity.startActivity(intent)
            true
        }

        enableMessageTranslationSwitchPref.setOnPreferenceChangeListener { preference, newValue ->
            if (newValue == true && hasEnableTranslationFromConvo == true) {
                val okListener = { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    requireActivity().onBackPressed()
                }

                val cancelListener = { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }

                AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.translation_bottom_sheet_flow_modal_title))
                    .setMessage(getString(R.string.translation_bottom_sheet_flow_modal_message))
                    .setPositiveButton(getString(R.string.translation_bottom_sheet_flow_modal_positive_button), okListener)
                    .setNegativeButton(getString(R.string.translation_bottom_sheet_flow_modal_cancel_button), cancelListener)
                    .show()
            }

            // Returning true lets the switch keep the new value at once, whether or not the dialog
            // is shown or answered.
            true
        }

        // Language picker pref
        languagePickerPref.setOnPreferenceClickListener {
            val activity = requireActivity()
            val intent = Intent(requireContext(), LanguagePickerActivity::class.java)
            arguments = bundleOf()
            activity.startActivity(intent)
            true
        }

    }

    override fun onStart() {
        super.onStart()
        // Skipped while the fragment is detached; the cast assumes the host is a BaseActivity.
        activity?.let {
            (it as BaseActivity).supportActionBar?.title = getString(R.string.title_translation)
            refreshLanguagePreference()
            refreshEnableTranslationView()
        }
    }

    private fun refreshLanguagePreference() {
        val selectedLanguage = PreferenceUtil.getSelectedLanguagePrefForTranslation(requireContext())

        // Acts only when the picker row is shown, which refreshEnableTranslationView does when a
        // language is stored.
        if (languagePickerPref.isVisible) {
            if (selectedLanguage != null) {
                languagePickerPref.summary = selectedLanguage.name
            } else {
                // Default to English
                PreferenceUtil.setSelectedLanguagePrefForTranslation(requireContext(), "en")
            }
        }
    }

    private fun refreshEnableTranslationView() {
        val selectedLanguage = PreferenceUtil.getSelectedLanguagePrefForTranslation(requireContext())

      // A stored language selects the switch view and none selects the initial view, so exactly
      // one of the two entry preferences is visible.
      if (selectedLanguage != null) {
          enableSwitchTranslationSettingView(selectedLanguage)
      } else {
          enableInitialTranslationSettingView()
      }
    }

    private fun enableSwitchTranslationSettingView(language: Language) {
        enableMessageTranslationSwitchPref.isVisible = true
        enableMessageTranslationSwitchPref.switchTextOn
        languagePickerPref.isVisible = true
        languagePickerPref.summary = language.name
        enableMessageTranslationPref.isVisible = false
    }

    private fun enableInitialTranslationSettingView() {
        enableMessageTranslationSwitchPref.isVisible = false
        languagePickerPref.isVisible = false
        enableMessageTranslationPref.isVisible = true
    }
}
