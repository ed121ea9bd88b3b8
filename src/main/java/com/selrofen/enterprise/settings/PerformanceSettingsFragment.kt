/*
 * Builds the performance settings screen when a session is active: it inflates the preference
 * hierarchy from the settings XML under the given key, fills the large-image-attachments list with
 * three modes, and sets the action bar title on start. The list's choices are built in code rather
 * than in XML, so each label and its stored value come from the mode itself.
 */
package com.selrofen.enterprise.settings

import android.os.Bundle
import androidx.preference.ListPreference
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.files.LargeImageAttachmentsMode
import timber.log.Timber

class PerformanceSettingsFragment : BaseSettingsFragment() {

    /**
     * Looked up on first access only, so it must not be read before setPreferencesFromResource;
     * the !! throws if the key is absent from the inflated hierarchy.
     */
    private val largeImageAttachmentsPref by lazy<ListPreference> {
        findPreference<ListPreference>(getString(R.string.pref_key_large_image_attachments))!!
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, key: String?) {
        // With no active session nothing is inflated and the list is never filled, leaving an
        // empty screen.
        if (SelrofenSession.getActiveSession() == null) return
        Timber.d("Starting settings with key: $key")

        setPreferencesFromResource(R.xml.settings, key)

        // Parallel lists: index i of namesList is the label for the value at index i of
        // valuesList, so both must be appended in the same order.
        val namesList = ArrayList<CharSequence>()
        val valuesList = ArrayList<CharSequence>()

        namesList.add(getString(LargeImageAttachmentsMode.ORIGINAL.nameRes))
        valuesList.add(LargeImageAttachmentsMode.ORIGINAL.value.toString())

        namesList.add(getString(LargeImageAttachmentsMode.OPTIMIZED.nameRes))
        valuesList.add(LargeImageAttachmentsMode.OPTIMIZED.value.toString())

        namesList.add(getString(LargeImageAttachmentsMode.DATASAVER.nameRes))
        valuesList.add(LargeImageAttachmentsMode.DATASAVER.value.toString())

        // ListPreference pairs entries with entryValues by index, so both arrays must keep the
        // same length and order.
        largeImageAttachmentsPref.entries = namesList.toTypedArray()
        largeImageAttachmentsPref.entryValues = valuesList.toTypedArray()
    }

    override fun onStart() {
        super.onStart()
        // The cast assumes the host is a BaseActivity; any other host throws here.
        if (activity != null) {
            (activity as BaseActivity).supportActionBar?.title = getString(R.string.settings_title_performance)
        }
    }

    companion object {
        /**
         * Returns new instance of PerformanceSettingsFragment
         * @return [PerformanceSettingsFragment]
         */
        @JvmStatic
        fun newInstance() = PerformanceSettingsFragment()
    }

}
