/*
 * Runs the meetings dashboard screen. It inflates the view binding, wires the meeting list adapter
 * and the join buttons, and builds two link texts that each carry an icon span. While the view is
 * started, it renders the view model's display state. While the view is resumed, it refreshes
 * meetings once a minute. Taps from the adapter, option dialogs and the meeting-ID entry result
 * are all routed to view model calls. The view model's action stream is handled here only for
 * opening URLs. The binding is valid only between onCreateView and onDestroyView.
 */
package com.selrofen.enterprise.meetings.dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.Action
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.databinding.FragmentMeetingDashboardBinding
import com.selrofen.enterprise.dialog.SmartOptionDialogBuilder
import com.selrofen.enterprise.meetings.details.MeetingDetailsFragment
import com.selrofen.enterprise.meetings.join.MeetingIDEntryFragment
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

@AndroidEntryPoint
class MeetingsDashboardFragment : Hilt_MeetingsDashboardFragment(), MeetingsDashboardAdapter.MeetingClickListener {

    private val viewModel: MeetingsDashboardViewModel by viewModels()

    private var _binding: FragmentMeetingDashboardBinding? = null
    /**
     * The getter throws if called before onCreateView or after onDestroyView has cleared the
     * backing field, so any code that touches views must run inside the view lifecycle.
     */
    private val binding: FragmentMeetingDashboardBinding
        get() = _binding!!

    private var adapterLayoutManager: LinearLayoutManager? = null
    private var adapter: MeetingsDashboardAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The listener is registered in onCreate so it exists before the entry dialog can deliver
        // a result. A bundle without the string is ignored and nothing is joined.
        setFragmentResultListener("JoinMeetingResult") { _, bundle ->
            val meetingId = bundle.getString("ValidMeetingID") ?: return@setFragmentResultListener
            viewModel.joinMeeting(meetingId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMeetingDashboardBinding.inflate(inflater, container, false)

        // The list is vertical and not reversed, so the first item from the adapter sits at the
        // top.
        adapterLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = MeetingsDashboardAdapter(this)
        binding.meetingList.adapter = adapter
        binding.meetingList.layoutManager = adapterLayoutManager

        binding.buttonMeetNow.setOnClickListener {
            SelrofenAnalytics.logEvent(getString(R.string.countly_instant_meeting_launched))
            viewModel.startInstantMeeting()
        }
        // This builds link text through requireContext and writes into the binding, so it must run
        // after the binding is inflated.
        setupSecurityDescriptionLink()

        binding.buttonJoinWithId.setOnClickListener {
            MeetingIDEntryFragment.showDialog(requireActivity().supportFragmentManager)
        }

        setupChimeAccountConflictErrorContent()
        setupToolbar()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservables()
    }

    /**
     * Only OpenUrl is handled; any other action type reaching this method is silently dropped.
     */
    override fun onAction(action: Action) {
        if (action is MeetingsDashboardViewModel.MeetingsDashboardAction.OpenUrl) {
            openUrlInBrowser(action.url)
        }
    }

    /**
     * Supplies the view model's shared actions as this fragment's action stream.
     */
    override val actionFlow: Flow<Action>
        get() = viewModel.sharedActions

    /**
     * Force a url span on the security description link and log an analytics event when it is tapped
     * @return the SpannableStringBuilder for the text
     */
    private fun forceSpanOnSecurityDescriptionLink(): Spanned {
        // The same link text is both inserted into the formatted description and used as the
        // target that appendSpanUrl looks for, so the two must stay identical.
        val linkText = requireContext().getString(R.string.learn_more_link)
        val text = requireContext().getString(R.string.chime_security_description, linkText)
        val spannableText = SpannableStringBuilder(text)

        SelrofenEnterpriseUtil.appendSpanUrl(
            context = requireContext(),
            source = spannableText,
            target = linkText,
            urlRedirectResId = R.string.amazon_chime_security_disclosure_learn_more_link
        ) {
            // This callback runs when the link is tapped and logs the analytics event.
            SelrofenAnalytics.logEvent(getString(R.string.countly_chime_launcher_learn_more))
        }
        return spannableText
    }

    private fun setupSecurityDescriptionLink() {
        val linkSpan: Spanned = forceSpanOnSecurityDescriptionLink()
        // The already-linked text is passed on together with the external-link drawable and the
        // primary colour attribute. The returned text, not linkSpan, is what gets displayed.
        val text = SelrofenEnterpriseUtil.replaceTextWithIconSpan(
            requireContext(),
            linkSpan,
            R.drawable.ic_external_link_open,
            R.attr.primary
        )

        binding.chimeMeetingsSecurityDescription.text = text
        // Without a LinkMovementMethod, the TextView does not dispatch taps to the clickable spans
        // and the link stays inert.
        binding.chimeMeetingsSecurityDescription.movementMethod = LinkMovementMethod()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_meetings, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    fun setupToolbar() {
        // The toolbar is looked up in the activity by an id from another R class. If no such
        // toolbar exists, nothing is inflated.
        activity?.findViewById<Toolbar>(com.selrofen.pro.R.id.toolbar)?.let {
            it.inflateMenu(R.menu.menu_meetings)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return onMenuItemSelected(item)
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        // Returning false means no menu item is consumed here, so selection falls through to other
        // handlers.
        return false
    }

    private fun setupObservables() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view lifecycle is at least STARTED. It is cancelled
            // on stop and restarted on start, so renderState never writes to a destroyed binding.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.displayState.collect(::renderState)
            }
        }

        // Refresh the meetings once a minute while the fragment is resumed
        viewLifecycleOwner.lifecycleScope.launch {
            // Each time the view resumes, one refresh happens immediately, then one every 60,000
            // ms. Leaving RESUMED cancels the block inside delay. For example, staying resumed for
            // 2.5 minutes triggers refreshes at 0, 1 and 2 minutes, which is three calls.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.refreshMeetings()
                do {
                    delay(TimeUnit.MINUTES.toMillis(1))
                    viewModel.refreshMeetings()
                } while (isActive)
            }
        }
    }

    private fun renderState(state: MeetingsDashboardViewModel.MeetingsDashboardState) {
        // Each branch sets all four containers, so switching between states never leaves a stale
        // visibility behind.
        when (state) {
            is MeetingsDashboardViewModel.MeetingsDashboardState.ShowMeetings -> {
                adapter?.setItems(state.dashboardItems)
                // The empty-info container and the list are mutually exclusive. An empty item list
                // shows the empty info and hides the list; one or more items do the reverse.
                binding.emptyMeetingInfoContainer.visibility = if (state.dashboardItems.isEmpty()) View.VISIBLE else View.GONE
                binding.meetingList.visibility = if (state.dashboardItems.isNotEmpty()) View.VISIBLE else View.GONE
                binding.chimeAccountConflictContainer.content.visibility = View.GONE
                binding.meetingJoinActionsContainer.visibility = View.VISIBLE
            }
            is MeetingsDashboardViewModel.MeetingsDashboardState.ShowChimeAccountConflictError -> {
                // The conflict error replaces everything else, including the join action buttons.
                binding.chimeAccountConflictContainer.content.visibility = View.VISIBLE
                binding.meetingList.visibility = View.GONE
                binding.emptyMeetingInfoContainer.visibility = View.GONE
                binding.meetingJoinActionsContainer.visibility = View.GONE
            }
        }
    }

    private fun setupChimeAccountConflictErrorContent() {
        val conflictBodyText = forceSpanOnThisHelpArticle()
        val text = SelrofenEnterpriseUtil.replaceTextWithIconSpan(
            requireContext(),
            conflictBodyText,
            R.drawable.ic_external_link_open,
            R.attr.primary
        )

        binding.chimeAccountConflictContainer.chimeAccountConflictBody.text = text
        binding.chimeAccountConflictContainer.chimeAccountConflictBody.movementMethod =
            LinkMovementMethod()
    }

    private fun forceSpanOnThisHelpArticle(): Spanned {
        val thisHelpArticle = requireContext().getString(R.string.chime_account_conflict_this_help_article)
        // This falls back to empty text when there is no active session, user or alias, and the
        // body is formatted with whatever results.
        val account = App.appContext.sessionManager.activeSession?.user?.userAlias.orEmpty()
        val body = requireContext().getString(R.string.chime_account_conflict_body, account, thisHelpArticle)
        val spannableText = SpannableStringBuilder(body)

        // Unlike the security link, no tap callback is given here, so tapping this link logs no
        // analytics event.
        SelrofenEnterpriseUtil.appendSpanUrl(
            context = requireContext(),
            source = spannableText,
            target = thisHelpArticle,
            urlRedirectResId = R.string.chime_meetings_account_conflict_help_link
        )
        return spannableText
    }

    private fun openUrlInBrowser(url: String) {
        // The URL string is parsed as is and handed to whichever activity handles ACTION_VIEW for
        // that URI.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    override fun onJoinMeetingClicked(passcode: String, meetingId: String?) {
        // With a meeting id, the user chooses from the option dialog. Without one, the passcode is
        // joined straight away.
        meetingId?.let {
            showMeetingJoinOptionDialog(passcode, it)
        } ?: run {
            viewModel.joinMeeting(passcode)
        }
    }

    private fun showMeetingJoinOptionDialog(meetingPasscode: String, meetingId: String) {
        // Joining uses the passcode, while the running-late and decline options use the meeting
        // id.
        SmartOptionDialogBuilder().apply {
            addSimpleEmphasizedOption(
                iconResId = R.drawable.ic_phone,
                titleResId = R.string.dialog_option_join_now,
                iconColorAttributeId = R.attr.utility_2
            ) {
                SelrofenAnalytics.logEvent(getString(R.string.countly_meeting_join_button))
                viewModel.joinMeeting(meetingPasscode)
            }
            addSimpleOption(iconResId = R.drawable.ic_clock, titleResId = R.string.dialog_option_running_late_2_minutes) {
                logRunningLate(2)
                // The view model receives seconds while analytics receives minutes. For example,
                // the 5-minute option logs "5" and sends 300.
                viewModel.notifyMeetingRunningLate(meetingId, TimeUnit.MINUTES.toSeconds(2))
            }
            addSimpleOption(iconResId = R.drawable.ic_clock, titleResId = R.string.dialog_option_running_late_5_minutes) {
                logRunningLate(5)
                viewModel.notifyMeetingRunningLate(meetingId, TimeUnit.MINUTES.toSeconds(5))
            }
            addSimpleOption(iconResId = R.drawable.ic_clock, titleResId = R.string.dialog_option_running_late_10_minutes) {
                logRunningLate(10)
                viewModel.notifyMeetingRunningLate(meetingId, TimeUnit.MINUTES.toSeconds(10))
            }
            addSimpleOption(iconResId = R.drawable.ic_clock, titleResId = R.string.dialog_option_running_late_15_minutes) {
                logRunningLate(15)
                viewModel.notifyMeetingRunningLate(meetingId, TimeUnit.MINUTES.toSeconds(15))
            }

            // Decline is added as a critical option after the four running-late choices.
            addSimpleCriticalOption(iconResId = R.drawable.ic_cancel, titleResId = R.string.dialog_option_decline) {
                SelrofenAnalytics.logEvent(getString(R.string.countly_decline_meeting))
                viewModel.declineMeeting(meetingId)
            }
        }.show(requireContext())
    }

    private fun logRunningLate(minutes: Long) {
        // This logs one event with a single parameter whose value is the minute count as text,
        // such as "10" for the 10-minute option.
        SelrofenAnalytics.logEvent(
            getString(R.string.countly_running_late),
            hashMapOf(getString(R.string.countly_running_late_minutes) to minutes.toString())
        )
    }

    override fun onMeetingClicked(meetingId: String) {
        // The details dialog is shown through the activity's fragment manager, like the meeting-ID
        // entry dialog, rather than this fragment's child manager.
        MeetingDetailsFragment.showDialog(meetingId, requireActivity().supportFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Adapter start and stop are paired with resume and pause. The safe call covers an adapter
        // that has not been created yet in onCreateView.
        adapter?.start()
    }

    override fun onPause() {
        super.onPause()
        adapter?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the backing field drops the reference to the destroyed view hierarchy; any
        // later binding access then throws.
        _binding = null
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance() = MeetingsDashboardFragment()
    }
}
