/*
 * Shows the onboarding screen where a user picks a network to join, and renders each
 * OnboardingJoinNetworkState from OnboardingJoinNetworkViewModel. The same view model instance
 * backs both the fragment and the list adapter. Each new state arrives through onViewStateChange,
 * which shows errors as toasts, bolds the email in the description, swaps the list and a progress
 * bar while loading, refreshes the adapter and finishes the activity when asked.
 */
package com.selrofen.enterprise.newonboarding.joinnetwork

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.helpers.SmoothScrollLinearLayoutManager
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NewOnboardingActivity

class OnboardingJoinNetworkFragment :BaseNewOnboardingFragment<OnboardingJoinNetworkState>() {

    companion object {
        /**
         * Every parameter has a default; the values go under fixed string keys that any reader of
         * the arguments must match exactly, including the capitalisation of ShowDashBoardFlow.
         */
        fun newInstance(email: String = "",
                        currentNetworkID: String = "",
                        currentNetwork: String = "",
                        showDashboardFlow: Boolean = false
        ): OnboardingJoinNetworkFragment {
            return OnboardingJoinNetworkFragment().apply {
                arguments = bundleOf("EmailArg" to email, "CurrNetworkID" to currentNetworkID,
                    "CurrNetwork" to currentNetwork, "ShowDashBoardFlow" to showDashboardFlow)
            }
        }
    }

    /**
     * The viewModels delegate scopes this to the fragment, so it outlives configuration changes
     * and is the same instance returned by getFragmentViewModel.
     */
    private val joinNetworkViewModel: OnboardingJoinNetworkViewModel by viewModels()

    /**
     * Lazy because requireContext only works once the fragment is attached; first accessed in
     * inflateContentView, then reused for every list update.
     */
    private val availableNetworksAdapter: AvailableNetworksAdapter by lazy {
        AvailableNetworksAdapter(requireContext(), joinNetworkViewModel)
    }

    override fun inflateContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_onboarding_join_network, container, false).apply {
        ViewCompat.setAccessibilityHeading(findViewById<TextView>(R.id.titleTextView), true)
        findViewById<RecyclerView>(R.id.availableNetworkList).apply {
            this.layoutManager = SmoothScrollLinearLayoutManager(requireContext(), false)
            this.adapter = availableNetworksAdapter
        }
    }

    override fun getToolbarTitle() = resources.getString(R.string.newonboarding_join_network_title)

    override fun isVMBackPressedEnable() = true
    override fun showToolbar() = true
    override fun showBackButton() = false

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingJoinNetworkState> = joinNetworkViewModel

    override fun getMainButtonStyle() = BaseNewOnboardingFragment.MainButtonStyle.NONE

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast assumes the host is NewOnboardingActivity; any other host throws a
        // ClassCastException here.
        val userType = (activity as NewOnboardingActivity).userType
        SelrofenAnalytics.logEvent(
            getString(R.string.countly_aws_onboarding_nonsso_user_lands_join_network_page),
            userType)
    }

    override fun onViewStateChange(newState: OnboardingJoinNetworkState) {
        with(contentView) {
            // Only the view updates depend on this null check; the adapter update and the finish
            // check below still run without a content view.
            if (this != null) {
                if (!newState.errorMessage.isNullOrEmpty()) {
                    // Runs for every state carrying a non-empty error, so the same error emitted
                    // twice shows two toasts.
                    Toast.makeText(requireContext(), newState.errorMessage, Toast.LENGTH_SHORT).show()
                    availableNetworksAdapter.clearLoadingState()
                }
                if (newState.email.isNotEmpty()) {
                    val messageSpannable = formattedDescription(newState.email)
                    findViewById<TextView>(R.id.descriptionTextView).text = messageSpannable
                }

                // The list and progress bar are never visible together: loading hides the list,
                // and any non-loading state shows it again.
                if (newState.loading) {
                    findViewById<RecyclerView>(R.id.availableNetworkList).visibility = View.GONE
                    findViewById<ContentLoadingProgressBar>(R.id.loadingProgressBar).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.availableNetworkList).visibility = View.VISIBLE
                    findViewById<ContentLoadingProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
                }
            }
        }

        // The list is handed to the adapter with the current network added only when both its ID
        // and name are set.
        stateData@ newState.availableNetworks?.run {
                // For example, networks A and B with current ID 7 and name Home become Home, A, B,
                // with Home built with true.
                val networkList = newState.availableNetworks.toMutableList()
                // The current network is shown first in the list
                if (!newState.currentNetworkID.isNullOrEmpty() && !newState.currentNetwork.isNullOrEmpty()) {
                    networkList.add(0, Network(newState.currentNetworkID, newState.currentNetwork, true))
                }
                availableNetworksAdapter.setItems(networkList)
        }

        if (newState.finish) {
            // The safe call means a finishing state does nothing once the fragment is detached.
            activity?.finish()
        }
    }

    private fun formattedDescription(email: String): SpannableString {
        val message = getString(R.string.newonboarding_join_network_message, email)
        val emailStart = message.lastIndexOf(email)
        val messageSpannable = SpannableString(message)
        messageSpannable.setSpan(StyleSpan(Typeface.BOLD), emailStart, emailStart + email.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return messageSpannable
    }
}
