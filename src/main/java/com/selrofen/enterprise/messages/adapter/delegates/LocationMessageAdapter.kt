/*
 * Binds location chat messages for the message list as a delegate of the shared message adapter.
 * View holders are created with their embedded map started when the stored preference asks for
 * maps. Binding first filters partial-update payloads, then shows or hides a live-location strip
 * (last edit time, expiry, stop button) and finally draws the location either as a linkified map
 * search link or as a fixed, non-scrollable map with one marker. The stop button runs the stop
 * request off the main thread while a progress dialog is shown.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.util.Linkify
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.LocationMessageModel
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.messages.viewholder.LocationMessageViewHolder
import com.selrofen.enterprise.settings.MapRenderStyle
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.ProgressAware
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import timber.log.Timber

class LocationMessageAdapter(
    messageAdapter: MessageAdapter,
    private val context: Context,
    private val containerLayout: Int = R.layout.layout_message_chat_bubble,
    private val contentLayout: Int = R.layout.layout_message_content_location
) : DelegateAdapter<LocationMessageViewHolder, LocationMessageModel>(messageAdapter) {

    /**
     * Read lazily on the first view holder creation, then kept for this adapter instance, so a
     * later preference change does not affect map setup for new holders.
     */
    private val renderStyle by lazy {
        PreferenceUtil.getMapRenderStyle(context)
    }

    /**
     * Formats the live-sharing end time, for example 02:30PM, in the device locale.
     */
    private val dateFormat = SimpleDateFormat("hh:mma", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup): LocationMessageViewHolder {
        val holder = LocationMessageViewHolder(parent, containerLayout, contentLayout)
        if (renderStyle == MapRenderStyle.MAPS) {
            // MapView needs its lifecycle calls forwarded before getMapAsync can deliver a map;
            // holders made while links are preferred skip this.
            holder.mapView.onCreate(null)
            holder.mapView.onResume()
        }
        return holder
    }

    /**
     * Each payload entry is expected to be a List of MessagePartialUpdate values; an empty payload
     * means a full bind.
     */
    override fun onBindViewHolder(holder: LocationMessageViewHolder, item: LocationMessageModel, payload: List<Any>) {

        // Partial updates that touch none of the location-related parts need no rebinding
        if (payload.isNotEmpty() && !payload.any {
                (it as List<*>).any {
                    it == MessagePartialUpdate.LOCATION ||
                            it == MessagePartialUpdate.EXPIRATION ||
                            it == MessagePartialUpdate.READ_STATE
                }
            }) {
            return
        }

        // The live strip needs an expiration that is present, non-zero and on a message whose send
        // state is SENT; -1 passes here and is shown as ended below.
        if (item.location.hasShareExpiration() && item.location.shareExpiration != 0L && item.sendState == SendState.SENT) {
            bindMessageLiveLocation(holder, item)
        } else {
            holder.liveLocationLayout.visibility = View.GONE
        }

        // EXPIRATION and READ_STATE updates refresh only the live strip; the link or map is
        // redrawn only on a full bind or a LOCATION update.
        if (payload.isEmpty() || payload.any { (it as List<*>).any { it == MessagePartialUpdate.LOCATION } }) {
            // Chooses by the item's own render style, not the adapter's preference that decided
            // whether the holder's map was started.
            when (item.renderStyle) {
                MapRenderStyle.LINKS -> bindMessageLocationLink(holder, item)
                MapRenderStyle.MAPS -> bindMessageLocationMap(holder, item)
            }
        }
    }

    private fun bindMessageLocationLink(holder: LocationMessageViewHolder, item: LocationMessageModel) {
        holder.linkContainer.visibility = View.VISIBLE
        holder.mapContainer.visibility = View.GONE
        // The coordinates fill a string resource, and the same text becomes both the shown label
        // and the span's URL before Linkify adds its own links.
        val linkText = context.getString(R.string.google_maps_search_api,
                item.location.latitude.toString(),
                item.location.longitude.toString())
        val spannable = SpannableStringBuilder(linkText)
        SelrofenEnterpriseUtil.appendSpanUrl(context, spannable, linkText, url = linkText)
        holder.locationText.text = spannable
        Linkify.addLinks(holder.locationText, Linkify.WEB_URLS or Linkify.MAP_ADDRESSES)
    }

    private fun bindMessageLocationMap(holder: LocationMessageViewHolder, item: LocationMessageModel) {
        holder.linkContainer.visibility = View.GONE
        holder.mapContainer.visibility = View.VISIBLE
        // The map is cleared first because a recycled holder may still show the previous message's
        // marker.
        holder.mapView.getMapAsync { googleMap ->
            googleMap.clear()

            val uiSettings = googleMap.uiSettings
            uiSettings.isZoomGesturesEnabled = false
            uiSettings.isScrollGesturesEnabled = false

            val latlng = LatLng(item.location.latitude, item.location.longitude)

            googleMap.addMarker(MarkerOptions()
                    .position(latlng)
                    .title(context.getString(R.string.accessibility_map_marker)))
            // Zoom 17 is fixed, and the gestures disabled above keep the view at this spot.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17f))
        }
    }

    private fun bindMessageLiveLocation(holder: LocationMessageViewHolder, item: LocationMessageModel) {
        holder.liveLocationLayout.visibility = View.VISIBLE
        // The last edit time is used when positive, otherwise the send time, read as seconds.
        val timestamp = if (item.lastEditTimestamp > 0) item.lastEditTimestamp else item.timestamp

        val lastEdited = SelrofenEnterpriseUtil.formatTimestamp(timestamp, TimeUnit.SECONDS, "h:mm:ss a")
        holder.lastEditText.text = context.getString(R.string.location_message_last_edited_at, lastEdited)

        // Sharing counts as ended when the expiration is -1 or the app clock has reached it;
        // expiration 1000 with current time 1000 gives ended.
        if (item.location.shareExpiration == -1L || App.appContext.appClock.currentTime >= item.location.shareExpiration) {
            holder.liveLocationStopButton.visibility = View.GONE
            holder.liveLocationText.text = context.getString(R.string.location_message_last_location_sent)
            holder.liveLocationIcon.setImageResource(R.drawable.ic_location_sm)
        } else { // Live Location active
            holder.liveLocationStopButton.visibility = View.VISIBLE
            // Expiration is stored in seconds, so 1_700_000_000 becomes 1_700_000_000_000
            // milliseconds for Date.
            val time = dateFormat.format(Date(TimeUnit.SECONDS.toMillis(item.location.shareExpiration)))
            holder.liveLocationText.text = context.getString(R.string.location_message_live_until, time)
            holder.liveLocationIcon.setImageResource(R.drawable.ic_live_location_sm)
            // Only the sender, matched by hash against the active session, gets a working stop
            // button.
            if (item.senderIDHash == App.appContext.sessionManager.activeSession?.usernameHash) { // Display a button to stop sharing if the current user is the sender
                holder.liveLocationStopButton.visibility = View.VISIBLE
                holder.liveLocationStopButton.setOnClickListener {
                    // Runs on the io scheduler with results on the main thread; the progress
                    // dialog opens on subscribe and closes on success or error, and errors are
                    // only logged.
                    App.appContext.locationManager.stopLiveLocation(item.vGroupID, item.messageID, item.location)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe { if (context is BaseActivity) (context as ProgressAware).showProgressDialog() }
                            .doOnEvent { (context as? BaseActivity)?.dismissProgressDialog() }
                            .subscribe({}, { Timber.e(it) })
                }
            } else {
                // Other participants see the live state but cannot stop it.
                holder.liveLocationStopButton.visibility = View.GONE
            }
        }
    }
}
