/*
 * Proxy settings pairing an optional registration JSON with a WarpProxy.Helper.
 */
package com.selrofen.networking

import com.mireto.warpproxy.WarpProxy

data class WarpConfig(val registrationJson: String?, val helper: WarpProxy.Helper) : ProxyConfig()
