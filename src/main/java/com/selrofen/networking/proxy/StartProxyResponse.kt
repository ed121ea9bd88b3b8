/*
 * Holds the reply to a start-proxy request as Gson-mapped fields and turns the raw numeric Code
 * into a StartProxyResponseCode.
 */
package com.selrofen.networking.proxy

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class StartProxyResponse(
        @Expose
        @SerializedName("Code")
        val _responseCode: Int,

        @Expose
        @SerializedName("Error")
        val error: String?,

        @Expose
        @SerializedName("ConnectTimeMs")
        val connectTimeMs: Int,

        @Expose
        @SerializedName("VtcId")
        val vtcId: String,

        @Expose
        @SerializedName("SOCKSProxyPort")
        val socksProxyPort: Int) {

    enum class StartProxyResponseCode(private val value: Int) {
        SUCCESSFULLY_STARTED(0),
        ALREADY_STARTED(1),
        TIMEOUT_HIT(2),
        REGISTRATION_FAILED(3),
        INVALID_TOKEN(4),
        SERVER_CONFIG_ISSUE(5),
        FAILED_TO_LOGIN(6),
        NO_CONFIG_RECEIVED(7),
        NO_DNS_TUNNEL(8),
        SOCKS5_PORT_FAILED_TO_BIND(9),
        SESSION_NOT_ACTIVATED(10),
        INVALID_REG_SERVER(11),
        NO_INTERNET_CONNECTIVITY(12);

        companion object {
            /**
             * Scans the constants one by one for a matching value, so 4 gives INVALID_TOKEN, and a
             * value with no constant, such as 13, throws IllegalArgumentException.
             */
            fun fromValue(value: Int): StartProxyResponseCode {
                for (responseCode in StartProxyResponseCode.values()) {
                    if (responseCode.value == value) return responseCode
                }

                throw IllegalArgumentException("Unknown StartProxyResponseCode")
            }
        }
    }

    /**
     * Recomputed from _responseCode on each read, so an unknown raw code throws here rather than
     * during JSON parsing.
     */
    val responseCode: StartProxyResponseCode
        get() = StartProxyResponseCode.fromValue(_responseCode)
}
