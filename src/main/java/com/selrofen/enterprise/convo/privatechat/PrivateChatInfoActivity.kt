/*
 * Hosts PrivateChatInfoFragment in a swipe-back activity and passes the launching intent's extras
 * to the fragment unchanged as its arguments.
 */
package com.selrofen.enterprise.convo.privatechat

import android.os.Bundle
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.chat.privatechat.PrivateChatInfoFragment

class PrivateChatInfoActivity : ValidSessionActivity() {

    override val enableSwipeBack = true
    override val useDefaultExitAnimation = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_private_chat_info)

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // earlier fragment with its state, and a new replace would discard that state.
        if (savedInstanceState == null) {
            val fragment = PrivateChatInfoFragment()

            fragment.arguments = intent.extras
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.private_chat_info_activity_container, fragment)
                    .commit()
        }
    }
}
