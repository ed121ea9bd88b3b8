/*
 * Gives the API fragments that extend it the app's API manager and, when the arguments carry a
 * connection ID, the matching connection. Both are resolved once in onCreate, so subclasses can
 * read them from onViewCreated on.
 */
package com.selrofen.enterprise.api.ui

import android.os.Bundle

import com.selrofen.enterprise.App
import com.selrofen.enterprise.api.SelrofenAPIManager
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.base.ValidSessionFragment

/**
 * Common Base-class of all API fragments.
 */
open class BaseAPIFragment : ValidSessionFragment() {
    private lateinit var _apiManager: SelrofenAPIManager
    private var _apiConnection: SelrofenAPIConnection? = null

    protected val apiManager: SelrofenAPIManager get() = _apiManager
    /**
     * Throws if no connection ID was passed, since the backing field then stays null.
     */
    protected val apiConnection: SelrofenAPIConnection get() = _apiConnection!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        _apiManager = (context.applicationContext as App).selrofenContext.apiManager
        val connectionId = arguments?.getString(EXTRA_API_CONNECTION_ID)
        // A missing or blank ID leaves the connection unset. An established connection wins over a
        // pending one with the same ID, and an unknown ID makes creation fail.
        if (!connectionId.isNullOrBlank()) {
             val pendingConn = apiManager.connectionManager.getPendingConnection(connectionId)
             val conn = apiManager.connectionManager.getConnection(connectionId)
             if (conn != null) {
                 _apiConnection = conn
             } else if (pendingConn != null) {
                 _apiConnection = pendingConn
             } else {
                 throw IllegalArgumentException("Invalid connection ID")
             }
        }
    }

    companion object {

        @JvmStatic
        protected val EXTRA_API_CONNECTION_ID = "apiConnectionID"
    }
}
