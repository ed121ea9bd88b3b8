/*
 * Turns each connection into a list row. Each new view holder gets a click handler that reports
 * the row's connection to the listener. Binding decodes the app icon bytes into a bitmap and shows
 * it beside the app name.
 */
package com.selrofen.enterprise.api.ui.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.view.ViewGroup
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.api.SelrofenAPIAuthHandler
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection

internal class SelrofenAPIConnectionDelegateAdapter(private val context: Context,
                       adapter: SelrofenAPIConnectionAdapter,
                       private val authHandler: SelrofenAPIAuthHandler,
                       private val clickListener: SelrofenAPIConnectionClickListener)
    : DelegateAdapter<SelrofenAPIConnectionViewHolder, SelrofenAPIConnection>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): SelrofenAPIConnectionViewHolder {
        return SelrofenAPIConnectionViewHolder(parent).apply {
            itemView.setOnClickListener {
                // getItem(this) runs when the tap happens, not when the holder is built. Holders
                // exist before any item is bound and are reused for other items, so the tap
                // reports whichever connection the row currently shows.
                clickListener.onViewSelrofenAPIConnectionClicked(getItem(this))
            }
        }
    }

    /**
     * The payload is ignored, so every bind, partial updates included, decodes the icon and sets
     * the name again.
     */
    override fun onBindViewHolder(holder: SelrofenAPIConnectionViewHolder, item: SelrofenAPIConnection, payload: List<Any>) {
        val byteArray = item.appInfo.appIcon.toByteArray()
        // decodeByteArray returns null when the bytes do not form a decodable image, and
        // setImageBitmap(null) then leaves the row with no icon.
        val bitMap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)

        holder.appIcon.setImageBitmap(bitMap)
        holder.appName.text = item.appInfo.appName
    }
}
