/*
 * Formats the time since the call started as a zero-padded hours:minutes:seconds string.
 */
package com.selrofen.enterprise.calling

import com.selrofen.calling.connection.CallState
import java.util.Locale
import java.util.concurrent.TimeUnit

internal object ElapsedTimeFormatter : (CallState) -> String {
    override fun invoke(callState: CallState): String {
        // startTime must be on the same millisecond clock as System.currentTimeMillis for this
        // difference to make sense.
        val time = System.currentTimeMillis() - callState.startTime
        val seconds = TimeUnit.MILLISECONDS.toSeconds(time)
        // Minutes and seconds subtract the whole hours and whole minutes. For example, 3725
        // seconds gives 1 hour, 62-60=2 minutes and 3725-3720=5 seconds, so the result is
        // 01:02:05.
        return String.format(
                Locale.getDefault(),
                "%02d:%02d:%02d",
                TimeUnit.SECONDS.toHours(seconds),
                TimeUnit.SECONDS.toMinutes(seconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(seconds)),
                TimeUnit.SECONDS.toSeconds(seconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(seconds))
        )
    }
}
