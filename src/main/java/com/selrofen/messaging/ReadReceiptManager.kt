package com.selrofen.messaging

import com.lanbetro.SelrofenCore
import com.lanbetro.config.ReadReceiptMode
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.repository.MessageRepository
import timber.log.Timber
import kotlin.math.max

/**
 * Class responsible for processing and storing both read receipt statuses and timestamps when they
 * are received.
 */
class ReadReceiptManager constructor(
    private val messageRepository: MessageRepository
) {

    companion object {
        const val PREF_READ_RECEIPT_INSTALL_TIME = "readReceiptInstallTime"
    }

    /**
     * Methods process the read receipt message format, checks whether force read receipts are
     * enabled or not, and then updates the read receipt status and timestamp for all applicable
     * messages
     * @param message The read receipt status message
     * @return Boolean Whether the message contained a read receipt status message
     */
    fun processReadReceiptMessage(message: SelrofenMessageInterface) =
        try {
            val body = MessageBody.parseFrom(message.messagePayload)
            if (body.hasReadReceiptStatusMessage()) {
                val readReceiptStatusMessage = body.readReceiptStatusMessage
                if (readReceiptStatusMessage.hasReadReceiptStatus() &&
                    readReceiptStatusMessage.hasReadReceiptTimestamp() &&
                    readReceiptStatusMessage.hasMessageTimestampSecs()
                ) {
                    // A missing install time reads as -1, which puts no lower bound on the start
                    // time through this value.
                    val installTime =
                        SharedPreferencesHelper.getDefaultSharedPreferences(SelrofenCore.coreContext.context)
                            .getLong(PREF_READ_RECEIPT_INSTALL_TIME, -1)
                    val enableTime = SelrofenConfig.readReceiptEnableTimestamp
                    // When read receipts are enabled or forced, the later of install time and
                    // enable time is used. For example, install 100 and enable 250 give 250.
                    // Otherwise only the install time applies.
                    val startTime = if (SelrofenConfig.readReceiptMode == ReadReceiptMode.FORCE_ENABLED ||
                        SelrofenConfig.readReceiptMode == ReadReceiptMode.ENABLED) {
                        max(installTime, enableTime)
                    } else {
                        installTime
                    }

                    // Only READ statuses update stored messages. Other statuses are accepted and
                    // the message is still deleted.
                    if (readReceiptStatusMessage.readReceiptStatus == MessageBody.ReadReceiptStatusMessage.ReadReceiptStatus.READ) {
                        // This blocks the calling thread until the repository returns the number
                        // of messages updated.
                        val sentMessageCount =
                            messageRepository.markMessageReadReceipts(
                                message.vGroupId, startTime,
                                readReceiptStatusMessage.readReceiptTimestamp, readReceiptStatusMessage.messageTimestampSecs)
                                .blockingGet()
                        Timber.d("%d read receipts applied", sentMessageCount)
                    }
                }
                // always delete read receipt control messages
                message.delete()
                // This returns true whenever a status message is present, even if required fields
                // were missing and nothing was applied.
                true
            } else {
                Timber.e("Read receipt status message missing")
                message.delete()
                false
            }
        } catch (ex: Exception) {
            Timber.e(ex)
            SelrofenBugReporter.report(ex)
            message.delete()
            false
        }
}
