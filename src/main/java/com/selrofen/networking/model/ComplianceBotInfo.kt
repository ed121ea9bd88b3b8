/*
 * Gson model of compliance bot settings: an enabled flag plus nullable user name, name and key
 * fields.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ComplianceBotInfo(
    @Expose
    @SerializedName("isComplianceBotEnabled")
    val isComplianceBotEnabled: Boolean,
    @Expose
    @SerializedName("complianceBotUname")
    val complianceBotUname: String?,
    @Expose
    @SerializedName("complianceBotName")
    val complianceBotName: String?,
    @Expose
    @SerializedName("complianceBotKey")
    val complianceBotKey: String?
)
