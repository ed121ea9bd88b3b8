/*
 * Shows the error details of one message as a vertical list and routes taps in that list either to
 * a presenter or to other screens. The message ID comes from the fragment arguments. onViewCreated
 * builds the presenter and adapter from app-wide services. onStart and onStop then attach or
 * detach the presenter and start or stop the adapter. The presenter pushes state through
 * updateState, which refills the adapter and records whether a delete should be worded as a
 * recall. When the ID is missing the screen closes before anything is built, so the lifecycle
 * hooks check that the lateinit fields were initialized.
 */
package com.selrofen.enterprise.messages.errors

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.base.BaseFragmentStarterActivity
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.status.UserStatusManagementActivity
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.enterprise.viewall.ViewAllUserFragment
import com.selrofen.proto.MessageProto

import org.jetbrains.anko.bundleOf

import timber.log.Timber

class MessageErrorDetailFragment : BaseFragment(), MessageErrorPresenter.View, MessageErrorClickListener {

    companion object {
        const val MESSAGE_ID = "ARG_MESSAGE_ID"

        /**
         * Stores the ID under MESSAGE_ID, and onViewCreated reads it back with -1 as the fallback.
         */
        fun newInstance(messageId: Int) = MessageErrorDetailFragment().apply {
            arguments = bundleOf(MESSAGE_ID to messageId)
        }
    }

    private lateinit var presenter: MessageErrorPresenter
    private lateinit var messageErrorAdapter: MessageErrorAdapter

    /**
     * Set on each updateState call and read only when choosing the delete dialog text; it stays
     * false until the first state arrives.
     */
    private var isRecallMessage = false
    /**
     * -1 means no ID was supplied; the value is kept so the view-all screen can be opened for the
     * same message.
     */
    private var messageId = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_error_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null arguments bundle and a missing key both yield -1.
        messageId = arguments?.getInt(MESSAGE_ID, -1) ?: -1
        if (messageId == -1) {
            Timber.e("Must provide message ID")
            // Returning right after finish skips all setup, leaving presenter and adapter
            // uninitialized.
            finish()

            return
        }

        setupToolbar()

        App.appContext.apply {
            presenter = MessageErrorPresenter(view.context, messageId, sessionManager, secureRoomManager, messageRepository, convoRepository, appClock)
            // The adapter gets this fragment as its click listener, so row taps come back through
            // the onMessageError callbacks below.
            messageErrorAdapter = MessageErrorAdapter(view.context, fileManager, this@MessageErrorDetailFragment, UserProfileClickHelper { childFragmentManager })
        }

        requireView().findViewById<RecyclerView>(R.id.dataRecycleView).apply {
            addItemDecoration(MessageErrorItemDecoration(view.context))
            adapter = messageErrorAdapter
            layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        }
    }

    private fun setupToolbar() {
        ViewUtil.setupToolbarBack(requireView().findViewById(R.id.toolbar), requireActivity())

        requireView().findViewById<Toolbar>(R.id.toolbar)
                .setTitle(getString(R.string.activity_title_message_error_details))
    }

    override fun onStart() {
        super.onStart()

        // Guards the early-finish path in onViewCreated, where neither field was ever assigned.
        if (::presenter.isInitialized) {
            presenter.attachView(this)
        }

        if (::messageErrorAdapter.isInitialized) {
            messageErrorAdapter.start()
        }
    }

    override fun onStop() {
        super.onStop()

        if (::presenter.isInitialized) {
            presenter.detachView()
        }

        if (::messageErrorAdapter.isInitialized) {
            messageErrorAdapter.stop()
        }
    }

    override fun updateState(state: MessageErrorPresenter.State) {
        // Only an outgoing message already in SENT state counts as a recall; an inbox message, or
        // an outgoing one in any other send state, gets the plain delete wording.
        isRecallMessage = !state.messageModel.inbox && state.messageModel.sendState == SendState.SENT

        messageErrorAdapter.setItems(state.messageAdapterData)
    }

    override fun onMessageErrorManageClicked(vGroupID: String) {
        val intent = Intent(requireActivity(), UserStatusManagementActivity::class.java)
        // The group ID is passed under the extra key "vgroupID".
        intent.putExtra("vgroupID", vGroupID)
        startActivity(intent)
    }

    override fun onMessageErrorReportClicked() {
        presenter.reportErrors()
    }

    override fun onMessageErrorResendClicked() {
        presenter.resendMessage()
    }

    override fun onMessageErrorDeleteClicked() {
        // The wording follows the last pushed state; deleteMessage runs only on Yes, and Cancel
        // just dismisses the dialog.
        val messageStringRes = if (!isRecallMessage) R.string.msg_delete else R.string.msg_recall

        showAlertDialog(
                getString(R.string.dialog_title_warning),
                getString(messageStringRes),
                true,
                getString(R.string.button_yes),
                { _, _ ->
                    presenter.deleteMessage()
                },
                getString(R.string.button_cancel),
                { dialog, _ ->
                    dialog.dismiss()
                }
        )
    }

    override fun onMessageErrorViewAllClicked(inboxMessage: Boolean, errorCode: MessageProto.MessageBody.UploadError.ErrorCode) {
        // If the host is not a BaseFragmentStarterActivity, the cast yields null and the fragment
        // is created but never shown.
        val fragment = ViewAllUserFragment.newMessageErrorInstance(messageId, inboxMessage, errorCode)

        (activity as? BaseFragmentStarterActivity)?.switchSubScreen(fragment)
    }

    override fun finish() {
        // In its own activity the whole activity closes; in any other host the fragment goes back
        // instead.
        if (activity is MessageErrorDetailActivity) {
            activity?.finish()

        } else {
            activity?.onBackPressed()
        }
    }
}
