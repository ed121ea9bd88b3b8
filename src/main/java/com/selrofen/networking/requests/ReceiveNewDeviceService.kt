/*
 * Receiving-side contract: applyPendingDeviceBackup yields one DeviceBackupResult, while
 * receiveNewDeviceData streams ReceiveDeviceDataEvent values for a username and transaction.
 */
package com.selrofen.networking.requests

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

interface ReceiveNewDeviceService {
    fun applyPendingDeviceBackup(): Single<DeviceBackupResult>
    fun receiveNewDeviceData(
        username: String,
        transactionID: String,
        supportsContentSync: Boolean,
        supportsManualVerification: Boolean
    ): Flowable<ReceiveDeviceDataEvent>
}
