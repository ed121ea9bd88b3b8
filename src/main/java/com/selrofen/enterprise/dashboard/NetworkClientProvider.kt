/*
 * Supplies the app context's network client, looked up again on every invocation.
 */
package com.selrofen.enterprise.dashboard

import com.selrofen.enterprise.App
import com.selrofen.networking.NetworkClient

private object NetworkClientProvider : () -> NetworkClient {
    override fun invoke(): NetworkClient = App.getAppContext().networkClient
}
