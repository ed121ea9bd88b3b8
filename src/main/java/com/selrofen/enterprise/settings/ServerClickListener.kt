/*
 * Callback that receives the ServerModel of a clicked server entry.
 */
package com.selrofen.enterprise.settings

interface ServerClickListener {
    fun onServerClicked(server: ServerModel)
}
