/*
 * Holds the login reply as Gson reads it from JSON: each constructor parameter is bound to a JSON
 * key by its SerializedName, and three integer flags are exposed only through Boolean getters.
 */
package com.selrofen.registration

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The raw integer flags stay private so callers see only the Boolean views; a reply without
 * pending_actions, s3_is_local, s3_region or security_levels is represented by null there.
 */
@OpenForTesting
data class DoLoginResponse(
    @SerializedName("is_admin") @Expose private val _mIsAdmin: Int,
    @SerializedName("allow_network_invites") @Expose private val _mAllowNetworkInvites: Int,
    @SerializedName("is_id_connect_required") @Expose private val _mIsIDConnectRequired: Int,
    @SerializedName("user_refresh_interval") @Expose val userStatusRefreshInterval: Long,
    @SerializedName("group_last_modified") @Expose val groupLastModified: Long,
    @SerializedName("fallback_ecc_id") @Expose val lastKnownFallbackKeyID: Long,
    @SerializedName("pending_actions") @Expose val pendingActions: PendingActions? = null,
    @SerializedName("security_group_id") @Expose val securityGroupID: String = "",
    @SerializedName("call_api_version") @Expose val callApiVersion: Int,
    @SerializedName("file_api_version") @Expose val fileApiVersion: Int,
    @SerializedName("s3_is_local") @Expose val usingLocalFileServer: Boolean? = null,
    @SerializedName("get_user_info_version") @Expose val getUserInfoVersion: Int,
    @SerializedName("s3_region") @Expose val fileServerRegion: String? = null,
    @SerializedName("security_levels") @Expose val securityLevels: List<SecurityLevel>? = null
) {

    // These flags are received as integers; only a value of 1 counts as true.

    val isAdmin: Boolean
        get() = _mIsAdmin == 1

    /**
     * A received 2 or -1 reads as false here, the same as 0.
     */
    val allowNetworkInvites: Boolean
        get() = _mAllowNetworkInvites == 1

    /**
     * Recomputed from the stored integer on each read; nothing is cached.
     */
    val isIDConnectRequired: Boolean
        get() = _mIsIDConnectRequired == 1
}
