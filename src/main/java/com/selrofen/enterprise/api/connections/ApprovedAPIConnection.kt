/*
 * Records an approved app connection with its dates and encryption key.
 */
package com.selrofen.enterprise.api.connections

import com.selrofen.android.api.SelrofenAPIObjects

class ApprovedAPIConnection(
    appInfo: SelrofenAPIObjects.AppInfo,
    val dateAdded: Long,
    var dateLastAccessed: Long,
    val encryptionKey: ByteArray
) : SelrofenAPIConnection(appInfo) {
    /**
     * Last access starts at the request date, and a null pending key throws.
     */
    constructor(connection: PendingAPIConnection, dateAdded: Long)
            : this(connection.appInfo, dateAdded, connection.dateRequested, connection.pendingEncryptionKey!!)
}
