/*
 * Wraps creation of a one-to-one private conversation in a Completable. On subscription, create
 * derives the user's vGroupID and completes at once if the repository already holds it; otherwise
 * it registers this object as a listener and adds a new convo. An added or updated item with that
 * vGroupID triggers a convo backup upload and then completion, and the listener is removed on
 * completion or disposal. The emitter and vGroupID fields are shared, so one instance tracks only
 * its most recent subscription.
 */
package com.selrofen.enterprise.util

import android.content.Context
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.networking.requests.SetConvoBackupService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.repository.Repository
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenUser
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Creates a conversation with given [user] using the given [repository]. Upon successful creation of
 * the conversation, a backup of the conversations will be uploaded via
 * [SetConvoBackupService].
 */
class CreateConvoObservable(
    private val context: Context,
    private val repository: ConvoRepository
) : Repository.RepositoryEventListener<SelrofenConvoInterface> {

    private lateinit var observableEmitter: CompletableEmitter
    private lateinit var vGroupID: String

    fun create(user: SelrofenUserInterface): Completable {
        return Completable.create {
            observableEmitter = it
            // The cast requires a SelrofenUser; any other implementation throws, and
            // Completable.create reports that as an error.
            vGroupID = SelrofenConvo.getVGroupIDForUser(user as SelrofenUser, SelrofenConvo.RoomType.PRIVATE_CHAT)

            if (repository.contains(vGroupID)) {
                observableEmitter.onComplete()
                return@create
            }

            val convo = SelrofenConvo.createOneToOneConvo(user)
            // Registering before add means an add event the repository raises during add is still
            // seen.
            repository.addEventListener(this)
            repository.add(convo)
        }
            .subscribeOn(Schedulers.io())
            .doOnComplete { repository.removeEventListener(this) }
            .doOnDispose { repository.removeEventListener(this) }
    }

    override fun onItemAdded(convo: SelrofenConvoInterface) {
        if (convo.vGroupID == vGroupID) {
            SetConvoBackupService.uploadConvoBackup(context)
            observableEmitter.onComplete()
        }
    }

    /**
     * An update for the same vGroupID also counts as success.
     */
    override fun onItemUpdated(convo: SelrofenConvoInterface) {
        if (convo.vGroupID == vGroupID) {
            SetConvoBackupService.uploadConvoBackup(context)
            observableEmitter.onComplete()
        }
    }

    override fun onItemRemoved(convo: SelrofenConvoInterface) {
        // NOOP
    }

    override fun onRefresh() {
        // NOOP
    }
}
