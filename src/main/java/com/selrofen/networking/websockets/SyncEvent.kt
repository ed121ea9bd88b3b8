package com.selrofen.networking.websockets

/**
 * Posted (sticky) while Switchboard syncs pending messages: isSyncing is true from logon until
 * SYNC_END, pendingMessages is the count the server announced, messagesDownloaded how many have
 * arrived so far and averageProcessTime the mean time per message in milliseconds.
 */
data class SyncEvent @JvmOverloads constructor(
    val isSyncing: Boolean,
    val pendingMessages: Long = 0L,
    val messagesDownloaded: Long = 0L,
    val averageProcessTime: Double = 0.0
)
