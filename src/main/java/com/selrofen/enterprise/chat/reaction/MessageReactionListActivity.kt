package com.selrofen.enterprise.chat.reaction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.selrofen.enterprise.base.BaseFragmentStarterActivity

/**
 * Activity for displaying the [MessageReactionListFragment] for a given [com.selrofen.messages.MessageEntity]
 * by [MessageServerID]. */
class MessageReactionListActivity : BaseFragmentStarterActivity() {
    companion object {
        /**
         * Helper method for starting this activity.
         * @param [context] The current context.
         * @param [convoServerID] The [ConvoServerID] for the [MessageServerID] for which the reactions
         * will be displayed.
         * @param [messageServerID] The [MessageServerID] for which the reactions will be displayed. */
        fun startActivity(context: Context, convoServerID: String, messageServerID: String) {
            // Both IDs are required by the fragment; omitting either extra leaves it with an empty
            // string.
            val intent = Intent(context, MessageReactionListActivity::class.java)
            intent.putExtra(StarterExtras.CONVERSATION_SERVER_ID, convoServerID)
            intent.putExtra(StarterExtras.MESSAGE_SERVER_ID, messageServerID)
            context.startActivity(intent)
        }
    }

    /**
     * A missing bundle or missing extra becomes an empty string, so the fragment is always created
     * and never receives a null ID.
     */
    override fun createFragment(extra: Bundle?): Fragment =
            MessageReactionListFragment.newInstance(extra?.getString(StarterExtras.CONVERSATION_SERVER_ID)
                    ?: "", extra?.getString(StarterExtras.MESSAGE_SERVER_ID) ?: "")

    /**
     * The extras are read back only by createFragment, so these keys must stay matched between
     * startActivity and createFragment; changing one side alone yields empty IDs.
     */
    private object StarterExtras {
        const val CONVERSATION_SERVER_ID = "vGroupID"
        const val MESSAGE_SERVER_ID = "messageID"
    }

    override val useDefaultExitAnimation = true
}
