/*
 * Maps a SelrofenConvoInterface to a SelrofenConvoModel by delegating to the presenter's
 * toSelrofenConvoModel, for use as a mapping function.
 */
package com.selrofen.enterprise.search

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.selrofen.enterprise.dashboard.SelrofenConvoModel

private class ProcessorPresenterMapper(private val presenter: ConsolidatedSearchPresenter) : (SelrofenConvoInterface) -> SelrofenConvoModel {

    override fun invoke(wci: SelrofenConvoInterface): SelrofenConvoModel {
        return presenter.toSelrofenConvoModel(wci)
    }
}
