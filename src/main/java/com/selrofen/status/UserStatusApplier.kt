package com.selrofen.status

/**
 * Applies refreshed user statuses to the locally stored users.
 */
interface UserStatusApplier {
    /**
     * Stores the refreshed status (network ID, keys, activity flags) for the user.
     *
     * @return true if the change was applied
     */
    fun applyStatusChange(userStatus: UserStatus): Boolean

    /**
     * Rejects the change of the user with the given server ID hash.
     *
     * @return true if the rejection was processed
     */
    fun rejectStatusChange(serverIDHash: String): Boolean

    /**
     * Whether the status differs from what is stored for the user.
     */
    fun hasPendingChanges(userStatus: UserStatus): Boolean
}
