/*
 * Runs an OpenID Connect sign-in for a network in stages and publishes outcomes, both successes
 * and errors, as OIDCResult values on one stream. retrieveNetworkConfiguration asks the Selrofen
 * API for the network's issuer, client and scope settings, builds an OIDCRequest and hands it to
 * login. login caches that request and starts AppAuth discovery; when discovery completes, an
 * authorization intent is built and emitted. The caller launches that intent and passes the
 * returned Intent to processLoginResults, which exchanges the code for tokens;
 * onTokenRequestCompleted then emits them. cachedRequest is the state shared across these
 * callbacks, so login must run before any later step.
 */
package com.selrofen.registration.oidc

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.lanbetro.R
import com.lanbetro.SelrofenCore
import com.lanbetro.selrofen.SelrofenAPICode
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.model.GetOpenIDConnectInfoRequest
import com.selrofen.registration.CustomTabBrowserMatcher
import com.selrofen.registration.applyBrowserProperties
import com.selrofen.registration.getAvailableBrowsers
import com.selrofen.util.logNetworkError

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientSecretPost
import net.openid.appauth.TokenResponse
import net.openid.appauth.browser.BrowserAllowList
import net.openid.appauth.browser.BrowserDenyList

import timber.log.Timber

/**
 * Acts as its own AppAuth discovery and token callback by passing itself to each AppAuth call.
 * supportsSecureOauth controls which browsers AppAuth may use and which browsers are reported to
 * the caller.
 */
class SelrofenOIDCProvider(
    val context: Context,
    val networkClient: NetworkClient,
    private val supportsSecureOauth: Boolean
) : OIDCProvider, AuthorizationServiceConfiguration.RetrieveConfigurationCallback,
    AuthorizationService.TokenResponseCallback {

    companion object {
        /**
         * Used when the network's scopes are null, empty or the literal text "null".
         */
        private const val OIDC_SCOPES_DEFAULTS = "openid offline_access profile email"
        /**
         * When this key is in extraAuthParams, its value goes to setPrompt and the key is removed
         * from the additional parameters.
         */
        private val AUTH_PARAM_OIDC_PROMPT = "prompt"

        /**
         * The string in this extra of the authorization intent is parsed into SSOAuthData. The
         * extra is force-unwrapped, so when it is missing the call throws and the result is the
         * generic resource error.
         */
        private val AUTH_PARAM_AUTH_JSON = "authRequest"
    }

    /**
     * A PublishSubject does not replay, so a subscriber only sees results emitted after it
     * subscribes and must attach before a flow starts.
     */
    private val results: PublishSubject<OIDCResult> = PublishSubject.create()
    private val oidcConfig: AppAuthConfiguration
    private val service: AuthorizationService

    /**
     * Set by login and read by the discovery, code and token callbacks. A second login before the
     * first finishes replaces it, and the earlier flow's callbacks then read the newer request.
     */
    private var cachedRequest: OIDCRequest? = null

    init {
        val builder = AppAuthConfiguration.Builder()

        // With the allow list, AppAuth only uses browsers that CustomTabBrowserMatcher matches;
        // with the deny list, those same browsers are excluded and any other browser may be used.
        if (supportsSecureOauth) {
            builder.setBrowserMatcher(
                BrowserAllowList(
                    CustomTabBrowserMatcher()
                )
            )
        } else {
            builder.setBrowserMatcher(
                BrowserDenyList(
                    CustomTabBrowserMatcher()
                )
            )
        }

        oidcConfig = builder.build()

        // Built once and reused for both authorization intents and token requests.
        service = AuthorizationService(context, oidcConfig)
    }

    /**
     * Returns the subject itself, so every caller shares one stream of results.
     */
    override fun subscribe(): Observable<OIDCResult> {
        return results
    }

    /**
     * Emits nothing itself. The outcome of discovery arrives later in
     * onFetchConfigurationCompleted, which reads the request cached here.
     */
    override fun login(oidcRequest: OIDCRequest) {
        cachedRequest = oidcRequest

        Timber.d("Queuing OIDC discovery using issuer: ${oidcRequest.issuer}")

        AuthorizationServiceConfiguration.fetchFromIssuer(
            Uri.parse(oidcRequest.issuer),
            this
        )
    }

    /**
     * The checks run in order: a missing cached request first, then an exception, which wins even
     * when a response is also present, then a missing response or authorization code. The success
     * branch emits nothing here; its result comes from onTokenRequestCompleted.
     */
    override fun processLoginResults(data: Intent) {
        val request = cachedRequest
        val response = AuthorizationResponse.fromIntent(data)
        val exception = AuthorizationException.fromIntent(data)

        when {
            request == null -> {
                Timber.e("The cached request is missing")
                results.onNext(OIDCResult(context.getString(R.string.error_sso_invalid_auth_result)))
            }
            exception != null -> {
                Timber.e("An exception occurred while processing the OIDC login")
                Timber.e(exception)
                results.onNext(OIDCResult(exception.errorDescription))
            }
            response == null -> {
                Timber.e("No response was returned")
                results.onNext(OIDCResult(context.getString(R.string.error_sso_invalid_auth_result)))
            }
            response.authorizationCode == null -> {
                Timber.e("No authorization code was returned")
                results.onNext(OIDCResult(context.getString(R.string.error_sso_invalid_auth_result)))
            }
            else -> {
                Timber.i("Successfully authorized user")
                val tokenRequest = response.createTokenExchangeRequest()
                val clientSecret = request.clientSecret

                // The literal text "null" counts as no secret. For example, a secret of "null"
                // uses default authentication, while "abc" is sent through ClientSecretPost.
                if (!clientSecret.isNullOrEmpty() && clientSecret != "null") {
                    Timber.i("Performing token request using client secret authentication")
                    service.performTokenRequest(
                        tokenRequest,
                        ClientSecretPost(clientSecret),
                        this
                    )
                } else {
                    Timber.i("Performing token request using default authentication")
                    service.performTokenRequest(
                        tokenRequest,
                        this
                    )
                }
            }
        }
    }

    /**
     * Starts the whole flow from a network ID. A failed API call ends with an error result and
     * never reaches login.
     */
    override fun retrieveNetworkConfiguration(
        networkID: String,
        appRedirectUri: String,
        loginHint: String?
    ) {
        Timber.i("Searching for Selrofen SSO configuration for network: $networkID")

        // The registration token is sent only when a device config exists; otherwise the request
        // carries null.
        val registrationToken = if (SelrofenCore.getDeviceConfig().exists()) {
            SelrofenCore.getDeviceConfig().registrationToken
        } else {
            null
        }

        // Request the configuration for this network from the API
        val request = GetOpenIDConnectInfoRequest(networkID, registrationToken)

        // observeOn(Schedulers.io()) runs both handlers on an io thread. As a result, login and
        // every emission onto results happen off the main thread, and subscribers receive them
        // there.
        networkClient.selrofenRestAPI
            .getSSONetworkInfo(request)
            .observeOn(Schedulers.io())
            .subscribe(
                { response ->
                    Timber.d("Provisioning request returned")
                    // The network ID, app redirect and login hint come from this method's
                    // arguments. All other fields are copied unchanged from the API response,
                    // including values that may be null or the text "null".
                    val networkInfo = OIDCRequest(
                        response.issuer,
                        response.clientID,
                        networkID,
                        appRedirectUri,
                        response.redirectUri,
                        response.clientSecret,
                        response.scopes,
                        response.usernameTokenField,
                        response.extraAuthParams,
                        loginHint
                    )

                    Timber.d("Parsed login request: $networkInfo")

                    // Send the login request to start the next step in the auth process
                    login(networkInfo)
                },
                { error ->
                    logNetworkError(error)

                    // Server errors keep their SelrofenAPICode in the result so callers can react to
                    // the specific code; any other failure is reported as a generic network error.
                    if (error is SelrofenAPIException) {
                        val errorCode = SelrofenAPICode(error)
                        Timber.e("Server threw an error: ${errorCode.toString(context)}")
                        results.onNext(OIDCResult(errorCode.toString(context), errorCode))
                    } else {
                        Timber.e("A network error occurred")
                        results.onNext(OIDCResult(context.getString(R.string.api_error_network)))
                    }
                })
    }

    /**
     * Turns the discovered issuer configuration plus the cached request into an authorization
     * intent. That intent is emitted together with the browser list and the parsed SSOAuthData.
     */
    override fun onFetchConfigurationCompleted(
        configuration: AuthorizationServiceConfiguration?,
        exception: AuthorizationException?
    ) {
        val request = cachedRequest

        when {
            request == null -> {
                Timber.e("The cached request is missing")
                results.onNext(OIDCResult(context.getString(R.string.error_sso_invalid_auth_result)))
            }
            // Unlike the other error results, this one uses the constructor that takes a leading
            // boolean, and passes false.
            exception != null -> {
                Timber.e("An exception occurred while discovering the OIDC configuration")
                Timber.e(exception)
                results.onNext(
                    OIDCResult(
                        false,
                        context.getString(R.string.error_sso_oidc_provider_error)
                    )
                )
            }
            configuration == null -> {
                Timber.e("No configuration was returned")
                results.onNext(
                    OIDCResult(
                        context.getString(R.string.error_sso_invalid_configuration_result)
                    )
                )
            }
            else -> {
                Timber.i("Successfully discovered configuration. Generating login intent")

                val redirect = request.webRedirectURI
                val redirectUri: Uri
                if (redirect.isNullOrEmpty() || redirect == "null") {
                    redirectUri = Uri.parse(request.appRedirectURI)
                } else {
                    redirectUri = Uri.parse(redirect)
                }

                val scopes = request.scopes
                val responseScopes: String
                if (scopes.isNullOrEmpty() || scopes == "null") {
                    responseScopes = OIDC_SCOPES_DEFAULTS
                } else {
                    responseScopes = scopes
                }

                // Uses the same supportsSecureOauth flag as the browser matcher, so the list
                // returned to the caller follows the same allow or deny choice.
                val browsers = getAvailableBrowsers(context, supportsSecureOauth)
                val customTabIntent =
                    service.createCustomTabsIntentBuilder().applyBrowserProperties().build()

                // The three branches differ only in how extraAuthParams is applied. For example,
                // {"prompt":"login","acr":"x"} gives prompt=login and the additional parameter
                // acr=x; a map without prompt is passed whole as additional parameters; null adds
                // nothing. getValue cannot throw here because containsKey guards it.
                if (request.extraAuthParams != null && request.extraAuthParams.containsKey(AUTH_PARAM_OIDC_PROMPT)) {
                    val authRequestBuilder =
                        AuthorizationRequest.Builder(
                            configuration,
                            request.clientID,
                            "code",
                            redirectUri
                        )
                            .setScope(responseScopes)
                            .setPrompt(request.extraAuthParams.getValue(AUTH_PARAM_OIDC_PROMPT))
                            .setAdditionalParameters(
                                request.extraAuthParams.filter { it.key != AUTH_PARAM_OIDC_PROMPT }
                            )

                    // The login hint is set only when it is non-empty, so an empty hint sends no
                    // login_hint.
                    if (!request.loginHint.isNullOrEmpty()) {
                        authRequestBuilder.setLoginHint(request.loginHint)
                    }

                    val authRequest = authRequestBuilder.build()

                    // Any exception from building the intent, reading the extra or parsing
                    // SSOAuthData becomes an error result instead of escaping.
                    // SSOAuthDataException gets its own message; all others get the generic
                    // resource error.
                    try {
                        val authRequestIntent =
                            service.getAuthorizationRequestIntent(authRequest, customTabIntent)
                        val params = authRequestIntent.getStringExtra(AUTH_PARAM_AUTH_JSON)!!
                        val authData = SSOAuthData(params)

                        results.onNext(OIDCResult(authRequestIntent, browsers, authData))
                    } catch (e: Exception) {
                        when (e) {
                            is SSOAuthDataException -> {
                                results.onNext(
                                    OIDCResult(
                                        context.getString(
                                            R.string.error_sso_invalid_auth_data
                                        )
                                    )
                                )
                            }
                            else -> results.onNext(OIDCResult(context.getString(R.string.error_message_resource)))
                        }
                    }
                } else if (request.extraAuthParams != null) {
                    // In this branch extraAuthParams has no prompt key, so every entry goes into
                    // the additional parameters.
                    val authRequestBuilder =
                        AuthorizationRequest.Builder(
                            configuration,
                            request.clientID,
                            "code",
                            redirectUri
                        )
                            .setScope(responseScopes)
                            .setAdditionalParameters(request.extraAuthParams)

                    if (!request.loginHint.isNullOrEmpty()) {
                        authRequestBuilder.setLoginHint(request.loginHint)
                    }

                    val authRequest = authRequestBuilder.build()

                    try {
                        val authRequestIntent =
                            service.getAuthorizationRequestIntent(authRequest, customTabIntent)
                        val params = authRequestIntent.getStringExtra(AUTH_PARAM_AUTH_JSON)!!
                        val authData = SSOAuthData(params)

                        results.onNext(OIDCResult(authRequestIntent, browsers, authData))
                    } catch (e: Exception) {
                        when (e) {
                            is SSOAuthDataException -> {
                                results.onNext(
                                    OIDCResult(
                                        context.getString(
                                            R.string.error_sso_invalid_auth_data
                                        )
                                    )
                                )
                            }
                            else -> results.onNext(OIDCResult(context.getString(R.string.error_message_resource)))
                        }
                    }
                } else {
                    // In this branch extraAuthParams is null, so only the scope and the optional
                    // login hint are added.
                    val authRequestBuilder =
                        AuthorizationRequest.Builder(
                            configuration,
                            request.clientID,
                            "code",
                            redirectUri
                        )
                            .setScope(responseScopes)

                    if (!request.loginHint.isNullOrEmpty()) {
                        authRequestBuilder.setLoginHint(request.loginHint)
                    }

                    val authRequest = authRequestBuilder.build()

                    try {
                        val authRequestIntent =
                            service.getAuthorizationRequestIntent(authRequest, customTabIntent)
                        val params = authRequestIntent.getStringExtra(AUTH_PARAM_AUTH_JSON)!!
                        val authData = SSOAuthData(params)

                        results.onNext(OIDCResult(authRequestIntent, browsers, authData))
                    } catch (e: Exception) {
                        when (e) {
                            is SSOAuthDataException -> {
                                results.onNext(
                                    OIDCResult(
                                        context.getString(
                                            R.string.error_sso_invalid_auth_data
                                        )
                                    )
                                )
                            }
                            else -> results.onNext(OIDCResult(context.getString(R.string.error_message_resource)))
                        }
                    }
                }
            }
        }
    }

    /**
     * Final step of the flow. Only a response that contains an access token produces a token
     * result; every other case emits an error message.
     */
    override fun onTokenRequestCompleted(
        response: TokenResponse?,
        exception: AuthorizationException?
    ) {
        when {
            // The exception is checked before the response, so an error wins even when a response
            // is present.
            exception != null -> {
                Timber.e("An exception occurred while refreshing tokens")
                Timber.e(exception)
                results.onNext(
                    OIDCResult(
                        context.getString(R.string.error_sso_oidc_provider_error)
                    )
                )
            }
            response == null -> {
                Timber.e("No configuration was returned")
                results.onNext(OIDCResult(context.getString(R.string.error_sso_invalid_token_result)))
            }
            (response.accessToken == null) -> {
                // A response without an access token is treated like a missing response and gets
                // the same invalid-token message.
                Timber.e("Response has no access token")
                results.onNext(OIDCResult(context.getString(R.string.error_sso_invalid_token_result)))
            }
            else -> {
                // The refresh and ID tokens are optional. They are only logged here and passed on
                // as they are, possibly null.
                if (response.refreshToken != null) {
                    Timber.d("Response returned a valid refreshToken")
                }

                if (response.idToken != null) {
                    Timber.d("Response returned a valid idToken")
                }

                Timber.d("Successfully retrieved fresh tokens")
                // Falls back to "email" when the cached request is missing or its usernameField is
                // null or empty. For example, usernameField "upn" is passed on, while "" becomes
                // "email".
                val usernameField =
                    if (cachedRequest?.usernameField.isNullOrEmpty()) "email" else cachedRequest?.usernameField!!
                // The access token is already known to be non-null from the earlier branch, so the
                // force-unwrap here cannot fail.
                results.onNext(
                    OIDCResult(
                        response.accessToken!!,
                        response.refreshToken,
                        response.idToken,
                        usernameField
                    )
                )
            }
        }
    }

}
