/*
 * Runs the create-conversation flow inside one fragment. It reads a room type and a contact-screen
 * flag from its arguments, shows a first child screen (room properties, member picker or
 * contacts), and gathers room properties and chosen users through listener callbacks. It then
 * fetches the users' keys off the main thread and sends a create-room operation to the active
 * session. The result comes back through an event-bus subscription, live between onStart and
 * onStop, which closes the progress dialog and opens the new conversation or shows an error.
 * Navigation goes through the dashboard presenter when one exists; otherwise it starts
 * ConversationActivity and finishes the host activity.
 */
package com.selrofen.enterprise.chat.create

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.chat.ConversationActivity
import com.selrofen.enterprise.chat.rooms.AddRoomMembersFragment
import com.selrofen.enterprise.contacts.ContactsFragment
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.dashboard.DashboardPresenter
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.getRoomType
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.util.showErrorAlert
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class CreateConversationFragment : BaseFragment(), CreateNewRoomFragment.OnCreateRoomFragmentListener, ContactsFragment.OnContactsSelectedListener,
    AddRoomMembersFragment.OnContactsSelectedListener {
    /**
     * Set in onAttach only when the host is a DashboardListActivity; null makes showConversation
     * and exitScreen take their standalone-activity paths.
     */
    private var dashboardListPresenter: DashboardPresenter? = null
    private val convoRepository by lazy { App.appContext.convoRepository }
    private val sessionManager by lazy { App.appContext.sessionManager }
    /**
     * Drives the branching in onContactsSelected and createRoom. It is read from arguments in
     * onViewCreated, forced to SECURE_ROOM by onReturnRoomProperties, and may be promoted from
     * PRIVATE_CHAT to GROUP_CONVERSATION in createRoom.
     */
    private var createRoomType = SelrofenConvo.RoomType.SECURE_ROOM
    /**
     * Name, description, TTL and burn-on-read keep these defaults unless onReturnRoomProperties
     * runs first; createRoom passes them to the room operation for every room type.
     */
    private var createRoomName: String = ""
    private var createRoomDescription: String = ""
    private var createRoomTTL: Long = SelrofenConfig.defaultEnvelopeTTL
    private var createRoomBOR: Long = SelrofenConfig.defaultBurnOnReadTTL

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_create_conversation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are expected to come from newInstance; a fragment with no arguments fails here
        // with an exception.
        createRoomType = arguments?.let { arguments ->
            SelrofenConvo.RoomType.fromValue(arguments.getInt(CREATE_ROOM_TYPE))
        } ?: throw RuntimeException("create RoomType is unknown!")

        // The contact-screen flag overrides the room type when choosing the first child screen.
        val startFragment = arguments?.let { arguments ->
            if (arguments.getBoolean(SHOW_CONTACT_SCREEN)) {
                ContactsFragment.newPrivateChatFromMenuInstance(requireActivity())
            } else {
                when (createRoomType) {
                    SelrofenConvo.RoomType.SECURE_ROOM -> {
                        CreateNewRoomFragment()
                    }
                    SelrofenConvo.RoomType.GROUP_CONVERSATION -> {
                        AddRoomMembersFragment.newGroupInstance(requireContext())
                    }
                    SelrofenConvo.RoomType.PRIVATE_CHAT -> {
                        AddRoomMembersFragment.newDirectMessageInstance(requireContext())
                    }
                }
            }
        } ?: throw RuntimeException("missing createRoom menu argument")

        // This first screen is not added to the back stack, unlike the members step pushed in
        // onReturnRoomProperties, so back from that step returns here.
        childFragmentManager.beginTransaction().replace(R.id.contentContainer, startFragment, startFragment::class.java.simpleName).commit()
    }

    override fun onStart() {
        super.onStart()
        App.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        dashboardListPresenter = (requireActivity() as? DashboardListActivity)?.presenter
    }

    /**
     * The room-properties screen reports its values here; they are kept in fields until createRoom
     * builds the operation after keys are fetched.
     */
    override fun onReturnRoomProperties(name: String, description: String, ttl: Long, bor: Long) {
        createRoomName = name
        createRoomDescription = description
        createRoomTTL = ttl
        createRoomBOR = bor
        createRoomType = SelrofenConvo.RoomType.SECURE_ROOM

        // When the fragment has no activity, the values are stored but the members step is not
        // shown.
        activity?.let { activity ->
            val addMembersFragment = AddRoomMembersFragment.newRoomInstance(activity)
            childFragmentManager.beginTransaction()
                .replace(R.id.contentContainer, addMembersFragment, ADD_MEMBERS_FRAGMENT_TAG)
                .addToBackStack(ADD_MEMBERS_FRAGMENT_TAG).commit()
        }
    }

    /**
     * Called when contacts have been picked. Opens a matching existing conversation where possible, otherwise
     * fetches the users' keys and creates the room.
     * @param selectedUsers users being added to the Room being created
     */
    override fun onContactsSelected(selectedUsers: List<SelrofenUserInterface>) {
        // A secure room always creates a new room; a group reuses a matching existing group; a
        // private chat opens directly without key fetching.
        when (createRoomType) {
            SelrofenConvo.RoomType.SECURE_ROOM -> {
                showProgressDialog(requireContext().getString(R.string.dialog_message_creating_room))
                fetchKeysAndCreateRoom(selectedUsers)
            }
            SelrofenConvo.RoomType.GROUP_CONVERSATION -> {
                // if the users already exist in a group convo, just go to that
                val users: MutableList<SelrofenUserInterface> = mutableListOf()
                users.addAll(selectedUsers)
                users.add(SelrofenUser.getSelfUser())
                // A group matches only if its user count equals the selection plus self and it
                // contains all of them. For example, picking A and B matches a group of exactly
                // {A, B, self}, but not {A, B, C, self}, which fails the size check.
                val existingGroup = convoRepository.getGroupConversationsList().firstOrNull { selrofenConvo ->
                    val existingUsers = SelrofenConvoUser.convertToUsers(selrofenConvo.getAllUsers())
                    existingUsers.size == users.size && existingUsers.containsAll(users)
                }
                if (existingGroup != null) {
                    showConversation(existingGroup.vGroupID)
                } else {
                    showProgressDialog(requireContext().getString(R.string.dialog_message_creating_convo))
                    fetchKeysAndCreateRoom(selectedUsers)
                }
            }
            SelrofenConvo.RoomType.PRIVATE_CHAT -> {
                // This branch expects at least one selected user, and the first one must be a
                // SelrofenUser; first() throws on an empty list.
                val user = selectedUsers.first() as SelrofenUser
                val vGroupId = SelrofenConvo.getVGroupIDForUser(user, SelrofenConvo.RoomType.PRIVATE_CHAT)
                showConversation(vGroupId, user)
            }
        }
    }

    /**
     * Picks the navigation path from the room type encoded in vGroupId; newConvo is set only when
     * called after a successful create event.
     */
    private fun showConversation(vGroupId: String, user: SelrofenUserInterface? = null, newConvo: Boolean = false) {
        when (vGroupId.getRoomType()) {
            SelrofenConvo.RoomType.SECURE_ROOM, SelrofenConvo.RoomType.GROUP_CONVERSATION -> {
                // The fallback runs when the presenter call yields null, which includes a null
                // presenter, and then opens the conversation in a new activity and finishes this
                // one.
                dashboardListPresenter?.showConversation(vGroupId, newConvo = newConvo) ?: run {
                    ConversationActivity.startConvo(requireActivity(), vGroupId, newConvo = newConvo)
                    activity?.finish()
                }
            }
            SelrofenConvo.RoomType.PRIVATE_CHAT -> {
                dashboardListPresenter?.run {
                    // The private-chat path needs a non-null user; the presenter shows whatever
                    // conversation id the callback reports.
                    ConversationActivity.startConvoCallback(requireActivity(), user!!) { convoId ->
                        dashboardListPresenter?.showConversation(convoId)
                    }
                } ?: run {
                    ConversationActivity.startConvo(requireActivity(), user!!)
                    activity?.finish()
                }
            }
            else -> {
                Timber.e("Don't know how to show the conversation: $vGroupId")
            }
        }
    }

    /**
     * With a presenter on a tablet, the create pane is closed in place; otherwise control returns
     * to the dashboard screen.
     */
    private fun exitScreen() {
        if (dashboardListPresenter != null && isTablet) {
            dashboardListPresenter?.closeCreateConversationFlow()
        } else {
            SelrofenEnterpriseUtil.returnToDashboard(activity)
        }
    }

    /**
     * Fetch keys for users and create the room if all keys downloaded successfully
     * @param selectedUsers in which to create the Room
     */
    private fun fetchKeysAndCreateRoom(selectedUsers: List<SelrofenUserInterface>) {
        Timber.i("Fetching keys before creating room")
        // Keys are fetched on the io scheduler and the result is handled on the main thread. The
        // subscription is added to the app-wide App.appBag rather than to a fragment-scoped one,
        // so it is not disposed with this fragment.
        Observable.just(selectedUsers).subscribeOn(
            Schedulers.io()).map { SelrofenEnterpriseUtil.fetchUserKeys(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                if (result.isSuccess) {
                    Timber.i("Fetched keys, creating room")
                    createRoom(selectedUsers)
                } else {
                    Timber.e("Failed to fetch keys for users")
                    // On failure, the progress dialog shown in onContactsSelected is closed before
                    // the error alert appears; on success it stays open until the create event
                    // arrives.
                    dismissProgressDialog()
                    result.showErrorAlert(requireContext(), this@CreateConversationFragment, createRoomType)
                }
            }.disposeBy(App.appBag)
    }

    /**
     * Create the Room with the selected users and the self user.
     * @param selectedUsers in which to create the room
     */
    private fun createRoom(selectedUsers: List<SelrofenUserInterface>) {
        Timber.i("Creating room")

        // a private chat with more than one other user becomes a group conversation
        if (createRoomType == SelrofenConvo.RoomType.PRIVATE_CHAT && selectedUsers.size > 1) {
            createRoomType = SelrofenConvo.RoomType.GROUP_CONVERSATION
        }
        // Selected users become MEMBER in a secure room and MASTER in other conversations, while
        // self is always MASTER. For example, a group with A and B gives three MASTER entries.
        val role = if (createRoomType == SelrofenConvo.RoomType.SECURE_ROOM) {
            SelrofenConvoUser.Role.MEMBER
        } else {
            SelrofenConvoUser.Role.MASTER
        }

        val convoUsers: MutableList<SelrofenConvoUser> = mutableListOf()
        selectedUsers.forEach {
            // Each entry takes the user's server id hash and signing key; the second constructor
            // argument is always null here.
            convoUsers.add(SelrofenConvoUser(it.serverIdHash, null, role, it.userSigningKey))
        }
        SelrofenUser.getSelfUser().let { selfUser ->
            convoUsers.add(SelrofenConvoUser(selfUser.serverIdHash, null, SelrofenConvoUser.Role.MASTER, selfUser.userSigningKey))
        }

        val roomOperation = SecureRoomManager.RoomOperation.Builder()
            .setOperation(SecureRoomManager.Operation.CREATE_ROOM)
            .setName(createRoomName)
            .setDescription(createRoomDescription)
            .setTtl(createRoomTTL)
            .setBor(createRoomBOR)
            .setRoomType(createRoomType)
            .setUsers(convoUsers)
            .build()

        // With no active session or room state manager, no operation is sent, but the analytics
        // event below is still logged.
        sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(roomOperation)
        // The analytics event depends on the room type after any promotion above.
        if (createRoomType == SelrofenConvo.RoomType.SECURE_ROOM) {
            SelrofenAnalytics.logEvent(getString(R.string.countly_create_room))
        } else {
            SelrofenAnalytics.logEvent(getString(R.string.countly_start_conversation))
        }
    }

    /**
     * Handles secure room events; reacts once a created room has been uploaded
     * @param event the secure room event
     */
    @Subscribe
    fun onSecureRoomServiceEvent(event: SecureRoomManager.Event) {
        // Only upload events for CREATE_ROOM operations are handled, and only while subscribed
        // between onStart and onStop; all other room events are ignored.
        if (event.roomOperation.operation == SecureRoomManager.Operation.CREATE_ROOM && event.roomOperation.isUpload) {
            // UI work is moved to the main thread because the event handler may be called from
            // another thread.
            runOnUiThread {
                dismissProgressDialog()
                if (event.success) {
                    showConversation(event.message.vGroupId, newConvo = true)
                } else {
                    val positiveListener = DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        // On failure, the message tied to the event is deleted before leaving the
                        // screen after the user confirms the alert.
                        event.message?.delete()
                        exitScreen()
                    }
                    showAlert(getString(R.string.dialog_title_error), getString(R.string.error_there_was_a_problem_creating_the_room), true, getString(android.R.string.ok), positiveListener)
                }
            }
        }
    }

    /**
     * The dismissal is forwarded to every child fragment that is a BaseFragment, so the current
     * child screen can refresh its contact data.
     */
    override fun onProfileDialogDismissed(changeMade: Boolean, serverIDHash: String) {
        childFragmentManager.fragments.forEach { fragment ->
            if (fragment is BaseFragment) {
                fragment.onProfileDialogDismissed(changeMade, serverIDHash)
            }
        }
    }

    /**
     * Moderator selection is accepted but has no effect in this flow.
     */
    override fun onModeratorsSelected(selectedModerators: ArrayList<SelrofenConvoUser>) {
    }

    companion object {
        /**
         * Used both as the fragment tag and as the back-stack entry name for the members step.
         */
        private const val ADD_MEMBERS_FRAGMENT_TAG = "AddRoomMembersFragment"
        private const val CREATE_ROOM_TYPE = "roomType"
        private const val SHOW_CONTACT_SCREEN = "showContactScreen"

        @JvmStatic
        fun newInstance(roomType: SelrofenConvo.RoomType, showContactScreen: Boolean) = CreateConversationFragment().apply {
            arguments = bundleOf(CREATE_ROOM_TYPE to roomType.value, SHOW_CONTACT_SCREEN to showContactScreen)
        }
    }
}
