/*
 * Supplies the app context's network status monitor, looked up again on every invocation.
 */
package com.selrofen.enterprise.dashboard

import com.selrofen.enterprise.App
import com.selrofen.networking.NetworkStatusMonitor

private object NetworkMonitorProvider : () -> NetworkStatusMonitor {
    override fun invoke(): NetworkStatusMonitor = App.getAppContext().networkMonitor
}
