package com.selrofen.enterprise.di

import com.selrofen.enterprise.chat.rooms.SecureRoomMembersListPresenter

/**
 * What SecureRoomMembersListFragment reads from the graph.
 */
interface SecureRoomMemberListContext {
    fun getMemberInfoPresenter(): SecureRoomMembersListPresenter
}

/**
 * Builds the member list presenter for room [vGroupID].
 *
 * @param maxVisibleMembers 0 shows every member
 * @param botsMode only bots are listed
 * @param moderatorsMode only moderators are listed
 */
class SecureRoomMemberListModule(
    private val maxVisibleMembers: Int,
    private val vGroupID: String,
    private val botsMode: Boolean,
    private val moderatorsMode: Boolean
) : ContextModule<SecureRoomMemberListContext> {

    override fun build(appContext: SelrofenAppContext): SecureRoomMemberListContext {
        val presenter = SecureRoomMembersListPresenter(
            appContext.convoRepository,
            appContext.sessionManager,
            maxVisibleMembers,
            botsMode,
            moderatorsMode,
            vGroupID
        )
        return object : SecureRoomMemberListContext {
            override fun getMemberInfoPresenter() = presenter
        }
    }

    companion object {
        fun create(
            appContext: SelrofenAppContext,
            maxVisibleMembers: Int,
            vGroupID: String,
            botsMode: Boolean,
            moderatorsMode: Boolean
        ) = SecureRoomMemberListModule(maxVisibleMembers, vGroupID, botsMode, moderatorsMode)
    }
}
