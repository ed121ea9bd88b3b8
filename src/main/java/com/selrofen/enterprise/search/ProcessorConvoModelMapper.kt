/*
 * Turns a SelrofenConvoInterface into a SelrofenConvoModel by handing it to the presenter's
 * toSelrofenConvoModel, so it can be passed as a mapping function.
 */
package com.selrofen.enterprise.search

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.selrofen.enterprise.dashboard.SelrofenConvoModel

private class ProcessorConvoModelMapper(private val presenter: ConsolidatedSearchPresenter) : (SelrofenConvoInterface) -> SelrofenConvoModel {

    override fun invoke(wci: SelrofenConvoInterface): SelrofenConvoModel {
        return presenter.toSelrofenConvoModel(wci)
    }
}
