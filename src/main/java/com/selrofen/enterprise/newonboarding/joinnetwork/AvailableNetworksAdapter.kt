/*
 * Shows networks as rows through a single delegate and flips each row's loading and click-blocking
 * flags. Both flag methods then rebind every row so the buttons reflect the change.
 */
package com.selrofen.enterprise.newonboarding.joinnetwork

import android.content.Context

import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter

class AvailableNetworksAdapter(context: Context, joinNetworkListener: JoinNetworkListener) :
    DelegateRecyclerAdapter() {

    companion object {
        private const val VIEW_TYPE_NETWORK = 100
    }

    init {
        addAdapter(VIEW_TYPE_NETWORK, NetworkDelegateAdapter(this, context, joinNetworkListener))
    }

    override fun getViewType(item: Any): Int {
        // Only Network items get a view type, so the casts below assume every item is a Network.
        if(item !is Network) throw IllegalArgumentException("Invalid view type")

        return VIEW_TYPE_NETWORK
    }

    fun clearLoadingState() {
        data.forEach {
            val network = it as Network
            network.loading = false
            network.preventClickListener = false
        }
        notifyItemRangeChanged(0, data.size)
    }

    /**
     * Rows are matched by name, not id, and the named row keeps its flags.
     */
    fun preventOtherClickListeners(excludedNetwork: String) {
        data.filter {
            val network = it as Network
            network.name != excludedNetwork
        }.forEach {
            val network = it as Network
            network.loading = false
            network.preventClickListener = true
        }

        notifyItemRangeChanged(0, data.size)
    }
}
