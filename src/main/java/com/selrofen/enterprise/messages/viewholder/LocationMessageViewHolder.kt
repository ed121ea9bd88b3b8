/*
 * Builds a message row for location messages. The content layout is inflated into messageContent
 * in init. The map, link, text and live-location views are lazy lookups on itemView, cached after
 * first access. Reply and reactions are enabled and pin is disabled relative to the base class.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.maps.MapView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

class LocationMessageViewHolder(parent: ViewGroup, containerLayout: Int, contentLayout: Int) :
        MessageViewHolder(parent, containerLayout) {
    override val supportsPin = false
    override val supportsReply = true
    override val supportsReactions = true
    val linkContainer: ViewGroup by lazy { itemView.findViewById<ViewGroup>(R.id.locationLinkContainer) }
    val mapContainer: ViewGroup by lazy { itemView.findViewById<ViewGroup>(R.id.locationMapContainer) }
    val locationText: TextView by lazy { itemView.findViewById<TextView>(R.id.locationText) }
    /**
     * This class makes no MapView lifecycle calls, and the MapView API needs them forwarded by
     * whoever owns the row.
     */
    val mapView: MapView by lazy { itemView.findViewById<MapView>(R.id.mapView) }
    /**
     * Looked up through com.selrofen.pro.R unlike its siblings, so that id must exist in the content
     * layout.
     */
    val liveLocationLayout: ViewGroup by lazy { itemView.findViewById<ViewGroup>(com.selrofen.pro.R.id.liveLocationLayout) }
    val liveLocationIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.liveLocationIcon) }
    val liveLocationText: TextView by lazy { itemView.findViewById<TextView>(R.id.liveLocationText) }
    val lastEditText: TextView by lazy { itemView.findViewById<TextView>(R.id.lastEditTimestampText) }
    val liveLocationStopButton: Button by lazy { itemView.findViewById<Button>(R.id.liveLocationStopButton) }

    /**
     * Runs after the base constructor, so lazy lookups made on first access find the content
     * views.
     */
    init {
        messageContent.inflate(contentLayout, true)
    }
}
