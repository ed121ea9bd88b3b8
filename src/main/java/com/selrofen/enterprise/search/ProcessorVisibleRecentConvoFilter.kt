/*
 * Keeps conversations that are visible and not syncing, and whose last outgoing message timestamp
 * is above zero.
 */
package com.selrofen.enterprise.search

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.selrofen.enterprise.util.isVisible

private object ProcessorVisibleRecentConvoFilter : (SelrofenConvoInterface) -> Boolean {

    override fun invoke(wci: SelrofenConvoInterface): Boolean {
        // A conversation with a last outgoing timestamp of zero or below is dropped even if
        // visible.
        return wci.isVisible()
                && !wci.isSyncing
                && wci.lastOutgoingMessageTimestamp > 0
    }
}
