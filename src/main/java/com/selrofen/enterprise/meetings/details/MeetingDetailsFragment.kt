/*
 * Shows the details of one meeting, found by a PIN passed in the fragment arguments, and can be
 * opened as a dialog or as a regular fragment. The view model is built by an injected factory from
 * that PIN. While the view is started, each display state it emits redraws the title, ID, time,
 * organizer, link and dial-in spinner, and a null state hides the content. Each resume asks for a
 * refresh. View model actions either post a join result to the fragment manager and close the
 * screen, or just close it. The share menu builds plain text from the current state and the
 * spinner's selection.
 */
package com.selrofen.enterprise.meetings.details

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.Action
import com.selrofen.enterprise.customviews.SelrofenSnackBar
import com.selrofen.enterprise.databinding.FragmentMeetingDetailsBinding
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.getFormattedDate
import com.selrofen.networking.model.chime.DialIn
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MeetingDetailsFragment : Hilt_MeetingDetailsFragment() {

    @Inject
    lateinit var viewModelFactory: MeetingDetailsViewModel.Factory
    /**
     * The custom factory reads the meeting PIN from the arguments; the !! throws if the fragment
     * was made without it, so instances should come from newInstance, which always sets it.
     */
    private val viewModel: MeetingDetailsViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The cast is unchecked because the injected factory returns a
                // MeetingDetailsViewModel whatever modelClass is asked for.
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(arguments?.getString(INTENT_EXTRA_MEETING_PIN)!!) as T
            }
        }
    }

    /**
     * Supplies the view model's shared actions as this fragment's action flow, and onAction
     * handles each action it carries.
     */
    override val actionFlow: Flow<Action>
        get() = viewModel.sharedActions

    override fun onAction(action: Action) {
        when (action) {
            is MeetingDetailsViewModel.MeetingDetailsAction.JoinMeeting -> {
                // The request key "JoinMeetingResult" and the bundle key "ValidMeetingID" are
                // plain literals, so whatever listens for this result must use the same strings.
                val result = bundleOf("ValidMeetingID" to action.meetingId)
                setFragmentResult("JoinMeetingResult", result)

                // dismiss() returns Unit rather than null, so the elvis fallback runs only when
                // there is no dialog, that is, when the fragment is shown as a regular screen and
                // must go back through the activity.
                dialog?.dismiss() ?: activity?.onBackPressed()
            }
            is MeetingDetailsViewModel.MeetingDetailsAction.Exit -> {
                dialog?.dismiss() ?: activity?.onBackPressed()
            }
        }
    }

    override val useFullScreenOnPhone: Boolean = true

    private var _binding: FragmentMeetingDetailsBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    /**
     * Rebuilt on every render by setupSpinnerAdapter, then cleared and nulled in onDestroyView
     * together with the binding.
     */
    private var adapter: DialInSpinnerArrayAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentMeetingDetailsBinding.inflate(inflater, container, false)

        binding.buttonJoinMeeting.setOnClickListener { onJoinMeetingClicked() }

        // Copies whatever text the link view currently shows; the plain text label comes from the
        // meeting_link string.
        binding.meetingLink.setOnClickListener {
            val clipboard = requireContext().getSystemService(ClipboardManager::class.java)
            val clip = ClipData.newPlainText(getString(R.string.meeting_link), binding.meetingLink.text)
            clipboard.setPrimaryClip(clip)

            SelrofenSnackBar.make(binding.container, getString(R.string.copied_to_clipboard), Snackbar.LENGTH_LONG).show()
        }

        return binding.root
    }

    /**
     * Wraps the whole link, from 0 to its length, in one clickable span. The span logs an
     * analytics event before copying the link to the clipboard. SPAN_EXCLUSIVE_EXCLUSIVE keeps
     * text inserted at either edge outside the span.
     */
    private fun setupMeetingLinkSpan(meetingLink: String) {
        val link = SpannableString(meetingLink)
        link.setSpan(object : ClickableSpan() {
            override fun onClick(textView: View) {
                val countlyLabel = getString(com.selrofen.enterprise.R.string.countly_copy_meeting_link)
                SelrofenAnalytics.logEvent(countlyLabel)

                val clipboard = requireContext().getSystemService(ClipboardManager::class.java)
                val clip = ClipData.newPlainText(getString(R.string.meeting_link), meetingLink)
                clipboard.setPrimaryClip(clip)

                SelrofenSnackBar.make(binding.container, getString(R.string.copied_to_clipboard), Snackbar.LENGTH_LONG).show()
            }
        }, 0, link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.meetingLink.text = link
        binding.dialInNumbersGuideLink.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Builds the guide text, with the link name turned into a URL span, and passes it to
     * replaceTextWithIconSpan with the external link drawable and the primary color attribute.
     */
    private fun setupInternationalNumberLink() {
        val text = forceSpanOnInternationalNumberLink()
        val context = requireContext()
        val internationalText = SelrofenEnterpriseUtil.replaceTextWithIconSpan(
            context,
            text,
            R.drawable.ic_external_link_open,
            R.attr.primary
        )
        binding.dialInNumbersGuideLink.text = internationalText
        // A LinkMovementMethod is needed for the URL span in this text to react to taps.
        binding.dialInNumbersGuideLink.movementMethod = LinkMovementMethod()
    }

    private fun forceSpanOnInternationalNumberLink(): Spanned {
        val context = requireContext()

        val linkName = context.getString(R.string.international_number_dial_in_guide)

        // The template is formatted with the link name first, so appendSpanUrl can find that name
        // in the builder and attach the guide URL resource to it without an underline.
        return SpannableStringBuilder(context.getString(R.string.external_link_template, linkName)).apply {
            SelrofenEnterpriseUtil.appendSpanUrl(context, this, linkName, DIAL_IN_NUMBER_GUIDE, underline = false)
        }
    }

    /**
     * Called on every render, so each emission replaces the adapter and the selection listener.
     */
    private fun setupSpinnerAdapter(
        dialIns: List<DialIn>
    ) {
        val context = requireContext()
        adapter = DialInSpinnerArrayAdapter(dialIns, context)

        adapter?.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        binding.dialInSpinner.adapter = adapter

        binding.dialInSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // The !! relies on the adapter being set whenever the view exists, because both
                // are nulled together in onDestroyView.
                binding.dialInNumber.text = adapter!!.getItem(position).number
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // nothing for now
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        // Tied to the view lifecycle and restarted each time the view reaches STARTED, so
        // collection stops while the view is stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.displayState.collect { displayState ->
                    displayState?.let { renderState(it) }
                    // Content stays hidden until the first non-null state arrives, and hides again
                    // whenever the state goes back to null.
                    binding.contentContainer.isVisible = displayState != null
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, including a return from another app.
        viewModel.refreshMeetingInfo()
    }

    private fun renderState(displayState: MeetingDetailsViewModel.MeetingInfo) = with(displayState) {
        // first() throws if preferredDialIn is empty; the first preferred entry is both the shown
        // number and the spinner's initial choice.
        val selectedDialIn = dialInInfo.preferredDialIn.first()

        binding.meetingTitle.text = meetingTitle
        binding.meetingId.text = formattedMeetingId

        with(binding.buttonJoinMeeting) {
            isVisible = isJoinable
        }

        binding.dialInNumber.text = selectedDialIn.number
        setupMeetingLinkSpan(meetingLink)
        setupInternationalNumberLink()
        updateOrganizerInfo(organizerInfo)
        updateMeetingInfoSection(meetingType)
        setupSpinnerAdapter(dialInInfo.dialins)

        // Must follow setupSpinnerAdapter so the index refers to the new adapter; animate=false
        // avoids a selection animation. indexOf gives -1 when the preferred entry is not in
        // dialins.
        binding.dialInSpinner.setSelection(dialInInfo.dialins.indexOf(selectedDialIn), false)
    }

    /**
     * Scheduled and recurring meetings show a start to end range, while ad hoc meetings pass only
     * a start time.
     */
    private fun updateMeetingInfoSection(meetingType: MeetingDetailsViewModel.MeetingSchedulingInfo) {
        when (meetingType) {
            is MeetingDetailsViewModel.MeetingSchedulingInfo.Scheduled -> {
                binding.meetingType.text = getString(R.string.meeting_details_scheduled_meeting)
                updateMeetingTimestamps(startTimeSeconds = meetingType.startTimeSeconds, endTimeSeconds = meetingType.endTimeSeconds)
            }

            is MeetingDetailsViewModel.MeetingSchedulingInfo.Recurring -> {
                binding.meetingType.text = getString(R.string.meeting_details_recurring_meeting)
                updateMeetingTimestamps(startTimeSeconds = meetingType.startTimeSeconds, endTimeSeconds = meetingType.endTimeSeconds)
            }

            is MeetingDetailsViewModel.MeetingSchedulingInfo.Adhoc -> {
                binding.meetingType.text = getString(R.string.meeting_details_adhoc_meeting)
                updateMeetingTimestamps(startTimeSeconds = meetingType.startTimeSeconds)
            }
        }
    }

    private fun updateOrganizerInfo(
        organizerInfo: MeetingDetailsViewModel.MeetingOrganizerInfo
    ) {
        when (organizerInfo) {
            is MeetingDetailsViewModel.MeetingOrganizerInfo.OrganizerName ->
                binding.organizerInfo.text = getString(
                    R.string.meeting_organizer_invited_by_template,
                    organizerInfo.displayName
                )
            is MeetingDetailsViewModel.MeetingOrganizerInfo.SelfOrganized ->
                binding.organizerInfo.text = getString(R.string.meeting_organizer_self_organizer)
        }
    }

    /**
     * The join itself finishes later, through a JoinMeeting action handled in onAction.
     */
    private fun onJoinMeetingClicked() {
        val eventName = getString(R.string.countly_meeting_join_button)
        SelrofenAnalytics.logEvent(eventName)
        viewModel.joinMeeting()
    }

    /**
     * Clears the adapter before the binding is nulled; any binding access after this throws from
     * the !! getter.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        adapter?.clear()
        adapter = null

        _binding = null
    }

    private fun setupToolbar() {
        binding.includedToolbar.toolbar.apply {
            setTitle(R.string.title_meeting_details)
            ViewUtil.addTitleAccessibilityHeading(this)

            inflateMenu(R.menu.menu_meeting_details)
            // The cancel icon closes the screen the same way as onAction: it dismisses the dialog
            // if there is one, or otherwise goes back through the activity.
            ViewUtil.setupToolbarBack(this, R.drawable.ic_cancel) {
                dialog?.dismiss() ?: activity?.onBackPressed()
            }

            setOnMenuItemClickListener { onMenuItemClicked(it) }
        }
    }

    /**
     * The share item is always consumed, but when there is no state yet nothing is logged or
     * shared.
     */
    private fun onMenuItemClicked(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.share_meeting -> {
                viewModel.displayState.value?.let {
                    val eventName = getString(R.string.countly_copy_meeting_details)
                    SelrofenAnalytics.logEvent(eventName)
                    shareMeetingInfo(getMeetingShareInfo(it))
                }

                true
            }

            else -> false
        }
    }

    private fun shareMeetingInfo(sharedInfo: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, sharedInfo)
        // FLAG_ACTIVITY_NEW_TASK is set on the inner send intent; createChooser wraps it in a
        // separate chooser intent.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)))
    }

    /**
     * For example, with preferredDialIn [A, B, C] and C selected, it adds A as the US dial-in and
     * B as the toll-free line, skips C by index, and leaves out the extra line because C is among
     * the preferred entries. With D selected it adds "D.description: D.number".
     */
    private fun getMeetingShareInfo(displayState: MeetingDetailsViewModel.MeetingInfo): String {

        // Throws if the spinner has no selected item, so this needs a rendered state.
        val selectedDialIn = binding.dialInSpinner.selectedItem as DialIn

        val meetingShareInfoBuilder = StringBuilder().apply {
            appendLine(getString(R.string.share_info_meeting_title, displayState.meetingTitle))
            appendLine(getString(R.string.share_info_meeting_id, displayState.formattedMeetingId))
            appendLine(getString(R.string.share_info_meeting_url_link, displayState.meetingLink))

            displayState.dialInInfo.preferredDialIn.forEachIndexed { index, dialIn ->
                when (index) {
                    0 -> appendLine(getString(R.string.share_info_us_dial_in, dialIn.number))
                    1 -> appendLine(getString(R.string.share_info_us_toll_free_dial_in, dialIn.number))
                }
            }

            // contains uses DialIn equality, so a selected entry equal to a preferred one is not
            // repeated.
            if (!displayState.dialInInfo.preferredDialIn.contains(selectedDialIn)) {
                appendLine("${selectedDialIn.description}: ${selectedDialIn.number}")
            }

            appendLine(getString(R.string.share_info_international_dial_in_numbers, getString(DIAL_IN_NUMBER_GUIDE)))
        }

        return meetingShareInfoBuilder.toString()
    }

    /**
     * A null end time turns into an empty string through orEmpty, which selects the start-only
     * branch. For example, start and end formatted as 9:00 AM and 10:30 AM give "9:00 AM - 10:30
     * AM".
     */
    private fun updateMeetingTimestamps(startTimeSeconds: Long, endTimeSeconds: Long? = null) {
        val context = requireContext()
        val startTime = startTimeSeconds.getFormattedDate(
            context = context,
            strDateFormat = TIME_FORMAT,
            true
        )

        val endTime =
            endTimeSeconds?.let {
                it.getFormattedDate(
                    context = context,
                    strDateFormat = TIME_FORMAT,
                    true
                )
            }.orEmpty()

        if (endTime.isNotEmpty()) {
            binding.meetingTime.text = "%s - %s".format(startTime, endTime)
        } else {
            binding.meetingTime.text = startTime
        }
    }

    companion object {

        /**
         * The argument key used both by newInstance and by the view model factory lookup.
         */
        const val INTENT_EXTRA_MEETING_PIN = "MeetingPIN"
        const val TIME_FORMAT: String = "h:mm a"

        /**
         * String resource holding the dial-in guide URL, used both for the link span and in the
         * shared text.
         */
        private val DIAL_IN_NUMBER_GUIDE: Int = R.string.chime_dial_in_number_guide_link

        fun newInstance(meetingPin: String): MeetingDetailsFragment {
            val args = Bundle()
            args.putString(MeetingDetailsFragment.INTENT_EXTRA_MEETING_PIN, meetingPin)

            val fragment = MeetingDetailsFragment()
            fragment.arguments = args

            return fragment
        }

        /**
         * Returns false only when there is no fragment manager. It also returns true when a dialog
         * with this tag already exists, and in that case no second one is shown. The lookup uses
         * the class's simple name and show uses a literal tag, so the two must stay equal.
         */
        fun showDialog(meetingPin: String, fragmentManager: FragmentManager?): Boolean {
            if (fragmentManager == null) {
                return false
            }

            if (fragmentManager.findFragmentByTag(MeetingDetailsFragment::class.simpleName) == null) {
                newInstance(meetingPin = meetingPin).show(fragmentManager, "MeetingDetailsFragment")
            }

            return true
        }
    }
}
