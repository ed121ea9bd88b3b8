/*
 * Runs an OpenID Connect sign-in for the Selrofen registration server in two calls that must come
 * in order on the same instance. authenticateUser asks the server for the company's OIDC settings,
 * fetches the provider's discovery document from the issuer, stores both in cachedConfiguration,
 * and emits a browser intent for the authorization request. submitAuthenticationResult takes the
 * intent the browser returns, reads the authorization code, and exchanges it for tokens using the
 * cached settings. It then emits an SSOLoginResponse with the tokens and a username read from the
 * ID token. Errors from the library callbacks are turned into SSOException with a localized
 * message.
 */
package com.selrofen.registration

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.lanbetro.R
import com.lanbetro.SelrofenCore
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.model.GetOpenIDConnectInfoRequest
import com.selrofen.networking.model.GetOpenIDConnectInfoResponse
import com.selrofen.registration.oidc.SSOAuthData

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.Pair

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientSecretPost
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.browser.BrowserAllowList
import net.openid.appauth.browser.BrowserDenyList

import org.json.JSONObject

import timber.log.Timber

/**
 * Class used to support/handle SSO authentication with the Selrofen Registration Server
 *
 * @property context The application [Context] used for Activity requests and resource access
 * @property networkClient The [NetworkClient] used to perform server network requests
 * @property supportsSecureOauth If true, browsers matched by [CustomTabBrowserMatcher] are
 *                               allowed; otherwise they are denied
 *
 */
class SelrofenSSOManager(private val context: Context,
                      private val networkClient: NetworkClient,
                      private val supportsSecureOauth: Boolean): SSOManager {
  /**
   * Keys shared by the request and result paths: the first is the extra read from the
   * authorization intent, the second is the OIDC parameter pulled out of the server's extra
   * parameters.
   */
  companion object {
    private const val AUTH_PARAM_AUTH_JSON = "authRequest"
    private const val AUTH_PARAM_OIDC_PROMPT = "prompt"
  }

  /**
   * Written only by authenticateUser after discovery succeeds and read only by processLoginResult;
   * while it is null, every login result is rejected, so authenticateUser must succeed first on
   * this same instance.
   */
  private var cachedConfiguration: Pair<GetOpenIDConnectInfoResponse, AuthorizationServiceConfiguration>? = null
  /**
   * Both are set once in init and reused for every request; oidcService builds the custom tab
   * intents and runs the token exchange.
   */
  private val oidcConfig: AppAuthConfiguration
  private val oidcService: AuthorizationService

  init {
    val oidcConfigBuilder = AppAuthConfiguration.Builder()
    // With secure OAuth support, only browsers the matcher accepts may be used; without it, those
    // same browsers are excluded and any other may be used.
    if (supportsSecureOauth) {
      oidcConfigBuilder.setBrowserMatcher(BrowserAllowList(CustomTabBrowserMatcher()))
    } else {
      oidcConfigBuilder.setBrowserMatcher(BrowserDenyList(CustomTabBrowserMatcher()))
    }

    oidcConfig = oidcConfigBuilder.build()
    oidcService = AuthorizationService(context, oidcConfig)
  }

  /**
   * Used to begin performing an SSO authentication request to the server
   *
   * @param request The [SSOAuthorizationRequest] used to begin the process of authenticating with
   *                the server via SSO
   * @param loginHint The default username used to begin OIDC authentication, if any
   * @return A [Single] that emits an [SSOAuthorizationResponse] if a successful response is
   *         received from the server (emits [SSOException] if the configuration response is
   *         invalid)
   *
   */
  override fun authenticateUser(request: SSOAuthorizationRequest, loginHint: String?): Single<SSOAuthorizationResponse> {
    // Order matters: server lookup, then issuer discovery, then caching, then intent building,
    // then a check of the intent; a failure at any step ends the Single with that error.
    return fetchOIDCConfiguration(request)
      .flatMap { oidcInfo -> authorizeOIDCUser(oidcInfo) }
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .flatMap { configuration ->
        cachedConfiguration = configuration
        processConfigurationResponse(request.redirectUri, configuration, loginHint)
      }
      .map { authorizationIntent ->
        val encodedAuthJSON = authorizationIntent.getStringExtra(AUTH_PARAM_AUTH_JSON)
        // An intent without the request JSON extra fails the Single with IllegalStateException
        // rather than SSOException.
        if (encodedAuthJSON == null) {
          val errorMessage = context.getString(R.string.error_sso_invalid_auth_data)
          throw IllegalStateException(errorMessage)
        }

        // The response carries the intent, the usable browser list and the request data parsed
        // from the JSON extra.
        val browsers = getAvailableBrowsers()
        val authData = SSOAuthData(encodedAuthJSON)
        SSOAuthorizationResponse(authorizationIntent, browsers, authData)
      }
  }

  /**
   * Used to submit an SSO authentication result obtained from a custom tab
   *
   * @param result The [Intent] result received from custom tabs
   * @return A [Single] that emits an [SSOLoginResponse] if a successful response is received from
   *         the server (emits [SSOException] if the authorization response is invalid or no
   *         configuration is cached)
   *
   */
  override fun submitAuthenticationResult(result: Intent?): Single<SSOLoginResponse> {
    // The Intent may be null, for example when no result came back; processLoginResult reports
    // that as an SSOException.
    return processLoginResult(result)
  }

  private fun fetchOIDCConfiguration(request: SSOAuthorizationRequest): Single<GetOpenIDConnectInfoResponse> {
    // The device's registration token goes with the company ID only when a device config exists;
    // otherwise the request is sent with a null token.
    return Single.just(request)
      .map { ssoRequest ->
        val authToken = if (SelrofenCore.getDeviceConfig().exists()) {
          SelrofenCore.getDeviceConfig().registrationToken
        } else {
          null
        }
        GetOpenIDConnectInfoRequest(ssoRequest.companyID, authToken)
      }
      .flatMap { requestData -> networkClient.selrofenRestAPI.getSSONetworkInfo(requestData) }
  }

  private fun authorizeOIDCUser(oidcInfo: GetOpenIDConnectInfoResponse): Single<Pair<GetOpenIDConnectInfoResponse, AuthorizationServiceConfiguration>> {
    // Wraps AppAuth's callback-style discovery in a Single; the callback emits either once with
    // the server info paired with the discovered configuration, or with an error.
    return Single.create { emitter ->
      Timber.i("Authorizing OIDC user")

      // An exception takes priority over a null configuration; both become SSOException with
      // different messages, and only a non-null configuration with no exception succeeds.
      val oidcCallback = AuthorizationServiceConfiguration.RetrieveConfigurationCallback { configuration, exception ->
        when {
          exception != null -> {
            Timber.e("An exception occurred while discovering the OIDC auth configuration")
            Timber.e(exception)

            val errorMessage = context.getString(R.string.error_sso_oidc_provider_error)
            emitter.onError(SSOException(errorMessage))
          }

          configuration == null -> {
            Timber.e("No OIDC auth configuration was returned")

            val errorMessage = context.getString(R.string.error_sso_invalid_configuration_result)
            emitter.onError(SSOException(errorMessage))
          }

          else -> {
            Timber.i("Successfully retrieved OIDC auth configuration")
            emitter.onSuccess(Pair(oidcInfo, configuration))
          }
        }
      }

      // AppAuth discovery reads the provider's OpenID configuration document under the issuer URI
      // that the server returned.
      AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(oidcInfo.issuer), oidcCallback)
    }
  }

  private fun processConfigurationResponse(appRedirectUri: String,
                                           response: Pair<GetOpenIDConnectInfoResponse, AuthorizationServiceConfiguration>,
                                           loginHint: String?): Single<Intent> {
    return Single.create { emitter ->
      Timber.i("Processing configuration response")

      val (oidcInfo, configuration) = response
      // The server's redirect URI is used unless it is null, empty or the literal text "null"; for
      // example, a value of "null" falls back to the app's own redirect URI from the request.
      val redirectUri = if (oidcInfo.redirectUri.isNullOrEmpty() || oidcInfo.redirectUri == "null") {
        Uri.parse(appRedirectUri)
      } else {
        Uri.parse(oidcInfo.redirectUri)
      }

      // The same absent-value rule applies to scopes; for example, an empty scopes string requests
      // "openid offline_access profile email".
      val oAuthScopes = if (oidcInfo.scopes.isNullOrEmpty() || oidcInfo.scopes == "null") {
        "openid offline_access profile email"
      } else {
        oidcInfo.scopes
      }

      // The custom tab uses the browser chosen by the allow or deny list set in init.
      val tabsBuilder = oidcService.createCustomTabsIntentBuilder()
      val customTabsIntent = tabsBuilder.applyBrowserProperties().build()

      // The prompt parameter is set on its own and left out of the additional parameters
      if (oidcInfo.extraAuthParams?.containsKey(AUTH_PARAM_OIDC_PROMPT) == true) {
        // Example: extra params {prompt: "login", foo: "bar"} give setPrompt("login") and
        // additional parameters {foo: "bar"}.
        val authorizationRequest = AuthorizationRequest.Builder(configuration,
                                                                oidcInfo.clientID,
                                                                ResponseTypeValues.CODE,
                                                                redirectUri)
          .setScope(oAuthScopes)
          .setPrompt(oidcInfo.extraAuthParams?.get(AUTH_PARAM_OIDC_PROMPT))
          .setAdditionalParameters(oidcInfo.extraAuthParams?.mapNotNull { (key, value) ->
            if (key != AUTH_PARAM_OIDC_PROMPT) {
              key to value
            } else { null }
          }?.toMap().orEmpty())
          .apply {
            // Apply the loginHint if one is available
            if (!loginHint.isNullOrEmpty()) {
              // An empty or null hint is never sent, so the provider's sign-in page starts blank.
              setLoginHint(loginHint)
            }
          }
          .build()

        try {
          // Any failure while building the intent is replaced by a generic resource error, and the
          // original exception is not logged.
          emitter.onSuccess(oidcService.getAuthorizationRequestIntent(authorizationRequest, customTabsIntent))
        } catch (exception: Exception) {
          emitter.onError(SSOException(context.getString(R.string.error_message_resource)))
        }
      } else {
        // No prompt key, so the server's extra parameters are passed through unchanged, including
        // when the map is null.
        val authorizationRequest = AuthorizationRequest.Builder(configuration,
                                                                oidcInfo.clientID,
                                                                ResponseTypeValues.CODE,
                                                                redirectUri)
          .setScope(oAuthScopes)
          .setAdditionalParameters(oidcInfo.extraAuthParams)
          .apply {
            // Apply the loginHint if one is available
            if (!loginHint.isNullOrEmpty()) {
              setLoginHint(loginHint)
            }
          }
          .build()

        try {
          emitter.onSuccess(oidcService.getAuthorizationRequestIntent(authorizationRequest,
                                                                      customTabsIntent))
        } catch (exception: Exception) {
          emitter.onError(SSOException(context.getString(R.string.error_message_resource)))
        }
      }
    }
  }

  /**
   * The checks run in a fixed order: cached config, non-null intent, provider error in the intent,
   * parsable response, then authorization code. Only when all pass is a token request sent.
   */
  private fun processLoginResult(intent: Intent?): Single<SSOLoginResponse> {
    return Single.create { emitter ->
      Timber.i("Processing OIDC login result")

      if (cachedConfiguration == null) {
        Timber.e("The cached request is missing")

        val errorMessage = context.getString(R.string.error_sso_invalid_auth_result)
        emitter.onError(SSOException(errorMessage))
      } else if (intent == null) {
        Timber.e("No login response was returned")

        val errorMessage = context.getString(R.string.error_sso_invalid_auth_result)
        emitter.onError(SSOException(errorMessage))
      } else {
        // A provider error carried in the intent is checked before trying to read a successful
        // response from it.
        val exception = AuthorizationException.fromIntent(intent)
        if (exception != null) {
          Timber.e("An exception occurred while discovering the OIDC auth configuration")
          Timber.e(exception)

          val errorMessage = context.getString(R.string.error_sso_oidc_provider_error)
          emitter.onError(SSOException(errorMessage))
        } else {
          val response = AuthorizationResponse.fromIntent(intent)
          if (response == null) {
            Timber.e("Could not generate response")

            val errorMessage = context.getString(R.string.error_sso_invalid_auth_result)
            emitter.onError(SSOException(errorMessage))
          } else {
            // Without a code there is nothing to exchange, so the flow stops before any network
            // call.
            if (response.authorizationCode == null) {
              Timber.e("No authorization code was returned")

              val errorMessage = context.getString(R.string.error_sso_invalid_auth_result)
              emitter.onError(SSOException(errorMessage))
            } else {
              // Only the access token is required; the refresh and ID tokens are passed on as
              // returned, and either may be null.
              val oidcTokenCallback = AuthorizationService.TokenResponseCallback { resultToken, tokenException ->
                when {
                  tokenException != null -> {
                    Timber.e("An exception occurred while refreshing tokens")
                    Timber.e(tokenException)

                    val errorMessage = context.getString(R.string.error_sso_oidc_provider_error)
                    emitter.onError(SSOException(errorMessage))
                  }

                  resultToken == null -> {
                    Timber.e("No configuration was returned")

                    val errorMessage = context.getString(R.string.error_sso_invalid_token_result)
                    emitter.onError(SSOException(errorMessage))
                  }

                  resultToken.accessToken == null -> {
                    Timber.d("Response has no access token")

                    val errorMessage = context.getString(R.string.error_sso_invalid_token_result)
                    emitter.onError(SSOException(errorMessage))
                  }

                  else -> {
                    // The username claim is looked up in the decoded ID token; if decoding yields
                    // null, the username is empty.
                    val tokenJWT = decodeJWTToken(resultToken.idToken)
                    // Example: usernameTokenField "preferred_username" reads that claim, while a
                    // null or empty field reads "email".
                    val usernameField = if (cachedConfiguration !!.first.usernameTokenField.isNullOrEmpty()) {
                      // Fall back to the email claim when no username field is configured
                      "email"
                    } else {
                      cachedConfiguration !!.first.usernameTokenField
                    }

                    // A token lacking the chosen claim still succeeds, with an empty username
                    // instead of an error.
                    val username = if (tokenJWT?.has(usernameField) == true) {
                      tokenJWT.getString(usernameField)
                    } else {
                      ""
                    }

                    Timber.i("Successfully retrieved fresh tokens")
                    emitter.onSuccess(SSOLoginResponse(accessToken = resultToken.accessToken !!,
                                                       refreshToken = resultToken.refreshToken,
                                                       idToken = resultToken.idToken,
                                                       username = username ?: ""))
                  }
                }
              }

              val oidcConfiguration = cachedConfiguration !!.first
              // The exchange request is built from the authorization response, so it carries the
              // code and the redirect URI of the original request.
              val tokenRequest = response.createTokenExchangeRequest()
              // The null, empty or literal "null" rule is applied to the client secret too.
              // Without a secret, AppAuth's default client authentication is used. With one, the
              // secret goes in the POST body through ClientSecretPost.
              if (oidcConfiguration.clientSecret.isNullOrEmpty() || oidcConfiguration.clientSecret == "null") {
                Timber.i("Performing token request using default authentication")
                oidcService.performTokenRequest(tokenRequest, oidcTokenCallback)
              } else {
                Timber.i("Performing token request using client secret authentication")
                oidcService.performTokenRequest(tokenRequest,
                                                ClientSecretPost(oidcConfiguration.clientSecret !!),
                                                oidcTokenCallback)
              }
            }
          }
        }
      }
    }
  }

  /**
   * Passes the secure OAuth flag through so the listed browsers follow the same setting as the
   * matcher set in init.
   */
  private fun getAvailableBrowsers(): List<BrowserInfo> {
    return getAvailableBrowsers(context, supportsSecureOauth)
  }
}
