/*
 * Provides the shared base for screens that browse one room's file directory. It reads the room id
 * from the fragment arguments and loads that room's conversation, then hands directory refreshes,
 * item clicks, sorting and back presses to a subclass's presenter and adapter. Lifecycle calls
 * come in pairs: the event-bus subscription runs from onStart to onStop, and the adapter runs from
 * onResume to onPause. Room events for this room refresh the view or close the screen. The open
 * sort popup is kept in smartOptionDialog so that it can be dismissed from several places.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionFragment
import com.selrofen.enterprise.chat.CrossBoundaryPresenter
import com.selrofen.enterprise.dialog.SmartOptionDialogBuilder
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.views.AttachmentView
import com.selrofen.files.FileVaultDirectory
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * UI is the view contract the presenter drives, and Presenter is bound to that same UI type so
 * that subclasses pair them consistently.
 */
abstract class FileDirectoryBaseFragment<UI : FileDirectoryBasePresenter.FileDirectoryBaseView, Presenter : FileDirectoryBasePresenter<UI>> :
    ValidSessionFragment(), FileDirectoryInteractor, FileDirectoryBasePresenter.FileDirectoryBaseView, CrossBoundaryPresenter.CrossBoundaryView {
    abstract val fileDirectoryBasePresenter: Presenter
    /**
     * Every delegation in this class, including sorting, clicks, back handling and room events,
     * goes through this property.
     */
    abstract val presenter: Presenter
    abstract val adapter: FileDirectoryAdapter

    /**
     * Set in onViewCreated, so reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var vGroupID: String
    protected lateinit var convo: SelrofenConvoInterface

    protected var smartOptionDialog: SmartOptionDialogBuilder? = null

    /**
     * Created on first access, which reads vGroupID, so it must not be touched before
     * onViewCreated. If nothing else has used it by then, the detachView call in onStop creates
     * it.
     */
    protected val crossBoundaryPresenter: CrossBoundaryPresenter by lazy {
        CrossBoundaryPresenter(vGroupID, App.appContext.convoRepository, requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument fails the fragment at creation instead of leaving an empty room id.
        vGroupID = arguments?.getString("vGroupID", null)
            ?: throw IllegalArgumentException("Must provide valid vGroupID")

        // The room must already be in the repository; a lookup that returns null throws.
        convo = App.appContext.convoRepository.get(vGroupID) ?: throw IllegalArgumentException("Convo must not be null")
    }

    override fun onStart() {
        super.onStart()
        // Room events are received only while the fragment is started.
        App.subscribe(this)
    }

    override fun onResume() {
        super.onResume()
        // Paired with stop in onPause, so the adapter is active only while the fragment is
        // resumed.
        adapter.start()
        // The directory is reloaded on every resume, including a return from another screen.
        refreshDirectory()
    }

    override fun onPause() {
        super.onPause()
        adapter.stop()
    }

    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
        crossBoundaryPresenter.detachView()
        // Closes any sort popup left open so it does not outlive the visible fragment.
        smartOptionDialog?.dismiss()
    }

    protected open fun setupToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            ViewUtil.addTitleAccessibilityHeading(this)
            ViewUtil.setupToolbarBack(this, activity)
        }
    }

    /**
     * Does nothing by default; subclasses override it when they have an empty-state layout or a
     * sorting layout.
     */
    protected open fun refreshEmptyView(emptyDirectoryState: EmptyDirectoryState? = null) {}
    protected open fun setUpSortingLayout() {}

    protected open fun refreshDirectory() {
        presenter.refreshDirectory()
    }

    /**
     * This base version removes the loading item first, then applies only the items and the
     * toolbar title.
     */
    override fun updateCurrentView(
        title: String,
        parentFolderName: String?,
        showUploadFab: Boolean,
        showProgressFab: Boolean,
        items: List<Any>,
        emptyDirectoryState: EmptyDirectoryState?
    ) {
        removeLoadingItem()

        adapter.setItems(items)
        requireView().findViewById<Toolbar>(R.id.toolbar).title = title
    }

    override fun onDirectoryItemClicked(node: FileVaultDirectory.Node, optionsButtonAnchorView: View?) {
        presenter.onDirectoryItemClicked(node, optionsButtonAnchorView)
    }

    /**
     * Only the list is replaced here; any change to the sort controls is left to subclasses.
     */
    override fun updateSortingOrder(items: List<Any>, newSortingStateUI: SortingStateUI) {
        adapter.setItems(items)
    }

    /**
     * Builds a popup with a category section and an order section. Each option is marked selected
     * when it matches the presenter's current state.
     */
    protected fun showSortingDialog(sortingOptionsButton: View) {
        val builder = SmartOptionDialogBuilder().apply {
            // Selected rows tint their ImageView with colorAccent, the others with primary_6.
            // Views that are not ImageViews are left unchanged.
            setPopupListener { v, selected ->
                val context = v.context
                val imageTintColor = (if (selected) {
                    ViewUtil.getAttributeColor(context, R.attr.colorAccent)
                } else {
                    ViewUtil.getAttributeColor(context, R.attr.primary_6)
                })

                (v as? ImageView)?.imageTintList = ColorStateList.valueOf(imageTintColor)
            }

            // The state is read once, when the popup is built. Each option builds a new state from
            // this snapshot. For example, if the current state is NAME with DESCENDING and the
            // user picks DATE, the presenter receives DATE with DESCENDING.
            val currentSortingState = presenter.getCurrentSortingState()
            addTitle(R.string.directory_sort_category_title, R.attr.primary_1, typeface = Typeface.DEFAULT_BOLD, allCaps = false)
            addSimpleOption(0, R.string.directory_sort_category_name, currentSortingState.sortCategory == DirectorySortCategory.NAME) {
                presenter.updateSortingState(FileDirectorySortingState(DirectorySortCategory.NAME, currentSortingState.sortOrder))
            }
            addSimpleOption(0, R.string.directory_sort_category_date, currentSortingState.sortCategory == DirectorySortCategory.DATE) {
                presenter.updateSortingState(FileDirectorySortingState(DirectorySortCategory.DATE, currentSortingState.sortOrder))
            }
            addSimpleOption(0, R.string.directory_sort_category_size, currentSortingState.sortCategory == DirectorySortCategory.SIZE, true) {
                presenter.updateSortingState(FileDirectorySortingState(DirectorySortCategory.SIZE, currentSortingState.sortOrder))
            }

            addTitle(R.string.directory_sort_order_title, R.attr.primary_1, typeface = Typeface.DEFAULT_BOLD, allCaps = false)
            // The order labels come from the current category's own text resources, so the wording
            // follows the category.
            addSimpleOption(0, currentSortingState.sortCategory.descendingTextRes, currentSortingState.sortOrder == DirectorySortOrder.DESCENDING) {
                presenter.updateSortingState(FileDirectorySortingState(currentSortingState.sortCategory, DirectorySortOrder.DESCENDING))
            }
            addSimpleOption(0, currentSortingState.sortCategory.ascendingTextRes, currentSortingState.sortOrder == DirectorySortOrder.ASCENDING) {
                presenter.updateSortingState(FileDirectorySortingState(currentSortingState.sortCategory, DirectorySortOrder.ASCENDING))
            }

            setDismissListener {
                // Clearing the reference keeps later dismiss calls from acting on a popup that is
                // already closed.
                smartOptionDialog = null
            }
        }
        // The popup is anchored to the button that opened it.
        smartOptionDialog = builder.show(sortingOptionsButton.context, sortingOptionsButton)
    }

    /**
     * Removes the loading item first so the list is not left with a spinner behind the alert.
     */
    override fun handleFolderNotFoundError() {
        removeLoadingItem()
        showAlertDialog(
            title = getString(R.string.file_directory_generic_error_title),
            message = getString(R.string.file_directory_folder_not_found_error_body),
            positiveText = getString(R.string.dialog_button_ok),
            positiveClickListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }
        )
    }

    /**
     * Back presses are handled in this order. Without a window root view, the call defers to
     * super. Otherwise the presenter gets the first chance to consume it. Next, an open attachment
     * overlay is removed. Only after that does the screen leave.
     */
    override fun onBackPressed(): Boolean {
        val rootView = activity?.window?.decorView?.rootView ?: return super.onBackPressed()
        if (presenter.onBackPressed()) return true
        // An open attachment view is closed first before leaving the screen
        val attachmentView = rootView.findViewWithTag<AttachmentView>(AttachmentView.TAG)
        return if (attachmentView != null) {
            (rootView as? ViewGroup)?.removeView(attachmentView)
            true
        } else super.onBackPressed()
    }

    /**
     * Both getters look the view up again on every access and require the view to exist.
     */
    override val bannerTitle: TextView get() = requireView().findViewById(R.id.titleText)

    override val infoButton: View get() = requireView().findViewById<ImageView>(R.id.infoButton)

    /**
     * Wrapped in runOnUiThread because it is reached from event handling. Either message's OK
     * button closes the dialog and returns to the dashboard.
     */
    private fun showUserIsRemovedDialog(selfUserRemoved: Boolean) {
        runOnUiThread {
            val listener = DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                SelrofenEnterpriseUtil.returnToDashboard(activity)
            }

            if (selfUserRemoved) {
                showAlertDialog(getString(R.string.room_you_were_removed), "", true,
                    getString(R.string.dialog_button_ok), listener)
            } else {
                showAlertDialog(getString(R.string.room_was_deleted), "", true,
                    getString(R.string.dialog_button_ok), listener)
            }
        }
    }

    /**
     * Receives room events from the app event bus. It filters out events that carry no room
     * operation and events for other rooms, and switches to the UI thread before changing the
     * view.
     */
    @Subscribe
    fun handleSecureRoomManagerEvent(event: SecureRoomManager.Event) {
        val roomOperation = event.roomOperation ?: return

        if (roomOperation.vGroupID != vGroupID) return
        Timber.i("Received secure room event")
        runOnUiThread {
            // Failed operations change nothing on screen.
            if (!roomOperation.success) return@runOnUiThread

            when (roomOperation.operation) {
                SecureRoomManager.Operation.CHANGE_PROPERTIES -> {
                    presenter.updateViewWhenMembershipChanged()
                    // Closes the sort popup, which may no longer match the changed room.
                    smartOptionDialog?.dismiss()
                    roomOperation.fileVaultInfo?.let {
                        // The directory is reloaded only when the presenter reports that the
                        // changed vault guid affects it.
                        if (presenter.isRefreshDirectoryNeeded(it.guid)) {
                            refreshDirectory()
                        }
                    }
                }
                SecureRoomManager.Operation.CHANGE_MEMBERSHIP -> {
                    // Self-removal is detected by comparing each removed user's server id hash
                    // with the signed-in user's. Removals of other members do nothing here.
                    val removedSelf = roomOperation.removedUsers.any {
                        it.serverIDHash == SelrofenUser.getSelfUser().serverIdHash
                    }

                    if (removedSelf) {
                        showUserIsRemovedDialog(true)
                    }
                }
                SecureRoomManager.Operation.DELETE_ROOM -> {
                    // Deletion of the room always shows the dialog and leaves for the dashboard.
                    showUserIsRemovedDialog(false)
                }
                else -> {
                    Timber.d("Ignoring operation: ${roomOperation.operation.name}")
                }
            }
        }
    }
}
