/*
 * When a lowest security level is known, marks the hosting activity's toolbar with it. The
 * network-status setup gets the level's label, and it shows the member count only for chats that
 * are not private. The toolbar subtitle then gets a tag drawable tinted with the level's
 * background color. When the level is null, nothing is done.
 */
package com.selrofen.enterprise.chat

import android.graphics.Color

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.lanbetro.db.SelrofenSecurityLevel
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.ViewUtil.firstChildOrNull

import timber.log.Timber

class GuardToolbarAction(private val lowestSecurityLevel: SelrofenSecurityLevel?, private val fragment: ConversationFragment, private val convo: SelrofenConvoInterface, private val hideExternalInfo: Boolean) : () -> Unit {
    override fun invoke() {
        // Both toolbar lookups throw if the fragment is not attached to its activity.
        lowestSecurityLevel?.let {
            //setup guard on network status
            // The toolbar belongs to the hosting activity's layout.
            ViewUtil.setupConvoNetworkStatus(fragment.requireActivity().findViewById(R.id.toolbar),
                    convo, showMemberCount = !convo.isPrivateChat(),
                    sentinelString = lowestSecurityLevel.label,
                    hideExternalInfo = hideExternalInfo)

            // Color.parseColor throws on an unparsable color string; the catch skips only the tag
            // drawable, and the network status already set above stays.
            try {
                //setup guard on toolbar
                val color = Color.parseColor(lowestSecurityLevel.bgColor)
                // SubtitleViewFilter picks a text view whose text is not the conversation name; if
                // no view matches or the cast fails, subtitle is null and the drawable step is
                // skipped.
                val subtitle: AppCompatTextView? = fragment.requireActivity().findViewById<Toolbar>(R.id.toolbar)
                        .firstChildOrNull(SubtitleViewFilter(convo)) as? AppCompatTextView

                subtitle?.apply {
                    setCompoundDrawablesWithIntrinsicBounds(
                            ViewUtil.getDrawable(
                                    fragment.requireContext(),
                                    R.drawable.tag, color, true),
                            null, null, null)
                    // Sets a gap of 4, converted with ContextUtils.toDp, between the tag and the
                    // subtitle text.
                    compoundDrawablePadding = ContextUtils.toDp(fragment.requireContext(), 4)
                }
            } catch (ex: Exception) {
                Timber.d("Error parsing guard color for toolbar")
            }
        }
    }
}
