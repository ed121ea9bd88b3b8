/*
 * Keeps conversations that are visible and not syncing, and whose last outgoing message timestamp
 * is greater than zero.
 */
package com.selrofen.enterprise.search

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.selrofen.enterprise.util.isVisible

private object RecentVisibleConvoFilter : (SelrofenConvoInterface) -> Boolean {
    override fun invoke(wci: SelrofenConvoInterface): Boolean {
        return wci.isVisible()
                && !wci.isSyncing
                && wci.lastOutgoingMessageTimestamp > 0
    }
}
