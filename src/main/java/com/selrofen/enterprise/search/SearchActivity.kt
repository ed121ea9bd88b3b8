/*
 * Shows the search screen by inflating the search layout and placing a ConsolidatedSearchFragment
 * in its container on the first creation.
 */
package com.selrofen.enterprise.search

import android.os.Bundle

import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity

/**
 * Activity used to display search functionality.
 */
class SearchActivity : ValidSessionActivity() {

    override val enableSwipeBack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)

        // The fragment is added only when there is no saved state, because after recreation the
        // fragment manager restores the existing one.
        savedInstanceState ?: supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container, ConsolidatedSearchFragment.newInstance(),
                ConsolidatedSearchFragment::class.simpleName
            )
            .commit()
    }
}
