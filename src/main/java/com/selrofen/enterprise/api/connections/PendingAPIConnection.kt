package com.selrofen.enterprise.api.connections

import com.selrofen.android.api.SelrofenAPIObjects

/**
 * A pairing request waiting for the user; the key is made when the user approves it.
 */
class PendingAPIConnection(
    appInfo: SelrofenAPIObjects.AppInfo,
    val dateRequested: Long,
    var pendingEncryptionKey: ByteArray? = null
) : SelrofenAPIConnection(appInfo)
