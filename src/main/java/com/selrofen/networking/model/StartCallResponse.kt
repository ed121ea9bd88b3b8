/*
 * Start-call reply: a required call state plus optional domain, certificate, certificate list and
 * federation flag.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Without those arguments, certificates defaults to an empty list and isFederated to false.
 */
data class StartCallResponse(
    @SerializedName("state")
    @Expose
    val state: CallState,
    @SerializedName("domain")
    @Expose
    val domain: String? = null,
    @SerializedName("certificate")
    @Expose
    val certificate: String? = null,
    @SerializedName("certificates")
    @Expose
    val certificates: List<String>? = emptyList(),
    @SerializedName("isFederated")
    @Expose
    val isFederated: Boolean = false
) : SelrofenResponse()
