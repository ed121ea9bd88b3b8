/*
 * Account-check reply whose raw user state int is mapped to a UserState on read.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CheckAccountResponse(@Expose @SerializedName("userState") private val _mUserState: Int,
                                @Expose @SerializedName("companyId") val companyID: String? = null,
                                @Expose @SerializedName("isUserInvited") val isUserInvited: Boolean): SelrofenResponse() {

    /**
     * Looked up on each read as the first UserState whose value equals the raw int, and a value
     * with no match throws NoSuchElementException.
     */
    val userState: UserState
        get() = UserState.values().first { it.value == _mUserState }

}
