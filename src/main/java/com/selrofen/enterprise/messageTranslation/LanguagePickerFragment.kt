/*
 * Lists every language from LanguageRepository as a radio-button preference and saves the chosen
 * language code through PreferenceUtil. onCreatePreferences inflates the screen, adds one
 * RadioButtonPreference per language to the category, then re-checks the stored language. A view
 * in the hosting activity goes back when clicked and is shown once a language is checked.
 */
package com.selrofen.enterprise.messageTranslation

import android.os.Bundle
import android.widget.LinearLayout
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.enterprise.R
import com.selrofen.enterprise.settings.BaseSettingsFragment
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.views.RadioButtonPreference

class LanguagePickerFragment : BaseSettingsFragment() {

    /**
     * Resolved on first use, which has to come after setPreferencesFromResource; before that the
     * lookup finds nothing and the cast fails.
     */
    private val languageCategory: PreferenceCategory by lazy {
        findPreference<Preference>(getString(R.string.pref_key_language_category)) as PreferenceCategory
    }
    private val languages: List<Language> = LanguageRepository.getLanguages()


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // With no active session nothing is inflated and no preferences or listeners are added.
        if (SelrofenSession.getActiveSession() == null) {
            return
        }
        setPreferencesFromResource(
            R.xml.translation_to,
            getString(R.string.pref_key_screen_message_translate_to)
        )
        val checkedLanguage = PreferenceUtil.getSelectedLanguagePrefForTranslation(requireContext())
        // Searched in the activity's layout, not this fragment's, so the host activity has to
        // contain this view.
        val fromBottomSheetTranslation = requireActivity().findViewById<LinearLayout>(
            R.id.translationSelectButton
        )

        fromBottomSheetTranslation.setOnClickListener {
            activity?.onBackPressed()
        }

        languages.forEach { language ->
            languageCategory.addPreference(RadioButtonPreference(requireContext()).apply {
                // The language code is the preference key, so later lookups by code depend on the
                // codes being distinct.
                key = language.code
                title = getString(language.languageInt)
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    languages.forEach { language ->
                        if (newValue == true) {
                            // Here `key` is the clicked preference's own key, so that language's
                            // code is stored.
                            PreferenceUtil.setSelectedLanguagePrefForTranslation(
                                requireContext(),
                                key
                            )
                            fromBottomSheetTranslation.setVisible(true)
                            languages.filter { it.code != language.code }.forEach {
                                (findPreference<Preference>(language.code) as RadioButtonPreference).isChecked =
                                    false
                            }
                        } else {
                            PreferenceUtil.setSelectedLanguagePrefForTranslation(
                                requireContext(),
                                ""
                            )
                        }
                    }
                    true
                }
            })
        }
        // Runs after all preferences are added so that the lookup by the stored code can find one.
        checkedLanguage?.let { selectedLanguage ->
            (findPreference<Preference>(selectedLanguage.code) as RadioButtonPreference).isChecked =
                true
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): LanguagePickerFragment {
            return LanguagePickerFragment()
        }
    }
}
