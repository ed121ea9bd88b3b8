package com.selrofen.enterprise.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.inflate

/**
 * Provides an adapter for a header element.
 *
 * @property context the context to use
 * @property adapter the recycler adapter that will contain this element
 * @property gravity the gravity of the header text
 * @property textSize the size to set for the header text
 * @property useBold whether or not to use a bold font
 * @property textColor the color to use for the text
 * @property backgroundColor the color to use for the background
 */
open class HeaderDelegateAdapter(
        private val context: Context,
        adapter: DelegateRecyclerAdapter,
        private val gravity: Int = Gravity.LEFT,
        private val textSize: Float = 15f,
        private val useBold: Boolean = false,
        @ColorInt private val textColor: Int = ContextUtils.colorForAttribute(context, android.R.attr.textColorPrimary),
        @ColorInt private val backgroundColor: Int = ContextUtils.colorForAttribute(context, R.attr.windowBackground)
) : DelegateAdapter<HeaderViewHolder, String>(adapter) {

    /**
     * All styling is applied once, when the holder is created. Binding only sets text, so every
     * header from one adapter looks the same.
     */
    override fun onCreateViewHolder(parent: ViewGroup): HeaderViewHolder {
        val holder = HeaderViewHolder(parent.inflate(R.layout.item_header))

        holder.headerText.apply {
            // The qualified this is needed because TextView has its own gravity property.
            this.gravity = this@HeaderDelegateAdapter.gravity
            setBackgroundColor(ContextCompat.getColor(context, backgroundColor))
            setTextColor(ContextCompat.getColor(context, textColor))
            // The single-argument setTextSize takes scaled pixels.
            setTextSize(this@HeaderDelegateAdapter.textSize)
            // When useBold is false, the typeface is left as the layout defines it.
            if (useBold) {
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, item: String, payload: List<Any>) {
        holder.headerText.text = item
    }
}
