/*
 * Shows the details and error state of one message in a list, keyed by the message ID passed in
 * its arguments. onViewCreated reads the ID and builds the presenter, the adapter and the
 * RecyclerView. onStart attaches the presenter, starts the adapter and subscribes to the app
 * clock, and onStop detaches, stops and disposes them again. The presenter pushes State through
 * updateState, which fills the adapter and decides whether deleting counts as a recall. Clicks on
 * error rows come back through MessageErrorClickListener and go either to the presenter or to
 * other screens.
 */
package com.selrofen.enterprise.messages.info

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.base.BaseFragmentStarterActivity
import com.selrofen.enterprise.messages.adapter.EmptyMessageInteractor
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.status.UserStatusManagementActivity
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.enterprise.viewall.ViewAllUserFragment
import com.selrofen.markdown.MarkdownRenderer
import com.selrofen.proto.MessageProto
import com.selrofen.session.Session
import com.selrofen.session.SessionManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class MessageInfoFragment : BaseFragment(), MessageInfoPresenter.View, MessageErrorClickListener {

    /**
     * Set by updateState and read only by onMessageErrorDeleteClicked, where it picks the recall
     * wording over the delete wording.
     */
    private var isRecallMessage = false
    /**
     * Held from onStart to onStop so the clock subscription can be disposed, and null while the
     * fragment is stopped.
     */
    private var appClockListener: Disposable? = null

    /**
     * -1 means no ID was supplied, and onViewCreated closes the screen in that case.
     */
    private var messageId: Int = -1

    private lateinit var presenter: MessageInfoPresenter

    /**
     * Lazy because requireContext() needs an attached fragment; handleAppClockTick reads visible
     * positions from this same instance.
     */
    val layoutManager by lazy {
        LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    }

    val sessionManager: SessionManager = App.appContext.sessionManager
    val session: Session?
        get() = sessionManager.activeSession
    private lateinit var messageInfoAdapter: MessageInfoAdapter

    val markdownRenderer: MarkdownRenderer
        get() = App.appContext.markdownRenderer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument bundle and a missing key both end up as -1.
        messageId = arguments?.getInt(MESSAGE_ID, -1) ?: -1
        if (messageId == -1) {
            Timber.e("Must provide message ID")
            // Returning here leaves presenter and messageInfoAdapter unset, which is why onStart
            // and onStop check isInitialized before using them.
            finish()
            return
        }

        setupToolbar()

        // Inside run, names such as messageRepository, convoRepository, appClock and fileManager
        // resolve against App.appContext, so the fragment's own messageId has to be reached
        // through this@MessageInfoFragment.
        App.appContext.run {
            val ctx = view.context
            val msgId = this@MessageInfoFragment.messageId
            presenter = MessageInfoPresenter(ctx, msgId,
                sessionManager, messageRepository, convoRepository, appClock
            )

            // The lambda lets the helper fetch childFragmentManager at the time it uses it, not at
            // construction.
            val profileClickHelper = UserProfileClickHelper { childFragmentManager }
            messageInfoAdapter =
                MessageInfoAdapter(
                    view.context,
                    fileManager,
                    this@MessageInfoFragment,
                    profileClickHelper = profileClickHelper,
                    messageInteractor = EmptyMessageInteractor(),
                    markdownRenderer
                )
            requireView().findViewById<RecyclerView>(R.id.dataRecycleView).apply {
                val dividerItemDecoration = MessageInfoItemDecoration(view.context)
                addItemDecoration(dividerItemDecoration)
                setAdapter(messageInfoAdapter)
                setLayoutManager(this@MessageInfoFragment.layoutManager)
            }
        }
    }

    private fun setupToolbar() {
        ViewUtil.setupToolbarBack(requireView().findViewById(R.id.toolbar), requireActivity())
        requireView().findViewById<Toolbar>(R.id.toolbar).title =
            getString(R.string.activity_title_message_error_details)
        ViewUtil.addTitleAccessibilityHeading(requireView().findViewById<Toolbar>(R.id.toolbar))
    }

    // Refreshes the expiration display of all items, or only the visible ones for longer lists
    protected fun handleAppClockTick() {
        // Worked example: with 25 items and positions 4 to 9 visible, start is 4 and end is 10, so
        // 6 rows are notified. With 10 or fewer items, every row is notified. EXPIRATION is sent
        // as a payload so the adapter can do a partial bind.
        messageInfoAdapter.let { adapter ->
            if (adapter.itemCount == 0) return
            try {
                var start: Int
                var end: Int
                if (adapter.itemCount <= 10) {
                    start = 0
                    end = adapter.itemCount
                } else {
                    // findFirstVisibleItemPosition gives -1 when nothing is visible. Any exception
                    // from the notify call is caught, so a clock tick never ends the screen.
                    start = layoutManager.findFirstVisibleItemPosition()
                    end = layoutManager.findLastVisibleItemPosition() + 1
                }
                adapter.notifyItemRangeChanged(
                    start,
                    end - start,
                    listOf<MessagePartialUpdate>(MessagePartialUpdate.EXPIRATION)
                )
            } catch (ex: Exception) {
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (::presenter.isInitialized) {
            presenter.attachView(this)
        }
        if (::messageInfoAdapter.isInitialized) {
            messageInfoAdapter.start()
        }
        // The clock is subscribed on the io scheduler, but ticks are delivered on the main thread
        // because handleAppClockTick touches the adapter.
        val observable = App.appContext.appClock.subscribe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        appClockListener = observable.subscribe { handleAppClockTick() }
    }

    override fun onStop() {
        super.onStop()
        if (::presenter.isInitialized) {
            presenter.detachView()
        }
        if (::messageInfoAdapter.isInitialized) {
            messageInfoAdapter.stop()
        }
        // The clock subscription from onStart is disposed here; onStart subscribes again.
        appClockListener?.dispose()
        appClockListener = null
    }

    override fun updateState(state: MessageInfoPresenter.State, isGuestMode: Boolean) {
        // For example, inbox=false with sendState SENT gives true, while any inbox message gives
        // false.
        isRecallMessage = !state.messageModel.inbox && state.messageModel.sendState == SendState.SENT
        messageInfoAdapter.let {
            // Guest mode is set before setItems, so it is already in place when the new rows are
            // handed over.
            it.isGuestMode = isGuestMode
            it.setItems(state.messageAdapterData)
        }
    }

    override fun finish() {
        // When hosted by MessageInfoActivity, that activity is closed; any other host handles it
        // as a back press.
        if (activity is MessageInfoActivity) {
            activity?.finish()
        } else {
            activity?.onBackPressed()
        }
    }

    override fun onMessageErrorManageClicked(vGroupID: String) {
        val intent = Intent(requireActivity(), UserStatusManagementActivity::class.java)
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
        val message = if (isRecallMessage) R.string.msg_recall else R.string.msg_delete
        // The dialog is not modal. Only the Yes button calls presenter.deleteMessage, and Cancel
        // just dismisses the dialog.
        showAlertDialog(
            getString(R.string.dialog_title_warning),
            getString(message),
            modal = false,
            positiveText = getString(R.string.button_yes),
            positiveClickListener = { _, _ -> presenter.deleteMessage() },
            negativeText = getString(R.string.button_cancel),
            negativeClickListener = { dialog, _ -> dialog.dismiss() }
        )
    }

    override fun onMessageErrorViewAllClicked(
        inboxMessage: Boolean,
        errorCode: MessageProto.MessageBody.UploadError.ErrorCode
    ) {
        // Opens the user list for this message and error code. If the host is not a
        // BaseFragmentStarterActivity, nothing happens.
        val fragment = ViewAllUserFragment.newMessageErrorInstance(
            messageId = messageId,
            inboxMessage = inboxMessage,
            errorCode = errorCode
        )
        (activity as? BaseFragmentStarterActivity)?.switchSubScreen(fragment)
    }

    companion object {
        const val MESSAGE_ID: String = "ARG_MESSAGE_ID"

        /**
         * Stores the ID under MESSAGE_ID, the key that onViewCreated reads back.
         */
        fun newInstance(messageId: Int) = MessageInfoFragment().apply {
            arguments = bundleOf(MESSAGE_ID to messageId)
        }
    }
}
