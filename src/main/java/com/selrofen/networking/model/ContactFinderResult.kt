/*
 * Holds one contact-finder match as parsed by Gson, mapping JSON keys such as linkID and
 * target_uname onto differently named properties.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ContactFinderResult(

        @SerializedName("id")
        @Expose
        val identifier: String,

        @SerializedName("linkID")
        @Expose
        val linkIDHash: String,

        @SerializedName("target_uname")
        @Expose
        val idHash: String,

        @SerializedName("username")
        @Expose
        val username: String?,

        @SerializedName("target_user")
        @Expose
        val usernameAlias: String?,

        @SerializedName("target_first")
        @Expose
        val firstName: String?,

        @SerializedName("target_last")
        @Expose
        val lastName: String?)
