/*
 * Middle step of the close-account flow: it lists four help articles as bulleted buttons that open
 * their URLs in another app, then decides on Continue how the account is closed. If the active
 * session reports isSSO as true, the host's CloseAccountHelper closes the SSO account directly.
 * Otherwise, including when there is no active session, the password fragment replaces this one so
 * the user can confirm with a password. Link taps and the Continue tap each log an analytics
 * event, and Cancel finishes the activity.
 */
package com.selrofen.enterprise.closeAccount

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.annotation.StringRes

import com.google.android.material.button.MaterialButton
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.util.setDefaultAnimation
import com.selrofen.enterprise.util.ViewUtil

import kotlin.jvm.JvmStatic

import timber.log.Timber

class CloseAccountShowArticleFragment : BaseFragment() {

    /**
     * Set only in onAttach when the host implements CloseAccountHelper; if it stays null, the SSO
     * branch below does nothing beyond logging.
     */
    private var closeAccountHelper: CloseAccountHelper? = null

    companion object {
        @JvmStatic
        fun newInstance() = CloseAccountShowArticleFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_close_account_show_article, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CloseAccountHelper) {
            closeAccountHelper = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().apply {
            // Each title button is paired with its own URL resource, which is opened when that
            // button is tapped.
            updateText(
                findViewById(R.id.privacyConcernTitle),
                R.string.close_account_show_privacyConcern_title,
                R.string.close_account_show_privacyConcern_url
            )
            updateText(
                findViewById(R.id.secureCommunicationTitle),
                R.string.close_account_show_secureCommunication_title,
                R.string.close_account_show_secureCommunication_url
                )
            updateText(
                findViewById(R.id.communicationStrategyTitle),
                R.string.close_account_secure_communicationStrategy_title,
                R.string.close_account_secure_communicationStrategy_url
            )
            updateText(
                findViewById(R.id.dataProtectionTitle),
                R.string.close_account_show_dataProtection_title,
                R.string.close_account_show_dataProtection_url
            )
            findViewById<MaterialButton>(R.id.continueButton).setOnClickListener {
                // Logged before routing, so the event is recorded for both the SSO and the
                // password paths.
                SelrofenAnalytics.logEvent(getString(R.string.countly_close_account_user_clicked_continue_from_the_helpful_article_screen))
                // The application context is cast to App, so the cast throws if the application is
                // of any other type.
                requireContext().applicationContext.let { context ->
                    (context as App).selrofenContext.sessionManager.let { sessionManger ->
                        sessionManger.activeSession.let {
                            // isSSO is read through a nullable session. A null session and false
                            // both fall to the else branch, so only a session that reports true
                            // skips the password step.
                            when(it?.isSSO){
                                true -> {
                                    Timber.i("Starting SSO close account flow")
                                    closeAccountHelper?.closeSSOAccount()
                                }
                                else -> {
                                    Timber.i("Routing user to non-SSO close account password input screen")
                                    requireActivity().supportFragmentManager.beginTransaction().apply {
                                        setDefaultAnimation(false)
                                        // Added to the back stack so that Back from the password
                                        // screen returns to these articles.
                                        replace(
                                            com.selrofen.pro.R.id.container,
                                            CloseAccountPasswordFragment.newInstance(),
                                            CloseAccountPasswordFragment::class.simpleName
                                        )
                                        addToBackStack(null)
                                        commit()
                                    }
                                }
                            }
                        }
                    }
                }

            }
            findViewById<SelrofenTextButton>(R.id.cancelButton).setOnClickListener {
                requireActivity().finish()
            }
        }
    }

    /**
     * Sets the button label to the article title with a bullet whose gap comes from a dimension
     * resource and whose colour comes from the theme's utility_5 attribute. It then attaches a
     * click handler that logs the tap and opens the paired URL.
     */
    private fun updateText(
        button: Button,
        @StringRes articleStringResource: Int,
        @StringRes supportUrlResource: Int
    ) {
        SpannableStringBuilder().append(
            getString(articleStringResource),
            BulletSpan(
                button.resources.getDimensionPixelSize(R.dimen.account_deletion_bullet_span_gap),
                ViewUtil.getAttributeColor(requireContext(), R.attr.utility_5)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        ).let { spannableStringBuilder: SpannableStringBuilder ->
            button.text = spannableStringBuilder
            button.setOnClickListener {
                SelrofenAnalytics.logEvent(getString(R.string.countly_close_account_user_clicked_on_the_link))
                val intent = Intent(Intent.ACTION_VIEW)
                // The URL string is resolved from resources on each tap.
                intent.data = Uri.parse(getString(supportUrlResource))
                // resolveActivity returns null when no installed app can handle the URL. In that
                // case the tap does nothing beyond the analytics event, instead of throwing
                // ActivityNotFoundException.
                if (intent.resolveActivity(requireActivity().packageManager) != null) {
                    startActivity(intent)
                }
            }
        }
    }
}
