/*
 * Holds pending account actions read from JSON through Gson annotations: an optional device-sync
 * action and an optional ato action, each left null when its JSON key is absent.
 */
package com.selrofen.registration

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PendingActions(
        @Expose @SerializedName("device_sync") val deviceSyncAction: DeviceSyncAction? = null,
        @Expose @SerializedName("ato") val atoAction: AtoAction? = null
) {

    data class AtoAction (
            @Expose @SerializedName("code") val code: String = "",
            @Expose @SerializedName("hideRequest") val hideRequest: Boolean = false
    )

    /**
     * accept_message_backup is read as an Int, not a Boolean, and falls back to 0 when the key is
     * missing.
     */
    data class DeviceSyncAction(
            @Expose @SerializedName("accept_message_backup") val supportsMessageBackup: Int = 0,
            @Expose @SerializedName("new_device_pubkey") val newDevicePublicKey: String? = null
    )

}
