/*
 * Orders conversation models by timestamp, newest first: for 300 and 100, the 300 model sorts
 * earlier.
 */
package com.selrofen.enterprise.search

import com.selrofen.enterprise.dashboard.SelrofenConvoModel

class QueryConvoTimestampComparator : Comparator<SelrofenConvoModel> {

    override fun compare(first: SelrofenConvoModel, second: SelrofenConvoModel): Int {
        return compareValues(second.timestamp, first.timestamp)
    }
}
