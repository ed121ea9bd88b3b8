package com.selrofen.networking.switchboard

import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Adapts switchboard callbacks into Rx streams; every callback pushes into a subject, so
 * subscribers only see events emitted after they subscribe, except status() which replays the
 * latest value.
 */
class RxSwitchboardDelegate : SwitchboardDelegate {
    private val subject = PublishSubject.create<SwitchboardEvent>()
    /**
     * Starts as DISCONNECTED so a new subscriber to status() always gets a value immediately, even
     * before any connection attempt.
     */
    private val statusSubject = BehaviorSubject.createDefault(ConnectionStatus.DISCONNECTED)
    /**
     * One shared upstream for all the typed event helpers; each helper filters this same stream
     * rather than creating its own subject.
     */
    private val observable = subject.share()
    /**
     * Outgoing messages are paired with the wall-clock millis at which the write was accepted, so
     * consumers can time or order sends.
     */
    private val sendProcessor = PublishProcessor.create<Pair<SwitchboardMessage, Long>>()
    private val sendFlowable = sendProcessor.share()

    override fun onConnectionStatusChanged(switchboard: Switchboard, connectionStatus: ConnectionStatus) {
        // The event is emitted before the status subject updates, so an events() subscriber sees
        // the change before a status() subscriber does.
        subject.onNext(SwitchboardEvent.Connection(connectionStatus))
        statusSubject.onNext(connectionStatus)
    }

    override fun onReceiveMessage(switchboard: Switchboard, message: SwitchboardMessage) {
        subject.onNext(SwitchboardEvent.Message(message))
    }

    override fun onSendMessage(switchboard: Switchboard, message: SwitchboardMessage) {
        // Only called after the connection accepted the write, so the timestamp marks acceptance,
        // not delivery.
        sendProcessor.onNext(message to System.currentTimeMillis())
    }

    fun events(): Observable<SwitchboardEvent> {
        return observable
    }

    fun sendEvents(): Flowable<Pair<SwitchboardMessage, Long>> {
        return sendFlowable
    }

    /**
     * Publishes a [SwitchboardEvent.Connection] when a [ConnectionStatus] changes
     * */
    fun connectionEvents(): Observable<SwitchboardEvent.Connection> = events().ofType(
        SwitchboardEvent.Connection::class.java)

    /**
     * Publishes the current [ConnectionStatus] and any subsequent changes
     * */
    fun status(): Observable<ConnectionStatus> = statusSubject

    /**
     * Publishes a [SwitchboardEvent.Message] when a new [SwitchboardMessage] is received by [Switchboard]
     * */
    fun messageEvents() = events().ofType(SwitchboardEvent.Message::class.java)

    /**
     * Publishes a logon [SwitchboardMessage.Logon] message
     * */
    fun logonEvents() = messageEvents().filter { it.message.hasLogon() }.map { it.message.logon!! }

    /**
     * Publishes a device sync [SwitchboardMessage.DeviceSync] message
     * */
    fun deviceSyncEvents() = messageEvents().filter { it.message.hasDeviceSync() }.map { it.message.deviceSync!! }

    /**
     * Publishes a [SwitchboardMessage.Vinfo] message
     * */
    fun vInfoEvents() = messageEvents().filter { it.message.hasVinfo() }.map { it.message.vinfo!! }

    /**
     * Publishes a delete user [SwitchboardMessage.DeleteUser] message
     * */
    fun deleteUserEvents() = messageEvents().filter { it.message.hasDeleteUser() }.map { it.message.deleteUser!! }

    /**
     * Publishes a kick user [SwitchboardMessage.KickUser] message
     * */
    fun kickUserEvents() = messageEvents().filter { it.message.hasKickUser() }.map { it.message.kickUser!! }

    /**
     * Publishes a contact sync [SwitchboardMessage.ContactSync] message
     * */
    fun contactSyncEvents() = messageEvents().filter { it.message.hasContactSync() }.map { it.message.contactSync!! }

    /**
     * Publishes a contact backup [SwitchboardMessage.ContactBackup] message
     * */
    fun contactBackupEvents() = messageEvents().filter { it.message.hasContactBackup() }.map { it.message.contactBackup!! }

    /**
     * Publishes a new settings [SwitchboardMessage.NewSettings] message
     * */
    fun settingsEvents() = messageEvents().filter { it.message.hasNewSettings() }.map { it.message.newSettings!! }

    /**
     * Publishes a new message [SwitchboardMessage.NewMessage] message
     * */
    fun newMessageEvents() = messageEvents().filter { it.message.hasNewMessage() }.map { it.message.newMessage!! }

    /**
     * Publishes a download message [SwitchboardMessage.DownloadMessage] message
     * */
    fun downloadMessageEvents() = messageEvents().filter { it.message.hasDownloadMessage() }.map { it.message.downloadMessage!! }

    /**
     * Publishes a sync end [SwitchboardMessage.SyncEnd] message
     * */
    fun syncEndEvents() = messageEvents().filter { it.message.hasSyncEnd() }.map { it.message.syncEnd!! }
}
