/*
 * Adapts one lambda to a repository event listener. Added, removed and updated events all pass the
 * convo, so the callback cannot tell them apart.
 */
package com.selrofen.util

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.repository.Repository

class ConvoRepositoryCallback(private val callback: (SelrofenConvoInterface?) -> Unit) :
    Repository.RepositoryEventListener<SelrofenConvoInterface> {
    override fun onItemAdded(addedItem: SelrofenConvoInterface) {
        callback(addedItem)
    }

    override fun onItemRemoved(removedItem: SelrofenConvoInterface) {
        callback(removedItem)
    }

    override fun onItemUpdated(updatedItem: SelrofenConvoInterface) {
        callback(updatedItem)
    }

    /**
     * A refresh concerns no single item, so the callback receives null.
     */
    override fun onRefresh() {
        callback(null)
    }
}
