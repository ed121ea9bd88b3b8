/*
 * Shows users that could not be added to a room alongside the count of those that could, and lets
 * the user continue with the valid ones or cancel. The valid and invalid user-id lists and the
 * group ID come from arguments. The presenter is built for that group ID, and the header, list,
 * toolbar and button are filled from the arguments. The presenter attaches on start, gets both id
 * lists and answers through the View methods below. Those methods fill the list, switch guest mode
 * or pass the outcome to the listener found in onAttach. The presenter is detached again on stop.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.SuppressedLinearLayoutManager
import com.selrofen.enterprise.di.CRSRoomErrorModule
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil

class CRSRoomErrorFragment : BaseFragment(), CRSRoomErrorPresenter.View {

    private lateinit var presenter : CRSRoomErrorPresenter
    private lateinit var adapter : CRSRoomErrorAdapter
    /**
     * This is set in onAttach, and while it is null the outcome callbacks do nothing.
     */
    private var selectListener : OnValidMembersSelectedListener? = null

    private var vGroupID: String = ""
    private var validUsers = ArrayList<String>()
    private var invalidUsers = ArrayList<String>()

    interface OnValidMembersSelectedListener {
        fun addRoomMembers(vGroupID: String, userIds: ArrayList<String>, shouldPopBackstack: Boolean)
        fun onValidMembersSelected(validUsers: List<SelrofenUserInterface>)
    }

    companion object {
        const val ARG_VALID_CONTACTS = "validContacts"
        const val ARG_INVALID_CONTACTS = "invalidContacts"

        @JvmStatic
        fun crsAddMemberErrorInstance(vGroupID: String, validUserIds: ArrayList<String>, errorUserIds: ArrayList<String>): CRSRoomErrorFragment {
            return CRSRoomErrorFragment().apply {
                arguments = bundleOf(
                        ARG_VALID_CONTACTS to validUserIds,
                        ARG_INVALID_CONTACTS to errorUserIds,
                        "vGroupID" to vGroupID
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_crs_room_error, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing lists become empty, but a missing group ID throws, because the presenter cannot
        // be built without one.
        validUsers = arguments?.getStringArrayList(ARG_VALID_CONTACTS) ?: ArrayList()
        invalidUsers = arguments?.getStringArrayList(ARG_INVALID_CONTACTS) ?: ArrayList()
        vGroupID = arguments?.getString("vGroupID", null) ?: throw IllegalArgumentException("Must provide valid vGroupID")

        // Injection comes first because the button listeners use the presenter. The setup calls
        // after it read the lists assigned above.
        injectDependencies(vGroupID)
        setupHeader()
        setupList()
        setupToolbar()
        setupButtons()
    }

    override fun onStart() {
        super.onStart()
        // The view is attached before the lists are sent so that the presenter's replies reach
        // this fragment. Each start sends them again.
        presenter.attachView(this)
        presenter.setupUserLists(validUsers, invalidUsers)
    }

    override fun onStop() {
        super.onStop()
        // Detaching on stop keeps the presenter from calling into a stopped fragment.
        presenter.detachView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The first match wins: the host context, then the target fragment, then the parent
        // fragment.
        if (context is OnValidMembersSelectedListener) selectListener = context
        if (selectListener == null && targetFragment is OnValidMembersSelectedListener) selectListener = targetFragment as OnValidMembersSelectedListener
        if (selectListener == null && parentFragment is OnValidMembersSelectedListener) selectListener = parentFragment as OnValidMembersSelectedListener
    }


    private fun injectDependencies(vGroupID: String) {
        // The app component is extended with a module created for this group ID, and that yields
        // the presenter.
        presenter = App.appContext.plus(CRSRoomErrorModule.create(App.appContext, vGroupID)).crsRoomErrorPresenter
    }

    private fun setupHeader() {
        val errorMessageBuilder : SpannableStringBuilder
        val learnMore = getString(R.string.button_learn_more)

        // With 2 invalid and 3 valid users the title is formatted with 2 and 5. Zero or one
        // invalid user uses the single title and message.
        if (invalidUsers.size > 1) {
            requireView().findViewById<TextView>(R.id.errorTitle).text = getString(R.string.room_crs_error_title_multiple, invalidUsers.size, invalidUsers.size + validUsers.size)
            errorMessageBuilder = SpannableStringBuilder(getString(R.string.room_crs_error_message_multiple, learnMore))
        } else {
            requireView().findViewById<TextView>(R.id.errorTitle).text = getString(R.string.room_crs_error_title_single)
            errorMessageBuilder = SpannableStringBuilder(getString(R.string.room_crs_error_message_single, learnMore))
        }
        // The learn-more label and a FAQ string resource go to appendSpanUrl. LinkMovementMethod
        // below is what lets tapped link spans respond.
        SelrofenEnterpriseUtil.appendSpanUrl(requireContext(), errorMessageBuilder, learnMore, R.string.selrofen_room_state_faq)

        requireView().findViewById<TextView>(R.id.errorMessage).apply {
            text = errorMessageBuilder
            movementMethod = LinkMovementMethod.getInstance()
            setLinkTextColor(ViewUtil.getAttributeColor(requireContext(), R.attr.utility_5))
        }
    }

    private fun setupList() {
        adapter = CRSRoomErrorAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.membersList).apply {
            layoutManager = SuppressedLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = this@CRSRoomErrorFragment.adapter
            isLongClickable = true
            // A null animator means rebinds after a guest-mode change redraw without change
            // animations.
            itemAnimator = null
        }
    }

    private fun setupToolbar() {
        // The toolbar is looked up with a safe call, so a layout without one skips this setup.
        requireView().findViewById<Toolbar>(R.id.toolbar)?.apply {
            title = getString(R.string.room_crs_error_toolbar_title)
            ViewUtil.setupToolbarBack(this, activity)
            setOnMenuItemClickListener { this@CRSRoomErrorFragment.onMenuItemSelected(it) }
            ViewUtil.addTitleAccessibilityHeading(this)
        }
    }

    private fun setupButtons() {
        // With no valid users the button reads cancel and returns to the add-members step.
        // Otherwise it keeps its layout text and creates the conversation with the valid users.
        if (validUsers.isEmpty()) {
            // Case: All users in room are invalid
            requireView().findViewById<TextView>(R.id.continueText).text = getString(R.string.button_cancel)
            requireView().findViewById<LinearLayout>(R.id.continueButton).setOnClickListener { presenter.returnToAddRoomMembers() }
        } else {
            // Case: There are valid users in new room member list
            requireView().findViewById<LinearLayout>(R.id.continueButton).setOnClickListener { presenter.createConvoWithValidMembers() }
        }
        // Button::class is passed for the LinearLayout acting as the continue button.
        ViewUtil.addAccessibilityClass(requireView().findViewById<LinearLayout>(R.id.continueButton), Button::class)
    }


    /**
     * Only the home item is handled, as a back press; returning false leaves other items
     * unhandled.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            requireActivity().onBackPressed()
            return true
        }
        return false
    }

    override fun refreshMode(isGuestMode: Boolean) {
        // The adapter rebinds only when the flag actually changes.
        adapter.isGuestMode = isGuestMode
    }

    override fun setInvalidUserList(errorUsersList: List<SelrofenUserInterface>) {
        // This replaces the whole list with the invalid users sent by the presenter.
        adapter.setItems(errorUsersList)
    }

    override fun createConvoWithValidMembers(validUsersList: List<SelrofenUserInterface>) {
        selectListener?.onValidMembersSelected(validUsersList)
    }

    override fun returnToAddRoomMembers(userIds: ArrayList<String>) {
        // The group ID is passed back with the ids, and true asks the listener to pop the back
        // stack.
        selectListener?.addRoomMembers(vGroupID, userIds, true)
    }


}
