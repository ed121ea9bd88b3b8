/*
 * Names the parts of a caller that a payload can flag for partial rebind.
 */
package com.selrofen.enterprise.calling

enum class CallerPartialUpdate {
    NAME, PROFILE_IMAGE, AUDIO_STATE, VIDEO_STATE, HOLD_STATE, CONGESTION, BANDWIDTH
}
