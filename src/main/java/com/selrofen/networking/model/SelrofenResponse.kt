package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Response that is common amongst all Selrofen service calls.
 * @property apiCode the optional API specific code.
 */
sealed class SelrofenResponse(
  @Expose @SerializedName("apiCode") open val apiCode: Int = 0
)
