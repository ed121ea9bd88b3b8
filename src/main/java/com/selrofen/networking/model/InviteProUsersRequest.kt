/*
 * Session request whose only field is the list of emails to invite, sent under the JSON key
 * emailList.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InviteProUsersRequest(
    @SerializedName("emailList")
    @Expose
    val emails: List<String>
) : SelrofenSessionRequest()
