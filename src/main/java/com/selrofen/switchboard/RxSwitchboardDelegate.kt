/*
 * Turns switchboard callbacks into RxJava streams. Each status change and received message is
 * pushed into one PublishSubject as a SwitchboardEvent, so subscribers see only events that arrive
 * after they subscribe. Status changes also feed a BehaviorSubject that replays the latest status.
 * The typed accessors narrow the shared stream by event class, then by which message field is set,
 * and unwrap that field.
 */
package com.selrofen.switchboard

import com.selrofen.proto.SwitchboardProto
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

open class RxSwitchboardDelegate : SwitchboardDelegate {

    /**
     * Hot source with no replay: events emitted before a subscription are not buffered.
     */
    private val subject = PublishSubject.create<SwitchboardEvent>()
    /**
     * Seeded with DISCONNECTED, so status() emits a value at once, even before any callback has
     * run.
     */
    private val statusSubject = BehaviorSubject.createDefault<ConnectionStatus>(ConnectionStatus.DISCONNECTED)
    /**
     * One subscription to the subject is shared by every downstream subscriber.
     */
    private val observable: Observable<SwitchboardEvent> = subject.share()

    override fun onConnectionStatusChanged(
        switchboard: Switchboard,
        connectionStatus: ConnectionStatus
    ) {
        // The event is emitted before the status subject is updated, so a subscriber reacting
        // synchronously to this Connection event still reads the previous value from status().
        subject.onNext(SwitchboardEvent.Connection(connectionStatus))
        statusSubject.onNext(connectionStatus)
    }

    override fun onReceiveMessage(
        switchboard: Switchboard,
        message: SwitchboardProto.SwitchboardMessage
    ) {
        subject.onNext(SwitchboardEvent.Message(message))
    }

    fun events(): Observable<SwitchboardEvent> {
        return observable
    }

    fun connectionEvents(): Observable<SwitchboardEvent.Connection> {
        // ofType both filters and casts, dropping Message events.
        return events().ofType(SwitchboardEvent.Connection::class.java)
    }

    /**
     * Emits the current status on subscription and then every change, including repeats of the
     * same status.
     */
    fun status(): Observable<ConnectionStatus> = statusSubject

    fun messageEvents(): Observable<SwitchboardEvent.Message> {
        return events().ofType(SwitchboardEvent.Message::class.java)
    }

    fun logonEvents(): Observable<SwitchboardMessage.Logon> =
        messageEvents()
            .filter { it.message.hasLogon() }
            .map { it.message.logon!! }

    fun deviceSyncEvents(): Observable<SwitchboardMessage.DeviceSync> =
        messageEvents()
            .filter { it.message.hasDeviceSync() }
            .map { it.message.deviceSync!! }

    fun vInfoEvents(): Observable<SwitchboardMessage.Vinfo> =
        messageEvents()
            .filter { it.message.hasVinfo() }
            .map { it.message.vinfo!! }

    fun deleteUserEvents(): Observable<SwitchboardMessage.DeleteUser> =
        messageEvents()
            .filter { it.message.hasDeleteUser() }
            .map { it.message.deleteUser!! }

    fun kickUserEvents(): Observable<SwitchboardMessage.KickUser> =
        messageEvents()
            .filter { it.message.hasKickUser() }
            .map { it.message.kickUser!! }

    fun contactSyncEvents(): Observable<SwitchboardMessage.ContactSync> =
        messageEvents()
            .filter { it.message.hasContactSync() }
            .map { it.message.contactSync!! }

    fun contactBackupEvents(): Observable<SwitchboardMessage.ContactBackup> =
        messageEvents()
            .filter { it.message.hasContactBackup() }
            .map { it.message.contactBackup!! }

    fun settingsEvents(): Observable<SwitchboardMessage.NewSettings> =
        messageEvents()
            .filter { it.message.hasNewSettings() }
            .map { it.message.newSettings!! }

    fun newMessageEvents(): Observable<SwitchboardMessage.NewMessage> =
        messageEvents()
            .filter { it.message.hasNewMessage() }
            .map { it.message.newMessage!! }

    fun downloadMessageEvents(): Observable<SwitchboardMessage.DownloadMessage> =
        messageEvents()
            .filter { it.message.hasDownloadMessage() }
            .map { it.message.downloadMessage!! }

    fun syncEndEvents(): Observable<SwitchboardMessage.SyncEnd> =
        messageEvents()
            .filter { it.message.hasSyncEnd() }
            .map { it.message.syncEnd!! }
}
