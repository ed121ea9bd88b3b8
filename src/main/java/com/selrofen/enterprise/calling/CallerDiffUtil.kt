/*
 * Tells RecyclerView's DiffUtil how to match callers between list updates and what changed in a
 * matched row. Rows match by userID and contents by Caller.equals. The payload is a list of
 * CallerPartialUpdate flags, so a row can refresh only the affected views.
 */
package com.selrofen.enterprise.calling

import androidx.recyclerview.widget.DiffUtil

class CallerDiffUtil : DiffUtil.ItemCallback<Caller>() {
    /**
     * The same userID means the same row, even if every other field changed.
     */
    override fun areItemsTheSame(oldItem: Caller, newItem: Caller) =
            oldItem.userID == newItem.userID

    override fun areContentsTheSame(oldItem: Caller, newItem: Caller) =
            oldItem == newItem

    override fun getChangePayload(oldItem: Caller, newItem: Caller): Any? {
        val diffSet = ArrayList<CallerPartialUpdate>()

        if (oldItem.primaryName != newItem.primaryName) {
            diffSet.add(CallerPartialUpdate.NAME)
        }

        if (oldItem.userImage != newItem.userImage) {
            diffSet.add(CallerPartialUpdate.PROFILE_IMAGE)
        }

        if (oldItem.isAudioMuted != newItem.isAudioMuted) {
            diffSet.add(CallerPartialUpdate.AUDIO_STATE)
        }

        // A change in video mute, speaker or frame also adds CONGESTION, so the congestion view
        // refreshes together with the video view.
        if (oldItem.isVideoMuted != newItem.isVideoMuted ||
                oldItem.isActiveSpeaker != newItem.isActiveSpeaker ||
                oldItem.hasVideoFrame != newItem.hasVideoFrame) {
            diffSet.add(CallerPartialUpdate.VIDEO_STATE)
            diffSet.add(CallerPartialUpdate.CONGESTION)
        }

        if (oldItem.isOnHold != newItem.isOnHold) {
            diffSet.add(CallerPartialUpdate.HOLD_STATE)
        }

        if (oldItem.downloadBandwidth != newItem.downloadBandwidth ||
                oldItem.uploadBandwidth != newItem.uploadBandwidth) {
            diffSet.add(CallerPartialUpdate.BANDWIDTH)
        }

        // The contains check keeps CONGESTION from appearing twice. For example, if isVideoMuted
        // and isCongested both change, the list gets VIDEO_STATE and CONGESTION once each.
        if (oldItem.isCongested != newItem.isCongested &&
                !diffSet.contains(CallerPartialUpdate.CONGESTION)) {
            diffSet.add(CallerPartialUpdate.CONGESTION)
        }

        return diffSet
    }
}
