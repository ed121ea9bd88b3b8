/*
 * Callbacks for a tap or a long press on one conversation row.
 */
package com.selrofen.enterprise.adapters

import com.lanbetro.interfaces.SelrofenConvoInterface

interface SelrofenConvoInterfaceClickListener {
    fun onSelrofenConvoInterfaceClicked(convo: SelrofenConvoInterface)
    fun onSelrofenConvoInterfaceLongClicked(convo: SelrofenConvoInterface)
}
