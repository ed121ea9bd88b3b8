/*
 * Hosts the conversation-creation screen: it reads a room type and a contact-screen flag from the
 * launching intent and puts a fragment built from them into its layout container.
 */
package com.selrofen.enterprise.convo.create

import android.os.Bundle
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.chat.create.CreateConversationFragment

class CreateConversationActivity : ValidSessionActivity() {

    companion object {
        const val EXTRA_ROOM_TYPE = "roomType"
        const val EXTRA_SHOW_CONTACT_SCREEN = "showContactScreen"
    }

    override val enableSwipeBack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_conversation)

        // A missing extra falls back to the group-conversation value before fromValue converts it.
        val roomType = SelrofenConvo.RoomType.fromValue(intent.getIntExtra(EXTRA_ROOM_TYPE, SelrofenConvo.RoomType.GROUP_CONVERSATION.value))
        val showContactScreen = intent.getBooleanExtra(EXTRA_SHOW_CONTACT_SCREEN, false)

        // Skipped on recreation, so the fragment the fragment manager restores is not replaced by
        // a fresh one.
        if (savedInstanceState == null) CreateConversationFragment.newInstance(roomType, showContactScreen).run {
            supportFragmentManager.beginTransaction()
                .replace(R.id.create_room_activity_container, this, this.javaClass.simpleName)
                .commit()
        }
    }
}
