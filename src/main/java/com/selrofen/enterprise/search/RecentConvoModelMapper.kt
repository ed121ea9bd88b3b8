/*
 * Maps a SelrofenConvoInterface to a SelrofenConvoModel through the presenter's
 * toSelrofenConvoModel, so it can serve as a mapping function.
 */
package com.selrofen.enterprise.search

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.selrofen.enterprise.dashboard.SelrofenConvoModel

private class RecentConvoModelMapper(private val presenter: ConsolidatedSearchPresenter) : (SelrofenConvoInterface) -> SelrofenConvoModel {
    override fun invoke(wci: SelrofenConvoInterface): SelrofenConvoModel {
        return presenter.toSelrofenConvoModel(wci)
    }
}
