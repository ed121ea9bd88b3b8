/*
 * Callbacks for a tap or a long press on one user row.
 */
package com.selrofen.enterprise.adapters

import com.lanbetro.interfaces.SelrofenUserInterface

interface SelrofenUserInterfaceClickListener {
    fun onSelrofenUserInterfaceClicked(user: SelrofenUserInterface)
    fun onSelrofenUserInterfaceLongClicked(user: SelrofenUserInterface)
}
