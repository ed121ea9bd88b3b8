/*
 * Shows each user in a list row with name, alias, profile image and network status. Items that are
 * not users map to TYPE_UNKNOWN and get no delegate. Changing isGuestMode rebinds every row so
 * that the external icon and network status follow the new mode.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil

class CRSRoomErrorAdapter(val context: Context) : DelegateRecyclerAdapter() {

    companion object {
        const val TYPE_UNKNOWN = -1
        const val TYPE_CONTACT = 100
    }

    /**
     * The setter only acts on a real change, and then rebinds all rows so that already-shown rows
     * pick up the new mode.
     */
    var isGuestMode = false
        set(value) {
            if (field != value) {
                field = value
                notifyItemRangeChanged(0, itemCount)
            }
        }

    /**
     * Only contacts get a delegate. Items that are not SelrofenUserInterface map to TYPE_UNKNOWN,
     * which has no registered adapter.
     */
    init { addAdapter(TYPE_CONTACT, ContactItemAdapter(this)) }

    inner class ContactItemAdapter(adapter: DelegateRecyclerAdapter) : DelegateAdapter<ContactViewHolder, SelrofenUserInterface>(adapter) {
        override fun onCreateViewHolder(parent: ViewGroup): ContactViewHolder = ContactViewHolder(parent.inflate(R.layout.item_crs_error_member))

        override fun onBindViewHolder(holder: ContactViewHolder, item: SelrofenUserInterface, payload: List<Any>) {
            holder.userName.text = item.getShownName(context)
            holder.userAlias.text = item.getUserAlias()
            // The alias shows only when it is non-blank and differs from the shown name, so a user
            // named "Ann" with alias "Ann" shows one line.
            holder.userAlias.setVisible(item.getUserAlias() != item.getShownName(context) && item.getUserAlias().isNotBlank())
            holder.userImageView.bindUserProfile(item, hideExternalIcon = isGuestMode)

            // In guest mode the network status is always hidden; otherwise ViewUtil decides its
            // content from the user.
            if (isGuestMode) holder.userOutOfNetwork.visibility = View.GONE
            else ViewUtil.setupUserNetworkStatusTextView(holder.userOutOfNetwork, item)
        }
    }

    override fun getViewType(item: Any) = if (item is SelrofenUserInterface) TYPE_CONTACT else TYPE_UNKNOWN

    inner class ContactViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
        /**
         * Each lookup runs once per holder on first access, then the found view is reused on every
         * rebind.
         */
        val userImageView: SelrofenUserImageView by lazy { itemView.findViewById<SelrofenUserImageView>(R.id.userImageView) }
        val userName: TextView by lazy { itemView.findViewById<TextView>(R.id.contactUsername) }
        val userAlias: TextView by lazy { itemView.findViewById<TextView>(R.id.contactAlias) }
        val userOutOfNetwork: TextView by lazy { itemView.findViewById<TextView>(R.id.contactOutOfNetwork) }
    }
}
