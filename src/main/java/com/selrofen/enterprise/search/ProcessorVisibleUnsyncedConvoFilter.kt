/*
 * Passes conversations that are visible and not syncing; unlike the recent filter, it ignores the
 * outgoing timestamp.
 */
package com.selrofen.enterprise.search

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.selrofen.enterprise.util.isVisible

private object ProcessorVisibleUnsyncedConvoFilter : (SelrofenConvoInterface) -> Boolean {

    override fun invoke(wci: SelrofenConvoInterface): Boolean {
        return wci.isVisible() && !wci.isSyncing
    }
}
