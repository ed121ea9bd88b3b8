/*
 * Shows one app's API connection so the user can review it: the app's icon, name and description,
 * privacy text, and a list of permissions split into view and action groups. The hosting activity
 * must implement Callback. Approve, deny and remove taps, along with matching EventBus events, are
 * passed to it rather than handled here. onAttach sets the callback and onViewCreated binds the
 * views and creates the adapter. onStart then starts the adapter, fills the list and subscribes to
 * the event bus, and onStop undoes these steps in reverse. A pending connection shows both approve
 * and deny buttons. An approved one hides approve and turns deny into remove.
 */
package com.selrofen.enterprise.api.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.api.SelrofenAPIEvent
import com.selrofen.enterprise.api.connections.ApprovedAPIConnection
import com.selrofen.enterprise.api.connections.PendingAPIConnection
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.ui.adapters.SelrofenAPIPermissionsAdapter
import com.selrofen.enterprise.helpers.SmoothScrollLinearLayoutManager
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.customviews.AdvancedRecyclerView
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Lets the user review an app's API connection and the permissions it is granted.
 */
class APIAppReviewFragment : BaseAPIFragment() {

    /**
     * Actions the host activity performs for this fragment; the fragment itself never changes a
     * connection.
     */
    interface Callback {
        // Route to success screen
        fun onRouteToSuccessScreen(app: SelrofenAPIConnection)
        // User clicked approve for this connection
        fun onApproveConnectionClicked(app: SelrofenAPIConnection)
        // User clicked disapprove for this connection
        fun onDenyConnectionClicked(app: SelrofenAPIConnection)
        // User has requested to remove this connection is has been approved
        fun onRemoveConnectionClicked(app: SelrofenAPIConnection)
    }

    /**
     * Assigned in onAttach. Any click listener or event that uses it runs only after attachment,
     * so it is always initialized by then.
     */
    internal lateinit var callback: Callback

    /**
     * Formats with the device's default locale: full month name, two-digit day, year, the literal
     * word "at", then 12-hour time with an AM/PM marker.
     */
    private val dateFormat = SimpleDateFormat("MMMM dd, y 'at' h:mma", Locale.getDefault())

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that does not implement Callback fails immediately with
        // IllegalArgumentException instead of failing later on the first click.
        callback = when (context) {
            is Callback -> context
            else -> {
                throw IllegalArgumentException("Can only attach to a supported activity")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_api_review_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val api = requireContext()
        // Set the app logo
        val imageResources = ContextCompat.getDrawable(api, api.applicationInfo.icon)
        requireView().findViewById<ImageView>(R.id.selrofenAppIcon).setImageDrawable(imageResources)

        val icon = apiConnection.appInfo.appIcon
        val bytes = icon.toByteArray()
        // decodeByteArray returns null for bytes that are not a decodable image, and
        // setImageBitmap(null) then leaves the paired icon empty.
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        requireView().findViewById<ImageView>(R.id.pairedAppIcon).setImageBitmap(bmp)
        // Set the app name
        requireView().findViewById<TextView>(R.id.appNameText).text = apiConnection.appInfo.appName
        // Set the app desc
        requireView().findViewById<TextView>(R.id.appDescText).text = apiConnection.appInfo.appDescription

        // Set up the permissions list
        adapter = SelrofenAPIPermissionsAdapter(requireContext())
        layoutManager = SmoothScrollLinearLayoutManager(api, false)
        requireView().findViewById<AdvancedRecyclerView>(R.id.permissionsList).apply {
            setAdapter(this@APIAppReviewFragment.adapter)
            setLayoutManager(this@APIAppReviewFragment.layoutManager)
        }

        // Set the privacy policy text
        val privacyPolicyLink = getString(R.string.aws_selrofen_privacy_policy_url)
        val privacyPolicyText = getString(R.string.privacy_policy_text)
        val partnerApp = getString(R.string.app_name)
        // The app name comes from the connection and is inserted into HTML that is parsed below.
        // Escaping it makes markup in the name display as text instead of becoming links or
        // formatting.
        val thirdPartyApp = Html.escapeHtml(apiConnection.appInfo.appName)
        val privacyPolicyContent = "<a href=\"$privacyPolicyLink\">$privacyPolicyText</a>"
        // Both string resources take five positional arguments in this order: partner,
        // third-party, third-party, partner, link anchor. The resource is chosen by connection
        // type; a pending request gets the unpaired wording.
        val privacyPolicySubtext = getString(if (apiConnection is ApprovedAPIConnection) R.string.api_privacy_text_paired else R.string.api_privacy_text, partnerApp, thirdPartyApp, thirdPartyApp, partnerApp, privacyPolicyContent)

        requireView().findViewById<TextView>(R.id.privacyPolicyText).text = Html.fromHtml(privacyPolicySubtext, Html.FROM_HTML_MODE_LEGACY)
        // Without LinkMovementMethod the privacy policy anchor would render but not respond to
        // taps.
        requireView().findViewById<TextView>(R.id.privacyPolicyText).movementMethod = LinkMovementMethod.getInstance()

        // Set specific data based on connection type
        when (val connection = apiConnection) {
            is PendingAPIConnection -> {
                val requestedDate = dateFormat.format(connection.dateRequested)
                requireView().findViewById<TextView>(R.id.requestedDateText).text = getString(R.string.api_requested_date, requestedDate)
                requireView().findViewById<Button>(R.id.approveButton).setVisible(true)
                requireView().findViewById<Button>(R.id.approveButton).setOnClickListener {
                    callback.onApproveConnectionClicked(connection)
                }
                requireView().findViewById<Button>(R.id.denyButton).text = getString(R.string.api_button_deny)
                requireView().findViewById<Button>(R.id.denyButton).setOnClickListener {
                    callback.onDenyConnectionClicked(connection)
                }
            }
            is ApprovedAPIConnection -> {
                // Approved connections show the last-accessed time under a different label, even
                // though the variable name is reused from the pending case.
                val requestedDate = dateFormat.format(connection.dateLastAccessed)
                requireView().findViewById<TextView>(R.id.requestedDateText).text = getString(R.string.api_last_used_date, requestedDate)
                requireView().findViewById<Button>(R.id.approveButton).setVisible(false)
                requireView().findViewById<Button>(R.id.denyButton).text = getString(R.string.api_button_remove)
                requireView().findViewById<Button>(R.id.denyButton).setOnClickListener {
                    callback.onRemoveConnectionClicked(connection)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The adapter is started before setupPermissions hands it the items.
        adapter.start()

        // Setup permissions
        setupPermissions()

        // Subscribe to EventBus
        App.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        // Unsubscribe from EventBus
        App.unsubscribe(this)

        adapter.stop()
    }

    /**
     * Goes through the list of API permissions and adds them to the list view so the user can
     * review them before granting access.
     */
    private fun setupPermissions() {
        // The list mixes String section headers with permission values, which is why it is typed
        // ArrayList<Any>.
        val permissionList = ArrayList<Any>()
        val permissions = APIPermissions.values()
        // partition puts VIEW-group permissions in first and every other group in second, so any
        // group other than VIEW is listed under the action header.
        val splitPermissions = permissions.partition { it.group == APIPermissionGroup.VIEW }

        // View
        val viewTitleRes = when (apiConnection) {
            is ApprovedAPIConnection -> R.string.api_permissions_title_view_paired
            else -> R.string.api_permissions_title_view
        }
        permissionList.add(getString(viewTitleRes))
        permissionList.addAll(splitPermissions.first)

        // Act
        val actionTitleRes = when (apiConnection) {
            is ApprovedAPIConnection -> R.string.api_permissions_title_action_paired
            else -> R.string.api_permissions_title_action
        }
        permissionList.add(getString(actionTitleRes))
        permissionList.addAll(splitPermissions.second)

        adapter.setItems(permissionList)
    }

    /**
     * Event bus subscription for handling API events.
     */
    @Subscribe
    @Suppress("UNUSED")
    internal fun onSelrofenAPIEvent(event: SelrofenAPIEvent) {
        // Filter out events that aren't specific to this approval request.
        if (event.app.appInfo.packageName != apiConnection.appInfo.packageName) return

        // EventBus delivers to @Subscribe methods on the posting thread by default, so the
        // navigation below is moved to the UI thread.
        runOnUiThread {
            when (event) {
                is SelrofenAPIEvent.ConnectionApproved -> {
                    callback.onRouteToSuccessScreen(event.app)
                }
                is SelrofenAPIEvent.ConnectionRemoved -> {
                    // When the reviewed connection is removed, the screen closes by going back.
                    requireActivity().onBackPressed()
                }
                else -> {
                    Timber.d("Ignoring event: $event")
                }
            }
        }
    }

    /**
     * Both are created in onViewCreated. onStart and onStop rely on that having run first.
     */
    private lateinit var adapter: SelrofenAPIPermissionsAdapter
    private lateinit var layoutManager: LinearLayoutManager

    companion object {
        fun newInstance(appPackageName: String): APIAppReviewFragment {
            val fragment = APIAppReviewFragment()
            val args = Bundle()
            // The package name is the only argument, stored under EXTRA_API_CONNECTION_ID.
            args.putString(EXTRA_API_CONNECTION_ID, appPackageName)
            fragment.arguments = args
            return fragment
        }
    }
}
