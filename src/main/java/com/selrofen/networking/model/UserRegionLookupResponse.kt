package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * @property region The enterprise server region.
 * @property url The base url to contact with the application.
 * @property isInvited True if the user has an invite.
 * @property showGuestSignup True if guest signup is allowed.
 */
data class UserRegionLookupResponse(
  @Expose @SerializedName("awsRegion")  val region: String?,
  @Expose @SerializedName("baseUrl") val url: String?,
  @Expose @SerializedName("isInvited") val isInvited: Boolean = false,
  @Expose @SerializedName("showGuestSignup") val showGuestSignup: Boolean = false
)
