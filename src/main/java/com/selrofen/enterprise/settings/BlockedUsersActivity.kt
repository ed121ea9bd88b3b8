/*
 * Hosts the blocked users list under a toolbar whose up arrow closes the activity.
 */
package com.selrofen.enterprise.settings

import android.os.Bundle
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity

/**
 * Hosts [BlockedUsersFragment], opened from the privacy settings.
 */
class BlockedUsersActivity : ValidSessionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When super.onCreate has already called finish(), no layout or fragment is set up.
        if (isFinishing) return
        setContentView(R.layout.activity_blocked_users)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding another one would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, BlockedUsersFragment(), BlockedUsersFragment::class.simpleName)
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
