/*
 * Holds one convo's activity: the users currently active and the latest typing indicator. Hashing
 * uses vGroupID alone, while equality also compares users and the last indicator, so equal objects
 * always hash alike; roomType affects neither.
 */
package com.selrofen.activity

import com.lanbetro.selrofen.SelrofenConvo

data class ConvoActivityIndicator(val vGroupID: String,
                                  val roomType: SelrofenConvo.RoomType,
                                  val users: Set<UserActivityIndicator> = HashSet(),
                                  var lastUserTypingIndicator: UserActivityIndicator? = null): Cloneable {

    /**
     * Shallow copy: the clone shares this object's users set and indicator.
     */
    public override fun clone(): Any = super.clone()

    override fun hashCode(): Int = vGroupID.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConvoActivityIndicator

        if (vGroupID != other.vGroupID) return false
        if (lastUserTypingIndicator != other.lastUserTypingIndicator) return false
        if (users != other.users) return false

        return true
    }

    /**
     * Zero when no indicator has arrived; the expire time below does the same.
     */
    val lastIndicatorTimestamp: Long
        get() = lastUserTypingIndicator?.timestamp ?: 0

    val lastIndicatorExpireTime: Long
        get() = lastUserTypingIndicator?.expireTime ?: 0

    fun hasActivity() = users.isNotEmpty()

}
