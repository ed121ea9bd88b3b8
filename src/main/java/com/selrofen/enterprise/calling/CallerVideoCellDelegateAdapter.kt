/*
 * Draws each Caller as a cell in a call's recycler list, with its name, avatar or initials, mic
 * icon, video, hold, congestion and bandwidth state. onBindViewHolder runs every bind method on a
 * full bind, but only the ones named in the payload on a partial update. Each bind method updates
 * only its own part of the holder. The video view belongs to the participant and can move between
 * cells, so bindVideoState moves it in and out and records the user it holds in the container's
 * tag.
 */
package com.selrofen.enterprise.calling

import android.content.Context
import android.view.ViewGroup
import com.lanbetro.util.CoreUtils
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.util.getVisible
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil
import timber.log.Timber

class CallerVideoCellDelegateAdapter(private val context: Context, adapter: DelegateRecyclerAdapter) : DelegateAdapter<CallerVideoCellViewHolder, Caller>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): CallerVideoCellViewHolder {
        return CallerVideoCellViewHolder(parent.inflate(R.layout.item_caller_new,false))
    }

    /**
     * An empty payload means a full rebind. Otherwise each payload entry is treated as a list of
     * CallerPartialUpdate values. For example, a payload of [[NAME, AUDIO_STATE]] rebinds only the
     * name and the mic icon. Values that match no branch are ignored.
     */
    override fun onBindViewHolder(holder: CallerVideoCellViewHolder, item: Caller, payload: List<Any>) {
        if (payload.isEmpty()) {
            bindNameState(holder,item)
            bindUserImage(holder,item)
            bindAudioState(holder,item)
            bindVideoState(holder,item)
            bindHoldState(holder,item)
            bindCongestionState(holder,item)
            bindBandwidthState(holder, item)
        } else payload.forEach {
            (it as List<*>).forEach {anyPayload ->
                when (anyPayload) {
                    CallerPartialUpdate.NAME -> bindNameState(holder,item)
                    CallerPartialUpdate.PROFILE_IMAGE -> bindUserImage(holder, item)
                    CallerPartialUpdate.AUDIO_STATE -> bindAudioState(holder,item)
                    CallerPartialUpdate.VIDEO_STATE -> bindVideoState(holder,item)
                    CallerPartialUpdate.HOLD_STATE -> bindHoldState(holder,item)
                    CallerPartialUpdate.CONGESTION -> bindCongestionState(holder,item)
                    CallerPartialUpdate.BANDWIDTH -> bindBandwidthState(holder,item)
                }
            }
        }
    }

    private fun bindNameState(holder: CallerVideoCellViewHolder, item: Caller) {
        holder.callerName.text = item.user.primaryName
    }

    /**
     * A bitmap hides the initials by clearing the text. Without a bitmap the drawable is cleared
     * and initials are shown, built from an empty string when primaryName is null.
     */
    private fun bindUserImage(holder: CallerVideoCellViewHolder, item: Caller) {
        val userImage = item.user.userImage
        if (userImage != null) {
            holder.profileImage.setImageBitmap(userImage)
            holder.profileTextView.text = null
        } else {
            holder.profileImage.setImageDrawable(null)
            holder.profileTextView.text = CoreUtils.getInitials(item.user.primaryName ?: "")
        }
    }

    private fun bindAudioState(holder: CallerVideoCellViewHolder, item: Caller) {
        if (item.participant.isAudioMuted) {
            holder.audioMutedIcon.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.mic_muted_new))
        } else {
            holder.audioMutedIcon.setImageDrawable(ViewUtil.getDrawable(context, R.drawable.mic_new))
        }
    }

    /**
     * The container's tag holds the userID whose video it currently shows. Other code uses it to
     * tell when a recycled cell still holds someone else's video.
     */
    private fun bindVideoState(holder: CallerVideoCellViewHolder, item: Caller) {
        // Drop any video left in this recycled cell by a previously bound caller
        if (holder.videoContainer.tag != item.userID && holder.videoContainer.childCount > 0) {
            Timber.d("Removing video of old user ${holder.videoContainer.tag}")
            holder.videoContainer.removeAllViews()
        }
        if (!item.isVideoMuted && (!item.isActiveSpeaker || item.user.isSelf)) {
            Timber.i("Showing video view for ${item.userID}")
            if (holder.videoContainer.childCount == 0 && !item.isActiveSpeaker) {
                // An Android view can have only one parent, so the shared video view must leave
                // its old container before addView.
                if (item.participant.videoView.parent != null) {
                    Timber.d("Removing existing parent video view for ${item.userID}")
                    (item.participant.videoView.parent as ViewGroup).removeAllViews()
                }
                Timber.d("Adding video view for ${item.userID}")
                holder.videoContainer.addView(item.participant.videoView)
            }
        } else {
            if (holder.videoContainer.childCount > 0) {
                Timber.d("Removing video from cell for ${item.userID}")
                holder.videoContainer.removeAllViews()
            }
        }
        // The avatar covers the cell while video is muted, while the caller is the active speaker,
        // or until a first frame arrives. Unmuted video with hasVideoFrame false still shows the
        // avatar.
        if (item.isVideoMuted || item.isActiveSpeaker || !item.hasVideoFrame) {
            holder.profileImage.setVisible(true)
        } else {
            holder.profileImage.setVisible(false)
        }
        // These must run after the avatar's visibility is set above, since they copy it.
        holder.profileTextView.setVisible(holder.profileImage.getVisible() && item.user.userImage == null)
        holder.profileImageUnderlay.setVisible(holder.profileImage.getVisible())
        holder.videoContainer.setVisible(!item.isVideoMuted && !item.isActiveSpeaker)
        holder.videoContainer.tag = item.userID
    }

    private fun bindHoldState(holder: CallerVideoCellViewHolder, item: Caller) {
        holder.onHoldView.setVisible(item.participant.isOnHold)
    }

    /**
     * The worse of the two directions picks the icon. For example, download 5 and upload 2 gives
     * 2, so call_bandwidth_2 is shown. Values of 4 or more share one icon, and anything below 1
     * gets call_bandwidth_0.
     */
    private fun bindBandwidthState(holder: CallerVideoCellViewHolder, item: Caller) {
        holder.bandwidthIcon.setVisible(true)
        val bandwidth = minOf(item.downloadBandwidth, item.uploadBandwidth)
        val drawableID = when {
            bandwidth >= 4 -> R.drawable.call_bandwidth_4
            bandwidth == 3 -> R.drawable.call_bandwidth_3
            bandwidth == 2 -> R.drawable.call_bandwidth_2
            bandwidth == 1 -> R.drawable.call_bandwidth_1
            else -> R.drawable.call_bandwidth_0
        }
        holder.bandwidthIcon.setImageResource(drawableID)
    }

    /**
     * The banner only appears for remote callers with unmuted video who are congested. The text is
     * only set while it is visible.
     */
    private fun bindCongestionState(holder: CallerVideoCellViewHolder, item: Caller) {
        holder.congestionContainer.setVisible(!item.user.isSelf && !item.isVideoMuted && item.isCongested)
        if (holder.congestionContainer.getVisible()) {
            holder.congestionText.text = if (item.user.isSelf) context.getString(R.string.call_status_poor_connection_self)
            else context.getString(R.string.call_status_poor_connection, item.primaryName)
        }
    }
}
