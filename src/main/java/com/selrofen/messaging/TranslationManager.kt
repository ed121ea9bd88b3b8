/*
 * Translates message text through a translation proxy set up from credentials in the session
 * settings, and fetches and stores those credentials from the REST API. The proxy is created on
 * first use and then reused. initializeTranslationProxy reports whether the proxy could be set up
 * with complete, unexpired credentials. translateMessage first marks the message IN_PROGRESS. It
 * then marks it COMPLETED with the translated text and language codes, or FAILED on any error.
 * Each state change is saved on the message and posted as a TranslationEvent.
 */
package com.selrofen.messaging

import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.selrofen.SelrofenMessage
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenTranslationAPI
import com.selrofen.networking.SelrofenTranslationProxy
import com.selrofen.networking.model.GetTranslationCredentialRequest
import com.selrofen.repository.MessageRepository
import com.selrofen.session.Session
import com.selrofen.util.logNetworkError

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.net.MalformedURLException

import org.json.JSONObject

import timber.log.Timber

class TranslationManager(
    private val session: Session,
    private val networkClient: NetworkClient,
    private val messageRepository: MessageRepository
) : TranslationInterface {

    /**
     * Assigned only in initializeTranslationProxy, which translateMessage calls first when the
     * property is still unassigned.
     */
    private lateinit var translationAPI: SelrofenTranslationAPI

    override fun initializeTranslationProxy(): Boolean {
        val now = session.appClock.millis
        // The proxy object is created even when credentials are missing, so it exists for later
        // calls.
        if (!::translationAPI.isInitialized) {
            translationAPI = SelrofenTranslationProxy.create()
        }

        // This short-circuits: an empty or null key, secret, region or token, or an expiration
        // already passed, returns false without calling initialize. Otherwise the result is
        // initialize's own. For example, now 1000 against expiration 999 gives false.
        return !(session.settings.awsTranslationAccessKey.isNullOrEmpty() ||
                session.settings.awsTranslationSecretKey.isNullOrEmpty() ||
                session.settings.awsTranslationRegion.isNullOrEmpty() ||
                session.settings.awsTranslationSessionToken.isNullOrEmpty() ||
                now > session.settings.awsTranslationExpiration) &&
                translationAPI.initialize(
                    httpClient = networkClient.newHttpClient(false),
                    apiKeyID = session.settings.awsTranslationAccessKey,
                    secretKey = session.settings.awsTranslationSecretKey,
                    region = session.settings.awsTranslationRegion,
                    securityToken = session.settings.awsTranslationSessionToken,
                    fipsEnabled = session.settings.awsTranslationIsFipsEnabled
                )
    }

    override fun getTranslationCredential(): Single<String> {
        // Succeeds with the fetched credential data once it is saved, or fails with the error.
        return Single.create { emitter ->
            try {
                val request = GetTranslationCredentialRequest()
                networkClient
                    .selrofenRestAPI
                    .getTranslationCredential(request)
                    .observeOn(Schedulers.io())
                    .subscribe({ response ->
                        Timber.d("Successfully fetched translation  ${response.data}")
                        // Each field is read straight from the response data, so a missing or
                        // wrongly typed field throws here and the Single fails after the error is
                        // reported.
                        try {
                            val data = response.data
                            with(session.settings) {
                                setAwsTranslationCredentials(
                                    data["accessKey"].asString,
                                    data["secretKey"].asString,
                                    data["sessionToken"].asString,
                                    data["expiration"].asLong,
                                    data["region"].asString,
                                    data["fipsEnabled"].asBoolean
                                )
                                // Persists the new credentials before the proxy is set up again
                                // from these same settings.
                                save()
                            }
                            // The Boolean result is ignored, so success is emitted even when the
                            // proxy could not be set up.
                            initializeTranslationProxy()
                            // Emits the string form of the whole data object.
                            emitter.onSuccess(data.toString())
                        } catch (e: Exception) {
                            Timber.e(e)
                            SelrofenBugReporter.report(e)
                            emitter.onError(e)
                        }
                    }, { error ->
                        logNetworkError(error)
                        emitter.onError(error)
                    })
            } catch (e: Exception) {
                // Catches errors thrown while building or subscribing the request, as opposed to
                // errors delivered by the call.
                logNetworkError(e)
                emitter.onError(e)
            }
        }
    }

    @Throws(MalformedURLException::class)
    override fun translateMessage(message: String, targetLanguage: String, messageId: String) {
        // This blocks until the repository lookup finishes. A null value makes every update below
        // a no-op, but the translation request still runs.
        val messageInterface =
            messageRepository.getMessage(messageId).blockingGet().value
        val emptyByteArray: ByteArray =
            "".toByteArray(Charsets.UTF_8)

        // Shows the pending state with an empty payload and empty language codes before the
        // request starts.
        updateTranslationInformation(
            messageInterface,
            emptyByteArray,
            "",
            "",
            SelrofenMessage.TranslationState.IN_PROGRESS
        )

        // This only makes sure the property is assigned. The result of setting up credentials is
        // not checked.
        if (!::translationAPI.isInitialized) {
            initializeTranslationProxy()
        }

        // The request runs on the io scheduler. Results are handled on the Android main thread,
        // where the message is saved and the event is posted.
        translationAPI.translateText(message, targetLanguage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                try {
                    // Expects the TranslatedText, TargetLanguageCode and SourceLanguageCode keys.
                    // The text is stored as UTF-8 bytes.
                    val responseObject = JSONObject(response)
                    updateTranslationInformation(
                        messageInterface,
                        responseObject.getString("TranslatedText").toByteArray(Charsets.UTF_8),
                        responseObject.getString("TargetLanguageCode"),
                        responseObject.getString("SourceLanguageCode"),
                        SelrofenMessage.TranslationState.COMPLETED
                    )
                } catch (e: Exception) {
                    Timber.e(e)
                    // A body that is not JSON, or any missing JSON key, leaves the message FAILED
                    // rather than stuck IN_PROGRESS.
                    translationError(messageInterface)
                }
            }, { error ->
                logNetworkError(error)
                // Network and API errors also end in the FAILED state.
                translationError(messageInterface)
            })
    }

    private fun updateTranslationInformation(
        messageInterface: SelrofenMessageInterface?,
        translatedMessageBlob: ByteArray,
        targetLanguage: String,
        sourceLanguage: String,
        state: SelrofenMessage.TranslationState
    ) {
        // A null message skips everything: nothing is saved and no event is posted.
        messageInterface?.run {
            setTranslatedMessagePayload(translatedMessageBlob)
            setTranslatedTargetLanguage(targetLanguage)
            setTranslatedSourceLanguage(sourceLanguage)
            setTranslationState(state)
            save()

            // Posted only after the fields are saved, carrying the new state and this message.
            SelrofenCore.postEvent(TranslationEvent(state, this))
        }
    }

    private fun translationError(messageInterface: SelrofenMessageInterface?) {
        // Clears the payload and both language codes, so a failure leaves no partial translation
        // behind.
        val emptyByteArray: ByteArray = "".toByteArray(Charsets.UTF_8)
        updateTranslationInformation(
            messageInterface,
            emptyByteArray,
            "",
            "",
            SelrofenMessage.TranslationState.FAILED
        )
    }
}
