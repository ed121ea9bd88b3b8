/*
 * Shows one folder of a room's file vault as a list and turns taps, option picks and dialog input
 * into presenter calls. The fragment is the presenter's view and the adapter's interactor, so
 * items flow presenter → updateCurrentView → adapter, and clicks flow adapter → this fragment →
 * presenter. Arguments must be read in onViewCreated before the presenter is first used, because
 * the lazily built presenter captures the starting folder UUID and path once, when it is
 * constructed. The presenter is attached in onStart and detached in onStop. Create and rename
 * dialogs check names as the user types and pass only the final name to the presenter.
 */
package com.selrofen.enterprise.chat.rooms

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener

import com.selrofen.enterprise.App
import com.selrofen.enterprise.App.Companion.appBag
import com.selrofen.enterprise.App.Companion.appContext
import com.selrofen.enterprise.R
import com.selrofen.enterprise.chat.rooms.FileDirectoryPresenter.FileDirectoryView
import com.selrofen.enterprise.customviews.EditTextWithSuffix
import com.selrofen.enterprise.dialog.SmartOptionDialogBuilder
import com.selrofen.enterprise.helpers.SmoothScrollLinearLayoutManager
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.ViewUtil.getAttributeColor
import com.selrofen.enterprise.util.ViewUtil.getDrawable
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.util.setDefaultAnimation
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.views.AttachmentView
import com.selrofen.enterprise.views.SecureTextInputLayout
import com.selrofen.files.FileImportResult
import com.selrofen.files.FileVaultDirectory

import kotlinx.android.synthetic.main.fragment_file_directory.*

import timber.log.Timber

/**
 * Fills in the base fragment's view and presenter types and implements both the item-callback
 * interface used by the adapter and the view interface the presenter drives.
 */
class FileDirectoryFragment : FileDirectoryBaseFragment<FileDirectoryView, FileDirectoryPresenter>(),
    FileDirectoryInteractor, FileDirectoryView {

    /**
     * The lazy delegate keeps one presenter for the fragment's lifetime. Without it, each access
     * would go through the fileDirectoryBasePresenter getter below, which builds a new presenter
     * every time.
     */
    override val presenter: FileDirectoryPresenter by lazy { fileDirectoryBasePresenter }
    /**
     * Built on first access, which needs a host activity because of requireActivity(); the
     * fragment itself is passed in as the callback target for row clicks.
     */
    override val adapter: FileDirectoryAdapter by lazy {
        FileDirectoryAdapter(
            requireActivity(),
            this,
            appContext.fileManager
        )
    }

    /**
     * Comes from the "lowestSecurityLevelLabel" argument and is only passed on to the file picker.
     */
    private var lowestSecurityLevelLabel: String? = null
    /**
     * Assigned in onViewCreated, so the FAB and empty-state upload listeners that use it must not
     * run before that.
     */
    private lateinit var fileAttachmentPicker: FileAttachmentSelector

    /**
     * Both start as null and are filled from arguments in onViewCreated. They must be set before
     * the lazy presenter is first read, or the presenter starts without a starting folder.
     */
    private var startingDirectory: String? = null
    private var startingDirectoryPath: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_file_directory, container, false)

    /**
     * Builds a new presenter on every read, using the current values of the starting folder
     * fields. Only the lazy presenter property reads it, so in practice it runs once.
     */
    override val fileDirectoryBasePresenter: FileDirectoryPresenter
        get() = FileDirectoryPresenter(
            this@FileDirectoryFragment.requireActivity(),
            appContext.sessionManager,
            appContext.fileVaultManager,
            appContext.fileManager,
            appContext.convoRepository,
            appBag,
            vGroupID,
            App,
            startingDirectory,
            startingDirectoryPath
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These keys match the ones written by newInstance; a missing key leaves the field null.
        arguments?.let {
            lowestSecurityLevelLabel = it.getString("lowestSecurityLevelLabel", null)
            startingDirectory = it.getString("destinationFolderUUID", null)
            startingDirectoryPath = it.getString("destinationFolderPath", null)
        }
        // presenter.getShownNameInfo() is the first read of the lazy presenter, which is why the
        // argument fields are filled just above.
        fileAttachmentPicker =
            FileAttachmentSelectorImpl(this, vGroupID, presenter.getShownNameInfo(), lowestSecurityLevelLabel, null)

        setUpSortingLayout()
        setUpDirectoryFabs()
        setupToolbar()

        // The list gets a smooth-scrolling linear layout manager after the sorting row, FABs and
        // toolbar are set up.
        foldersList.setAdapter(adapter)
        foldersList.layoutManager = SmoothScrollLinearLayoutManager(foldersList.context, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate so the listener exists before a move screen can post a result.
        // The bundle's "newParentUUID" may be null, and that value goes to the presenter
        // unchanged.
        setFragmentResultListener("moveItemRequestKey") { _, bundle ->
            val moveNodeResultUUID = bundle.getString("newParentUUID")
            presenter.onMoveNodeResult(moveNodeResultUUID)
        }
    }

    override fun onStart() {
        super.onStart()
        // The presenter only has a view between onStart and onStop, so callbacks that arrive while
        // the fragment is stopped have no view to update.
        presenter.attachView(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    override fun setupToolbar() {
        toolbar.setTitle(R.string.file_directory_fragment_title)
        ViewUtil.addTitleAccessibilityHeading(toolbar)
        ViewUtil.setupToolbarBack(toolbar, activity)
    }

    private fun setUpDirectoryFabs() {
        // The main FAB works as a toggle. Each tap flips its selected state and shows or hides the
        // overlay and the add-file and add-folder actions through setFabState.
        uploadFab?.setOnClickListener {
            it.isSelected = !it.isSelected
            setFabState(it.isSelected)
        }

        addFileFab?.setOnClickListener {
            // Clicking the main FAB first flips it back to unselected, which closes the expanded
            // menu before the file picker opens.
            uploadFab.callOnClick()
            fileAttachmentPicker.selectFileAttachment()
        }

        addFolderFab?.setOnClickListener {
            // The menu is closed the same way before the create-folder dialog opens.
            uploadFab.callOnClick()
            showCreateFolderDialog()
        }

        // The empty-state upload button opens the picker directly, without touching the FAB
        // toggle.
        uploadFileButton?.setOnClickListener {
            fileAttachmentPicker.selectFileAttachment()
        }
    }

    override fun setUpSortingLayout() {
        // Shows the presenter's current sorting state right away; a tap on the row opens the
        // sorting dialog anchored to that row.
        updateSortingLayout(presenter.getSortingStateUI())
        sorting_layout.setOnClickListener {
            showSortingDialog(it)
        }
    }

    override fun refreshDirectory() {
        // The spinner is shown and any progress dialog is dismissed on the UI thread. The
        // presenter reload starts right after and does not wait for this block, and
        // updateCurrentView or handleFolderNotFoundError hides the spinner again.
        runOnUiThread {
            addLoadingItem()
            dismissProgressDialog()
        }

        presenter.refreshDirectory()
    }

    override fun updateCurrentView(
        title: String,
        parentFolderName: String?,
        showUploadFab: Boolean,
        showProgressFab: Boolean,
        items: List<Any>,
        emptyDirectoryState: EmptyDirectoryState?
    ) {
        // Hides the spinner that refreshDirectory showed before the new contents are applied.
        removeLoadingItem()

        adapter.setItems(items)
        toolbar.title = title
        uploadFab.setVisible(showUploadFab)
        progress_fab_layout.setVisible(showProgressFab)
        // A null state hides the empty layout, so a folder that has items shows only the list.
        refreshEmptyView(emptyDirectoryState)
    }

    override fun onDirectoryItemClicked(
        node: FileVaultDirectory.Node,
        optionsButtonAnchorView: View?
    ) {
        presenter.onDirectoryItemClicked(node, optionsButtonAnchorView)
    }

    override fun onOptionsButtonClicked(view: View, node: FileVaultDirectory.Node) {
        presenter.onOptionsButtonClicked(view, node)
    }

    override fun updateSortingOrder(
        items: List<Any>,
        newSortingStateUI: SortingStateUI
    ) {
        // Only the sorting header and the adapter's items change here; the title, FABs and empty
        // view are left as they are.
        updateSortingLayout(newSortingStateUI)
        adapter.setItems(items)
    }

    override fun onCancelUploadButtonClicked(fileUploadItem: FileUploadItemModel) {
        presenter.onCancelUploadButtonClicked(fileUploadItem)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("Received activity result. Request: $requestCode, result: $resultCode, data: ${data?.data}")

        // Results that are not RESULT_OK are ignored here and only passed to super.
        if (resultCode == Activity.RESULT_OK) {
            when {
                // A confirmed attachment must carry a FileImportResult under "details". The !!
                // throws if the extra is missing, and when it is present it is uploaded into the
                // current room.
                requestCode == FileAttachmentSelectorImpl.REQUEST_CONFIRM_ATTACHMENT && data != null -> {
                    val details = data.getParcelableExtra<FileImportResult>("details")!!
                    presenter.uploadFileToFileVault(vGroupID, details)
                }
                // A picked file's Uri is passed back to the picker for confirmation (second
                // argument false). The !! means a result with no data Uri throws instead of being
                // skipped.
                requestCode == FileAttachmentSelectorImpl.REQUEST_SELECT_FILE && data != null -> fileAttachmentPicker.confirmAttachment(
                    data.data!!,
                    false
                )
            }
        }

        // super is called in every case, including after the branches above handled the result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showLimitedGuestAccessAlert() {
        // Shown through the base class's UI-ready runner because the presenter may call this from
        // a background path.
        runOnUiReadyThread {
            showAlertDialog(
                getString(R.string.dialog_title_limited_guest_user),
                getString(R.string.dialog_message_limited_guest_user_error),
                true,
                requireActivity().getString(R.string.dialog_button_ok)
            )
        }
    }

    private fun updateSortingLayout(newSortingStateUI: SortingStateUI) {
        // Both the category label and the order icon come from resource IDs held in the
        // SortingStateUI.
        sorting_category.setText(newSortingStateUI.categoryTextRes)
        sorting_order.setImageDrawable(
            getDrawable(
                requireContext(),
                newSortingStateUI.orderIconRes
            )
        )
    }

    /**
     * Builds a create-folder dialog whose Create button is enabled only while the typed name is
     * neither too long nor blank.
     */
    private fun showCreateFolderDialog() {
        val dialogLayout = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_create_folder, null)
        val folderNameEditText = dialogLayout.findViewById<AppCompatEditText>(R.id.text_input)
        val folderNameInputLayout = dialogLayout.findViewById<SecureTextInputLayout>(R.id.text_input_layout)
        val errorTextView = dialogLayout.findViewById<AppCompatTextView>(R.id.error_text_view)

        // The limit shown in the message is the same MAX_NODE_NAME_LENGTH that the presenter's
        // length check uses.
        val folderNameTooLongErrorText =
            getString(R.string.folder_name_too_long_error, FileDirectoryPresenter.MAX_NODE_NAME_LENGTH)
        val folderNameIsEmptyErrorText = getString(R.string.folder_name_is_empty_error)

        val createFolderDialog =
            AlertDialog.Builder(requireContext()).setTitle(R.string.create_folder_dialog_title).setView(dialogLayout)
                .setCancelable(false).setPositiveButton(R.string.button_create) { dialog, _ ->
                    dialog.dismiss()
                    // The text is sent as typed. It is not trimmed, so leading or trailing spaces
                    // reach the presenter.
                    presenter.addFolderToFileVault(vGroupID, folderNameEditText.text.toString())
                }.setNegativeButton(R.string.dialog_button_cancel) { dialog, _ ->
                    dialog.dismiss()
                }.show()

        // AlertDialog buttons exist only after show(), so the button is fetched after the
        // builder's show() call and not before.
        val positiveButton = createFolderDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setTextColor(getAttributeColor(positiveButton.context, R.attr.primary))
        // Starts disabled because the field starts empty; the watcher below turns it on once a
        // valid name is typed.
        positiveButton.isEnabled = false

        with(folderNameEditText as TextView) {
            this.addTextChangedListener(KTextWatcher().apply {
                afterTextChanged {
                    it?.let {
                        // The checks run in order: length first, then blank. A name of only spaces
                        // counts as blank, and an over-long name shows only the length error.
                        when {
                            presenter.isNodeNameTooLong(it.length) -> {
                                errorTextView.text = folderNameTooLongErrorText
                                folderNameInputLayout.setBoxStrokeColor(
                                    getAttributeColor(
                                        requireContext(),
                                        R.attr.red
                                    )
                                )
                                errorTextView.setVisible(true)
                                positiveButton.isEnabled = false
                            }
                            it.isBlank() -> {
                                errorTextView.text = folderNameIsEmptyErrorText
                                folderNameInputLayout.setBoxStrokeColor(
                                    getAttributeColor(
                                        requireContext(),
                                        R.attr.red
                                    )
                                )
                                errorTextView.setVisible(true)
                                positiveButton.isEnabled = false
                            }
                            else -> {
                                folderNameInputLayout.setBoxStrokeColor(
                                    getAttributeColor(
                                        requireContext(),
                                        R.attr.primary
                                    )
                                )
                                // The valid branch also clears any error set on the input layout
                                // and hides the error text.
                                folderNameInputLayout.isErrorEnabled = false
                                errorTextView.setVisible(false)
                                positiveButton.isEnabled = true
                            }
                        }
                    }
                }
            })
        }

        // Filters are set after the watcher, so they shape text as it is entered. The watcher then
        // sees the filtered result.
        folderNameEditText.filters = FileDirectoryPresenter.FOLDER_INPUT_FILTERS
    }

    /**
     * Opens a rename dialog prefilled with the current name. For files, the extension is shown as
     * a fixed suffix that the user cannot edit.
     */
    override fun showRenameNodeDialog(
        node: FileVaultDirectory.Node,
        isFolder: Boolean,
        currentName: String,
        extension: String,
        inputFilter: Array<InputFilter>
    ) {
        val dialogLayout = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_rename_file_folder, null, false)
        val renameNodeInputLayout = dialogLayout.findViewById<SecureTextInputLayout>(R.id.rename_text_input_layout)
        val renameNodeEditText = dialogLayout.findViewById<EditTextWithSuffix>(R.id.rename_text_input)
        val errorTextView = dialogLayout.findViewById<AppCompatTextView>(R.id.rename_error_text_view)
        val nodeNameTooLongErrorText =
            getString(
                if (isFolder) R.string.folder_name_too_long_error else R.string.file_name_too_long_error,
                FileDirectoryPresenter.MAX_NODE_NAME_LENGTH
            )
        val nodeNameAlreadyExistsErrorText =
            getString(if (isFolder) R.string.folder_name_is_duplicate_error else R.string.file_name_is_duplicate_error)
        val nodeNameIsEmptyErrorText =
            getString(if (isFolder) R.string.folder_name_is_empty_error else R.string.file_name_is_empty_error)

        // For files, the right padding grows by the measured width of the suffix so typed text
        // stops before the drawn extension. Folders get no suffix.
        if (!isFolder) {
            renameNodeEditText.suffix = extension
            val suffixWidth = renameNodeEditText.textPaint.measureText(extension).toInt()
            renameNodeEditText.setPadding(
                renameNodeEditText.paddingLeft,
                renameNodeEditText.paddingTop,
                renameNodeEditText.paddingRight + suffixWidth,
                renameNodeEditText.paddingBottom
            )
        }
        // The name is set before the watcher and filters are added, so filling the field neither
        // runs validation nor goes through the input filters.
        renameNodeEditText.setText(currentName)
        // Puts the cursor at the end of the prefilled name.
        renameNodeEditText.setSelection(renameNodeEditText.length())

        // The positive button's listener is null here and set again below. A button listener
        // attached after show() replaces AlertDialog's automatic dismiss, so the dialog can stay
        // open and show a duplicate-name error.
        val renameDialog =
            AlertDialog.Builder(requireContext()).setTitle(R.string.option_rename).setView(dialogLayout)
                .setCancelable(false).setPositiveButton(R.string.dialog_button_rename, null)
                .setNegativeButton(R.string.dialog_button_cancel) { dialog, _ ->
                    dialog.dismiss()
                }.show()

        val positiveButton = renameDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setTextColor(getAttributeColor(positiveButton.context, R.attr.primary))
        // Starts enabled because the field already holds the existing, valid name.
        positiveButton.isEnabled = true

        positiveButton.setOnClickListener {
            // For a file the extension is appended again before the check. For example, with
            // currentName "report" and extension ".pdf", an unchanged field gives "report.pdf",
            // the name that is checked and sent to renameNode.
            val newNodeName =
                if (isFolder) renameNodeEditText.text.toString() else renameNodeEditText.text.toString() + extension
            // A duplicate is reported on the input layout itself, not on the separate error text,
            // and the dialog stays open. The next valid edit clears it through isErrorEnabled =
            // false.
            if (presenter.doesNodeNameExistInFolder(node, newNodeName)) {
                renameNodeInputLayout.error = nodeNameAlreadyExistsErrorText
            } else {
                renameNodeInputLayout.isErrorEnabled = false
                renameDialog.dismiss()
                presenter.renameNode(node, newNodeName)
            }
        }

        with(renameNodeEditText as TextView) {
            this.addTextChangedListener(KTextWatcher().apply {
                afterTextChanged {
                    it?.let {
                        when {
                            // The length check counts only the editable text. The extension suffix
                            // is not part of it, even though it is appended to the final name.
                            presenter.isNodeNameTooLong(it.length) -> {
                                errorTextView.text = nodeNameTooLongErrorText
                                renameNodeInputLayout.setBoxStrokeColor(
                                    getAttributeColor(
                                        requireContext(),
                                        R.attr.red
                                    )
                                )
                                errorTextView.setVisible(true)
                                positiveButton.isEnabled = false
                            }
                            it.isBlank() -> {
                                renameNodeInputLayout.setBoxStrokeColor(
                                    getAttributeColor(
                                        requireContext(),
                                        R.attr.red
                                    )
                                )
                                errorTextView.text = nodeNameIsEmptyErrorText
                                errorTextView.setVisible(true)
                                positiveButton.isEnabled = false
                            }
                            else -> {
                                renameNodeInputLayout.setBoxStrokeColor(
                                    getAttributeColor(
                                        requireContext(),
                                        R.attr.primary
                                    )
                                )
                                renameNodeInputLayout.isErrorEnabled = false
                                errorTextView.setVisible(false)
                                positiveButton.isEnabled = true
                            }
                        }
                    }
                }
            })
        }

        // The caller supplies the filters, so files and folders can restrict input differently.
        // They are applied last, as in the create dialog.
        renameNodeEditText.filters = inputFilter
    }

    override fun handleFolderNotFoundError() {
        // Stops the spinner from refreshDirectory before reporting that the folder is missing; the
        // OK button only dismisses the alert.
        removeLoadingItem()
        showAlertDialog(
            getString(R.string.file_directory_generic_error_title),
            getString(R.string.file_directory_folder_not_found_error_body),
            false,
            getString(R.string.dialog_button_ok),
            { dialog, _ ->
                dialog.dismiss()
            })
    }

    /**
     * Builds the menu for a folder row. Open and copy-name are always present, while rename, move
     * and remove appear only when showModeratorOptions is true.
     */
    override fun showFolderOptionSelectDialog(
        anchor: View,
        folderNode: FileVaultDirectory.Node.Folder,
        showModeratorOptions: Boolean
    ) {
        val dialogBuilder = SmartOptionDialogBuilder()

        dialogBuilder.addSimpleOption(
            R.drawable.open_file_icon,
            R.string.option_open_folder
        ) {
            presenter.navigateToFolder(folderNode)
        }

        if (showModeratorOptions) {
            dialogBuilder.addSimpleOption(
                R.drawable.rename_icon,
                R.string.option_rename
            ) {
                presenter.renameNodeOptionSelected(folderNode)
            }
        }

        if (showModeratorOptions) {
            dialogBuilder.addSimpleOption(
                R.drawable.move_file_folder_icon,
                R.string.option_move
            ) {
                // The move screen gets the folder's guid, is flagged as moving a folder, and
                // starts at the current folder. A result it posts under "moveItemRequestKey"
                // reaches the listener registered in onCreate.
                val fragment = FileDirectoryMoveFragment.newInstance(
                    vGroupID,
                    folderNode.guid,
                    moveItemIsFolder = true,
                    destinationFolderUUID = presenter.getCurrentNodeUUID()
                )
                // The move fragment is added on top of this one, not replacing it, and goes on the
                // back stack, so this fragment stays alive to receive the result.
                requireActivity().supportFragmentManager.beginTransaction()
                    .setDefaultAnimation(isTablet)
                    .add(R.id.fragment_container, fragment, "FileDirectoryMoveFragment")
                    .addToBackStack(fragment.javaClass.simpleName)
                    .commit()
            }
        }

        dialogBuilder.addSimpleOption(
            R.drawable.copy_name_icon,
            R.string.option_copy_folder_name
        ) {
            presenter.copyNodeName(folderNode)
        }

        if (showModeratorOptions) {
            dialogBuilder.addSimpleCriticalOption(
                R.drawable.remove_icon,
                R.string.option_remove_from_room
            ) {
                // Remove does not delete right away; it asks for confirmation first.
                showRemoveConfirmationDialog(folderNode)
            }
        }

        // Clears the stored dialog when the menu closes, so the field only refers to a menu that
        // is showing.
        dialogBuilder.setDismissListener {
            smartOptionDialog = null
        }

        smartOptionDialog = dialogBuilder.show(
            requireContext(),
            anchor,
            true
        )
    }

    /**
     * Builds the menu for a file row. Open and rename depend on their own flags, move and remove
     * depend on showModeratorOptions, and copy-name and save-as are always present.
     */
    override fun showFileOptionSelectDialog(
        anchor: View,
        fileNode: FileVaultDirectory.Node.File,
        showModeratorOptions: Boolean,
        showOpenOption: Boolean,
        showRenameOption: Boolean
    ) {
        val dialogBuilder = SmartOptionDialogBuilder()
        if (showOpenOption) {
            dialogBuilder.addSimpleOption(
                R.drawable.open_file_icon,
                R.string.option_open_file
            ) {
                presenter.viewFile(fileNode)
            }
        }

        if (showRenameOption) {
            dialogBuilder.addSimpleOption(
                R.drawable.rename_icon,
                R.string.option_rename
            ) {
                presenter.renameNodeOptionSelected(fileNode)
            }
        }

        if (showModeratorOptions) {
            dialogBuilder.addSimpleOption(
                R.drawable.move_file_folder_icon,
                R.string.option_move
            ) {
                // A file is moved by the guid in its metadata, and moveItemIsFolder is left at its
                // default, unlike the folder menu.
                val guid = fileNode.file.fileMetadata.guid
                val fragment = FileDirectoryMoveFragment.newInstance(
                    vGroupID,
                    guid,
                    destinationFolderUUID = presenter.getCurrentNodeUUID()
                )
                requireActivity().supportFragmentManager.beginTransaction()
                    .setDefaultAnimation(isTablet)
                    .add(R.id.fragment_container, fragment, "FileDirectoryMoveFragment")
                    .addToBackStack(fragment.javaClass.simpleName).commit()
            }
        }

        dialogBuilder.addSimpleOption(
            R.drawable.copy_name_icon,
            R.string.option_copy_file_name
        ) {
            presenter.copyNodeName(fileNode)
        }

        dialogBuilder.addSimpleOption(
            R.drawable.save_as_icon,
            R.string.option_save_as
        ) {
            // Export receives the file's metadata, not the node.
            presenter.exportFile(fileNode.file.fileMetadata)
        }

        if (showModeratorOptions) {
            dialogBuilder.addSimpleCriticalOption(
                R.drawable.remove_icon,
                R.string.option_remove_from_room
            ) {
                showRemoveConfirmationDialog(fileNode)
            }
        }

        dialogBuilder.setDismissListener {
            smartOptionDialog = null
        }

        smartOptionDialog = dialogBuilder.show(
            requireContext(),
            anchor,
            true
        )
    }

    private fun showRemoveConfirmationDialog(node: FileVaultDirectory.Node) {
        // The message text comes from the presenter, which can vary it by node type.
        val removeConfirmationMessage = presenter.getRemoveConfirmationMessageForNode(node)
        val removeButtonText = SpannableString(getString(R.string.dialog_button_remove))
        val color = getAttributeColor(requireContext(), R.attr.utility_1)
        // The span covers the whole label, from 0 to its length, so the full Remove text gets the
        // utility_1 color.
        removeButtonText.setSpan(
            ForegroundColorSpan(color),
            0,
            removeButtonText.length,
            0
        )

        showAlertDialog(
            getString(R.string.dialog_title_are_you_sure),
            removeConfirmationMessage,
            false,
            removeButtonText,
            { dialog, _ ->
                presenter.deleteNodeFromFileVault(vGroupID, node)
                dialog.dismiss()
            },
            getString(R.string.dialog_button_cancel),
            { dialog, _ ->
                dialog.dismiss()
            })
    }

    override fun refreshEmptyView(emptyDirectoryState: EmptyDirectoryState?) {
        // A non-null state fills the title and description, shows the upload button only when the
        // state allows it, and makes the empty layout visible.
        emptyDirectoryState?.let {
            emptyLayoutTitleText?.text = it.titleText
            emptyLayoutDescriptionText?.text = it.descriptionText
            uploadFileButton?.setVisible(it.showUploadFileButton)
            emptyLayout?.setVisible(true)
        } ?: emptyLayout?.setVisible(false)
    }

    private fun addLoadingItem() {
        // The progress bar stands in for a loading row; VISIBLE and GONE are toggled instead of
        // changing the adapter.
        progressBar.visibility = View.VISIBLE
    }

    override fun removeLoadingItem() {
        progressBar.visibility = View.GONE
    }

    override fun onBackPressed(): Boolean {
        // When the window's root view can be reached, the presenter is asked first and may consume
        // the press. If it does not, an AttachmentView tagged "AttachmentView" on the root view is
        // removed and the press is consumed. Otherwise the base class handles it.
        activity?.window?.decorView?.rootView?.let { rootView ->
            if (presenter.onBackPressed()) return true
            rootView.findViewWithTag<AttachmentView>("AttachmentView")?.let { attachmentView ->
                (rootView as? ViewGroup)?.removeView(attachmentView)
                return true
            }
        }

        return super.onBackPressed()
    }

    private fun setFabState(isSelected: Boolean) {
        // The transparent background follows the FAB's selected state, both in visibility and in
        // its own selected flag.
        transparentBackground.setVisible(isSelected)
        transparentBackground.isSelected = isSelected
        addFileGroup.setVisible(isSelected)
        // The add-folder action needs both an open menu and the presenter's permission, so it can
        // stay hidden while add-file shows.
        addFolderGroup.setVisible(isSelected && presenter.isAddFolderPossible())
    }

    private fun showUserIsRemovedDialog(selfUserRemoved: Boolean) {
        runOnUiThread {
            val onClickListener = android.content.DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                SelrofenEnterpriseUtil.returnToDashboard(activity)
            }

            if (selfUserRemoved) {
                showAlertDialog(
                    getString(R.string.room_you_were_removed),
                    "",
                    true,
                    getString(R.string.dialog_button_ok),
                    onClickListener
                )
            } else {
                showAlertDialog(
                    getString(R.string.room_was_deleted),
                    "",
                    true,
                    getString(R.string.dialog_button_ok),
                    onClickListener
                )
            }
        }
    }

    companion object {
        /**
         * Packs the arguments under the keys that onViewCreated reads. The two folder values
         * default to null, and then the presenter gets no starting folder.
         */
        fun newInstance(
            vGroupId: String,
            lowestSecurityLevelLabel: String?,
            destinationFolderUUID: String? = null,
            destinationFolderPath: String? = null,
        ) = FileDirectoryFragment().apply {
            arguments = bundleOf(
                "destinationFolderUUID" to destinationFolderUUID,
                "vGroupID" to vGroupId,
                "lowestSecurityLevelLabel" to lowestSecurityLevelLabel,
                "destinationFolderPath" to destinationFolderPath
            )
        }
    }

    override fun showUserClassificationBanner(show: Boolean) {
        // post runs the change on the view's message queue, and does nothing when the view is
        // already gone.
        view?.post {
            classificationBanner.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Each of these getters looks the view up again on every read and throws if the fragment has
     * no view.
     */
    override val banner: View get() = requireView().findViewById(R.id.classificationBanner)

    override val bannerTitle: TextView get() = requireView().findViewById(R.id.titleText)

    override val infoButton: View get() = requireView().findViewById(R.id.infoButton)
}
