/*
 * Converts a SelrofenConvoInterface into a SelrofenConvoModel by calling the presenter's
 * toSelrofenConvoModel, so it fits wherever a mapping function is expected.
 */
package com.selrofen.enterprise.search

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.selrofen.enterprise.dashboard.SelrofenConvoModel

private class QueryConvoModelMapper(private val presenter: ConsolidatedSearchPresenter) : (SelrofenConvoInterface) -> SelrofenConvoModel {
    override fun invoke(wci: SelrofenConvoInterface): SelrofenConvoModel {
        return presenter.toSelrofenConvoModel(wci)
    }
}
