/*
 * Shows a room's members in a RecyclerView, each row with name, alias, avatar, network status and
 * bot or moderator labels. The caller pushes the member list and role flags through setters, which
 * only store values, so rows show them on their next bind. Delete mode runs through a support
 * ActionMode: starting it flips isDeleteMode and rebinds every row with checkboxes, row clicks
 * then toggle entries in selectedMembers, and destroying the mode clears that selection and
 * rebinds again.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.selrofen.SelrofenConvoUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.enterprise.util.setVisible
import timber.log.Timber

class SecureRoomMembersListAdapter(private val context: Context,
                                   private val secureRoomMembersListView: SecureRoomMembersListPresenter.View,
                                   private val profileClickHelper: UserProfileClickHelper,
                                   private val isModeratorMode: Boolean) : RecyclerView.Adapter<SecureRoomMemberViewHolder>() {

    private var members : List<SelrofenConvoUser> = emptyList()
    /**
     * Rebinds all rows only on a real change, so setting the same value again causes no redraw.
     */
    var isGuestMode: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyItemRangeChanged(0, itemCount)
            }
        }
    private var isSecureRoom: Boolean = false
    private var isRoomMaster: Boolean = false
    private var canDemote: Boolean = false
    private var isOnlyRoomMaster: Boolean = false
    /**
     * Filled and emptied only by row clicks in delete mode, and cleared whenever the action mode
     * ends.
     */
    val selectedMembers = ArrayList<SelrofenConvoUser>()
    private var isDeleteMode: Boolean = false
    private var actionMode: ActionMode? = null

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            isDeleteMode = true
            actionMode = mode
            menu.add(0, R.id.context_menu_delete, 0, context.getString(R.string.context_menu_delete))
            // Every row must rebind so checkboxes appear and the bot and moderator labels hide.
            notifyDataSetChanged()
            return true
        }

        // Returning false means the menu built in onCreateActionMode is never changed afterwards.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                // Passes the live list rather than a copy, so its contents are emptied once the
                // action mode is destroyed.
                R.id.context_menu_delete -> secureRoomMembersListView.onMembersDelete(selectedMembers)
            }
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            isDeleteMode = false
            selectedMembers.clear()
            actionMode = null
            // Rebinding restores normal click handling and labels on every row.
            notifyDataSetChanged()
        }
    }

    /**
     * Starting only works when the context is a BaseActivity, otherwise nothing happens; finishing
     * goes through onDestroyActionMode, which resets the selection.
     */
    fun setDeleteMode(deleteModeEnabled: Boolean) {
        if (deleteModeEnabled) {
            (context as? BaseActivity)?.startSupportActionMode(actionModeCallback)
        } else {
            actionMode?.finish()
        }
    }

    fun setMembers(members: List<SelrofenConvoUser>) {
        this.members = members
    }

    fun setIsSecureRoom(showMenu: Boolean) {
        isSecureRoom = showMenu
    }

    fun setCanDemote(canDemote: Boolean) {
        this.canDemote = canDemote
    }

    fun setIsRoomMaster(isRoomMaster: Boolean) {
        this.isRoomMaster = isRoomMaster
    }

    fun setIsOnlyRoomMaster(isOnlyRoomMaster: Boolean) {
        this.isOnlyRoomMaster = isOnlyRoomMaster
    }

    fun notifyUserUpdated(serverIDHash: String) {
        // Refreshes only when exactly one member matches the hash, so zero or duplicate matches
        // are ignored.
        members.filter { it.serverIDHash == serverIDHash }
                .also { users ->
                    if (users.size == 1) {
                        users[0].also {
                            it.user.refreshFromDB()
                            notifyItemChanged(getIndexOfConvoUser(it))
                            Timber.d("REFRESH: ${it.user.userAlias} has been updated")
                        }
                    }
                }
    }

    /**
     * Relies on equals and returns -1 when the member is absent.
     */
    private fun getIndexOfConvoUser(selrofenConvoUser: SelrofenConvoUser): Int = this.members.indexOf(selrofenConvoUser)

    private fun getConvoUserForIndex(index: Int): SelrofenConvoUser = this.members[index]

    override fun getItemCount(): Int = this.members.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecureRoomMemberViewHolder = SecureRoomMemberViewHolder(parent, R.layout.item_contact_info_screen)

    override fun onBindViewHolder(holder: SecureRoomMemberViewHolder, position: Int) {
        val member = getConvoUserForIndex(position)
        val user = member.user

        holder.userNameTextView.text = user.getShownName(context)
        holder.userAliasTextView.text = user.userAlias
        bindDeleteCheckBox(holder, member)
        holder.itemView.setOnLongClickListener { v: View ->
            secureRoomMembersListView.onMemberLongClicked(v,member, isSecureRoom, isRoomMaster, canDemote, isOnlyRoomMaster)
            true
        }
        // Background is set on every bind because a view can be recycled between rows.
        holder.itemView.setBackgroundResource(R.drawable.bg_accent_selectable_item)
        ViewUtil.addAccessibilityClass(holder.itemView, Button::class)

        holder.userImageView.bindUserProfile(user, null, isGuestMode, true)

        if (isGuestMode) {
            holder.userStatusTextView.visibility = View.GONE
        } else {
            ViewUtil.setupUserNetworkStatusWithHidden(holder.userStatusTextView, user)
        }

        holder.botLabel.setVisible(!isDeleteMode && user.isBot())
        // For example, a master who is not a guest, in a secure room outside moderator mode and
        // outside delete mode, gets the label, and failing any one of these conditions hides it.
        holder.moderatorLabel.setVisible(!isDeleteMode && isSecureRoom && !isModeratorMode && member.isMaster && !member.user.isGuestUser)
    }

    private fun bindDeleteCheckBox(holder: SecureRoomMemberViewHolder, convoUser: SelrofenConvoUser) {
        // The user's own row never shows a checkbox, so it cannot be selected.
        holder.deleteCheckBox.setVisible(isDeleteMode && !convoUser.user.isSelf)
        if (!isDeleteMode) {
            holder.deleteCheckBox.isChecked = false
            // Outside delete mode, a click opens the member instead of toggling selection.
            holder.itemView.setOnClickListener { secureRoomMembersListView.onMemberClicked(convoUser) }
        } else {
            val position = selectedMembers.indexOf(convoUser)
            // Checked state comes from the selection, so a recycled view shows the right state for
            // its new member.
            holder.deleteCheckBox.isChecked = position >= 0
            holder.itemView.setOnClickListener {
                holder.apply {
                    // Look up the selection at click time so repeated taps toggle correctly
                    val selectedIndex = selectedMembers.indexOf(convoUser)
                    if (selectedIndex >= 0) {
                        selectedMembers.removeAt(selectedIndex)
                        deleteCheckBox.isChecked = false
                    } else if (!convoUser.user.isSelf) {
                        selectedMembers.add(convoUser)
                        deleteCheckBox.isChecked = true
                    }
                }
            }

        }
    }

}
