package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * ManageIDConnectionRequest
 *
 * This class defines the payload of the manageIDConnectionRequest.
 */
data class ManageIDConnectionRequest(
    /**
     * An enumerator value from [LinkIDType] indicates the type of link ID
     */
    @SerializedName("linkType")
    @Expose
    val linkType: Int,

    /**
     * ID of LinkID used to manage
     */
    @SerializedName("linkID")
    @Expose
    val linkID: String,

    /**
     * ID of secure link used to manage
     */
    @SerializedName("linkSec2")
    @Expose
    val secureLinkID: String,

    /**
     * Indicates if the LinkID should be removed
     */
    val remove: Boolean
) : SelrofenSessionRequest() {
    @SerializedName("remove")
    @Expose
    val _remove: Int = if (remove) 1 else 0
}
