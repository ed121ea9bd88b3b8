/*
 * Shows the messenger registration entry screen and turns its three buttons into actions. Register
 * and login hand off to the host activity, which must implement MessengerRegistrationRouter and is
 * captured in onAttach. Support opens a web page. Register first shows a notice whose message
 * embeds two dates, read from string resources and rendered in the device locale, and then routes
 * on to registration. The router is set in onAttach, so it is in place before the view exists and
 * before any click can arrive.
 */
package com.selrofen.enterprise.registration.me

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.registration.router.MessengerRegistrationRouter
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import timber.log.Timber

class MessengerRoutingFragment : BaseFragment() {

    //router manages navigation within the registration flow
    private lateinit var router: MessengerRegistrationRouter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(
            R.layout.fragment_registration_routing_messenger,
            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<Button>(R.id.registerButton).setOnClickListener {
            handleRegistrationClicked()
        }

        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener {
            handleLoginClicked()
        }

        requireView().findViewById<SelrofenTextButton>(R.id.supportButton).setOnClickListener {
            handleSupportButtonClicked()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the router fails here with IllegalStateException. The
        // error therefore surfaces when the fragment attaches, not on the first click.
        router = context as? MessengerRegistrationRouter
            ?: error("Parent Context must implement MessengerRegistrationRouter")
    }

    private fun handleRegistrationClicked() {
        Timber.i("Register button clicked : Displaying Notice")

        // Display Notice on Registration
        val unableToCreateAccountFromDate = dateFormatter(R.string.selrofen_me_create_account_dialog_unable_to_create_account_from_date)
        val meUnavailableFromDate = dateFormatter(R.string.selrofen_me_create_account_dialog_me_unavailable_from_date)

        showAlert(
            getString(R.string.dialog_title_notice),
            getString(
                R.string.selrofen_me_create_account_dialog_message,
                getString(R.string.app_name),
                unableToCreateAccountFromDate,
                getString(R.string.app_name),
                meUnavailableFromDate),
            false,
            getString(R.string.dialog_button_ok)
        )
        { dialog, _ ->
            dialog.dismiss()
        }

        // This call runs right after the alert is requested, not from the OK callback, so
        // navigation does not wait for the notice to be dismissed.
        router.routeToMessengerRegistration()
    }

    /**
     * The resource must hold an ISO yyyy-MM-dd date, as LocalDate.parse requires, and any other
     * text throws DateTimeParseException. The result uses the default locale's MEDIUM style, so
     * the same resource reads differently depending on the device language.
     */
    private fun dateFormatter(date: Int): String {
        val dateStr = getString(date)
        val myDate = LocalDate.parse(dateStr)
        val locale = Locale.getDefault()
        return myDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale))
    }

    private fun handleLoginClicked() {
        Timber.i("Login button clicked")
        router.routeToLogin()
    }

    private fun handleSupportButtonClicked() {
        Timber.i("Support button clicked")
        val supportURL = getString(R.string.support_url)

        val webpage: Uri = Uri.parse(supportURL)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        val packageManager = activity?.packageManager
        // The viewer starts only when some activity can handle the URL and the fragment still has
        // an activity. Otherwise the tap does nothing.
        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

}
