/*
 * Shows the saved files and saved links of one conversation, identified by vGroupID. It acts both
 * as the view that SavedItemsPresenter reports back to and as the interactor that
 * SavedItemsAdapter calls for item actions. onViewCreated must run first because it fills the
 * lateinit fields; onStart then subscribes to the event bus, attaches the presenter, starts the
 * adapter and loads a list, and onStop undoes these steps. Loads and removals go through the
 * presenter, whose callbacks hide the progress bar, replace the adapter items and redraw the empty
 * view and toolbar menu. Room events on the bus for the same vGroupID close the screen, rebuild
 * the menu or reload the list.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf

import com.google.android.material.tabs.TabLayout
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.SecureRoomManager
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionFragment
import com.selrofen.enterprise.base.helpers.DividerItemDecoration
import com.selrofen.enterprise.dialog.SmartOptionDialogBuilder
import com.selrofen.enterprise.helpers.SmoothScrollLinearLayoutManager
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.util.visible
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.customviews.AdvancedRecyclerView
import com.selrofen.enterprise.views.AttachmentView
import com.selrofen.enterprise.views.SecureTextInputLayout
import com.selrofen.files.FileVaultPair
import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto

import java.util.ArrayList

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class SavedItemsFragment : ValidSessionFragment(), SavedItemInteractor, SavedItemsPresenter.SavedItemsView {

    private lateinit var convo: SelrofenConvoInterface
    private lateinit var vGroupID: String
    /**
     * Set by sendSavedItemsControlMessage. The next setSavedFiles or setSavedLinks turns off the
     * adapter's delete mode and clears this flag, so delete mode ends only once a fresh list
     * arrives.
     */
    private var hideDeleteMode = false
    private lateinit var presenter: SavedItemsPresenter
    /**
     * Read once in onViewCreated. When true, the tabs are hidden and only links are loaded; when
     * false, two tabs choose between files and links. refreshEmptyView reads the preference again
     * instead of using this field.
     */
    internal var isFileManagementFeatureEnabled = false
    private val fileManager by lazy { App.appContext.fileManager }
    /**
     * Lazy because requireActivity() throws before the fragment is attached. It is first touched
     * in onViewCreated, when the list view is set up.
     */
    private val adapter by lazy { SavedItemsAdapter(requireActivity(), this, fileManager) }

    companion object {
        /**
         * The id is stored under the same "vGroupID" key that onViewCreated reads back. A fragment
         * created without this argument throws when its view is created.
         */
        fun newInstance(vGroupId: String) = SavedItemsFragment().apply {
            arguments = bundleOf("vGroupID" to vGroupId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_saved_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vGroupID = arguments?.getString("vGroupID", null) ?: throw IllegalArgumentException(
            "Must provide valid vGroupID"
        )
        presenter = SavedItemsPresenter(requireActivity())

        val convoRepository = App.appContext.convoRepository
        // Both lateinit fields are assigned here, before setupToolbar. setupToolbar calls
        // refreshToolbarMenu, which reads convo and the adapter's data.
        convo = convoRepository.get(vGroupID) ?: throw IllegalArgumentException(
            "Convo must not be null"
        )


        // Must be read before setupToolbar and the tab branch below, since both of them depend on
        // it.
        isFileManagementFeatureEnabled = PreferenceUtil.isFileManagementEnabled(requireContext())

        setupToolbar()

        view.findViewById<AdvancedRecyclerView>(R.id.savedItemsList).let {
            it.adapter = adapter
            it.layoutManager = SmoothScrollLinearLayoutManager(it.context, false)
            it.addItemDecoration(DividerItemDecoration(ViewUtil.getDrawable(it.context, R.drawable.list_divider)))
        }

        // Tabs are only built when file management is off. When it is on, the links list is the
        // only content and the tab strip is hidden.
        if (!isFileManagementFeatureEnabled) {
            setupTabs()
            requireView().findViewById<TabLayout>(R.id.tabs)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TabLayout>(R.id.tabs)?.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()

        // The bus subscription, the presenter view and the adapter are all set up before the
        // refresh below, and onStop releases them in the same order.
        App.subscribe(this)
        presenter.attachView(this)
        adapter.start()

        if (!isFileManagementFeatureEnabled) {
            // Tab 0 is the files list and tab 1 is the links list. selectedTabPosition is -1 when
            // no tab is selected, and in that case neither branch runs.
            when (requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition) {
                0 -> refreshSavedFiles()
                1 -> refreshSavedLinks()
            }
        } else {
            refreshSavedLinks()
        }
    }

    /**
     * Mirrors onStart, so no bus events or presenter callbacks are handled while the fragment is
     * stopped.
     */
    override fun onStop() {
        super.onStop()

        App.unsubscribe(this)
        presenter.detachView()
        adapter.stop()
    }

    private fun setupToolbar() {

        // The title follows the same flag as the tabs: a general saved-items title with tabs, or a
        // links title when only links are shown.
        if (!isFileManagementFeatureEnabled) {
            requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.title_saved_items)
        } else {
            requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.saved_items_links)
        }
        ViewUtil.addTitleAccessibilityHeading(requireView().findViewById(R.id.toolbar))
        ViewUtil.setupToolbarBack(requireView().findViewById(R.id.toolbar), activity)
        refreshToolbarMenu()
    }

    private fun setupTabs() {
        requireView().findViewById<TabLayout>(R.id.tabs).run {
            // The order of the two tabs fixes their positions: files at 0 and links at 1. The same
            // positions are assumed by onStart, the listener below, refreshEmptyView and
            // handleSecureRoomManagerEvent.
            newTab().also {
                it.setCustomView(R.layout.layout_tab)
                it.text = getString(R.string.saved_items_files)
                addTab(it)
            }
            newTab().also {
                it.setCustomView(R.layout.layout_tab)
                it.text = getString(R.string.saved_items_links)
                addTab(it)
            }
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {}
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabSelected(tab: TabLayout.Tab) {
                    when (tab.position) {
                        0 -> refreshSavedFiles()
                        1 -> refreshSavedLinks()
                    }
                }
            })
            // Makes the files tab the starting selection. onStart reads selectedTabPosition to
            // decide which list to load.
            getTabAt(0)?.select()
        }
    }

    internal fun refreshToolbarMenu() {
        // Returns quietly if the layout has no toolbar. requireView() itself still throws if the
        // view is already gone.
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar) ?: return
        // Clearing first keeps repeated calls, made after every load and on room events, from
        // stacking duplicate menu items.
        toolbar.menu?.clear()
        toolbar.inflateMenu(R.menu.menu_pinned_files)
        toolbar.setOnMenuItemClickListener { menuItem -> onMenuItemClicked(menuItem) }
        val pinnedFilesManageItem = toolbar.menu.findItem(R.id.unpin_item)
        val icon = pinnedFilesManageItem.icon
        // mutate() gives this icon its own drawable state, so the color filter does not tint other
        // places that share the same drawable resource.
        icon?.mutate()
        icon?.setColorFilter(
            ViewUtil.getAttributeColor(toolbar.context, R.attr.header_p2),
            PorterDuff.Mode.SRC_ATOP
        )
        // The manage item shows only when the current user is master and the list has entries. For
        // example, a master looking at an empty list sees no item. refreshEmptyView calls this
        // method after each load, so the item follows the list.
        pinnedFilesManageItem.setVisible(convo.selfUser?.isMaster == true && !adapter.data.isEmpty())
    }

    internal fun refreshSavedFiles() {
        // The view changes run on the UI thread, while the presenter request is made on the
        // caller's thread. The full-screen loading layout shows only when the adapter has no data
        // and the empty layout is hidden, so a first load shows it and later reloads show only the
        // progress bar.
        runOnUiThread {
            addLoadingItem()
            requireView().findViewById<LinearLayout>(R.id.loadingLayout).visible = adapter.data.isEmpty() && requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility == View.GONE
            dismissProgressDialog()
        }
        presenter.refreshSavedFiles(vGroupID)
    }

    /**
     * Same as refreshSavedFiles, except that it asks the presenter for links.
     */
    internal fun refreshSavedLinks() {
        runOnUiThread {
            addLoadingItem()
            requireView().findViewById<LinearLayout>(R.id.loadingLayout).visible = adapter.data.isEmpty() && requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility == View.GONE
            dismissProgressDialog()
        }
        presenter.refreshSavedLinks(vGroupID)
    }

    /**
     * Presenter callback. It ends a pending delete mode, hides the progress bar, replaces the
     * adapter items and redraws the empty view and toolbar menu.
     */
    override fun setSavedFiles(savedFiles: List<SavedFilesModel>) {
        if (hideDeleteMode) {
            adapter.deleteMode = false
            hideDeleteMode = false
        }
        removeLoadingItem()
        adapter.setItems(savedFiles)
        refreshEmptyView()
    }

    override fun handleRefreshError() {
        removeLoadingItem()
        refreshEmptyView()
        showAlert(
            getString(R.string.saved_items_error_refresh_title),
            getString(R.string.saved_items_error_message)
        )
    }

    override fun setSavedLinks(savedLinks: List<SavedLinkModel>) {
        if (hideDeleteMode) {
            adapter.deleteMode = false
            hideDeleteMode = false
        }
        removeLoadingItem()
        adapter.setItems(savedLinks)
        refreshEmptyView()
    }

    override fun removeSavedFilesAndLinks(
        savedFiles: ArrayList<MessageProto.MessageBody.File>,
        savedLinks: ArrayList<LinkProto.Link>
    ) {
        // An empty selection only leaves delete mode and sends nothing. A non-empty selection
        // shows the progress bar and keeps delete mode on until a reload or handleRemoveError ends
        // it.
        if (savedFiles.isEmpty() && savedLinks.isEmpty()) {
            adapter.deleteMode = false
        } else {
            runOnUiThread { addLoadingItem() }
            presenter.removeSavedFilesAndLinks(vGroupID, savedFiles, savedLinks)
        }
    }

    override fun sendSavedItemsControlMessage(fileVaultPair: FileVaultPair) {
        // The flag is set even when there is no active session and no message is sent. In that
        // case delete mode still ends on the next list load.
        hideDeleteMode = true
        App.appContext.sessionManager.activeSession?.roomStateManager?.sendSavedItemsControlMessage(
            vGroupID,
            fileVaultPair
        )
    }

    /**
     * Unlike handleRenameError, this also leaves delete mode, so the list returns to its normal
     * state before the alert appears.
     */
    override fun handleRemoveError() {
        adapter.deleteMode = false
        dismissProgressDialog()
        removeLoadingItem()
        refreshEmptyView()
        showAlert(
            getString(R.string.saved_items_error_remove_title),
            getString(R.string.saved_items_error_message)
        )
    }

    /**
     * Delete mode is left as it is, because renames are started from the options popup and not
     * from delete mode.
     */
    override fun handleRenameError() {
        dismissProgressDialog()
        removeLoadingItem()
        refreshEmptyView()
        showAlert(
            getString(R.string.saved_items_error_rename_title),
            getString(R.string.saved_items_error_message)
        )
    }

    /**
     * The empty layout follows whether the adapter has data. With file management on, the links
     * message takes one argument, chosen by whether the convo is a group. Otherwise the message
     * takes a role and a place: a group gives members and group, a secure room gives moderators
     * and room, and any other convo keeps its existing text. The title depends on the selected
     * tab.
     */
    private fun refreshEmptyView() {
        requireView().findViewById<LinearLayout>(R.id.emptyLayout).visible = adapter.data.isEmpty()
        if (requireView().findViewById<LinearLayout>(R.id.emptyLayout).visible) {
            val fileManagementEnabled = PreferenceUtil.isFileManagementEnabled(requireContext())
            if (fileManagementEnabled) {
                requireView().findViewById<TextView>(R.id.savedItemsEmptyText)?.let {
                    it.text = String.format(
                        getString(R.string.saved_links_empty_message),
                        if (convo.isGroupConversation())
                            getString(R.string.saved_items_empty_message_conversation_members)
                        else
                            getString(R.string.saved_items_empty_message_moderators)
                    )
                }
                requireView().findViewById<TextView>(R.id.emptyViewTitle).text = getString(R.string.saved_empty_links)
            } else {
                if (convo.isGroupConversation()) {
                    requireView().findViewById<TextView>(R.id.savedItemsEmptyText).text =
                        String.format(
                            getString(R.string.saved_items_empty_message),
                            getString(R.string.saved_items_empty_message_conversation_members),
                            getString(R.string.saved_items_empty_message_group)
                        )
                } else if (convo.isSecureRoom()) {
                    requireView().findViewById<TextView>(R.id.savedItemsEmptyText).text =
                        String.format(
                            getString(R.string.saved_items_empty_message),
                            getString(R.string.saved_items_empty_message_moderators),
                            getString(R.string.saved_items_empty_message_room)
                        )
                }
                val tabPosition = requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition

                if (tabPosition == 0) {
                    requireView().findViewById<TextView>(R.id.emptyViewTitle).text = getString(R.string.saved_items_empty_files)
                } else if (tabPosition == 1) {
                    requireView().findViewById<TextView>(R.id.emptyViewTitle).text = getString(R.string.saved_items_empty_links)
                }
            }
        }
        // Runs on every path, so the full-screen loading layout never stays up once a result or
        // error has been handled.
        requireView().findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE
        refreshToolbarMenu()
    }

    private fun addLoadingItem() {
        // INVISIBLE in removeLoadingItem, rather than GONE, keeps the progress bar's space in the
        // layout, so the list does not shift when it toggles.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun removeLoadingItem() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }

    override fun navigateToUrl(url: String) {
        activity?.let {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // The intent is started only if some activity can handle it. Otherwise the tap does
            // nothing, and nothing happens when the fragment is detached.
            if (intent.resolveActivity(it.packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    fun showRenameFileDialog(item: SavedFilesModel) {
        context?.let {
            val dialogBuilder = AlertDialog.Builder(it)
            val inflater = it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.dialog_text_input, null)
            val textInput = view.findViewById<EditText>(com.selrofen.pro.R.id.text_input)
            val textInputLayout = view.findViewById<SecureTextInputLayout>(com.selrofen.pro.R.id.text_input_layout)

            val originalFileName = item.file.fileMetadata.name
            // Single line, prefilled with the current name and with the cursor placed at the end.
            textInput.setSingleLine()
            textInputLayout.hint = getString(R.string.saved_items_file_name)
            textInput.setText(originalFileName)
            textInput.setSelection(textInput.text.length)

            dialogBuilder.setTitle(R.string.saved_items_rename_file)
            dialogBuilder.setView(view)
            // trim { it <= ' ' } strips spaces and control characters from both ends, not only
            // whitespace as Unicode defines it.
            dialogBuilder.setPositiveButton(getString(R.string.dialog_button_rename)) { dialogInterface, _ ->
                var newFileName = textInput.text.toString().trim { it <= ' ' }
                // Keep the original extension if the new name does not end with it
                val extension = originalFileName.substringAfterLast('.', "")
                // A name without a dot has no extension to keep. Example: original "report.pdf"
                // and input "summary" give "summary.pdf"; original "notes" and input "draft" give
                // "draft".
                if (extension.isNotEmpty() && extension != newFileName.substringAfterLast('.')) {
                    newFileName += ".$extension"
                }
                // The presenter is called only when the final name differs. For example, original
                // "report.pdf" with input "report" becomes "report.pdf", which equals the
                // original, so no rename is sent.
                if (originalFileName != newFileName) {
                    val fileGuid = item.file.fileMetadata.guid
                    presenter.renameSavedFile(vGroupID, fileGuid, newFileName)
                }
                dialogInterface.dismiss()
            }
            dialogBuilder.setNegativeButton(getString(R.string.dialog_button_cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            dialogBuilder.create().show()
        }
    }

    /**
     * Home goes through onBackPressed so that an open AttachmentView is closed first. The unpin
     * item switches the adapter into delete mode and returns false, which reports the click as not
     * consumed.
     */
    private fun onMenuItemClicked(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.unpin_item -> {
                adapter.deleteMode = true
                false
            }
            else -> false
        }
    }

    override fun onBackPressed(): Boolean {
        // If a view tagged "AttachmentView" is found in the window, it is removed from the root
        // view and back is consumed. Only when none is found does the base class handle back.
        val rootView = activity?.window?.decorView?.rootView
        rootView?.findViewWithTag<AttachmentView>("AttachmentView")
            ?.let {
                (rootView as? ViewGroup)?.removeView(it)
                return true
            }
        return super.onBackPressed()
    }


    /**
     * The open and export options replay a click or long click on the holder's content view, so
     * they do whatever the adapter bound there. Rename and remove are added only for a master
     * user. The !! throws if the holder has no options button.
     */
    override fun showFileOptions(holder: SavedFileViewHolder, item: SavedFileModel) {
        val fileBtn = holder.optionsButton!!
        val currentUser = convo.selfUser

        SmartOptionDialogBuilder().apply {
            // The options button is tinted with the accent color while the popup is shown and with
            // primary_6 once it closes.
            setPopupListener { v, show ->
                val tint = if (show) ViewUtil.getAttributeColor(
                    v.context,
                    R.attr.colorAccent
                ) else ViewUtil.getAttributeColor(v.context, R.attr.primary_6)
                (v as? ImageView)?.imageTintList =
                    ColorStateList.valueOf(tint)
            }
            addSimpleOption(0, R.string.saved_items_open_file) {
                holder.fileContent?.callOnClick()
            }
            addSimpleOption(0, R.string.saved_items_export_file) {
                holder.fileContent?.performLongClick()
            }
            if (currentUser?.isMaster == true) {
                addSimpleOption(0, R.string.saved_items_rename_file) {
                    showRenameFileDialog(item)
                }
                addSimpleOption(0, R.string.saved_items_remove_file) {
                    // Calls the presenter directly with a one-file list, so unlike
                    // removeSavedFilesAndLinks above, no progress bar is shown and delete mode is
                    // not involved.
                    presenter.removeSavedFilesAndLinks(
                        vGroupID,
                        arrayListOf(item.file),
                        arrayListOf()
                    )
                }
            }
        }.show(fileBtn.context, fileBtn)
    }

    /**
     * Same options and master-only rules as showFileOptions, but clicks are replayed on the photo
     * container instead.
     */
    override fun showPhotoOptions(holder: SavedPhotoViewHolder, item: SavedPhotoModel) {
        val photoBtn = holder.optionsButton!!
        val currentUser = convo.selfUser

        SmartOptionDialogBuilder().apply {
            setPopupListener { v, show ->
                val tint = if (show) ViewUtil.getAttributeColor(
                    v.context,
                    R.attr.colorAccent
                ) else ViewUtil.getAttributeColor(v.context, R.attr.primary_6)
                (v as? ImageView)?.imageTintList =
                    ColorStateList.valueOf(tint)
            }
            addSimpleOption(0, R.string.saved_items_open_file) {
                holder.photoContainer?.callOnClick()
            }
            addSimpleOption(0, R.string.saved_items_export_file) {
                holder.photoContainer?.performLongClick()
            }
            if (currentUser?.isMaster == true) {
                addSimpleOption(0, R.string.saved_items_rename_file) {
                    showRenameFileDialog(item)
                }
                addSimpleOption(0, R.string.saved_items_remove_file) {
                    presenter.removeSavedFilesAndLinks(
                        vGroupID,
                        arrayListOf(item.file),
                        arrayListOf()
                    )
                }
            }
        }.show(photoBtn.context, photoBtn)
    }

    /**
     * Links have no rename option. Copy goes through the presenter, and remove sends an empty file
     * list with a single link.
     */
    override fun showLinkOptions(holder: SavedLinkViewHolder, item: SavedLinkModel) {
        val linkBtn = holder.optionsButton!!
        val currentUser = convo.selfUser

        SmartOptionDialogBuilder().apply {
            setPopupListener { v, show ->
                val tint = if (show) ViewUtil.getAttributeColor(
                    v.context,
                    R.attr.colorAccent
                ) else ViewUtil.getAttributeColor(v.context, R.attr.primary_6)
                (v as? ImageView)?.imageTintList =
                    ColorStateList.valueOf(tint)
            }
            addSimpleOption(0, R.string.saved_items_open_link) {
                holder.linkContent?.callOnClick()
            }
            addSimpleOption(0, R.string.saved_items_copy_link) {
                presenter.copyLink(item.link.url)
            }
            if (currentUser?.isMaster == true) {
                addSimpleOption(0, R.string.saved_items_remove_link) {
                    presenter.removeSavedFilesAndLinks(
                        vGroupID,
                        ArrayList(),
                        arrayListOf(item.link)
                    )
                }
            }
        }.show(linkBtn.context, linkBtn)
    }

    /**
     * EventBus delivers on the posting thread by default, which is why the UI work below is
     * wrapped in runOnUiThread. Events without a room operation, or for another vGroupID, are
     * dropped before any logging.
     */
    @Subscribe
    fun handleSecureRoomManagerEvent(event: SecureRoomManager.Event) {
        val roomOperation = event.roomOperation ?: return
        if (roomOperation.vGroupID != vGroupID) {
            return
        }
        Timber.i("Received secure room event")
        runOnUiThread {
            // Failed operations are ignored entirely.
            if (roomOperation.success) {
                when (roomOperation.operation) {
                    // A successful room delete closes the hosting activity, since this
                    // conversation no longer exists.
                    SecureRoomManager.Operation.DELETE_ROOM -> {
                        activity?.finish()
                    }
                    // A property change rebuilds the menu. It reloads the list shown now only when
                    // the operation carries fileVaultInfo, choosing the list by tab position the
                    // same way onStart does.
                    SecureRoomManager.Operation.CHANGE_PROPERTIES -> {
                        refreshToolbarMenu()
                        if (event.roomOperation.fileVaultInfo != null) {
                            if (!isFileManagementFeatureEnabled) {
                                when (requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition) {
                                    0 -> refreshSavedFiles()
                                    1 -> refreshSavedLinks()
                                }
                            } else {
                                refreshSavedLinks()
                            }
                        }
                    }
                    // A role change can change whether the self user is master, which decides
                    // whether the manage item is visible.
                    SecureRoomManager.Operation.CHANGE_ROLES -> refreshToolbarMenu()
                    else -> Timber.d("Ignoring operation: ${roomOperation.operation.name}")
                }
            }
        }
    }
}
