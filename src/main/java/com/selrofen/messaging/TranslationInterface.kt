/*
 * Declares proxy setup, message translation and asynchronous credential lookup for implementers.
 */
package com.selrofen.messaging

import io.reactivex.rxjava3.core.Single
import java.net.MalformedURLException

interface TranslationInterface {
    fun initializeTranslationProxy(): Boolean
    @Throws(MalformedURLException::class)
    fun translateMessage(message: String, targetLanguage: String, messageId: String)
    /**
     * The credential arrives later as one string or an error.
     */
    fun getTranslationCredential(): Single<String>
}
