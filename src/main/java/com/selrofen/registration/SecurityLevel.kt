/*
 * Gson-mapped security level with a display label and colours; missing JSON strings stay null and
 * missing numbers default to zero.
 */
package com.selrofen.registration

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SecurityLevel(
    @Expose @SerializedName("label") val label: String? = null,
    @Expose @SerializedName("bgColor") val bgColor: String? = null,
    @Expose @SerializedName("textColor") val textColor: String? = null,
    @Expose @SerializedName("level") val level: Int = 0,
    @Expose @SerializedName("id") val id: Int = 0
)
