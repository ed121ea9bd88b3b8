/*
 * Declares a translation client with two steps: an initialize call that takes an OkHttp client,
 * credentials, region and a FIPS flag and returns a Boolean, and translateText, which emits
 * strings through an Observable.
 */
package com.selrofen.networking

import io.reactivex.rxjava3.core.Observable
import okhttp3.OkHttpClient
import java.net.MalformedURLException

interface SelrofenTranslationAPI {
    fun initialize(httpClient: OkHttpClient, apiKeyID: String, secretKey: String,
                   region: String, securityToken: String, fipsEnabled: Boolean): Boolean

    @Throws (MalformedURLException::class)
    fun translateText(text: String, targetLanguageCode: String): Observable<String>
}
