/*
 * Binds Caller items into list rows for a delegate-based RecyclerView adapter. onCreateViewHolder
 * inflates the row layout. onBindViewHolder either fills the whole row or, when payloads are
 * present, only the parts the payloads name. Mute taps on a row go to the CallerClickListener
 * passed in at construction.
 */
package com.selrofen.enterprise.calling

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.inflate

class CallerListDelegateAdapter(private val context: Context,
                                private val clickListener: CallerClickListener,
                                adapter: DelegateRecyclerAdapter)
    : DelegateAdapter<CallerListViewHolder, Caller>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): CallerListViewHolder {
        return CallerListViewHolder(parent.inflate(R.layout.item_caller_list_item, attachToRoot = false))
    }

    override fun onBindViewHolder(holder: CallerListViewHolder, item: Caller, payload: List<Any>) {
        // An empty payload list means a full bind, so the name, the image and the audio icon are
        // all set.
        if (payload.isEmpty()) {
            bindNameState(holder, item)
            bindUserImage(holder, item)
            bindAudioState(holder, item)
        } else {
            // Each payload entry must be a List, or the cast throws. Inside it, only NAME,
            // PROFILE_IMAGE and AUDIO_STATE cause a rebind, and other CallerPartialUpdate values
            // are skipped.
            payload.forEach {
                (it as List<*>).forEach {
                    if (it == CallerPartialUpdate.NAME) {
                        bindNameState(holder, item)
                    } else if (it == CallerPartialUpdate.PROFILE_IMAGE) {
                        bindUserImage(holder, item)
                    } else if (it == CallerPartialUpdate.AUDIO_STATE) {
                        bindAudioState(holder, item)
                    }
                }
            }
        }
    }

    private fun bindNameState(holder: CallerListViewHolder, item: Caller) {
        holder.callerName.text = item.user.getShownName(context)
    }

    private fun bindUserImage(holder: CallerListViewHolder, item: Caller) {
        holder.userImageView.bindUserProfile(item.user, null, true, true)
    }

    private fun bindAudioState(holder: CallerListViewHolder, item: Caller) {
        holder.audioIcon.setImageResource(if (item.isAudioMuted) { R.drawable.ic_caller_mic_muted_new } else { R.drawable.ic_caller_mic_unmuted_new })
        // The listener captures this item and asks for the opposite of its current state, so a tap
        // on a muted caller sends mute = false. It is replaced on every audio rebind.
        holder.audioIcon.setOnClickListener { clickListener.onCallerMuteClicked(item, !item.isAudioMuted) }
    }

}
