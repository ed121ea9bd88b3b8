/*
 * Handles a config given by a deep link: the link's host, token, pinned certificates, path,
 * sponsor id and two woa values are kept as fragment arguments. Continue reads those arguments at
 * click time, downloads the config on the IO scheduler with any typed password, and routes the
 * config text to the compliance warning. A download that fails or has no config shows an error
 * under the form. loadNewDLC replaces the arguments, so the next continue uses the newer link.
 */
package com.selrofen.enterprise.registration.ent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lanbetro.config.SelrofenServerConfiguration
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.hide
import com.selrofen.enterprise.util.show
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * Config from a deep link: the link names the config server, its token and pinned certificates;
 * continue downloads the config (with the optional password) and goes on to the compliance
 * warning, which stores it.
 */
class EnterpriseDeepLinkConfigFragment : BaseEnterpriseRegistrationFragment() {

    companion object {
        private const val EXTRA_HOST = "host"
        private const val EXTRA_TOKEN = "token"
        private const val EXTRA_CERTS = "certs"
        private const val EXTRA_PATH = "path"
        private const val EXTRA_SPONSOR_ID = "sponsorId"
        private const val EXTRA_WOA_V1_CONFIG = "woaV1Config"
        private const val EXTRA_WOA_V1_CIPHER_CONFIG = "woaV1CipherConfig"

        fun newInstance(
            host: String,
            token: String,
            certs: Array<String>,
            path: String,
            sponsorId: String,
            woaV1Config: String,
            woaV1CipherConfig: String
        ): EnterpriseDeepLinkConfigFragment {
            return EnterpriseDeepLinkConfigFragment().apply {
                arguments = argumentsOf(host, token, certs, path, sponsorId, woaV1Config, woaV1CipherConfig)
            }
        }

        /**
         * newInstance and loadNewDLC share this builder, so both write the same keys that
         * downloadConfig reads.
         */
        private fun argumentsOf(
            host: String, token: String, certs: Array<String>, path: String,
            sponsorId: String, woaV1Config: String, woaV1CipherConfig: String
        ) = Bundle().apply {
            putString(EXTRA_HOST, host)
            putString(EXTRA_TOKEN, token)
            putStringArray(EXTRA_CERTS, certs)
            putString(EXTRA_PATH, path)
            putString(EXTRA_SPONSOR_ID, sponsorId)
            putString(EXTRA_WOA_V1_CONFIG, woaV1Config)
            putString(EXTRA_WOA_V1_CIPHER_CONFIG, woaV1CipherConfig)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_enterprise_deeplink_config, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.backButton)?.setOnClickListener { activity?.onBackPressed() }
        view.findViewById<Button>(R.id.continueButton).setOnClickListener { downloadConfig() }
    }

    /**
     * A second link opened while this screen is shown replaces the values of the first.
     */
    fun loadNewDLC(
        host: String,
        token: String,
        certs: Array<String>,
        path: String,
        sponsorId: String,
        woaV1Config: String,
        woaV1CipherConfig: String
    ) {
        // The whole arguments bundle is replaced, and the password and any error from the previous
        // link are cleared.
        arguments = argumentsOf(host, token, certs, path, sponsorId, woaV1Config, woaV1CipherConfig)
        view?.findViewById<EditText>(R.id.passwordInput)?.setText("")
        view?.findViewById<TextView>(R.id.errorText)?.hide()
    }

    private fun downloadConfig() {
        dismissKeyboard()
        // Without arguments every value falls back to an empty string and the certificate list is
        // empty.
        val args = arguments ?: Bundle()
        val password = view?.findViewById<EditText>(R.id.passwordInput)?.text?.toString() ?: ""
        val certs = args.getStringArray(EXTRA_CERTS)?.toList() ?: emptyList()
        // The application context is passed to the background call instead of the fragment's
        // activity.
        val context = requireContext().applicationContext
        showProgressDialog()
        activeUIBag.add(
            Single.fromCallable {
                // Runs on the IO thread; an exception goes to the error branch and shows the
                // default message.
                SelrofenServerConfiguration.downloadConfigurationFile(
                    context,
                    args.getString(EXTRA_HOST) ?: "",
                    args.getString(EXTRA_TOKEN) ?: "",
                    certs,
                    args.getString(EXTRA_PATH) ?: "",
                    args.getString(EXTRA_SPONSOR_ID) ?: "",
                    SelrofenServerConfiguration.PsiphonConfigManager { null },
                    password,
                    args.getString(EXTRA_WOA_V1_CONFIG) ?: "",
                    args.getString(EXTRA_WOA_V1_CIPHER_CONFIG) ?: "",
                    certs.isNotEmpty()
                )
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    dismissProgressDialog()
                    val config = result.config
                    // A result that reports success but has no config is shown as an error.
                    if (result.success && config != null) {
                        router.routeToComplianceWarning(config.toString())
                    } else {
                        showDownloadError(result.errorMessage)
                    }
                }, { error ->
                    Timber.e(error)
                    dismissProgressDialog()
                    // A thrown error passes no message, so the default download failure text is
                    // shown.
                    showDownloadError(null)
                })
        )
    }

    private fun showDownloadError(message: String?) {
        view?.findViewById<TextView>(R.id.errorText)?.apply {
            // A null or empty message falls back to the download failure string.
            text = message?.takeIf { it.isNotEmpty() } ?: getString(R.string.api_registration_fail_deeplink_config_download)
            show()
        }
    }
}
