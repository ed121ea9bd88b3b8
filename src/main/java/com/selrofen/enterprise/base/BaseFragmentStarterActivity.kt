/*
 * Activity with one fragment container: on first creation it places the fragment that
 * createFragment builds from the intent extras, and switchSubScreen replaces it with an animated
 * transition that goes on the back stack so Back returns to the previous screen. Each fragment is
 * tagged with its class's simple name.
 */
package com.selrofen.enterprise.base

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.setDefaultAnimation

abstract class BaseFragmentStarterActivity : ValidSessionActivity() {

    abstract fun createFragment(extra: Bundle?): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_fragment_starter)

        // After recreation the fragment manager restores the fragment already in the container, so
        // adding a new one here would create a second copy.
        if (savedInstanceState == null) {
            val fragment = createFragment(intent?.extras)
            supportFragmentManager.beginTransaction()
                .replace(com.selrofen.pro.R.id.fragmentContainer, fragment, fragment::class.simpleName)
                .commit()
        }
    }

    fun switchSubScreen(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction()
                .setDefaultAnimation(true)
                .replace(com.selrofen.pro.R.id.fragmentContainer, fragment, fragment::class.simpleName)
                .addToBackStack(fragment::class.simpleName)
                .commit()
    }
}
