/*
 * Sends a text to a group conversation that has no members through SelrofenMessageUploadManager,
 * and checks that the message is stored but marked unsent. The test first logs a session in with
 * freshly made keys and opens the database, because the manager saves an outbox into it. It then
 * registers itself on a new EventBus so that onUpload collects the UploadMessageService events the
 * upload posts. The send finishes off the test thread, so the test polls uploadState until it
 * names the conversation or ten seconds pass.
 */
package com.selrofen.messaging

import com.lanbetro.SelrofenCore
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.selrofen.*
import com.selrofen.nativestub.Crypto
import com.selrofen.nativestub.Crypto.NCipherKey
import com.selrofen.nativestub.Model.NStorageKeys
import com.selrofen.nativestub.Wire
import com.selrofen.session.Session
import com.selrofen.util.CRSEncryptionUtil
import com.selrofen.util.CentralizedRoomStateManager
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoRecipientsUploadTest {

    /**
     * Copy-on-write, because events may be added by the posting thread while the test thread reads
     * the list.
     */
    private val events = CopyOnWriteArrayList<UploadMessageService.Event>()

    @Subscribe
    fun onUpload(event: UploadMessageService.Event) { events.add(event) }

    @Test
    fun textToNobodyIsSavedUnsentAndFailsOutgoingValidation() {
        val core = SelrofenCore.coreContext
        // A session logged in through the native stand-in, and its database open.
        val keys = NStorageKeys(NCipherKey.random(Crypto.AES_GCM), NCipherKey.random(Crypto.AES_GCM))
        // Each sealed account field is encrypted with keys.local and serialized; the same keys are
        // then handed to the login and used for the database key, so the pieces fit together.
        fun seal(b: ByteArray) = Crypto.encrypt(keys.local, b, null, null).serialize()
        val account = SelrofenAccount(seal(Wire.utf8("alice@example.com")), seal(Wire.utf8(Wire.hex(Crypto.random(16)))),
            NCipherKey.random(Crypto.AES_GCM).serialize(), seal(Crypto.newEcKey().priData()), 0,
            seal(Crypto.newEcKey().priData()), null, null)
        assertFalse(SelrofenSession.attemptLoginCachedKeys(account, "dev-1", ByteArray(16), keys.serialize(), 1).isError)
        assertTrue(core.databaseAdapter.initializeDB(SelrofenDBKey.getKeyUsingCache(keys.serialize())))
        SelrofenCore.eventBus = EventBus.builder().build().also { it.register(this) }

        // A dynamic proxy gives a Session whose only working method is getUsername; any other call
        // throws UnsupportedOperationException, so the test fails loudly if the upload path needs
        // more of the session.
        val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Session::class.java)) { _, m, _ ->
            if (m.name == "getUsername") "alice@example.com" else throw UnsupportedOperationException(m.name)
        } as Session
        val manager = SelrofenMessageUploadManager(core.context, core.appClock, core.convoRepository,
            core.messageRepository, core.fileManager, core.switchboard, session,
            CentralizedRoomStateManager(core.context, session, core.networkClient, core.switchboard,
                core.convoRepository, core.messageRepository, core.fileVaultManager, CRSEncryptionUtil()),
            null)

        // A group conversation nobody else is in: the app's recipients (its members) are none.
        // (Its Builder reads the settings of a session the session manager holds; none here.)
        val convo = object : SelrofenConvo() {}
        convo.setVGroupID("vg-1")
        convo.roomType = SelrofenConvo.RoomType.GROUP_CONVERSATION
        core.convoRepository.add(convo)
        val params = UploadMessageParams.Builder().setvGroupID("vg-1").setTtl(3600)
            .setRecipients(convo.allUsers).build()
        manager.sendTextMessage(params, "hello", emptyList(), 1L)

        val until = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for at most 10 s; the next assertion still runs on timeout and then
        // fails with the last vGroupID seen.
        while (manager.uploadState.value.second.vGroupID != "vg-1" && System.currentTimeMillis() < until) Thread.sleep(20)
        assertEquals("vg-1", manager.uploadState.value.second.vGroupID)
        assertFalse(manager.uploadState.value.first)
        // Only the outgoing validation fails after the outbox is saved: it is kept, marked unsent.
        assertEquals(listOf(UploadState.SAVE to false), events.map { it.state to it.success })
        val event = events[0]
        assertEquals(SelrofenMessage.SentState.UNSENT, event.outbox.sentState)
        // An id greater than -1 is expected once the outbox row has been written.
        assertTrue(event.outbox.id > -1)
    }
}
