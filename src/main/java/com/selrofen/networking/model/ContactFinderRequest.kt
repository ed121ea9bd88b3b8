/*
 * Session request for contact targets plus an error flag.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ContactFinderRequest(@Expose @SerializedName("targets") val targets: ContactFinderTargets,
                                val ignoreErrors: Boolean): SelrofenSessionRequest() {
    /**
     * Set once at construction, so true becomes "1" and false becomes "0" under the noerror key.
     */
    @Expose
    @SerializedName("noerror")
    val _mIgnoreErrors: String = if (ignoreErrors) "1" else "0"
}
