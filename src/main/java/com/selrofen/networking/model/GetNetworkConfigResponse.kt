/*
 * Gson-mapped network configuration response carrying host lists for general and calling servers,
 * certificate pinning settings, compliance bot info and censorship proxy settings. The raw vendor
 * number stays private and is read only through woaVendorID, which maps it to an enum.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetNetworkConfigResponse(
    @Expose
    @SerializedName("hosts")
    val servers: List<String> = emptyList(),
    @Expose
    @SerializedName("voiceVideoHosts")
    val callingServers: List<String> = emptyList(),
    @Expose
    @SerializedName("certificatePinningEnabled")
    val useCertPinning: Boolean = true,
    @Expose
    @SerializedName("certificates")
    val certificates: List<String> = emptyList(),
    @Expose
    @SerializedName("complianceBot")
    val complianceBotInfo: ComplianceBotInfo? = null,
    @Expose
    @SerializedName("isAwsNetwork")
    val isAwsNetwork: Boolean = false,
    @Expose
    @SerializedName("woaVendorId")
    private val _woaVendorId: Int = 0,
    @Expose
    @SerializedName("censorshipProxyConfigTimestamp")
    val proxyConfigTimestamp: Long = -1,
    @Expose
    @SerializedName("censorshipProxyConfig")
    val proxyConfig: String? = null,
    @Expose
    @SerializedName("censorshipProxyConfigV1")
    val proxyConfigV1: ProxyConfigV1? = null
) : SelrofenResponse() {

    /**
     * Recomputed on every read: for example, 1 gives VENDOR1, while 0 or an unlisted 7 both give
     * PSIPHON.
     */
    val woaVendorID: WOAVendorID
        get() = WOAVendorID.fromID(_woaVendorId)

    enum class WOAVendorID(val id: Int) {
        // fromID matches these numbers by value, so changing them changes how server values
        // decode.
        PSIPHON(0),
        VENDOR1(1);

        companion object {
            // Unknown ids fall back to PSIPHON
            fun fromID(id: Int): WOAVendorID {
                return values()
                    .firstOrNull { id == it.id }
                    ?: PSIPHON
            }
        }
    }
}
