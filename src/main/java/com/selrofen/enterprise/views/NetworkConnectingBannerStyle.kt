/*
 * Supplies a slim, centred banner whose title cycles through three frames over two seconds,
 * appending one, two or three dots to the connecting text. The title is rebuilt from
 * currentFrameIndex on every read.
 */
package com.selrofen.enterprise.views

import android.content.Context
import com.selrofen.enterprise.R

class NetworkConnectingBannerStyle(val context: Context) : BannerStyle.Slim(), BannerAnimator {
    override val totalDuration: Long
        get() = 2000L
    override var currentFrameIndex: Int = 0
    override val totalFrames: Int
        get() = 3
    override val title: String
        get() = context.getString(R.string.header_connecting_banner) +
                when (currentFrameIndex) {
                    0 -> ".  "
                    1 -> ".. "
                    else -> "..."
                }
    override fun centerTitle(): Boolean = true
    override val backgroundColorRes: Int
        get() = R.attr.secondary_1
    override val titleColorRes: Int
        get() = R.attr.primary_8
}
