/*
 * Sets up the toolbar as an action bar with an up button and the translation title, and marks that
 * title as an accessibility heading. On first creation only, it places LanguagePickerFragment in
 * the container.
 */
package com.selrofen.enterprise.messageTranslation

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.util.ViewUtil

/**
 * Hosts [LanguagePickerFragment]; its layout holds the translationSelectButton the fragment shows
 * once a language is chosen.
 */
class LanguagePickerActivity : ValidSessionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translation_language_picker)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            this.setHomeButtonEnabled(true)
            this.setDisplayHomeAsUpEnabled(true)
            this.title = getString(R.string.title_translation)
        }
        ViewUtil.addTitleAccessibilityHeading(findViewById<Toolbar>(R.id.toolbar))
        // On recreation the fragment manager restores the fragment already there, so adding a new
        // one here would show a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.translation_fragment_container, LanguagePickerFragment.newInstance()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home/up item behaves like the back button. Every item, including any other, is
        // reported as handled.
        if (item.itemId == android.R.id.home)
            onBackPressed()
        return true
    }

    override val enableSwipeBack = true
}
