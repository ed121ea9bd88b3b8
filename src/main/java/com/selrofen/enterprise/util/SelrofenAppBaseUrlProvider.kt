package com.selrofen.enterprise.util

import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.BaseUrlProvider

class SelrofenAppBaseUrlProvider : BaseUrlProvider {

    /**
     * The interface declares these as non-null properties: the device server configuration's URL when it names one,
     * else the app's own.
     */
    override val chimeAPIBaseUrl get() = SelrofenCore.getDeviceConfig()?.chimeAPIBaseUrl ?: "https://api.express.ue1.app.chime.aws"

    override val chimeMeetingsUrl get() = SelrofenCore.getDeviceConfig()?.chimeMeetingsUrl ?: "https://app.chime.aws/meetings"
}
