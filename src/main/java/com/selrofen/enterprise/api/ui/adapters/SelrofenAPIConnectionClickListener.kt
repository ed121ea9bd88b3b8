/*
 * Callback that a connection row calls with its connection when the row is tapped.
 */
package com.selrofen.enterprise.api.ui.adapters

import com.selrofen.enterprise.api.connections.SelrofenAPIConnection

interface SelrofenAPIConnectionClickListener {
    fun onViewSelrofenAPIConnectionClicked(app: SelrofenAPIConnection)
}
