/*
 * Shows the enterprise compliance and privacy notice and, on agreement, applies the configuration
 * JSON passed in through newInstance. The JSON string goes into the fragment arguments, is parsed
 * into a JsonObject when the view is created, and is handed to the device config on an IO thread
 * when the continue button is pressed. Networking is then initialised, or an error alert is shown
 * if a forced proxy is unsupported, and the result is routed through router to invite code input
 * or login. Any failure clears the stored device config and shows a parse error.
 */
package com.selrofen.enterprise.registration.ent

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lanbetro.SelrofenCore
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.networking.SelrofenProxyConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class EnterpriseComplianceWarningFragment : BaseEnterpriseRegistrationFragment() {
    companion object {
        private const val EXTRA_CONFIG_JSON = "config"

        /**
         * A new instance of this fragment.
         *
         * @return An instance of this fragment.
         */
        fun newInstance(config: String): EnterpriseComplianceWarningFragment {
            // Stores the raw JSON string in arguments so it is available again when the fragment
            // is recreated.
            return EnterpriseComplianceWarningFragment().apply {
                arguments = Bundle().apply {
                    this.putString(EXTRA_CONFIG_JSON, config)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_enterprise_compliance_warning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backButton: ImageView? = requireView().findViewById(R.id.backButton)
        backButton?.let {
            ViewUtil.addAccessibilityClass(it, Button::class)
            it.setOnClickListener {
                activity?.onBackPressed()
            }
        }

        val productName: String = getString(R.string.app_name)
        requireView().findViewById<TextView>(R.id.welcomeText).text = getString(R.string.registration_title_agree_and_continue, productName)

        // Build the compliance message with an embedded link to the privacy policy
        val privacyPolicyText = getString(R.string.privacy_policy_text)
        val privacyPolicyUrl = getString(R.string.privacy_policy_url_enterprise)
        val complianceMessage = getString(
            R.string.registration_enterprise_config_compliance_message2,
            productName, "<a href=\"${privacyPolicyUrl}\">${privacyPolicyText}</a>"
        ).replace("\n", "<br />")
        val complianceMessageSpanned = Html.fromHtml(complianceMessage)
        requireView().findViewById<TextView>(R.id.complianceMessage)?.let {textView ->
            textView.text = complianceMessageSpanned
            textView.movementMethod = LinkMovementMethod.getInstance() // Make link clickable on TextView
        }

        // Underline the compliance label and open the compliance URL when it is clicked
        val link = SpannableString(requireView().findViewById<TextView>(R.id.complianceLabel)?.text.toString())
        val underline = UnderlineSpan()
        // The span covers the whole label, from 0 to its length, so all of it is underlined.
        link.setSpan(underline, 0, link.length, 0)
        requireView().findViewById<TextView>(R.id.complianceLabel)?.let { textView ->
            textView.text = link
            textView.setOnClickListener {
                val uri = Uri.parse(getString(R.string.registration_enterprise_config_compliance_url))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                val packageManager = activity?.packageManager
                // Starts the viewer only when some app can handle the URL; otherwise the click
                // does nothing.
                if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        }


        // Parsed once per view creation; every press of the continue button reuses this same
        // object.
        val config = arguments?.let {
            it.getString(EXTRA_CONFIG_JSON, "")
        }.let {
            Gson().fromJson(it, JsonObject::class.java)
        }

        // Proceed with registration
        requireView().findViewById<Button>(R.id.agreeContinueButton).setOnClickListener {
            dismissKeyboard()
            Timber.i("Loading new configuration")
            // The progress dialog is dismissed in both the success handler and the error handler
            // below.
            showProgressDialog()
            // Single.fromCallable with a null config signals an error to the error handler below.
            val disposable = Single.fromCallable { config }
                .subscribeOn(Schedulers.io())
                .map { config -> applyConfiguration(config) }
                .doOnSuccess { success ->
                    if (!success) {
                        // A false result from applyConfiguration becomes an error here, so it
                        // reaches the error handler, which clears the config.
                        throw IllegalArgumentException()
                    }
                }
                .flatMap {
                    // A forced proxy cannot be used when the proxy is not supported, so show an error
                    if (SelrofenCore.getDeviceConfig().isProxyForceEnabled && !SelrofenProxyConfig.isSupported()) {
                        // This branch never succeeds: the alert's OK button errors the stream, and
                        // it is subscribed on the main thread because it shows UI.
                        Single.create(SingleOnSubscribe<Boolean> { emitter ->
                            Timber.d("Showing ")
                            showAlert(
                                getString(R.string.dialog_title_error),
                                getString(R.string.error_message_config_woa_unsupported),
                                true,
                                getString(R.string.dialog_button_ok),
                                DialogInterface.OnClickListener { dialog, which ->
                                    emitter.onError(IllegalArgumentException())
                                }
                            )
                        }).subscribeOn(AndroidSchedulers.mainThread())
                    } else {
                        // Networking is initialised only after the new configuration is stored,
                        // and off the main thread.
                        Single.create(SingleOnSubscribe<Boolean> { emitter ->
                            Timber.i("Initializing networking after loading config")
                            App.initializeNetworking()
                            emitter.onSuccess(true)
                        }).subscribeOn(Schedulers.io())
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success ->
                    Timber.i("Successfully stored new configuration")
                    dismissProgressDialog()
                    // The stored config decides the next step: invite code input with its username
                    // and code when email verification is required, otherwise login with the OIDC
                    // flag.
                    if (SelrofenCore.getDeviceConfig().requireEmailVerification()) {
                        router.routeToInviteCodeInput(SelrofenCore.getDeviceConfig().getInviteUsername(), SelrofenCore.getDeviceConfig().getInviteCode())
                    } else {
                        router.routeToLogin(SelrofenCore.getDeviceConfig().isOIDCEnabled)
                    }
                }, { error ->
                    Timber.e("Configuration is incorrectly formatted")
                    Timber.e(error)
                    // Every failure reaches this handler, including a null config, a failed load
                    // and the unsupported forced proxy case, so all of them end with a cleared
                    // config.
                    dismissProgressDialog()
                    // If something goes wrong, clear the config and show an error.
                    SelrofenCore.getDeviceConfig().clear(context)
                    showError(getString(R.string.registration_enterprise_config_parse_failure))
                })
            // Adds the subscription to activeUIBag from the base fragment; each button press adds
            // a new one.
            activeUIBag.add(disposable)
        }
    }

    /**
     * Returns true only when loadNewConfiguration succeeds and the device config then exists; runs
     * on the IO thread from the map step above.
     */
    internal fun applyConfiguration(config: JsonObject) : Boolean {
        return (SelrofenCore.getDeviceConfig().loadNewConfiguration(context, config) && SelrofenCore.getDeviceConfig().exists())
    }
}
