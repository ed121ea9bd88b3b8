/*
 * Shows a folder browser for picking where to move one file-vault item, then hands the chosen
 * parent folder back as a fragment result and removes itself. newInstance packs the arguments, and
 * onViewCreated copies them into fields that feed the presenter and the adapter. Both are built
 * lazily, on first use after those fields are set. The presenter is attached in onStart and
 * detached in onStop, and drives the screen through updateCurrentView, updateMoveItemLayout and
 * endFragmentTransaction, while button taps are forwarded back to it.
 */
package com.selrofen.enterprise.chat.rooms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.helpers.SmoothScrollLinearLayoutManager
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.customviews.AdvancedRecyclerView
import com.selrofen.files.FileVaultDirectory

class FileDirectoryMoveFragment : FileDirectoryBaseFragment<FileDirectoryMovePresenter.FileDirectoryMoveView, FileDirectoryMovePresenter>(),
    FileDirectoryInteractor,
    FileDirectoryMovePresenter.FileDirectoryMoveView {

    /**
     * First read in onViewCreated, after moveItemId has been set, so the adapter receives the item
     * being moved rather than null.
     */
    override val adapter: FileDirectoryAdapter by lazy { getFileDirectoryAdapter() }

    /**
     * fileDirectoryBasePresenter builds a new presenter on every read. This lazy keeps the first
     * one, so attach, detach, clicks and sorting all reach the same instance. Its first read is in
     * setUpSortingLayout, after the arguments are parsed.
     */
    override val presenter: FileDirectoryMovePresenter by lazy { fileDirectoryBasePresenter }

    /**
     * These four fields are filled from the arguments in onViewCreated. A null start directory or
     * path is passed to the presenter unchanged.
     */
    private var startingDirectory: String? = null
    private var startingDirectoryPath: String? = null
    private var moveItemId: String? = null
    private var moveItemIsFolder: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    )
            : View? {
        return inflater.inflate(R.layout.fragment_move, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startingDirectory = arguments?.getString("destinationFolderUUID", null)
        startingDirectoryPath = arguments?.getString("destinationFolderPath", null)
        // A missing move item UUID throws here, so neither the presenter nor the adapter is ever
        // built with a null item id.
        moveItemId = arguments?.getString("moveItemUUID", null) ?: throw IllegalArgumentException("Must provide valid move item UUID")
        // The Elvis fallback covers a null arguments bundle; getBoolean already defaults to false
        // when the key is absent.
        moveItemIsFolder = arguments?.getBoolean("moveItemIsFolder", false) ?: false
        // Must come after the argument reads above, because it is the first access to the lazy
        // presenter, which captures those fields.
        setUpSortingLayout()
        setUpButtons()
        setupToolbar()
        requireView().findViewById<AdvancedRecyclerView>(R.id.foldersList).apply {
            adapter = this@FileDirectoryMoveFragment.adapter
            layoutManager = SmoothScrollLinearLayoutManager(context, false)
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.attachView(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    /**
     * Each read constructs a fresh presenter from the app-wide managers and the current argument
     * fields.
     */
    override val fileDirectoryBasePresenter: FileDirectoryMovePresenter
        get() = FileDirectoryMovePresenter(
            requireActivity(),
            App.appContext.sessionManager,
            App.appContext.fileVaultManager,
            App.appContext.fileManager,
            App.appContext.convoRepository,
            App.appBag,
            vGroupID,
            App,
            startingDirectory,
            startingDirectoryPath,
            moveItemId
        )

    /**
     * Passes this fragment as the adapter's interactor, together with the id of the item being
     * moved.
     */
    fun getFileDirectoryAdapter() =
        FileDirectoryAdapter(
            requireActivity(),
            this,
            App.appContext.fileManager,
            true,
            moveItemId
        )

    /**
     * If the activity's fragment back stack has at least one entry, one entry is popped and the
     * press counts as handled. Otherwise, or when there is no activity window, the base class
     * decides.
     */
    override fun onBackPressed(): Boolean {
        activity?.window?.decorView?.rootView?.let {
            activity?.supportFragmentManager?.let { supportFragmentManager ->
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                    return true
                }
            }
        }
        return super.onBackPressed()
    }

    override fun setupToolbar() {
        ViewUtil.addTitleAccessibilityHeading(requireView().findViewById(R.id.toolbar))
        ViewUtil.setupToolbarBack(requireView().findViewById(R.id.toolbar), R.drawable.ic_close_button_header, activity)
    }

    /**
     * The move button asks the presenter to perform the move. The parent-folder row goes through
     * the presenter's back handling to step up one level.
     */
    private fun setUpButtons() {
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.moveFab).setOnClickListener {
            presenter.moveNode()
        }
        requireView().findViewById<ConstraintLayout>(R.id.parent_folder_layout).setOnClickListener {
            presenter.onBackPressed()
        }
    }

    override fun onCancelUploadButtonClicked(fileUploadItem: FileUploadItemModel) {
        // Should not be used in the move fragment
    }

    override fun onOptionsButtonClicked(view: View, node: FileVaultDirectory.Node) {
        // Should not be used in the move fragment
    }

    /**
     * The lazy locals are resolved on first use below, both inside the included move_item view.
     * The icon is tinted with the theme's folder_icon_tint attribute.
     */
    override fun updateMoveItemLayout(moveItemText: String, moveItemIconRes: Int) {
        val moveItemIcon by lazy { requireView().findViewById<View>(R.id.move_item).findViewById<ImageView>(R.id.icon) }
        val moveItemName by lazy { requireView().findViewById<View>(R.id.move_item).findViewById<TextView>(R.id.name) }

        val tintId = ViewUtil.getAttributeResID(requireContext(), com.selrofen.enterprise.R.attr.folder_icon_tint)
        moveItemIcon?.setImageDrawable(ViewUtil.getDrawable(requireContext(), moveItemIconRes, tintId))
        moveItemName?.text = moveItemText
    }

    /**
     * Publishes newParentUUID under MOVE_ITEM_REQUEST_KEY so a listener registered with that key
     * receives it, then removes this fragment. commit() schedules the removal rather than running
     * it at once.
     */
    override fun endFragmentTransaction(moveSuccessful: Boolean, newParentUUID: String) {
        setFragmentResult(MOVE_ITEM_REQUEST_KEY, bundleOf(MOVE_ITEM_RESPONSE_KEY to newParentUUID))
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
    }

    /**
     * Shows the presenter's current sort state. Tapping the sorting row opens the dialog anchored
     * to that row.
     */
    override fun setUpSortingLayout() {
        updateSortingLayout(presenter.getSortingStateUI())
        requireView().findViewById<ConstraintLayout>(R.id.sorting_layout).setOnClickListener {
            showSortingDialog(it)
        }
    }

    /**
     * Category text and order icon both come from resource ids held in the SortingStateUI.
     */
    private fun updateSortingLayout(newSortingStateUI: SortingStateUI) {
        requireView().findViewById<TextView>(R.id.sorting_category).setText(newSortingStateUI.categoryTextRes)
        requireView().findViewById<ImageView>(R.id.sorting_order).setImageDrawable(
            ViewUtil.getDrawable(
                requireContext(),
                newSortingStateUI.orderIconRes
            )
        )
    }

    /**
     * Hides the loading spinner before the list is swapped in. The parent-folder row is shown only
     * when a parent name is given; a null name hides it, so there is no row to step up from.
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
        if (parentFolderName != null) {
            requireView().findViewById<TextView>(R.id.parent_folder_name).text = parentFolderName
            requireView().findViewById<ConstraintLayout>(R.id.parent_folder_layout).setVisible(true)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.parent_folder_layout).setVisible(false)
        }
    }

    /**
     * Swaps the spinner for the scrollable content; calling it again leaves the same state.
     */
    override fun removeLoadingItem() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.scroll_layout).visibility = View.VISIBLE
    }

    /**
     * Posting defers the change to the view's message queue, so the presenter may call this from
     * any thread. If there is no view yet, nothing is posted.
     */
    override fun showUserClassificationBanner(show: Boolean) {
        this.view?.post {
            requireView().findViewById<View>(R.id.classificationBanner).apply {
                visibility = if (show) View.VISIBLE
                else View.GONE
            }
        }
    }

    override val banner: View get() = requireView().findViewById(R.id.classificationBanner)

    companion object {
        // Each key matches the literal read in onViewCreated. For example,
        // DESTINATION_FOLDER_UUID_KEY is "destinationFolderUUID", so a null destination reaches
        // the presenter as a null starting directory.
        fun newInstance(
            vGroupId: String,
            moveItemUUID: String,
            moveItemIsFolder: Boolean = false,
            destinationFolderUUID: String? = null,
            destinationFolderPath: String? = null
        ) = FileDirectoryMoveFragment().apply {
            arguments = bundleOf(
                VGROUP_ID_KEY to vGroupId,
                MOVE_ITEM_UUID_KEY to moveItemUUID,
                MOVE_ITEM_IS_FOLDER_KEY to moveItemIsFolder,
                DESTINATION_FOLDER_UUID_KEY to destinationFolderUUID,
                DESTINATION_FOLDER_PATH_KEY to destinationFolderPath
            )
        }

        const val VGROUP_ID_KEY = "vGroupID"
        const val MOVE_ITEM_UUID_KEY = "moveItemUUID"
        // The request key is shared with the result listener; the response key names the bundle
        // entry holding the new parent's UUID.
        const val MOVE_ITEM_REQUEST_KEY = "moveItemRequestKey"
        const val MOVE_ITEM_RESPONSE_KEY = "newParentUUID"
        const val DESTINATION_FOLDER_UUID_KEY = "destinationFolderUUID"
        const val DESTINATION_FOLDER_PATH_KEY = "destinationFolderPath"
        const val MOVE_ITEM_IS_FOLDER_KEY = "moveItemIsFolder"
    }
}
