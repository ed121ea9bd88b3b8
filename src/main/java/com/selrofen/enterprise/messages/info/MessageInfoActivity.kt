/*
 * Hosts MessageInfoFragment for one message, whose id travels in the intent extra keyed messageID.
 */
package com.selrofen.enterprise.messages.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.selrofen.enterprise.base.BaseFragmentStarterActivity

class MessageInfoActivity : BaseFragmentStarterActivity() {

    override val useDefaultExitAnimation: Boolean = true

    override fun createFragment(extra: Bundle?): Fragment {
        // With no extras the id is -1; if the bundle lacks the key, Bundle.getInt returns 0, but
        // start always sets it.
        val messageID = extra?.getInt("messageID") ?: -1

        return MessageInfoFragment.newInstance(messageID)
    }

    companion object {
        fun start(context: Context, messageID: Int) {
            val intent = Intent(context, MessageInfoActivity::class.java)
            intent.putExtra("messageID", messageID)
            context.startActivity(intent)
        }
    }

}
