/*
 * Describes one user's activity, with when it happened and when it expires. Equality compares
 * userID, type and timestamp but not expireTime; hashing uses userID only, which keeps it
 * consistent with equality.
 */
package com.selrofen.activity

data class UserActivityIndicator(val userID: String, val type: UserActivityType, val timestamp: Long = 0, val expireTime: Long = 0): Cloneable {
    public override fun clone(): Any = super.clone()

    override fun hashCode(): Int = userID.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserActivityIndicator

        if (userID != other.userID) return false
        if (type != other.type) return false
        if (timestamp != other.timestamp) return false

        return true
    }
}
