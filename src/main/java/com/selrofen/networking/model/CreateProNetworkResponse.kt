/*
 * Holds the pro network creation reply: a raw user state code plus optional company and
 * transaction IDs.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateProNetworkResponse(

        @SerializedName("userState")
        @Expose
        private val _mUserState: Int,

        @SerializedName("companyId")
        @Expose
        val companyID: String? = null,

        @SerializedName("transactionId")
        @Expose
        val transactionID: String? = null

) : SelrofenResponse() {
    /**
     * Looks up the matching UserState on each read; first throws NoSuchElementException if no
     * constant has that value.
     */
    val userState: UserState
        get() = UserState.values().first { it.value == _mUserState }
}
