/*
 * Hosts ChangePasswordFragment inside a session-bound activity. onCreate sets the toolbar as the
 * action bar with up navigation and the change-password title, then places a fresh fragment in the
 * container.
 */
package com.selrofen.enterprise.registration

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity

class ChangePasswordActivity : ValidSessionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_password)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The non-null assertion relies on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.change_password_title)
        }

        val fragment = ChangePasswordFragment()
        // replace runs on every onCreate, so after recreation it swaps out any restored fragment
        // for this new one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    override val enableSwipeBack = true

}
