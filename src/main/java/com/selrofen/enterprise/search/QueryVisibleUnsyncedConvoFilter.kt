/*
 * Keeps conversations that are visible and not syncing, without checking any outgoing message
 * timestamp.
 */
package com.selrofen.enterprise.search

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.selrofen.enterprise.util.isVisible

private object QueryVisibleUnsyncedConvoFilter : (SelrofenConvoInterface) -> Boolean {
    override fun invoke(wci: SelrofenConvoInterface): Boolean {
        return wci.isVisible() && !wci.isSyncing
    }
}
