/*
 * Lists the apps that have asked for or been given API access, in a pending section and a
 * connected section, and lets the user pick one to view. The adapter is built in onViewCreated. It
 * is started and subscribed to app events in onStart, and stopped and unsubscribed in onStop, so
 * API events only reach refreshConnections while the fragment is started. Each refresh rebuilds
 * the whole list from the connection manager and hands it to the adapter, whose completion
 * callback toggles the empty view. Clicks come back through SelrofenAPIConnectionClickListener and
 * go on to the host's Callback.
 */
package com.selrofen.enterprise.api.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.api.SelrofenAPIEvent
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.ui.adapters.SelrofenAPIConnectionAdapter
import com.selrofen.enterprise.api.ui.adapters.SelrofenAPIConnectionClickListener
import com.selrofen.enterprise.helpers.SmoothScrollLinearLayoutManager
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.customviews.AdvancedRecyclerView

import org.greenrobot.eventbus.Subscribe

class APIAppsListFragment : BaseAPIFragment(), AdvancedRecyclerView.EmptyCallback, SelrofenAPIConnectionClickListener {

    private lateinit var callback: Callback
    private lateinit var adapter: SelrofenAPIConnectionAdapter

    interface Callback {
        fun onViewConnectionClicked(app: SelrofenAPIConnection)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts that do not implement Callback are rejected at attach time.
        if (context !is Callback) {
            throw IllegalArgumentException("Can only attach to a supported activity")
        }
        callback = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_api_apps_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.explanationText).also {
            it.text = getString(R.string.api_list_explanation, getString(R.string.app_name), getString(R.string.app_name))
        }
        adapter = SelrofenAPIConnectionAdapter(requireContext(), apiManager.authHandler, this).also {
            view.findViewById<AdvancedRecyclerView>(R.id.list).also { recyclerView ->
                recyclerView.emptyCallback = this
                recyclerView.adapter = it
                // The layout manager uses the RecyclerView's own context.
                recyclerView.layoutManager = SmoothScrollLinearLayoutManager(recyclerView.context, false)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        App.subscribe(this)
        // The adapter exists by now because onViewCreated runs before onStart. The refresh right
        // after it fills the list even though no event arrived while the fragment was stopped.
        adapter.start()
        refreshConnections()
    }

    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
        adapter.stop()
    }

    private fun refreshConnections() {
        val apiManager = (requireContext().applicationContext as App).selrofenContext.apiManager
        // The list mixes header strings and connection objects, so it is typed Any. For example,
        // two pending and three connected apps give seven items: a header, two pending, a header,
        // then three connected.
        val newList = arrayListOf<Any>()
        // Each non-empty section starts with its header, followed by the newest entries first.
        val pendingConnections = apiManager.connectionManager.pendingConnections
        if (pendingConnections.isNotEmpty()) {
            newList.add(getString(R.string.api_app_list_pending))
            newList.addAll(pendingConnections.sortedByDescending { connection -> connection.dateRequested })
        }
        val connections = apiManager.connectionManager.connections
        if (connections.isNotEmpty()) {
            newList.add(getString(R.string.api_app_list_connected))
            newList.addAll(connections.sortedByDescending { connection -> connection.dateLastAccessed })
        }
        // The empty check runs in the completion callback so that it sees the adapter's new item
        // count. With no connections at all the list is empty and the empty view shows.
        adapter.setItems(newList) {
            if (adapter.itemCount == 0) onViewEmpty() else onViewPopulated()
        }
    }

    override fun onViewEmpty() {
        requireView().findViewById<TextView>(R.id.emptyView).setVisible(true)
    }

    override fun onViewPopulated() {
        requireView().findViewById<TextView>(R.id.emptyView).setVisible(false)
    }

    override fun onViewSelrofenAPIConnectionClicked(app: SelrofenAPIConnection) {
        callback.onViewConnectionClicked(app)
    }

    @Subscribe
    internal fun onSelrofenAPIEvent(event: SelrofenAPIEvent) {
        // Events may be delivered off the main thread, so the rebuild is posted to the UI thread
        // before it touches the adapter.
        runOnUiThread {
            refreshConnections()
        }
    }

    companion object {
        fun newInstance(): APIAppsListFragment {
            return APIAppsListFragment()
        }
    }
}
