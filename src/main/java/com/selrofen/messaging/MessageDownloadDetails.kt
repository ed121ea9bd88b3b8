/*
 * Pairs a downloaded-message count with their average download time.
 */
package com.selrofen.messaging

data class MessageDownloadDetails(
    val messagesDownloaded: Long,
    val averageDownloadTime: Double
)
