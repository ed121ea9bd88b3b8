package com.selrofen.enterprise.util

import com.lanbetro.interfaces.BaseUrlProvider

class SelrofenAppBaseUrlProvider : BaseUrlProvider {

    /**
     * The interface declares these as non-null properties, so the URLs are given as they are.
     */
    override val chimeAPIBaseUrl = "https://api.express.ue1.app.chime.aws"

    override val chimeMeetingsUrl = "https://app.chime.aws/meetings"
}
