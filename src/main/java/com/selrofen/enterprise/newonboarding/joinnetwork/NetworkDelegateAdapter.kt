/*
 * Creates and binds a network row whose button either starts a join or continues with the current
 * network. A tap sets the tapped item's loading flag, asks the parent adapter to block the other
 * rows, logs an analytics event, and then calls the listener. Binding turns those flags back into
 * the button's label, spinner and click blocking, so the state survives rebinding.
 */
package com.selrofen.enterprise.newonboarding.joinnetwork

import android.content.Context
import android.view.ViewGroup

import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.customviews.SelrofenLoadingButton

internal class NetworkDelegateAdapter(
    adapter: DelegateRecyclerAdapter,
    private val context: Context,
    private val clickListener: JoinNetworkListener
) : DelegateAdapter<NetworkViewHolder, Network>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): NetworkViewHolder {
        val holder = NetworkViewHolder(parent)

        // The listener is set once per holder, and getItem(holder) looks up the row's item at tap
        // time, so recycled holders act on their current item.
        holder.joinNetworkButton.setOnClickListener {
            val selectedNetwork = getItem(holder)
            (it as SelrofenLoadingButton).showLoadingMode()
            // This is set before preventOtherClickListeners, because that call's full rebind would
            // otherwise hide the spinner on this row.
            selectedNetwork.loading = true
            (adapter as AvailableNetworksAdapter).preventOtherClickListeners(selectedNetwork.name)

            // A missing isNewUser key counts as an existing user.
            val isNewUser =
                SharedPreferencesHelper.getDefaultSharedPreferences(context).getBoolean(
                    "isNewUser", false)
            val map =
                hashMapOf(context.getString(R.string.countly_aws_onboarding_user_type) to
                        if (isNewUser)
                            context.getString(R.string.countly_aws_onboarding_user_type_new)
                        else
                            context.getString(R.string.countly_aws_onboarding_user_type_existing))

            // The current network's button reads Continue, so tapping it declines joining rather
            // than rejoining.
            if (selectedNetwork.isCurrentNetwork) {
                SelrofenAnalytics.logEvent(
                    context.getString(R.string.countly_aws_onboarding_nonsso_user_clicks_continue_from_the_join_network_page),
                    map)
                clickListener.refuseNetworks()
            }
            else {
                SelrofenAnalytics.logEvent(
                    context.getString(R.string.countly_aws_onboarding_nonsso_user_clicks_join_from_the_join_network_page),
                    map)
                clickListener.joinNetwork(selectedNetwork.id)
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: NetworkViewHolder, item: Network, payload: List<Any>) {
        holder.nameText.text = item.name
        if (item.isCurrentNetwork)
            holder.joinNetworkButton.text = context.getString(R.string.dialog_button_continue)
        else
            holder.joinNetworkButton.text = context.getString(R.string.newonboarding_join_network_join_button)

        // This is reapplied on every bind because holders are reused across rows.
        if (item.loading) holder.joinNetworkButton.showLoadingMode()
        else holder.joinNetworkButton.hideLoadingMode()

        holder.joinNetworkButton.shouldPreventClickListener(item.preventClickListener)
    }
}
