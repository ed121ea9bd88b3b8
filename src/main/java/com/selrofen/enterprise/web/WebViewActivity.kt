package com.selrofen.enterprise.web

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import timber.log.Timber

/**
 * In-app browser for a single sign-on page when this app is the only browser. It shows only the
 * allowed hosts; a redirect or tracking URL ends the page and goes back to the app as a view
 * intent, where the sign-in result is read.
 */
class WebViewActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_REDIRECT_URIS = "WebViewRedirectUris"
        private const val EXTRA_ALLOWED_HOSTS = "WebViewAllowedHosts"
        private const val EXTRA_TRACKING_URLS = "WebViewTrackingUrls"

        /**
         * Points the browser intent at this activity and stores which pages it may show and which
         * URLs end it.
         */
        fun configure(
            context: Context,
            launchIntent: Intent,
            redirectUris: List<String>,
            allowedHosts: List<String>,
            trackingUrls: List<String>
        ) {
            launchIntent.setClass(context, WebViewActivity::class.java)
            launchIntent.putStringArrayListExtra(EXTRA_REDIRECT_URIS, ArrayList(redirectUris))
            launchIntent.putStringArrayListExtra(EXTRA_ALLOWED_HOSTS, ArrayList(allowedHosts))
            launchIntent.putStringArrayListExtra(EXTRA_TRACKING_URLS, ArrayList(trackingUrls))
        }

        /**
         * True when the URL starts with one of the prefixes (compared without case).
         */
        internal fun matchesAny(url: String, prefixes: List<String>): Boolean =
            prefixes.any { it.isNotEmpty() && url.startsWith(it, ignoreCase = true) }

        /**
         * True when the URL's host is one of the allowed hosts or a subdomain of one.
         */
        internal fun isHostAllowed(url: String, allowedHosts: List<String>): Boolean {
            val host = Uri.parse(url).host?.lowercase() ?: return false
            return allowedHosts.map { (Uri.parse(if (it.contains("://")) it else "https://$it").host ?: it).lowercase() }
                .any { host == it || host.endsWith(".$it") }
        }
    }

    private lateinit var webView: WebView
    private var redirectUris: List<String> = emptyList()
    private var allowedHosts: List<String> = emptyList()
    private var trackingUrls: List<String> = emptyList()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        redirectUris = intent.getStringArrayListExtra(EXTRA_REDIRECT_URIS) ?: emptyList()
        allowedHosts = intent.getStringArrayListExtra(EXTRA_ALLOWED_HOSTS) ?: emptyList()
        trackingUrls = intent.getStringArrayListExtra(EXTRA_TRACKING_URLS) ?: emptyList()

        webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleUrl(request.url.toString())

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)
        }

        val url = intent.dataString
        if (url == null) {
            Timber.e("No page to show")
            finish()
            return
        }
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            if (!handleUrl(url)) webView.loadUrl(url)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::webView.isInitialized) webView.saveState(outState)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (::webView.isInitialized && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    /**
     * True when the URL is handled here rather than loaded: redirect and tracking URLs go back to
     * the app, pages of other hosts are refused.
     */
    private fun handleUrl(url: String): Boolean {
        return when {
            matchesAny(url, redirectUris) || matchesAny(url, trackingUrls) -> {
                Timber.i("Returning the sign-in result to the app")
                val result = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .setPackage(packageName)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                try {
                    startActivity(result)
                } catch (e: ActivityNotFoundException) {
                    Timber.e(e)
                }
                finish()
                true
            }
            allowedHosts.isNotEmpty() && !isHostAllowed(url, allowedHosts) -> {
                Timber.w("Blocked a page outside the sign-in hosts")
                true
            }
            else -> false
        }
    }
}
