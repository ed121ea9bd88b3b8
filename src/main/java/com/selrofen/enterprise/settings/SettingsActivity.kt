package com.selrofen.enterprise.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceFragmentCompat
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity

/**
 * Hosts one settings screen under a toolbar: the preference fragment (or device management) whose
 * class the intent names, as the main screen's drawer opens them.
 */
class SettingsActivity : ValidSessionActivity() {

    companion object {
        const val EXTRA_FRAGMENT = "settingsFragment"

        fun intentFor(context: Context, fragment: Class<out Fragment>): Intent =
            Intent(context, SettingsActivity::class.java).putExtra(EXTRA_FRAGMENT, fragment.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base class finishes the activity when the app is not initialized yet.
        if (isFinishing) return
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After recreation the fragment manager restores the shown screen.
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(EXTRA_FRAGMENT)!!)
            // A preference screen shows its own part of its resource: the screen there keyed by its fragment's name.
            fragment.arguments = bundleOf(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT to fragment.javaClass.simpleName)
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
