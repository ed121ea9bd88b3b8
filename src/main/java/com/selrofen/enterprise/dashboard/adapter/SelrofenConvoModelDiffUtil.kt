/*
 * Tells a RecyclerView list differ how dashboard conversation rows change between two lists. Rows
 * are matched by conversation ID, and both the contents check and the payload run changes(), which
 * compares the fields each part of a row is drawn from and returns the parts that differ. An empty
 * list means the row is unchanged. A non-empty list becomes the payload, so only those parts are
 * rebound. When the row's class changes, the payload is null instead.
 */
package com.selrofen.enterprise.dashboard.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows are the same item when they stand for the same conversation; the change payload lists the
 * parts of the row that differ (see [DashboardAdapterDiffAction]) so only those are rebound.
 */
class SelrofenConvoModelDiffUtil : DiffUtil.ItemCallback<SelrofenConvoModel>() {

    /**
     * Matching on vGroupID alone lets a row keep its position and holder while its title, counts
     * or other content change.
     */
    override fun areItemsTheSame(oldItem: SelrofenConvoModel, newItem: SelrofenConvoModel): Boolean =
        oldItem.vGroupID == newItem.vGroupID

    /**
     * Because of the short-circuit, a compact and an extended model of one conversation are never
     * equal, even when every compared field matches.
     */
    override fun areContentsTheSame(oldItem: SelrofenConvoModel, newItem: SelrofenConvoModel): Boolean =
        oldItem.javaClass == newItem.javaClass && changes(oldItem, newItem).isEmpty()

    override fun getChangePayload(oldItem: SelrofenConvoModel, newItem: SelrofenConvoModel): Any? {
        // A switch between compact and extended rows needs a new view holder, so no payload.
        if (oldItem.javaClass != newItem.javaClass) return null
        // takeIf turns an empty list into null, so rows of the same class with no differing fields
        // get no payload.
        return changes(oldItem, newItem).takeIf { it.isNotEmpty() }
    }

    private fun changes(old: SelrofenConvoModel, new: SelrofenConvoModel): List<DashboardAdapterDiffAction> {
        val actions = ArrayList<DashboardAdapterDiffAction>()
        // Pinned state and out-of-network users are grouped with the title, so a change to either
        // rebinds the title part.
        if (old.title != new.title || old.hasOONUsers != new.hasOONUsers || old.pinned != new.pinned) {
            actions.add(DashboardAdapterDiffAction.TITLE)
        }
        // Users are compared as ordered lists of server ID hashes, so the same users reordered,
        // for example [a, b] to [b, a], still count as a change.
        if (old.userCount != new.userCount || old.users.map { it.serverIDHash } != new.users.map { it.serverIDHash }) {
            actions.add(DashboardAdapterDiffAction.USERS)
        }
        if (old.sender.serverIdHash != new.sender.serverIdHash) {
            actions.add(DashboardAdapterDiffAction.SENDER)
        }
        // Four cases mark the message part: a different last message, an edit to it, or a new
        // timestamp on fakeControlMessage. The fourth, changed mentions, is checked only when both
        // rows are extended.
        if (old.lastMessage?.id != new.lastMessage?.id ||
            old.lastMessage?.lastEditTimestamp != new.lastMessage?.lastEditTimestamp ||
            old.fakeControlMessage?.timestamp != new.fakeControlMessage?.timestamp ||
            (old is SelrofenConvoExtendedModel && new is SelrofenConvoExtendedModel && old.lastMessageMentions != new.lastMessageMentions)) {
            actions.add(DashboardAdapterDiffAction.MESSAGE)
        }
        if (old.updateDate != new.updateDate || old.lastUpdateTimestamp != new.lastUpdateTimestamp) {
            actions.add(DashboardAdapterDiffAction.UPDATE_DATE)
        }
        if (old.unreadMessageCount != new.unreadMessageCount) {
            actions.add(DashboardAdapterDiffAction.UNREAD_MESSAGE_COUNT)
        }
        if (old.unreadMentionCount != new.unreadMentionCount) {
            actions.add(DashboardAdapterDiffAction.UNREAD_MENTION_COUNT)
        }
        if (old.unacknowledgedErrorCount != new.unacknowledgedErrorCount) {
            actions.add(DashboardAdapterDiffAction.UNACKNOWLEDGED_ERROR_MESSAGE_COUNT)
        }
        if (old.showTypingIndicator != new.showTypingIndicator) {
            actions.add(DashboardAdapterDiffAction.TYPING_INDICATOR)
        }
        if (old.isRetryingMessages != new.isRetryingMessages) {
            actions.add(DashboardAdapterDiffAction.RETRYABLE_MESSAGES_COUNT)
        }
        // Security level and cross-boundary users share one action, since both feed the
        // classification tag.
        if (old.lowestSecurityLevel != new.lowestSecurityLevel || old.hasCrossBoundaryUsers != new.hasCrossBoundaryUsers) {
            actions.add(DashboardAdapterDiffAction.GOV_USER_CLASSIFICATION)
        }
        return actions
    }
}
