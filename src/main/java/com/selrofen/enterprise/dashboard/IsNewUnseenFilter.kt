/*
 * Accepts a user only if it is flagged new and its timeSeen is exactly 0L.
 */
package com.selrofen.enterprise.dashboard

import com.lanbetro.selrofen.SelrofenUser

private object IsNewUnseenFilter : (SelrofenUser) -> Boolean {
    override fun invoke(selrofenUser: SelrofenUser) = selrofenUser.isNew && selrofenUser.timeSeen == 0L
}
