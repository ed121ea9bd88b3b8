/*
 * Shows a table of rows in a bottom sheet and passes the chosen row to a listener. onViewCreated
 * fills a BotTableRowAdapter from the TableMeta and sets up the toolbar and list. onCreateDialog
 * stretches the sheet and sets its peek height once the dialog is shown. A slide callback then
 * shows or hides the toolbar's close icon. showNavigationIcon and hideNavigationIcon share the
 * showingIcon flag, so a transition runs only when the icon actually changes.
 */
package com.selrofen.enterprise.chat.bottable

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selrofen.enterprise.R
import com.selrofen.enterprise.coachmarks.ScreenUtils
import com.selrofen.enterprise.messages.model.TableMeta
import com.selrofen.enterprise.messages.model.TableRow
import com.selrofen.enterprise.util.ViewUtil

/**
 * The table and its listener are null only when the framework re-creates the sheet (a turned
 * screen, a restarted process), which can't keep them: the sheet then closes.
 */
class BotTableBottomSheetDialog(
    private val tableMeta: TableMeta? = null,
    private val actionListener: ActionListener? = null,
) : BottomSheetDialogFragment() {

    interface ActionListener {
        fun onTableItemClicked(item: TableRow)
    }

    /**
     * This is lazy because requireContext and requireActivity need an attached fragment. It is
     * first read from onSlide, after the sheet is on screen.
     */
    private val closeIcon by lazy {
        val color = ViewUtil.getAttributeColor(requireContext(), R.attr.primary_1)
        ViewUtil.getDrawable(requireActivity(), R.drawable.ic_close_white_24dp, color, true)
    }

    /**
     * This is true while the close icon is set. Repeated onSlide calls on the same side of the
     * threshold then start no new transition.
     */
    private var showingIcon = false
    /**
     * This is assigned in onViewCreated before the list uses it. It stays unset when the early
     * return dismisses the sheet.
     */
    private lateinit var tableAdapter: BotTableRowAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottomsheet_bot_message_table, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here skips all view setup, so no adapter or toolbar title is set on the sheet
        // that is closing.
        val tableMeta = tableMeta ?: return dismiss()

        // setup the adapter
        val adapter = BotTableRowAdapter()
        adapter.setItems(tableMeta.tableRows)
        adapter.setSelector(object : BotTableRowViewHolder.OnItemSelected {
            override fun onItemSelected(item: TableRow) {
                // The sheet is dismissed first and then the listener gets the tapped row. With no
                // listener, a tap only closes the sheet.
                dialog?.dismiss()
                actionListener?.onTableItemClicked(item)
            }
        })
        tableAdapter = adapter

        // set up the toolbar
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            title = tableMeta.tableName
            ViewUtil.addTitleAccessibilityHeading(this)
            // The listener is stored now, but the close button only appears once onSlide sets the
            // navigation icon.
            setNavigationOnClickListener {
                dialog?.dismiss()
            }
        }

        // set up the recycler view
        view.findViewById<RecyclerView>(R.id.contentRecyclerView).apply {
            this.adapter = tableAdapter
            layoutManager = LinearLayoutManager(this.context)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet container is looked up on show, after the dialog has built its layout. The !!
        // throws if design_bottom_sheet is not found.
        dialog.setOnShowListener { di ->
            // Make the sheet at least as tall as the screen
            val bottomSheet = (di as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)!!
            // The full display height lets the expanded sheet cover the screen, while the
            // collapsed state shows only the peek height.
            bottomSheet.minimumHeight = Resources.getSystem().displayMetrics.heightPixels

            BottomSheetBehavior.from(bottomSheet).apply {
                // The collapsed sheet is 340 dp tall, converted to pixels by ScreenUtils.dpToPx.
                peekHeight = ScreenUtils.dpToPx(340)
                addBottomSheetCallback(createBottomSheetCallback())
            }
        }
        return dialog
    }

    private fun createBottomSheetCallback() = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {}

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // slideOffset runs from 0 when collapsed to 1 when expanded. Dragging from 0.65 to
            // 0.72 shows the icon, and dropping back to 0.69 hides it.
            if (slideOffset >= BOTTOM_SHEET_OFFSET_TO_SHOW_TOOLBAR_ICON) {
                val toolbar = bottomSheet.findViewById<Toolbar>(R.id.toolbar)
                showNavigationIcon(toolbar)
            } else {
                val toolbar = bottomSheet.findViewById<Toolbar>(R.id.toolbar)
                hideNavigationIcon(toolbar)
            }
        }
    }

    private fun showNavigationIcon(toolbar: Toolbar) {
        if (!showingIcon) {
            showingIcon = true
            val transition = AutoTransition().apply {
                // Showing the icon animates over 200 ms. Hiding it takes only 50 ms.
                duration = 200
            }
            // The transition has to begin before the icon changes so that the change is animated.
            TransitionManager.beginDelayedTransition(toolbar, transition)
            toolbar.navigationIcon = closeIcon
        }
    }

    private fun hideNavigationIcon(toolbar: Toolbar) {
        if (showingIcon) {
            showingIcon = false
            val transition = AutoTransition().apply {
                duration = 50
            }
            TransitionManager.beginDelayedTransition(toolbar, transition)
            toolbar.navigationIcon = null
        }
    }

    companion object {
        private const val BOTTOM_SHEET_OFFSET_TO_SHOW_TOOLBAR_ICON = 0.7f
    }
}
