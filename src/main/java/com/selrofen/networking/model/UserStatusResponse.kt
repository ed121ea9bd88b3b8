package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Defaults apply only to fields missing from the JSON, so an absent isActive reads as active while
 * the other flags read as false.
 */
data class UserStatusResponse(
  @Expose @SerializedName("uname") val serverIDHash: String = "",
  @Expose @SerializedName("networkId") val networkID: String = "",
  @Expose @SerializedName("signingKey") val signingKey: String? = null,

  // GSON deserializes a Boolean if the value is true/false; for booleans represented as number it cannot. This _m<name> implementation is used by GSON to read int booleans and
  // then converted in getter method to Boolean.
  @Expose @SerializedName("isBot") private val _mIsBot: Int = 0,
  @Expose @SerializedName("isActive") private val _mIsActive: Int = 1,
  @Expose @SerializedName("isSuspended") private val _mIsSuspended: Int = 0,
  @Expose @SerializedName("isNonFederated") private val _mIsNonFederated: Int = 0,
  @Expose @SerializedName("hasNoDevices") private val _mHasNoDevices: Int = 0,
  @Expose @SerializedName("hasProfileChanged") private val _mHasProfileChanged: Int = 0,
  @Expose @SerializedName("hasKeyChanged") private val _mHasKeyChanged: Int = 0,

  @Expose @SerializedName("lastActivityTime") val lastActivityTime: Long = 0,
  @Expose @SerializedName("source") val source: String? = null,

  @Expose @SerializedName("securityLevelIds") val securityLevelIds: List<Int>? = null,

  @Expose @SerializedName("accountType") val accountType: Int = 0,
  @Expose @SerializedName("roomVersion") val crsVersion: Long?,
  @Expose @SerializedName("crossBoundary") val crossBoundary: Int = -1
) {
  /**
   * Only exactly 1 counts as true, so 2 or -1 from the server reads as false.
   */
  val isBot
    get() = _mIsBot == 1

  /**
   * Defaults to 1, so an absent field reads as active.
   */
  val isActive
    get() = _mIsActive == 1

  val isSuspended
    get() = _mIsSuspended == 1

  val isNonFederated
    get() = _mIsNonFederated == 1

  val hasNoDevices
    get() = _mHasNoDevices == 1

  val hasProfileChanged
    get() = _mHasProfileChanged == 1

  /**
   * Backing field defaults to 0, so an absent field reads as unchanged.
   */
  val hasKeyChanged
    get() = _mHasKeyChanged == 1
}
