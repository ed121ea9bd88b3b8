/*
 * Binds voice memo chat rows and runs one shared audio player for all of them. A click checks the
 * file state: a decrypted file plays at once, while one that needs a download or decryption stores
 * a pending guid and shows a spinner. When a later bind draws that guid in the completed state,
 * the click is replayed to start playback. Player callbacks update per-guid state and progress
 * maps and ask for AUDIO_STATE partial rebinds of matching rows, and each rebind redraws the row
 * from the file state and those maps.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.messages.model.VoiceMemoModel
import com.selrofen.enterprise.messages.viewholder.VoiceMemoViewHolder
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.downloadAttachment
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.helpers.AudioPlayer
import com.selrofen.files.AudioState
import com.selrofen.files.AudioStateListener
import com.selrofen.files.FileManager
import com.selrofen.files.FileState
import java.io.File

class VoiceMemoAdapter(messageAdapter: MessageAdapter,
                       context: Context,
                       fileManager: FileManager,
                       private val containerLayout: Int = R.layout.layout_message_chat_bubble,
                       private val contentLayout: Int = R.layout.layout_message_content_voice_memo) :
    BaseAttachmentAdapter<VoiceMemoViewHolder, VoiceMemoModel>(messageAdapter, context, fileManager),
    AudioStateListener, AudioPlayer.AudioPlayerListener {

    private var isPlaying = false
    private var isPaused = false
    /**
     * Keyed by attachment guid, not by row, so rows sharing a guid always show the same state;
     * getAudioState adds entries as Ready on first lookup, and the shown code never removes them.
     */
    private val audioStates = hashMapOf<String, AudioState>()
    /**
     * Last accepted progress per guid, in the same unit as audioDuration, because the progress bar
     * max is set to the duration and getTimeString treats both as milliseconds.
     */
    private val audioProgress = hashMapOf<String, Int>()
    /**
     * Guid that every player callback is credited to; it is set before play() and not cleared when
     * playback stops or fails.
     */
    private var playingGuid = ""
    /**
     * Only one memo can wait at a time: clicking another unloaded memo replaces this guid.
     * showCompletedState clears it when it replays the click.
     */
    private var pendingGuid = ""
    /**
     * Null when no memo is loaded; set back to null on stop or error, so the next click builds a
     * new player.
     */
    private var audioPlayer: AudioPlayer? = null

    override fun onCreateViewHolder(parent: ViewGroup): VoiceMemoViewHolder {
        // Listeners are attached once per holder, so the click handler looks up the current model
        // by adapterPosition instead of capturing a bound item.
        val voiceMemoViewHolder = VoiceMemoViewHolder(parent, containerLayout, contentLayout)
        bindClickListeners(voiceMemoViewHolder)
        return voiceMemoViewHolder
    }

    override fun onBindViewHolder(holder: VoiceMemoViewHolder, item: VoiceMemoModel, payload: List<Any>) {
        // An empty payload means a full bind. Each payload must be a List of MessagePartialUpdate
        // values, as sent by this class; anything else fails the cast. All three known values
        // redraw the same way, and a payload holding several values redraws once per value.
        if (payload.isEmpty()) {
            bindVoiceMemoState(holder, item)
        } else {
            payload.forEach {
                (it as List<*>).forEach { payload ->
                    when (payload) {
                        MessagePartialUpdate.READ_STATE -> {
                            bindVoiceMemoState(holder, item)
                        }
                        MessagePartialUpdate.FILE_STATE -> {
                            bindVoiceMemoState(holder, item)
                        }
                        MessagePartialUpdate.AUDIO_STATE -> {
                            bindVoiceMemoState(holder, item)
                        }
                    }
                }
            }
        }
        // Runs on full and partial binds alike, so the accessibility label and action are set
        // again after every redraw.
        holder.playbackLayout?.contentDescription =
                holder.playbackLayout?.context?.getString(R.string.accessibility_voice_memo_button)
        holder.playbackLayout?.let {
            with(ViewUtil) { it.replaceAccessibilityAction(it.context.getString(R.string.accessibility_action_play_audio)) }
        }
    }

    private fun bindClickListeners(holder: VoiceMemoViewHolder) {
        holder.playbackLayout?.setOnClickListener {
            // getOrNull yields null for a holder with no position, such as one being removed, and
            // the click is then ignored. The cast assumes the row at this position is a voice
            // memo.
            val model = (adapter.data.getOrNull(holder.adapterPosition) ?: return@setOnClickListener) as VoiceMemoModel
            val fileState = fileManager.getFileState(model.metaData.guid)
            val file = ContextUtils.getDecryptedFile(context, model.metaData)
            // Downloading, decrypting and failed states fall through to else, so clicks during
            // them do nothing.
            when (fileState) {
                FileState.Decrypted -> playbackButtonClicked(file, model.metaData.guid)
                FileState.NeedsDownload -> {
                    // After the download finishes, a rebind that shows this guid as completed
                    // replays the click, which then sees Encrypted or Decrypted.
                    pendingGuid = model.metaData.guid
                    showLoadingState(holder)
                    fileManager.downloadAttachment(context, model.metaData, true)
                }
                FileState.Encrypted -> {
                    pendingGuid = model.metaData.guid
                    showLoadingState(holder)
                    startFileDecryption(model.metaData, false)
                }
                else -> {}
            }
        }
    }

    private fun bindVoiceMemoState(holder: VoiceMemoViewHolder?, item: VoiceMemoModel) {
        val fileState = fileManager.getFileState(item.metaData.guid)
        val audioSate = getAudioState(item.metaData.guid)
        // File state only sets the visibility of the spinner, error icon and button. NeedsDownload
        // and Encrypted count as completed so the play button stays clickable and can start
        // fetching.
        when (fileState) {
            FileState.Decrypted -> showCompletedState(holder, item)
            FileState.NeedsDownload -> showCompletedState(holder, item)
            FileState.Encrypted -> showCompletedState(holder, item)
            FileState.Downloading -> showLoadingState(holder)
            FileState.Encrypting -> showCompletedState(holder, item)
            FileState.Decrypting -> showLoadingState(holder)
            FileState.Uploading -> showCompletedState(holder, item)
            FileState.FailedDownload -> showErrorState(holder, item)
            FileState.FailedEncrypting -> showErrorState(holder, item)
            FileState.FailedDecrypting -> showErrorState(holder, item)
            FileState.FailedUpload -> showErrorState(holder, item)
            else -> {}
        }

        // Audio state is drawn after file state, so an audio Error hides the button even when the
        // file state showed it.
        when (audioSate) {
            AudioState.Ready -> showReadyState(holder, item.metaData.audioDuration)
            AudioState.Playing -> showPlayingState(holder, item.metaData.audioDuration, item.metaData.guid)
            AudioState.Paused -> showPausedState(holder, item.metaData.audioDuration)
            AudioState.Stopped -> showStoppedState(holder, item.metaData.audioDuration)
            AudioState.Error -> showAudioErrorState(holder, item.metaData.audioDuration)
            else -> {}
        }
    }

    private fun playbackButtonClicked(file: File, guid: String) {
        // A new player is created when none exists or a different memo is clicked. Example: memo A
        // is playing and B is clicked, so A's player is stopped and playingGuid becomes B before
        // play().
        if (audioPlayer == null || guid != playingGuid) {
            audioPlayer?.stop()
            playingGuid = guid
            isPlaying = true
            isPaused = false
            audioPlayer = AudioPlayer.getInstance(context, Uri.fromFile(file), this)
            audioPlayer!!.play()
        } else {
            // Clicking the same memo toggles between pause and resume. If the player is in neither
            // state, the click does nothing. These state changes are pushed here directly, not
            // through the listener callbacks shown below.
            if (audioPlayer?.isPlaying == true) {
                isPlaying = false
                isPaused = true
                audioPlayer?.pause()
                onAudioStateChanged(guid, AudioState.Paused)
            } else if (audioPlayer?.isPaused == true) {
                isPlaying = true
                isPaused = false
                audioPlayer?.resume()
                onAudioStateChanged(guid, AudioState.Playing)
            }
        }
    }

    private fun resetAllVoiceMemos() {
        val messages = adapter.getAll<VoiceMemoModel>(MessageAdapter.TYPE_VOICE_MEMO)
        messages.forEach {
            // Only memos not already Ready at 0 are reset and notified, which avoids rebinding
            // unchanged rows.
            if (getAudioState(it.metaData.guid) != AudioState.Ready || getAudioProgress(it.metaData.guid) != 0) {
                audioStates[it.metaData.guid] = AudioState.Ready
                audioProgress[it.metaData.guid] = 0
                adapter.notifyItemChanged(adapter.indexOf(it), listOf(MessagePartialUpdate.AUDIO_STATE))
            }
        }
    }

    private fun showReadyState(holder: VoiceMemoViewHolder?, audioDuration: Long) {
        holder?.circularProgressBar?.progress = 0
        // Setting secondaryProgress to the duration fills the background track.
        holder?.circularProgressBar?.secondaryProgress = audioDuration.toInt()
        holder?.audioDuration?.text = getTimeString(audioDuration)
        holder?.playbackButton?.setImageDrawable(
            ViewUtil.getDrawable(
                context,
                R.drawable.ic_play_voice_bubble,
                ViewUtil.getAttributeResID(context, R.attr.chat_p1)
            )
        )
    }

    private fun showPlayingState(holder: VoiceMemoViewHolder?, audioDuration: Long, guid: String) {
        holder?.circularProgressBar?.max = audioDuration.toInt()
        // Elapsed time replaces the duration text while playing. For example, progress 4000 shows
        // "00:04".
        val audioProgress = getAudioProgress(guid)

        holder?.playbackButton?.setImageDrawable(
            ViewUtil.getDrawable(
                context,
                R.drawable.ic_pause_voice_bubble,
                ViewUtil.getAttributeResID(context, R.attr.colorAccent)
            )
        )
        holder?.circularProgressBar?.progress = audioProgress
        holder?.circularProgressBar?.secondaryProgress = audioDuration.toInt()
        holder?.audioDuration?.text = getTimeString(audioProgress.toLong())
    }

    private fun showPausedState(holder: VoiceMemoViewHolder?, audioDuration: Long) {
        holder?.circularProgressBar?.max = audioDuration.toInt()
        holder?.playbackButton?.setImageDrawable(
            ViewUtil.getDrawable(
                context,
                R.drawable.ic_play_voice_bubble,
                ViewUtil.getAttributeResID(context, R.attr.chat_p1)
            )
        )
        holder?.circularProgressBar?.progress = getAudioProgress(playingGuid)
        holder?.circularProgressBar?.secondaryProgress = audioDuration.toInt()
        holder?.audioDuration?.text = getTimeString(getAudioProgress(playingGuid).toLong())
    }

    private fun showStoppedState(holder: VoiceMemoViewHolder?, audioDuration: Long) {
        holder?.circularProgressBar?.max = audioDuration.toInt()
        holder?.circularProgressBar?.progress = 0
        holder?.circularProgressBar?.secondaryProgress = audioDuration.toInt()
        holder?.audioDuration?.text = getTimeString(audioDuration)
        holder?.playbackButton?.setImageDrawable(
            ViewUtil.getDrawable(
                context,
                R.drawable.ic_play_voice_bubble,
                ViewUtil.getAttributeResID(context, R.attr.chat_p1)
            )
        )
    }

    private fun showLoadingState(holder: VoiceMemoViewHolder?) {
        holder?.errorIndicator?.setVisible(false)
        // Hides the button as well, so the row cannot be clicked again while loading.
        holder?.loadingIndicator?.show()
        holder?.playbackButton?.setVisible(false)
    }

    private fun showAudioErrorState(holder: VoiceMemoViewHolder?, audioDuration: Long) {
        holder?.audioDuration?.text = getTimeString(audioDuration)
        holder?.errorIndicator?.setVisible(true)
        holder?.loadingIndicator?.hide()
        holder?.playbackButton?.setVisible(false)
    }

    private fun showCompletedState(holder: VoiceMemoViewHolder?, item: VoiceMemoModel) {
        holder?.errorIndicator?.setVisible(false)
        holder?.loadingIndicator?.hide()
        holder?.playbackButton?.setVisible(true)

        // pendingGuid is cleared before callOnClick to stop the replay from starting again on
        // every bind. The replayed click reads the file state once more. If it is still Encrypted
        // after a download, decryption starts and the guid becomes pending again.
        if (!TextUtils.isEmpty(pendingGuid) && item.metaData.guid == pendingGuid) {
            pendingGuid = ""
            holder?.playbackLayout?.callOnClick()
        }
    }

    private fun showErrorState(holder: VoiceMemoViewHolder?, item: VoiceMemoModel) {
        holder?.audioDuration?.text = getTimeString(item.metaData.audioDuration)
        holder?.errorIndicator?.setVisible(true)
        holder?.loadingIndicator?.hide()
        holder?.playbackButton?.setVisible(false)
    }

    fun getAudioState(guid: String): AudioState {
        // Adds a default on a missing key, so a read also changes the map; an unknown guid returns
        // Ready and stores it.
        if (!audioStates.containsKey(guid)) audioStates[guid] = AudioState.Ready
        return audioStates[guid]!!
    }

    fun getAudioProgress(guid: String): Int {
        if (!audioProgress.containsKey(guid)) audioProgress[guid] = 0
        return audioProgress[guid]!!
    }

    /**
     * The map is updated even when the memo is not in the loaded list; each loaded row of the memo
     * (a forwarded copy shares its guid) is redrawn.
     */
    override fun onAudioStateChanged(guid: String, state: AudioState) {
        val voiceMemos = adapter.getAll<VoiceMemoModel>(MessageAdapter.TYPE_VOICE_MEMO)
        audioStates[guid] = state
        voiceMemos.forEach {
            if (it.metaData.guid == guid) {
                // The list payload sends onBindViewHolder down its partial-update branch.
                adapter.notifyItemChanged(adapter.indexOf(it), listOf(MessagePartialUpdate.AUDIO_STATE))
            }
        }
    }

    override fun onAudioStarted(maxDuration: Int) {
        // Resetting first also sets the new memo's progress to 0. Without that, onAudioProgress
        // would drop values below the progress left over from an earlier play.
        resetAllVoiceMemos()
        onAudioStateChanged(playingGuid, AudioState.Playing)
    }

    override fun onAudioStopped() {
        isPlaying = false
        isPaused = false
        // The player is discarded, so the next click on the same memo takes the new-player branch
        // and starts from the beginning.
        audioPlayer?.stop()
        audioPlayer = null
        onAudioStateChanged(playingGuid, AudioState.Stopped)
    }

    override fun onAudioProgress(progress: Int) {
        // Progress is stored only while Playing and only if it increases. For example, with 3000
        // stored, 2500 is dropped, and 3500 is saved and redraws the row. Late callbacks after a
        // pause are ignored because the state is then Paused.
        if (getAudioState(playingGuid) != AudioState.Playing || getAudioProgress(playingGuid) >= progress) {
            return
        }

        audioProgress[playingGuid] = progress
        onAudioStateChanged(playingGuid, AudioState.Playing)
    }

    override fun onAudioError() {
        isPlaying = false
        isPaused = false
        audioPlayer?.stop()
        audioPlayer = null
        onAudioStateChanged(playingGuid, AudioState.Error)
    }

    private fun getTimeString(milliseconds: Long) : String{
        // For example, 125000 ms gives 125 % 60 = 5 seconds and 2 minutes, so "02:05". Minutes
        // wrap at 60, so 3661000 ms also shows "01:01".
        val seconds = milliseconds / 1000 % 60
        val minutes = milliseconds / (1000 * 60) % 60
        return "%02d:%02d".format(minutes, seconds)
    }

    /**
     * Acts only if audio is playing, and keeps the player so a later click on the same memo
     * resumes it.
     */
    fun pauseVoiceMemos() {
        if (audioPlayer?.isPlaying == true) {
            audioPlayer?.pause()
            onAudioStateChanged(playingGuid, AudioState.Paused)
            isPlaying = false
            isPaused = true
        }
    }

    fun stopVoiceMemoByGuid(guid: String) {
        // Stops only when the given memo is the one playing right now; a paused player or a
        // different guid is left unchanged.
        if (audioPlayer?.isPlaying == true && playingGuid == guid) {
            audioPlayer?.stop()
            onAudioStateChanged(playingGuid, AudioState.Stopped)
            audioPlayer = null
            isPlaying = false
            isPaused = false
        }
    }

}
