package com.selrofen.enterprise.util

import com.lanbetro.interfaces.BaseUrlProvider

class SelrofenAppBaseUrlProvider : BaseUrlProvider {

    /**
     * takeIf yields null for an empty string, giving callers one absent-value check.
     */
    override fun getChimeAPIBaseUrl() = "https://api.express.ue1.app.chime.aws".takeIf { it.isNotEmpty() }

    override fun getChimeMeetingsUrl() = "https://app.chime.aws/meetings".takeIf { it.isNotEmpty() }
}
