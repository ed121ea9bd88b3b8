/*
 * Hosts TranslationSettingsFragment under a toolbar that has up navigation. The activity reads the
 * enableTranslationFromConvo flag from the launching intent and copies it into the fragment's
 * arguments.
 */
package com.selrofen.enterprise.messageTranslation

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.util.ViewUtil

class TranslationSettingsActivity : ValidSessionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translation_language_picker)
        // A missing extra or intent yields false or null, and null becomes false below.
        val fromConversationTranslation = intent?.getBooleanExtra("enableTranslationFromConvo", false)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            this.setHomeButtonEnabled(true)
            this.setDisplayHomeAsUpEnabled(true)
            this.title = getString(R.string.title_translation)
        }
        // Uses the same toolbar that was set as the action bar.
        ViewUtil.addTitleAccessibilityHeading(findViewById<Toolbar>(R.id.toolbar))
        val fragment = TranslationSettingsFragment.newInstance()
        val arguments = Bundle().apply {
            putBoolean("enableTranslationFromConvo", fromConversationTranslation ?: false)
        }
        fragment.arguments = arguments
        supportFragmentManager.beginTransaction().replace(R.id.translation_fragment_container, fragment).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            onBackPressed()
        // Reports every menu item as handled, but only home acts.
        return true
    }

    override val enableSwipeBack = true
}
