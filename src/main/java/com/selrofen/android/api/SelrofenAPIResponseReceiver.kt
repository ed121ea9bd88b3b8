/*
 * Handles broadcasts carrying Selrofen responses by pulling a byte payload from one of three
 * intent extras, parsing it as a SelrofenAPIResponse and handing it to overridable hooks. Only the
 * "apiResponse" extra is encrypted; it is decrypted with the key that the subclass supplies
 * through getEncryptionKey before parsing, while the error and pairing extras are parsed as they
 * are. A parsed message goes first to onSelrofenAPIResponseReceived and then to the one hook that
 * matches its response case. Each failure on the way is reported through onInternalError and ends
 * processing for that broadcast.
 */
package com.selrofen.android.api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.selrofen.android.api.SelrofenAPIResponses.ConvoUpdateResponse
import com.selrofen.android.api.SelrofenAPIResponses.CreateConvoResponse
import com.selrofen.android.api.SelrofenAPIResponses.DismissNotificationResponse
import com.selrofen.android.api.SelrofenAPIResponses.EditConvoResponse
import com.selrofen.android.api.SelrofenAPIResponses.ErrorResponse
import com.selrofen.android.api.SelrofenAPIResponses.GetContactsResponse
import com.selrofen.android.api.SelrofenAPIResponses.GetConvosResponse
import com.selrofen.android.api.SelrofenAPIResponses.GetMessagesResponse
import com.selrofen.android.api.SelrofenAPIResponses.GetUserAvatarResponse
import com.selrofen.android.api.SelrofenAPIResponses.GetUserSettingsResponse
import com.selrofen.android.api.SelrofenAPIResponses.MessageNotificationResponse
import com.selrofen.android.api.SelrofenAPIResponses.MessageUpdateResponse
import com.selrofen.android.api.SelrofenAPIResponses.PairingDenialResponse
import com.selrofen.android.api.SelrofenAPIResponses.PairingResponse
import com.selrofen.android.api.SelrofenAPIResponses.SendMessageResponse
import com.selrofen.android.api.SelrofenAPIResponses.SubscriptionResponse
import com.selrofen.android.api.SelrofenAPIResponses.SuccessResponse
import com.selrofen.android.api.SelrofenAPIResponses.SyncCompleteResponse
import com.selrofen.android.api.SelrofenAPIResponses.SelrofenAPIResponse
import com.selrofen.android.api.SelrofenAPIResponses.SelrofenAPIResponse.ResponseCase.*

/**
 * Class to extend in order to be notified and handle responses emitted by Selrofen.
 * Handles intents with the "com.selrofen.android.api.response" action.
 */
@Suppress("unused")
abstract class SelrofenAPIResponseReceiver : BroadcastReceiver(){

    // Only consulted for the "apiResponse" extra, after that payload is found to be non-empty;
    // returning null or an empty array is reported as NOT_PAIRED and no decryption is attempted.
    abstract fun getEncryptionKey(): ByteArray?

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are dropped without calling onInternalError.
        if (intent.action != "com.selrofen.android.api.response") {
            return
        }

        // Stays null when none of the three extras is present, which the check below reports as
        // MISSING_DATA.
        var apiData: ByteArray? = null
        // Branch order sets priority: an intent with both "apiError" and "apiResponse" is handled
        // only as the unencrypted error payload, and its encrypted extra is ignored.
        when {
            intent.hasExtra("apiError") -> {
                apiData = intent.getByteArrayExtra("apiError")
            }
            intent.hasExtra("pairingResponse") -> {
                apiData = intent.getByteArrayExtra("pairingResponse")
            }
            intent.hasExtra("apiResponse") -> {
                val encryptedResponse = intent.getByteArrayExtra("apiResponse")
                // An absent or empty encrypted payload is reported as MISSING_DATA before the key
                // is looked up, so a missing payload is not reported as an unpaired state.
                if (encryptedResponse == null || encryptedResponse.isEmpty()) {
                    onInternalError(SelrofenAPIInternalError.MISSING_DATA)
                    return
                }

                val encryptionKey = getEncryptionKey()
                if (encryptionKey == null || encryptionKey.isEmpty()) {
                    onInternalError(SelrofenAPIInternalError.NOT_PAIRED)
                    return
                }

                // Any exception from decryption becomes DECRYPTION_ERROR; the exception itself is
                // not passed on.
                try {
                    apiData = SelrofenAPI.decryptData(encryptedResponse, encryptionKey)
                } catch (e: Exception) {
                    onInternalError(SelrofenAPIInternalError.DECRYPTION_ERROR)
                    return
                }
            }
        }

        // Also catches an extra that exists but does not hold a byte array, for which
        // getByteArrayExtra returns null, and a decryption that yields zero bytes.
        if (apiData == null || apiData.isEmpty()) {
            onInternalError(SelrofenAPIInternalError.MISSING_DATA)
            return
        }

        // Any exception thrown while parsing, such as a malformed protobuf, is reported as
        // DESERIALIZATION_ERROR and no hook is called.
        val response = try {
            SelrofenAPIResponse.parseFrom(apiData)
        } catch (e: Exception) {
            onInternalError(SelrofenAPIInternalError.DESERIALIZATION_ERROR)
            return
        }

        // Runs before the per-case dispatch for every parsed message, including one with no
        // response case set, so a subclass can see the raw message before the more specific hook
        // runs.
        onSelrofenAPIResponseReceived(context, response)

        // Each case passes the message identifier and the matching sub-message; null is listed
        // with RESPONSE_NOT_SET because the case comes from a Java getter and is a platform type.
        when(response.responseCase) {
            // Here the message parsed but carries no response, so MISSING_DATA is reported after
            // onSelrofenAPIResponseReceived has already been called for it.
            RESPONSE_NOT_SET, null -> {
                onInternalError(SelrofenAPIInternalError.MISSING_DATA)
            }
            ERRORRESPONSE -> {
                onErrorResponseReceived(context, response.identifier, response.errorResponse)
            }
            SUCCESSRESPONSE -> {
                onSuccessResponseReceived(context, response.identifier, response.successResponse)
            }
            PAIRINGRESPONSE -> {
                onPairingResponseReceived(context, response.identifier, response.pairingResponse)
            }
            PAIRINGDENIALRESPONSE -> {
                onPairingDenialResponseReceived(context, response.identifier, response.pairingDenialResponse)
            }
            GETCONTACTSRESPONSE -> {
                onGetContactsResponseReceived(context, response.identifier, response.getContactsResponse)
            }
            GETCONVOSRESPONSE -> {
                onGetConvosResponseReceived(context, response.identifier, response.getConvosResponse)
            }
            CREATECONVORESPONSE -> {
                onCreateConvoResponseReceived(context, response.identifier, response.createConvoResponse)
            }
            EDITCONVORESPONSE -> {
                onEditConvoResponseReceived(context, response.identifier, response.editConvoResponse)
            }
            CONVOUPDATERESPONSE -> {
                onConvoUpdateResponseReceived(context, response.identifier, response.convoUpdateResponse)
            }
            GETMESSAGESRESPONSE -> {
                onGetMessagesResponseReceived(context, response.identifier, response.getMessagesResponse)
            }
            MESSAGEUPDATERESPONSE -> {
                onMessageUpdateResponseReceived(context, response.identifier, response.messageUpdateResponse)
            }
            SENDMESSAGERESPONSE -> {
                onSendMessageResponseReceived(context, response.identifier, response.sendMessageResponse)
            }
            SUBSCRIPTIONRESPONSE -> {
                onSubscriptionResponseReceived(context, response.identifier, response.subscriptionResponse)
            }
            MESSAGENOTIFICATIONRESPONSE -> {
                onMessageNotificationResponseReceived(context, response.identifier, response.messageNotificationResponse)
            }
            GETUSERSETTINGSRESPONSE -> {
                onSelrofenUserSettingsResponseReceived(context, response.identifier, response.getUserSettingsResponse)
            }
            GETUSERAVATARRESPONSE -> {
                onSelrofenUserAvatarResponseReceived(context, response.identifier, response.getUserAvatarResponse)
            }
            SYNCCOMPLETERESPONSE -> {
                onSelrofenSyncCompleteResponseReceived(context, response.identifier, response.syncCompleteResponse)
            }
            DISMISSNOTIFICATIONRESPONSE -> {
                onSelrofenDismissNotificationResponseReceived(context, response.identifier, response.dismissNotificationResponse)
            }
        }
    }

    // Called once for every successfully parsed response, whatever its case; the default does
    // nothing.
    open fun onSelrofenAPIResponseReceived(context: Context, response: SelrofenAPIResponse) {}

    // The per-case hooks below all default to doing nothing, so a subclass overrides only the ones
    // it needs; identifier is the identifier field of the enclosing response.
    open fun onErrorResponseReceived(context: Context, identifier: String, response: ErrorResponse) {}

    open fun onSuccessResponseReceived(context: Context, identifier: String, response: SuccessResponse) {}

    open fun onPairingResponseReceived(context: Context, identifier: String, response: PairingResponse) {}

    open fun onPairingDenialResponseReceived(context: Context, identifier: String, response: PairingDenialResponse) {}

    open fun onGetContactsResponseReceived(context: Context, identifier: String, response: GetContactsResponse) {}

    open fun onGetConvosResponseReceived(context: Context, identifier: String, response: GetConvosResponse) {}

    open fun onCreateConvoResponseReceived(context: Context, identifier: String, response: CreateConvoResponse) {}

    open fun onEditConvoResponseReceived(context: Context, identifier: String, response: EditConvoResponse) {}

    open fun onConvoUpdateResponseReceived(context: Context, identifier: String, response: ConvoUpdateResponse) {}

    open fun onGetMessagesResponseReceived(context: Context, identifier: String, response: GetMessagesResponse) {}

    open fun onMessageUpdateResponseReceived(context: Context, identifier: String, response: MessageUpdateResponse) {}

    open fun onSendMessageResponseReceived(context: Context, identifier: String, response: SendMessageResponse) {}

    open fun onSubscriptionResponseReceived(context: Context, identifier: String, response: SubscriptionResponse) {}

    open fun onMessageNotificationResponseReceived(context: Context, identifier: String, response: MessageNotificationResponse) {}

    open fun onSelrofenUserSettingsResponseReceived(context: Context, identifier: String, response: GetUserSettingsResponse) {}

    open fun onSelrofenUserAvatarResponseReceived(context: Context, identifier: String, response: GetUserAvatarResponse) {}

    open fun onSelrofenSyncCompleteResponseReceived(context: Context, identifier: String, response: SyncCompleteResponse) {}

    open fun onSelrofenDismissNotificationResponseReceived(context: Context, identifier: String, response: DismissNotificationResponse) {}

    // Each path above returns right after calling this, so it is called at most once per
    // broadcast, and never once a per-case hook has run.
    abstract fun onInternalError(error: SelrofenAPIInternalError)

    // NOT_PAIRED means no usable key, MISSING_DATA means an absent, empty or unset payload, and
    // the other two values mark failures of decryption and of parsing.
    enum class SelrofenAPIInternalError {
        NOT_PAIRED,
        MISSING_DATA,
        DECRYPTION_ERROR,
        DESERIALIZATION_ERROR,
    }
}
