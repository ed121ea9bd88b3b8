/*
 * Shows the users from the user cache that are marked blocked, and lets the user unblock one
 * through a confirmation dialog. onViewCreated builds the adapter and wires up the recycler view
 * before the first load, because loading writes into that adapter. Loading clears the adapter,
 * filters and sorts the cached users off the main thread, and then appends each one on the main
 * thread. A click or a long click opens the dialog, and confirming it saves the changed user and
 * reloads the list.
 */
package com.selrofen.enterprise.settings

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.BlockedUsersDelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.adapters.SelrofenUserInterfaceClickListener
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.base.helpers.DividerItemDecoration
import com.selrofen.enterprise.customviews.SuppressedLinearLayoutManager
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.customviews.AdvancedRecyclerView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.toFlowable
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class BlockedUsersFragment : BaseFragment(), AdvancedRecyclerView.EmptyCallback, SelrofenUserInterfaceClickListener {

    /**
     * Set in onViewCreated; reading it earlier throws UninitializedPropertyAccessException, so it
     * must be assigned before loadBlockedUserInterfaces runs.
     */
    private lateinit var adapter: BlockedUsersAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_blocked_users, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = BlockedUsersAdapter(requireContext(), this)

        (requireView().findViewById<AdvancedRecyclerView>(R.id.blockedUsersList)).apply {
            setEmptyCallback(this@BlockedUsersFragment)
            // The qualified this is needed because, inside apply, a bare adapter would be the
            // recycler view's own property.
            adapter = this@BlockedUsersFragment.adapter
            layoutManager = SuppressedLinearLayoutManager(context)
            addItemDecoration(
                DividerItemDecoration(
                    ViewUtil.getDrawable(
                        context,
                        R.drawable.list_divider,
                        ViewUtil.getAttributeResID(context, R.attr.primary_7)
                    )
                )
            )
        }

        // Runs only after the adapter is attached, so the rows that arrive feed the list and its
        // empty callbacks.
        loadBlockedUserInterfaces()
    }

    // ----------------------------------------------------------------------------------
    // region - EmptyCallback Implementation
    // ----------------------------------------------------------------------------------

    override fun onViewEmpty() {
        // AdvancedRecyclerView calls this and onViewPopulated, registered through
        // setEmptyCallback, to show or hide the empty-list message.
        requireView().findViewById<TextView>(R.id.emptyMessage).setVisible(true)
    }

    override fun onViewPopulated() {
        requireView().findViewById<TextView>(R.id.emptyMessage).setVisible(false)
    }

    // endregion

    // ----------------------------------------------------------------------------------
    // region - SelrofenUserInterfaceClickListener Implementation
    // ----------------------------------------------------------------------------------

    override fun onSelrofenUserInterfaceClicked(user: SelrofenUserInterface) {
        // Clicks and long clicks take the same path into the unblock dialog.
        showUnblockUserDialog(user)
    }

    override fun onSelrofenUserInterfaceLongClicked(user: SelrofenUserInterface) {
        showUnblockUserDialog(user)
    }

    // endregion

    // ----------------------------------------------------------------------------------
    // region - Private Functions
    // ----------------------------------------------------------------------------------

    private fun showUnblockUserDialog(user: SelrofenUserInterface) {
        // The dialog is not modal; only the positive button changes anything, and cancel just
        // dismisses it.
        showAlert(
            title = getString(R.string.blocked_users_dialog_title),
            message = getString(R.string.blocked_users_dialog_message),
            modal = false,
            positiveText = getString(R.string.blocked_users_dialog_unblock),
            positiveClickListener = { _, _ -> onUnblockUser(user) },
            negativeText = getString(R.string.dialog_button_cancel),
            negativeClickListener = { dialog, _ -> dialog?.dismiss() }
        )
    }

    fun onUnblockUser(user: SelrofenUserInterface) {
        // The code flips the flag instead of clearing it; for a user taken from this blocked-only
        // list, the result is false.
        user.isBlocked = !user.isBlocked
        user.save()

        // The safe calls skip the backup when there is no active session or contact manager.
        SelrofenSession.getActiveSession()?.contactManager?.postBackupIfNeeded()

        // Reloading rebuilds the list from the cache, so the saved user no longer passes the
        // isBlocked filter and drops out.
        loadBlockedUserInterfaces()
    }

    /**
     * The Disposable returned by subscribe is not kept, hence the suppression.
     */
    @SuppressLint("CheckResult")
    private fun loadBlockedUserInterfaces() {
        // Clearing first keeps each reload from appending duplicates of rows already shown.
        adapter.clear()

        // Filtering and sorting run on the IO scheduler; sorted holds back every item until the
        // source completes, so rows reach the main thread already in comparator order. Errors are
        // only logged, and the list is left with whatever rows were added.
        SelrofenUser.getUserCacheList()
            .toFlowable()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .filter { it.isBlocked }
            .sorted(SelrofenUser.selrofenUserInterfaceComparator)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Inserting at the current itemCount appends, so the sorted order is kept.
                    adapter.add(it, adapter.itemCount)
                },
                { Timber.e(it) }
            )
    }

    // endregion

    // ----------------------------------------------------------------------------------
    // region - BlockedUsersAdapter Class
    // ----------------------------------------------------------------------------------

    /**
     * An adapter for lists of blocked [SelrofenUserInterface]s. This is a [DelegateRecyclerAdapter] designed
     * to display a list of blocked [SelrofenUserInterface] items.
     * 
     * @param context can be any [Context].
     * @param blockedUsersClickListener The [SelrofenUserInterfaceClickListener] associated with the
     *              [BlockedUsersDelegateAdapter].
     */
    private class BlockedUsersAdapter(
        context: Context,
        blockedUsersClickListener: SelrofenUserInterfaceClickListener
    ) : DelegateRecyclerAdapter() {

        /**
         * Registers the only delegate under VIEW_TYPE_BLOCKED_USER; getViewType returns this key
         * for every accepted item.
         */
        init {
            addAdapter(
                VIEW_TYPE_BLOCKED_USER,
                BlockedUsersDelegateAdapter(context, this, blockedUsersClickListener)
            )
        }

        /**
         * getViewType() will only return [VIEW_TYPE_BLOCKED_USER] after a check that the `item` is an
         * instance of [SelrofenUserInterface], otherwise an [IllegalStateException] is thrown.
         *
         * @return [VIEW_TYPE_BLOCKED_USER]
         * @throws IllegalStateException if the `item` is not an instance of a [SelrofenUserInterface].
         */
        override fun getViewType(item: Any): Int {
            // Only SelrofenUserInterface items are accepted; any other item type fails fast with
            // IllegalStateException.
            when (item) {
                is SelrofenUserInterface -> return VIEW_TYPE_BLOCKED_USER
                else ->
                    throw IllegalStateException("Unknown item")
            }
        }

        companion object {
            /**
             * Its only role is to pair getViewType with the delegate registered in init.
             */
            private const val VIEW_TYPE_BLOCKED_USER = 2
        }
    }

    // endregion
}
