/*
 * Hosts MessageErrorDetailFragment for one message ID, which is carried in the intent extra
 * messageID.
 */
package com.selrofen.enterprise.messages.errors

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.selrofen.enterprise.base.BaseFragmentStarterActivity

class MessageErrorDetailActivity : BaseFragmentStarterActivity() {

    override val useDefaultExitAnimation = true

    override fun createFragment(extra: Bundle?): Fragment {
        // start and this line must use the same key. The -1 fallback applies only when there are
        // no extras at all, because Bundle.getInt returns 0 for a missing key.
        return MessageErrorDetailFragment.newInstance(extra?.getInt("messageID") ?: -1)
    }

    companion object {
        fun start(context: Context, messageID: Int) {
            val intent = Intent(context, MessageErrorDetailActivity::class.java)
            intent.putExtra("messageID", messageID)
            context.startActivity(intent)
        }
    }

}
