/*
 * Shares the device location in conversations (vGroups) by sending location messages through
 * UploadMessageService and editing them over time. startLiveLocation gets one fix and sends a
 * start message. It then waits on the nested observer for the upload event, starts a single shared
 * update subscription and sets an alarm for the chosen expiry. Each live update first checks the
 * session, then stops any expired messages and sends edited coordinates to the ones still running.
 * Stop messages set shareExpiration to -1 and cancel the alarm. Lifecycle, login, download and
 * config events restart or stop the updates, and liveLocationSubscriber is the state they all
 * share.
 */
package com.selrofen.enterprise.location

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.messaging.MessageDownloadManager
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.enterprise.App
import com.selrofen.enterprise.util.LifecycleMonitor
import com.selrofen.proto.MessageProto
import com.selrofen.registration.LoginManager
import com.selrofen.registration.LoginResult
import com.selrofen.repository.MessageRepository
import com.selrofen.session.SessionManager
import com.selrofen.util.SelrofenAppClock

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Implements LocationManager; the message repository supplies this app's location messages, and
 * the convo repository supplies the recipients, TTL and burn-on-read flag copied into every
 * upload.
 */
class SelrofenLocationManager(
    private val context: Context,
    private val appClock: SelrofenAppClock,
    private val lifecycleMonitor: LifecycleMonitor,
    private val sessionManager: SessionManager,
    private val loginManager: LoginManager,
    private val messageRepository: MessageRepository,
    private val convoRepository: ConvoRepository
) : LocationManager {

    init {
        Timber.d("Initializing Selrofen Location Manager")
    }

    /**
     * Chosen once at construction: the Google provider when Play services reports SUCCESS,
     * otherwise the Android provider; it is never switched afterwards.
     */
    private val provider: LocationProvider =
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            GoogleLocationProvider(context)
        } else {
            AndroidLocationProvider(context)
        }

    /**
     * Handle for the one live update stream; non-null and not disposed means updates are running,
     * which both the start guard and isLiveLocationActive() read.
     */
    private var liveLocationSubscriber: Disposable? = null

    /**
     * This init block runs after the provider initializer above, because Kotlin runs initializers
     * in declaration order, so handlers that restart updates always find a provider; the returned
     * disposables are not kept, so these subscriptions last for the object's lifetime.
     */
    init {
        lifecycleMonitor.updates.subscribe { isBackground ->
            handleLifecycleChange(isBackground)
        }
        loginManager.events().subscribe { result ->
            handleLoginEvent(result)
        }
    }

    /** Check if the user has permission to view their location **/
    override fun isPermissionEnabled() = provider.isPermissionEnabled(context)

    /** Get a single location update **/
    override fun getLocation(): Single<LocationEvent> {
        // The filter drops only LocationToggled events whose enabled is true, so the first update,
        // permission request or location-disabled event wins; take(1) plus singleOrError turns an
        // empty completed stream into an error instead of hanging.
        return provider.getLocationUpdates(LOCATION_INTERVAL, LOCATION_DISTANCE)
            .doOnSubscribe { Timber.d("Fetching single location update") }
            .filter { event ->
                event !is LocationToggled || !event.enabled
            }
            .take(1)
            .singleOrError()
    }

    /** Continuously monitor the user location **/
    override fun monitorLocation(): Flowable<LocationEvent> {
        // Unfiltered stream with the same parameters as the single fetch, so toggle and permission
        // events reach the caller as well.
        return provider.getLocationUpdates(LOCATION_INTERVAL, LOCATION_DISTANCE)
    }

    /** Check if the user is actively sharing their live location in a vGroup **/
    override fun isLiveLocationActive(vGroupID: String): Single<Boolean> {
        // Passing true limits the lookup to messages whose shareExpiration is positive, so a
        // stopped message (expiration -1) reports false.
        return getLiveLocationMessage(vGroupID, true)
            .doOnSubscribe { Timber.d("Checking if live location is active for $vGroupID") }
            .map { true }
            .defaultIfEmpty(false)
    }

    /** Start sharing the user location in a vGroup **/
    override fun startLiveLocation(vGroupID: String, selectedExpiration: Long): Single<Boolean> {
        // Emits false for a disabled device, a missing permission, a location error or a failed
        // upload, and true only after the start message's upload event for this vGroup succeeds.
        return Single.create { emitter ->
            Timber.d("Starting live location monitoring")
            getLocation()
                .subscribe({ event ->
                    Timber.d("Received start location event for live monitoring: $event")

                    when (event) {
                        is LocationToggled -> {
                            // Location isn't enabled on device
                            emitter.onSuccess(false)
                        }
                        is LocationPermissionNeeded -> {
                            // Permission hasn't been granted
                            emitter.onSuccess(false)
                        }
                        is LocationUpdate -> {
                            // onSubscribe runs inside Observable.create after the observer has
                            // registered for bus events, so the upload event produced by the send
                            // cannot arrive before anyone listens.
                            UploadMessageServiceEventObserver().execute(onSubscribe = {
                                sendLiveLocationStartMessage(
                                    vGroupID,
                                    event.location.latitude,
                                    event.location.longitude,
                                    selectedExpiration
                                )
                            }, filter = {
                                when {
                                    // Events for other convos are dropped first, including their
                                    // failures, so only a failure in this convo reports false here.
                                    // A success counts only when it is the location message upload
                                    // for this vGroupID.
                                    it.vGroupID != vGroupID -> false
                                    it.success.not() -> true
                                    it.state == UploadState.UPLOAD &&
                                        it.outbox?.vGroupId == vGroupID &&
                                        it.outbox?.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_LOCATION_MESSAGE -> true
                                    else -> false
                                }
                            }).subscribe { uploadEvent ->
                                if (uploadEvent.success) {
                                    // Updates start before the alarm is set and before true is
                                    // emitted, so the caller sees success only once sharing is
                                    // actually running.
                                    Timber.d("Sent live location start message in $vGroupID")
                                    startLiveLocationUpdates()
                                    // selectedExpiration is the same value sent in the start
                                    // message; scheduleStopMessage treats it as seconds when
                                    // converting to the alarm time.
                                    scheduleStopMessage(vGroupID, selectedExpiration)
                                    emitter.onSuccess(true)
                                } else {
                                    Timber.d("Unable to send live location start message in $vGroupID")
                                    emitter.onSuccess(false)
                                }
                            }
                        }
                    }
                }, { error ->
                    Timber.d(error)
                    emitter.onSuccess(false)
                })
        }
    }

    /** Stop sharing the user location in a vGroup **/
    override fun stopLiveLocation(vGroupID: String, messageID: String?, existingLocation: MessageProto.MessageBody.Location?): Completable {
        // Uses whichever result getLocation delivers, a fix or an error, and always sends a stop
        // message; completion waits for this vGroup's SAVE state, not UPLOAD as in the start path,
        // or for any failure there.
        return Completable.create { emitter ->
            Timber.d("Stopping live location for $vGroupID")
            getLocation()
                .subscribe { event: LocationEvent?, error: Throwable? ->
                    UploadMessageServiceEventObserver().execute(onSubscribe = {
                        val isExpired = existingLocation != null && existingLocation.hasShareExpiration() && appClock.currentTime >= existingLocation.shareExpiration
                        if (event is LocationUpdate && isExpired.not()) {
                            Timber.d("Sending live location stop message with updated location")
                            sendLiveLocationStopMessage(vGroupID, messageID, existingLocation, event.location.latitude, event.location.longitude)
                        } else {
                            Timber.d("Sending live location stop message. Unable to get current location: ${if (isExpired) "Sharing Expired!" else error?.message ?: ""}")
                            // Omitting coordinates leaves the defaults of 0.0, which
                            // sendLiveLocationStopMessage reads as keep the existing coordinates.
                            sendLiveLocationStopMessage(vGroupID, messageID, existingLocation)
                        }
                    }, filter = {
                        when {
                            it.vGroupID != vGroupID -> false
                            it.success.not() -> true
                            it.state == UploadState.SAVE &&
                                it.outbox?.vGroupId == vGroupID &&
                                it.outbox?.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_LOCATION_MESSAGE -> true
                            else -> false
                        }
                    }).subscribe { event ->
                        Timber.d("Finished stopping live location with event: $event")

                        // Check if there are any other expired live location messages to stop
                        val activeLiveLocations = getActiveLiveLocationMessages().toList().blockingGet().toMutableList()
                        val remainingLiveLocations = mutableListOf<SelrofenMessageInterface>()
                        activeLiveLocations.forEach { message ->
                            val location = message.location!!
                            if (appClock.currentTime >= location.shareExpiration) {
                                Timber.d("Stopping expired live location in ${message.vGroupId}")
                                sendLiveLocationStopMessage(message.vGroupId, message.srvMsgID, location)
                            } else {
                                remainingLiveLocations.add(message)
                            }
                        }

                        // Stop live location updates when there aren't any active anymore
                        if (remainingLiveLocations.isEmpty()) {
                            // Only messages that are still unexpired keep the shared update stream
                            // alive.
                            stopLiveLocationUpdates()
                        }

                        // Completes even when the sweep found nothing to stop; the upload result
                        // itself is only logged.
                        emitter.onComplete()
                    }
                }
        }
    }

    /** Start listening for location updates. The emitted updates will be filtered
     * to only have LocationUpdate or LocationPermissionNeeded events **/
    override fun startLiveLocationUpdates() {
        // Check if we are already listening for updates
        liveLocationSubscriber?.run {
            // A live subscription means updates already run, so a second start is a no-op; a
            // disposed one from an earlier stop falls through and is replaced.
            if (isDisposed.not()) {
                return
            }
        }
        Timber.d("Starting live location updates")

        // The background state is read once here, and handleLifecycleChange restarts the stream to
        // switch between the passive (60_000 / 50) and active (30_000 / 25) parameters.
        val flowable = if (lifecycleMonitor.isBackground) {
            provider.getLocationUpdates(PASSIVE_INTERVAL, PASSIVE_DISTANCE)
        } else {
            provider.getLocationUpdates(ACTIVE_INTERVAL, ACTIVE_DISTANCE)
        }

        liveLocationSubscriber = flowable
            .onErrorReturnItem(LocationToggled(false))
            .onBackpressureLatest()
            .subscribeOn(Schedulers.io())
            .filter { event: LocationEvent ->
                event is LocationUpdate || event is LocationPermissionNeeded
            }
            .subscribe { event: LocationEvent ->
                val activeSession = sessionManager.activeSession
                // Stops when the user is logged out, or when a session exists that has not
                // finished server login; no location is sent in either case.
                if (sessionManager.isLoggedIn == false || activeSession != null && activeSession.completedServerLogin == false) {
                    Timber.d("User isn't logged in yet, cancelling location updates")
                    stopLiveLocationUpdates()
                    return@subscribe
                }

                // Check if there are any other expired live location messages to stop
                val activeLiveLocations = getActiveLiveLocationMessages().toList().blockingGet().toMutableList()
                val remainingLiveLocations = mutableListOf<SelrofenMessageInterface>()
                activeLiveLocations.forEach { message ->
                    val location = message.location!!
                    if (appClock.currentTime >= location.shareExpiration) {
                        Timber.d("Stopping expired live location in ${message.vGroupId}")
                        sendLiveLocationStopMessage(message.vGroupId, message.srvMsgID, location)
                    } else {
                        remainingLiveLocations.add(message)
                    }
                }

                // Stop listening for updates when we have no more active live location messages
                if (remainingLiveLocations.isEmpty()) {
                    stopLiveLocationUpdates()
                    return@subscribe
                }

                // Stop live location in convo since we lost permission
                if (event is LocationPermissionNeeded) {
                    remainingLiveLocations.forEach { message ->
                        Timber.d("Stopping live location in ${message.vGroupId} since lost permission")
                        sendLiveLocationStopMessage(message.vGroupId, message.srvMsgID, message.location)
                    }

                    stopLiveLocationUpdates()
                    return@subscribe
                }

                // Send location updates to active conversations
                val location = (event as LocationUpdate).location
                Timber.d("Received live location update: $location")
                remainingLiveLocations.forEach { message ->
                    // Ignore messages that haven't been sent to the server yet.
                    if (message.sentState != SelrofenMessage.SentState.SENT) {
                        return@forEach
                    }
                    Timber.d("Sending live location update in ${message.vGroupId}")
                    sendLiveLocationUpdateMessage(message, location.latitude, location.longitude)
                }
            }

        // Registers this object so the @Subscribe download and config handlers run only while
        // updates are active; any exception from registering is swallowed, so starting cannot fail
        // on it.
        try {
            App.subscribe(this)
        } catch (e: Exception) {
        }
    }

    /** Stop listening for updates **/
    override fun stopLiveLocationUpdates() {
        Timber.d("Stopping live location updates")
        // The reference is kept but disposed, which the start guard and isLiveLocationActive()
        // both treat as not running.
        liveLocationSubscriber?.dispose()

        try {
            App.unsubscribe(this)
        } catch (e: Exception) {
        }
    }

    /** Get an active or stopped live location message for a vGroupID **/
    override fun getLiveLocationMessage(vGroupID: String, inProgressOnly: Boolean): Maybe<SelrofenMessageInterface> {
        // Returns the first matching message in the order the repository emits it, or completes
        // empty when none matches.
        return messageRepository.getMessages(vGroupID, SelrofenMsgType.SELROFEN_MSGTYPE_LOCATION_MESSAGE)
            .doOnSubscribe {
                Timber.d("Fetching live location message for $vGroupID inProgressOnly: $inProgressOnly")
            }
            .filter { message: SelrofenMessageInterface ->
                isInProgressLiveLocation(message, inProgressOnly)
            }
            .firstElement()
    }

    /**
     * Requires an outgoing message from this session's app ID that is not UNSENT and has a
     * shareExpiration; for example -1 passes when inProgressOnly is false but fails when it is
     * true, and 0 always fails.
     */
    private fun isInProgressLiveLocation(message: SelrofenMessageInterface, inProgressOnly: Boolean): Boolean {
        if (message.isInbox) return false
        if (message.senderApp?.serverAppID != sessionManager.activeSession?.appID) return false
        if (message.sentState == SelrofenMessage.SentState.UNSENT) return false
        val location = message.location ?: return false
        if (location.hasShareExpiration().not()) return false

        // Filter to only in progress live locations
        if (inProgressOnly) {
            return location.shareExpiration > 0
        }

        // Filter to only active and stopped live locations
        return (location.shareExpiration != 0L)
    }

    /** Get all live location messages that are actively sharing the location **/
    override fun getActiveLiveLocationMessages(): Flowable<SelrofenMessageInterface> {
        // Passes null in place of a vGroupID, and callers treat the results as spanning convos by
        // using each message's own vGroupId.
        return messageRepository.getMessages(null, SelrofenMsgType.SELROFEN_MSGTYPE_LOCATION_MESSAGE)
            .filter { message: SelrofenMessageInterface ->
                isActiveLiveLocation(message)
            }
    }

    /**
     * Stricter than isInProgressLiveLocation because it requires SENT rather than not UNSENT; it
     * does not compare the expiry with the clock, which is left to the callers' sweeps.
     */
    private fun isActiveLiveLocation(message: SelrofenMessageInterface): Boolean {
        if (message.isInbox) return false
        if (message.senderApp?.serverAppID != sessionManager.activeSession?.appID) return false
        if (message.sentState != SelrofenMessage.SentState.SENT) return false
        val location = message.location ?: return false
        if (location.hasShareExpiration().not()) return false
        return location.shareExpiration > 0
    }

    /**
     * True only while a subscriber exists and has not been disposed.
     */
    private fun isLiveLocationActive(): Boolean = liveLocationSubscriber?.isDisposed == false

    /** Handle events from [lifecycleMonitor] and update location monitoring **/
    private fun handleLifecycleChange(isBackground: Boolean) {
        // The restart below re-reads lifecycleMonitor.isBackground, which is how the update rate
        // follows the app's state.
        if (sessionManager.isLoggedIn.not()) return

        Timber.d("App went to background: $isBackground")
        if (isLiveLocationActive()) {
            Timber.d("Adjusting live location monitoring")
            stopLiveLocationUpdates()
            startLiveLocationUpdates()
        }
    }

    /** Handle events from [loginManager] and update location monitoring **/
    private fun handleLoginEvent(result: LoginResult) {
        // After a successful login, a stopped stream restarts when active messages exist and
        // location is enabled; if config disables location, each active share is stopped instead;
        // if updates run and location is enabled, nothing happens.
        if (sessionManager.isLoggedIn.not()) return
        if (result.success.not()) return
        Timber.d("Received login result: $result")

        if (!isLiveLocationActive() && SelrofenConfig.isLocationEnabled()) {
            getActiveLiveLocationMessages()
                .subscribeOn(Schedulers.io())
                .toList()
                .subscribe({ messages ->
                    if (messages.isNotEmpty()) {
                        Timber.d("Restarting live location updates for ${messages.size} convos")
                        startLiveLocationUpdates()
                    }
                }, { t ->
                    Timber.e(t)
                })
        } else if (SelrofenConfig.isLocationEnabled().not()) {
            Timber.d("Stopping active live location messages because admin disabled location")
            getActiveLiveLocationMessages()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable { message ->
                    stopLiveLocation(message.vGroupId, message.srvMsgID, message.location)
                }
                .subscribe({
                    Timber.d("Finished stopping active live location messages because admin disabled location")
                }) { t ->
                    Timber.e(t)
                }
        }
    }

    /** Send the message that starts sharing the live location in a convo **/
    private fun sendLiveLocationStartMessage(vGroupID: String, latitude: Double, longitude: Double, expirationTime: Long) {
        Timber.d("Sending live location start message in $vGroupID")
        // With no stored convo for the ID, the start message is silently not sent.
        val convo = convoRepository.get(vGroupID) ?: return
        val uploadParams = UploadMessageParams.Builder()
            .setvGroupID(convo.vGroupID)
            .setRecipients(convo.getAllUsers())
            .setTtl(convo.ttl)
            .setBor(convo.burnOnRead)
            .build()
        UploadMessageService.sendLocationMessage(context, uploadParams, latitude, longitude, expirationTime)
    }

    private fun sendLiveLocationUpdateMessage(message: SelrofenMessageInterface, latitude: Double, longitude: Double) {
        Timber.d("Sending live location update message in ${message.vGroupId} for message ${message.srvMsgID}")
        val convo = convoRepository.get(message.vGroupId) ?: return
        // Copies the existing location so shareExpiration and the other fields stay the same and
        // only the coordinates change; without a stored location nothing is sent.
        val location = message.location?.toBuilder()?.setLatitude(latitude)?.setLongitude(longitude)?.build() ?: return
        val uploadParams = UploadMessageParams.Builder()
            .setvGroupID(convo.vGroupID)
            .setRecipients(convo.getAllUsers())
            .setTtl(convo.ttl)
            .setBor(convo.burnOnRead)
            .build()
        UploadMessageService.sendEditLocationMessage(context, uploadParams, message.srvMsgID, location)
    }

    /**
     * 0.0 is the no-coordinates marker: unless both latitude and longitude are nonzero, the
     * message keeps its stored coordinates, so a fix exactly on the equator or the prime meridian
     * is not applied.
     */
    private fun sendLiveLocationStopMessage(vGroupID: String, messageID: String?, existingLocation: MessageProto.MessageBody.Location?, latitude: Double = 0.0, longitude: Double = 0.0) {
        Timber.d("Sending live location stop message in $vGroupID with coordinates $latitude $longitude")
        val convo = convoRepository.get(vGroupID) ?: return
        val uploadParams = UploadMessageParams.Builder()
            .setvGroupID(convo.vGroupID)
            .setRecipients(convo.getAllUsers())
            .setTtl(convo.ttl)
            .setBor(convo.burnOnRead)
            .build()
        if (messageID != null && existingLocation != null) {
            Timber.d("Sending stop message for $messageID in $vGroupID")
            // -1 marks the share as stopped: isActiveLiveLocation and the in-progress lookup
            // reject it, while the non-in-progress lookup still finds it.
            val location = existingLocation.toBuilder().setShareExpiration(-1).also {
                if (latitude != 0.0 && longitude != 0.0) it.latitude = latitude
                if (latitude != 0.0 && longitude != 0.0) it.longitude = longitude
            }.build()
            UploadMessageService.sendEditLocationMessage(context, uploadParams, messageID, location)
        } else {
            Timber.d("Sending stop message for last live location in $vGroupID")
            // Without both an ID and a location, the latest in-progress message in the convo is
            // looked up with a blocking call; a lookup error or an empty result returns early,
            // before the alarm is cancelled.
            val lastMessage = try {
                getLiveLocationMessage(vGroupID, true).blockingGet()
            } catch (e: Exception) { null } ?: let {
                Timber.d("No active live location message in $vGroupID")
                return
            }
            val location = lastMessage.location?.toBuilder()?.setShareExpiration(-1)?.also {
                if (latitude != 0.0 && longitude != 0.0) it.latitude = latitude
                if (latitude != 0.0 && longitude != 0.0) it.longitude = longitude
            }?.build() ?: return
            UploadMessageService.sendEditLocationMessage(context, uploadParams, lastMessage.srvMsgID, location)
        }

        // Cancel any pending stop alarms
        cancelScheduledStopMessage(vGroupID)
    }

    /** Schedule stopping live location in the convo using an [AlarmManager]. **/
    private fun scheduleStopMessage(vGroupID: String, expirationTime: Long) {
        Timber.d("Scheduling alarm to stop live location in $vGroupID")
        // The request code is vGroupID.hashCode() and the intent comes from the same helper as in
        // cancelScheduledStopMessage, so each convo has one alarm slot and a new schedule takes
        // over the earlier one.
        val stopIntent = StopLiveLocationReceiver.getIntent(context, vGroupID)
        val stopPendingIntent = PendingIntent.getBroadcast(
            context, vGroupID.hashCode(),
            stopIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        // On API 31 and up the inexact idle-allowed call is used, which does not require the
        // exact-alarm permission that setExact needs on those versions; older versions get an
        // exact wake-up alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(AlarmManager::class.java).setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                TimeUnit.SECONDS.toMillis(expirationTime),
                stopPendingIntent
            )
        } else {
            context.getSystemService(AlarmManager::class.java).setExact(
                AlarmManager.RTC_WAKEUP,
                TimeUnit.SECONDS.toMillis(expirationTime),
                stopPendingIntent
            )
        }
    }

    /** Stop scheduled alarms for live location **/
    private fun cancelScheduledStopMessage(vGroupID: String) {
        Timber.d("Cancelling scheduled live location alarm in $vGroupID")
        val stopIntent = StopLiveLocationReceiver.getIntent(context, vGroupID)
        // The PendingIntent is rebuilt with the same request code, intent and flags so that
        // AlarmManager matches it to the scheduled one.
        val stopPendingIntent = PendingIntent.getBroadcast(
            context, vGroupID.hashCode(),
            stopIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        try {
            context.getSystemService(AlarmManager::class.java).cancel(stopPendingIntent)
            Timber.d("Canceled scheduled live location alarm in $vGroupID")
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /** Observe [MessageDownloadManager] events to catch live location messages **/
    @Subscribe
    internal fun handleDownloadMessageServiceEvent(event: MessageDownloadManager.Event) {
        // Reacts only to successful downloads of edit messages sent by this user, then runs the
        // same expiry sweep; it is registered only while updates run.
        if (event.success.not()) return
        if (event.message?.sender?.isSelf != true) return
        if (event.message?.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) return

        // Check live location state when we process a new edit message
        Timber.d("Checking state of live location after receiving edit message")
        val activeLiveLocations = getActiveLiveLocationMessages().toList().blockingGet().toMutableList()
        val remainingLiveLocations = mutableListOf<SelrofenMessageInterface>()
        activeLiveLocations.forEach { message ->
            val location = message.location!!
            if (appClock.currentTime >= location.shareExpiration) {
                Timber.d("Stopping expired live location in ${message.vGroupId}")
                sendLiveLocationStopMessage(message.vGroupId, message.srvMsgID, location)
            } else {
                remainingLiveLocations.add(message)
            }
        }

        // Stop live location updates when there aren't any active anymore
        if (remainingLiveLocations.isEmpty()) {
            stopLiveLocationUpdates()
        }
    }

    /** Observe when the admin disables location.
     * Make sure we stop the location updates if necessary **/
    @Subscribe
    internal fun handleSelrofenConfigEvent(event: SelrofenConfig.Event) {
        Timber.d("Received config event")
        // Fires on any config event and does nothing while location stays enabled.
        if (SelrofenConfig.isLocationEnabled()) return

        Timber.d("Stopping active live location messages because admin disabled location")
        getActiveLiveLocationMessages()
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { message ->
                stopLiveLocation(message.vGroupId, message.srvMsgID, message.location)
            }
            .subscribe({
                Timber.d("Finished stopping active live location messages because admin disabled location")
            }) { t ->
                Timber.e(t)
            }
    }

    /**
     * A one-shot bridge from bus events to an Observable: each instance serves one subscription,
     * emits the first event its filter accepts, then unregisters and completes; an instance that
     * never sees a match stays registered.
     */
    private class UploadMessageServiceEventObserver {
        /**
         * The lateinit fields are assigned inside create before registration, so handleEvent can
         * never read them uninitialized.
         */
        private lateinit var observableEmitter: ObservableEmitter<UploadMessageService.Event>
        private lateinit var filter: ((UploadMessageService.Event) -> Boolean)

        fun execute(
            onSubscribe: () -> Unit,
            filter: ((UploadMessageService.Event) -> Boolean) = { true }
        ): Observable<UploadMessageService.Event> {
            return Observable.create<UploadMessageService.Event> { emitter ->
                observableEmitter = emitter
                this@UploadMessageServiceEventObserver.filter = filter
                // Registration comes before onSubscribe so that events triggered by the send reach
                // this instance; subscribeOn(io) runs both steps, and the send itself, on an io
                // thread.
                App.subscribe(this@UploadMessageServiceEventObserver)
                onSubscribe()
            }.subscribeOn(Schedulers.io())
        }

        @Subscribe
        internal fun handleEvent(result: UploadMessageService.Event) {
            // Each event is offered to the filter; the first accepted one unregisters the instance
            // before emitting, so no second event is delivered.
            if (filter(result)) {
                App.unsubscribe(this)
                observableEmitter.onNext(result)
                observableEmitter.onComplete()
            }
        }
    }

    companion object {
        /**
         * Pairs of update interval and distance passed to the provider: this pair serves the
         * single fetch and monitorLocation, the passive pair serves background live updates and
         * the active pair serves foreground ones.
         */
        const val LOCATION_DISTANCE = 2F
        const val LOCATION_INTERVAL = 1_000L

        const val PASSIVE_DISTANCE = 50F
        const val PASSIVE_INTERVAL = 60_000L

        const val ACTIVE_DISTANCE = 25F
        const val ACTIVE_INTERVAL = 30_000L
    }
}
