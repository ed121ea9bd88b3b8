/*
 * Extends ConversationFragment to turn a map of active users and their activity into one indicator
 * line, or to clear that line. The wording depends on how many users are active and whether they
 * all share one activity type. One user gets a per-user string. Two users get a shared template
 * naming both, or a mixed template built from each user's string. More than two get a generic
 * string that names no one. Every shown line ends with the ellipsis string and goes to
 * setUserActivityIndicator.
 */
package com.selrofen.enterprise.chat

import android.text.SpannableStringBuilder

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.activity.UserActivityType
import com.selrofen.enterprise.R

fun ConversationFragment.buildUserActivityIndicator(userActivity: Map<SelrofenUserInterface, UserActivityType>) {
    val notEmpty = !userActivity.isNullOrEmpty()
    // Any pending item in either guard collection hides the indicator, even while users are
    // active.
    val notBlocked = guardChatBlockerQueue.size <= 0 && currentGuardChatList.size <= 0
    if (notEmpty && presenter.isUserActivityFeatureEnabled() && notBlocked) {
        val spannableStringBuilder = SpannableStringBuilder()
        // For a non-empty map at most one of these two flags can be true, and with mixed activity
        // both are false; for example, one TYPING user plus one RECORDING_AUDIO user leads to the
        // mixed template.
        val onlyRecordingAudio = userActivity.values.all { it == UserActivityType.RECORDING_AUDIO }
        val onlyTyping = userActivity.values.all { it == UserActivityType.TYPING }
        val numberOfUsers = userActivity.size

        when {
            numberOfUsers == 1 -> {
                val first = userActivity.entries.first()
                val name = first.key.primaryName
                val stringId = getUserActivityString(first.key, first.value)
                spannableStringBuilder.append(stringId)
                spannableStringBuilder.boldText(name)
            }
            numberOfUsers == 2 -> {
                // Which user is named first follows the map's iteration order.
                val firstUserActivity = userActivity.entries.elementAt(0)
                val secondUserActivity = userActivity.entries.elementAt(1)
                val firstName = firstUserActivity.key.primaryName
                val secondName = secondUserActivity.key.primaryName
                if (onlyRecordingAudio || onlyTyping) {
                    val template = when {
                        onlyRecordingAudio -> R.string.typing_indicator_two_user_recording_audio
                        else -> R.string.typing_indicator_two_user_typing
                    }
                    spannableStringBuilder.append(requireContext().getString(template,
                            firstName, secondName))
                    spannableStringBuilder.boldText(firstName, secondName)
                } else {
                    val firstString = getUserActivityString(firstUserActivity.key,
                            firstUserActivity.value)
                    val secondString = getUserActivityString(secondUserActivity.key,
                            secondUserActivity.value)
                    spannableStringBuilder.append(requireContext()
                            .getString(R.string.typing_indicator_two_user_mixed_activity_template,
                                    firstString, secondString))
                    spannableStringBuilder.boldText(firstName, secondName)
                }
            }
            // Here no names are shown; only the shared activity type, if there is one, picks the
            // string.
            numberOfUsers > 2 -> {
                when {
                    onlyRecordingAudio -> {
                        spannableStringBuilder.append(requireContext().getString(
                                R.string.typing_indicator_several_user_recording_audio))
                    }
                    onlyTyping -> {
                        spannableStringBuilder.append(requireContext().getString(
                                R.string.typing_indicator_several_user_typing))
                    }
                    else -> {
                        spannableStringBuilder.append(requireContext().getString(
                                R.string.typing_indicator_several_user_composing_messages))
                    }
                }
            }
        }
        // The map is non-empty here, so one of the three branches above has already written text
        // before the ellipsis is added.
        spannableStringBuilder.append(requireContext()
                .getString(R.string.typing_indicator_ellipse))
        setUserActivityIndicator(spannableStringBuilder)
    } else {
        // Reached on an empty map, a disabled feature, or pending guard items.
        clearUserActivityIndicator()
    }
}
