/*
 * Binds each Caller to one participant cell in a RecyclerView. onBindViewHolder runs every bind
 * step when the payload is empty; otherwise it runs only the steps named by CallerPartialUpdate
 * values in the payload. Each bind step writes one aspect of the Caller into views held by
 * CallerViewHolder: name, picture, mute, video, hold, congestion or bandwidth. The video step
 * keeps state across rebinds in the video container's tag, which records whose video the cell
 * currently holds. It also moves the participant's single videoView from whatever parent holds it
 * into the cell.
 */
package com.selrofen.enterprise.calling

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.lanbetro.util.CoreUtils
import com.selrofen.calling.participant.SelfPopcornParticipant
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.customviews.TextDrawable
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.visible
import com.selrofen.enterprise.util.ViewUtil
import org.jetbrains.anko.imageResource
import timber.log.Timber

class CallerDelegateAdapter(
        private val context: Context,
        adapter: DelegateRecyclerAdapter
) : DelegateAdapter<CallerViewHolder, Caller>(adapter) {

    /**
     * Inflates item_caller; CallerViewHolder looks up its child views by id from this layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup) = CallerViewHolder(parent.inflate(R.layout.item_caller))

    override fun onBindViewHolder(holder: CallerViewHolder, item: Caller, payload: List<Any>) {

        // An empty payload means a full rebind, so every aspect of the cell is refreshed.
        if (payload.isEmpty()) {
            bindNameState(holder, item)
            bindUserImage(holder, item)
            bindAudioState(holder, item)
            bindVideoState(holder, item)
            bindHoldState(holder, item)
            bindCongestionState(holder, item)
            bindBandwidthState(holder, item)
        } else {
            // Each payload entry is a list of partial updates to apply
            for (sublist in payload) {
                // Each payload entry is cast to a list, so an entry that is not a List throws
                // ClassCastException. Actions matching no branch are ignored, and a repeated
                // action just rebinds that aspect again.
                for (action in (sublist as List<*>)) {
                    when (action) {
                        CallerPartialUpdate.NAME -> bindNameState(holder, item)
                        CallerPartialUpdate.PROFILE_IMAGE -> bindUserImage(holder, item)
                        CallerPartialUpdate.AUDIO_STATE -> bindAudioState(holder, item)
                        CallerPartialUpdate.VIDEO_STATE -> bindVideoState(holder, item)
                        CallerPartialUpdate.HOLD_STATE -> bindHoldState(holder, item)
                        CallerPartialUpdate.CONGESTION -> bindCongestionState(holder, item)
                        CallerPartialUpdate.BANDWIDTH -> bindBandwidthState(holder, item)
                    }
                }
            }
        }
    }

    private fun bindNameState(holder: CallerViewHolder, item: Caller) {
        holder.callerName.text = item.user.primaryName
    }

    private fun bindUserImage(holder: CallerViewHolder, item: Caller) {
        val profilePicture = item.user.userImage
        // With a bitmap, the image is stretched to fill its parent. Without one, a TextDrawable of
        // the initials is shown at its natural size and centred, with a null primaryName passed as
        // an empty string.
        if (profilePicture != null) {
            holder.profileImage.setImageBitmap(profilePicture)
            holder.profileImage.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        } else {
            holder.profileImage.setImageDrawable(TextDrawable(CoreUtils.getInitials(item.user.primaryName ?: ""), holder.profileImage))
            holder.profileImage.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                this.addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
    }

    private fun bindAudioState(holder: CallerViewHolder, item: Caller) {
        holder.audioMutedIcon.visible = item.participant.isAudioMuted
    }

    private fun bindVideoState(holder: CallerViewHolder, item: Caller) {

        // The tag holds the userID this container last showed. If a recycled cell now binds a
        // different user, the old user's video view is dropped so it cannot appear under the new
        // caller.
        if (holder.videoContainer.tag != item.userID && holder.videoContainer.childCount > 0) {
            Timber.d("Removing video of old user ${holder.videoContainer.tag}")
            holder.videoContainer.removeAllViews()
        }

        // The cell carries no video when video is muted, or when a remote caller is the active
        // speaker. In that case the camera switch is hidden and its click listener cleared.
        if (item.isVideoMuted || (item.isActiveSpeaker && !item.user.isSelf)) {
            if (holder.videoContainer.childCount > 0) {
                Timber.d("Removing video from cell for ${item.userID}")
                holder.videoContainer.removeAllViews()
            }

            holder.switchCameraButton.visible = false
            holder.switchCameraButton.setOnClickListener(null)
        } else {
            Timber.i("Showing video view for ${item.userID}")

            // A view can have only one parent, so the videoView is detached by clearing its
            // current parent entirely, which also drops any other children of that parent. A self
            // active speaker reaches this branch but gets no view added.
            if (holder.videoContainer.childCount == 0 && !item.isActiveSpeaker) {
                if (item.participant.videoView.parent != null) {
                    Timber.d("Removing existing parent video view for ${item.userID}")
                    (item.participant.videoView.parent as ViewGroup).removeAllViews()
                }
                Timber.d("Adding video view for ${item.userID}")
                holder.videoContainer.addView(item.participant.videoView)
            }

            // Only the local participant gets a camera switch, and it is shown only while
            // canSwitchSources() returns true.
            if (item.participant is SelfPopcornParticipant) {
                item.participant.let { participant ->
                    holder.switchCameraButton.visible = participant.videoStreamer.canSwitchSources()
                    holder.switchCameraButton.setOnClickListener {
                        item.participant.videoStreamer.switchSources()
                    }
                }
            } else {
                holder.switchCameraButton.visible = false
                holder.switchCameraButton.setOnClickListener(null)
            }
        }

        // Example: an unmuted remote caller who is not speaking and has no frame yet gets both the
        // profile image and the video container visible.
        holder.profileImage.visible = item.isVideoMuted || item.isActiveSpeaker || !item.hasVideoFrame
        holder.profileImageUnderlay.visible = holder.profileImage.visible
        holder.videoContainer.visible = !item.isVideoMuted && !item.isActiveSpeaker

        // Written on every bind so that the check at the top of the next bind can spot a recycled
        // cell.
        holder.videoContainer.tag = item.userID
    }

    private fun bindHoldState(holder: CallerViewHolder, item: Caller) {
        holder.onHoldView.visible = item.participant.isOnHold
    }

    private fun bindBandwidthState(holder: CallerViewHolder, item: Caller) {
        holder.bandwidthIcon.visible = true

        // The local participant shows download bandwidth, remote participants their upload bandwidth
        val quality = if (item.participant is SelfPopcornParticipant) {
            item.downloadBandwidth
        } else {
            item.uploadBandwidth
        }

        // Five icons: 4 or more gives bandwidth_4, 3 to 1 each get their own icon, and 0 or below
        // gives bandwidth_0. For example, 7 maps to bandwidth_4 and -1 maps to bandwidth_0.
        holder.bandwidthIcon.imageResource = when {
            quality >= 4 -> R.drawable.bandwidth_4
            quality == 3 -> R.drawable.bandwidth_3
            quality == 2 -> R.drawable.bandwidth_2
            quality == 1 -> R.drawable.bandwidth_1
            else -> R.drawable.bandwidth_0
        }
    }

    private fun bindCongestionState(holder: CallerViewHolder, item: Caller) {
        // The banner shows only for a remote, congested caller whose video is not muted. Its text
        // is set only while it is visible, so a hidden container keeps its earlier text.
        holder.congestionContainer.visible = !item.user.isSelf && !item.isVideoMuted && item.isCongested

        if (holder.congestionContainer.visible) {
            holder.congestionText.text = when (item.user.isSelf) {
                true -> context.getString(R.string.call_status_poor_connection_self)
                false -> context.getString(R.string.call_status_poor_connection, item.primaryName)
            }
        }
    }
}
