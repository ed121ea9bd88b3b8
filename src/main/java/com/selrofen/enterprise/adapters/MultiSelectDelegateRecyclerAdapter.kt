/*
 * Adds a selection mode on top of DelegateRecyclerAdapter. After each bind, a tap toggles the
 * row's item in selectedItems and a long press enters or leaves the mode. With actionModeCallback
 * set, the mode lasts as long as a support action mode on a BaseActivity. Otherwise a long press
 * flips isSelectingData directly.
 */
package com.selrofen.enterprise.adapters

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.base.BaseActivity

/**
 * Adds an interaction for items to be multi-select. Selected items are collected in selectedItems.
 */
abstract class MultiSelectDelegateRecyclerAdapter(
        private val context: Context
) : DelegateRecyclerAdapter() {

    /**
     * Taps change the selection only while this is true.
     */
    private var isSelectingData: Boolean = false
    /**
     * Wraps actionModeCallback so that isSelectingData and selectedItems stay in step with the
     * action mode.
     */
    private var actionModeDelegate: ActionMode.Callback? = null

    /**
     * A list of entities that is used for selection mode.
     */
    val selectedItems = ArrayList<Any>()

    var actionModeCallback: ActionMode.Callback? = null
        /**
         * Sets the callback to use for multiselect calls.
         *
         * Passing a callback here will handle longClick events.
         */
        set(value) {
            field = value
            // The wrapper is rebuilt on each assignment; when the new value is null, long presses
            // fall back to toggling the mode directly.
            updateActionModeDelegate()
        }
        get() {
            return field
        }

    var enableMultiSelect: Boolean = true
        set(value) {
            field = value
            if (value == false) {
                clearSelectedItems()
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (!enableMultiSelect) {
            return
        }

        val adapter = adapters[getItemViewType(position)]
                as DelegateAdapter<RecyclerView.ViewHolder, Any>

        // Delegates implementing Selectable can opt their rows out by returning false.
        if (adapter is Selectable && !(adapter.isSelectable())) {
            return
        }

        // The position is read when the tap happens, and a holder with no valid position, such as
        // -1 during removal, is ignored.
        fun updateListLogic() {
            if (holder.adapterPosition < 0 || holder.adapterPosition >= data.size) {
                return
            } else if (!isSelectingData) {
                return
            }

            // Tapping row 3 twice adds and then removes data[3].
            val item  = data[holder.adapterPosition]
            if (selectedItems.contains(item)) {
                selectedItems.remove(item)
            } else {
                selectedItems.add(item)
            }

            notifyItemChanged(holder.adapterPosition)
        }

        // This replaces any click listener a delegate set in onCreateViewHolder, since a view
        // holds one click listener.
        holder.itemView.setOnClickListener {
            updateListLogic()
        }

        holder.itemView.setOnLongClickListener { view ->
            if (actionModeDelegate != null) {
                if (context is BaseActivity) {
                    // Starting the mode runs onCreateActionMode, which sets isSelectingData, so
                    // the click below selects the pressed row first.
                    context.startSupportActionMode(actionModeDelegate!!)
                    view.callOnClick()
                }
            } else {
                // No action mode callback is set, so selection mode is toggled directly
                isSelectingData = !isSelectingData
                // Entering the mode selects the pressed row; leaving it empties the selection.
                if (isSelectingData) {
                    view.callOnClick()
                } else if (!isSelectingData) {
                    clearSelectedItems()
                }
            }
            true
        }
    }

    private fun clearSelectedItems() {
        // Only a non-empty selection triggers the full-range refresh.
        val shouldRefresh = selectedItems.isNotEmpty()
        selectedItems.clear()
        if (shouldRefresh) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

    private fun updateActionModeDelegate() {
        if (actionModeCallback == null) {
            actionModeDelegate = null
        } else {
            // Each method re-reads actionModeCallback, so a mode already running falls back to
            // these defaults if the callback becomes null.
            actionModeDelegate = object : ActionMode.Callback {
                override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                    return actionModeCallback?.onActionItemClicked(mode, item) ?: false
                }

                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    isSelectingData = true
                    return actionModeCallback?.onCreateActionMode(mode, menu) ?: true
                }

                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    return actionModeCallback?.onPrepareActionMode(mode, menu) ?: false
                }

                override fun onDestroyActionMode(mode: ActionMode?) {
                    isSelectingData = false
                    actionModeCallback?.onDestroyActionMode(mode)
                    // However the mode ends, selection mode turns off and selectedItems is
                    // emptied.
                    clearSelectedItems()
                }
            }
        }
    }
}
