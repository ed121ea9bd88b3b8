/*
 * Function interface that deletes expired messages for a group ID, returning a map.
 */
package com.selrofen.enterprise.api.monitors

fun interface SelrofenMessageExpirationHandler {
    fun deleteExpiredMessages(vGroupID : String) : HashMap<String, Array<Int>>
}
