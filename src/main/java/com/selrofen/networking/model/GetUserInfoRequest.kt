/*
 * Request body for a user lookup, carrying the target list and two integer flags under short JSON
 * keys, built on the session request base class.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetUserInfoRequest(
    @Expose
    @SerializedName("targets")
    val targets: List<GetUserInfoTarget>,

    @Expose
    @SerializedName("is_s")
    val containsSelf: Int,

    @Expose
    @SerializedName("show_s")
    val getSuspendedApps: Int
) : SelrofenSessionRequest()
