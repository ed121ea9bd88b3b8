package com.selrofen.activity

/**
 * Listeners for user activity are scoped by vGroupID, while convo listeners are global.
 */
interface UserActivityManager: UserActivityFeatureManager {

    fun addConvoActivityListener(listener: ConvoActivityListener)

    fun removeConvoActivityListener(listener: ConvoActivityListener)

    fun addUserActivityListener(vGroupID: String, listener: UserActivityListener)

    fun removeUserActivityListener(vGroupID: String, listener: UserActivityListener)

    fun sendUserActivity(vGroupID: String, type: UserActivityType)

    fun getUserActivity(vGroupID: String, userID: String): UserActivityType?

    fun isConvoActive(vGroupID: String): Boolean

    /**
     * Only one conversation is focused at a time; clearFocusedConvo removes it.
     */
    fun setFocusedConvo(vGroupID: String)

    fun clearFocusedConvo()

    /**
     * Sends one batch of subscription changes: the convos in subscribes start receiving user
     * activity, those in unsubscribes stop.
     */
    fun updateConvoSubscriptions(subscribes: List<String>, unsubscribes: List<String>)

}
