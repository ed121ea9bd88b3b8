/*
 * Names the kinds of user activity and converts them to and from the switchboard's typing
 * indicator proto values.
 */
package com.selrofen.activity

import com.selrofen.proto.SwitchboardProto

enum class UserActivityType {
    UNKNOWN,
    TYPING,
    RECORDING_AUDIO;

    companion object {
        /**
         * Maps KEYBOARD to TYPING and VOICE_MEMO to RECORDING_AUDIO; any other proto value becomes
         * UNKNOWN.
         */
        fun fromProto(userActivity: SwitchboardProto.SwitchboardMessage.TypingIndicatorMessage.UserActivity) = when (userActivity) {
            SwitchboardProto.SwitchboardMessage.TypingIndicatorMessage.UserActivity.KEYBOARD -> TYPING
            SwitchboardProto.SwitchboardMessage.TypingIndicatorMessage.UserActivity.VOICE_MEMO -> RECORDING_AUDIO
            else -> UNKNOWN
        }

        /**
         * Declared inside the companion, so callers must bring it into scope. UNKNOWN maps to the
         * proto UNKNOWN, so every value round-trips through fromProto unchanged.
         */
        fun UserActivityType.toProto() = when (this) {
            TYPING -> SwitchboardProto.SwitchboardMessage.TypingIndicatorMessage.UserActivity.KEYBOARD
            RECORDING_AUDIO -> SwitchboardProto.SwitchboardMessage.TypingIndicatorMessage.UserActivity.VOICE_MEMO
            else -> SwitchboardProto.SwitchboardMessage.TypingIndicatorMessage.UserActivity.UNKNOWN
        }
    }

}
