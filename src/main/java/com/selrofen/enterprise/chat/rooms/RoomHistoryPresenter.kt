/*
 * Loads a group's room control-message history and narrows it to one of four categories for the
 * attached view. Each load method records its category in currentFilterType and asks the
 * repository for messages of chosen control types. It gathers them into one list on the io
 * scheduler, turns them into RoomHistoryControlModel items and may keep only some decoded control
 * actions. The result reaches the view on the main thread. Each subscription is handed to
 * activeUIBag through disposeBy, and disposal asks the view to remove its loading item.
 */
package com.selrofen.enterprise.chat.rooms

import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.getControl
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.proto.MessageProto
import com.selrofen.repository.MessageRepository
import com.selrofen.session.SessionManager

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class RoomHistoryPresenter(
    private val messageRepository: MessageRepository,
    private val sessionManager: SessionManager
) : BasePresenter<RoomHistoryPresenter.RoomHistoryView>() {

    /**
     * Set before each fetch starts, so it holds the requested category even while that load is
     * still running or after it fails. Only this class's load methods can change it.
     */
    var currentFilterType: FilterType = FilterType.ALL
        private set

    fun refreshRoomHistory(vGroupID: String) {
        // Only this load asks for CREATEROOM messages, and it applies no action filter after
        // mapping, so every fetched control item is shown.
        currentFilterType = FilterType.ALL
        messageRepository.getMessagesByType(
            vGroupID,
            arrayOf(
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_CREATEROOM,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYROOMMEMBERS,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_LEAVEROOM,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYROOMPARAMS
            )
        )
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { view?.removeLoadingItem() }
            .map { it.toRoomHistoryControlModels() }
            .subscribe({ roomHistoryItems ->
                view?.setRoomHistoryItems(roomHistoryItems)
            }, {
                // Any error from the repository query or the mapping ends here, and the view's
                // current items are not replaced.
                view?.handleRefreshError()
            }).disposeBy(activeUIBag)
    }

    fun filterMembersRoomHistory(vGroupID: String) {
        currentFilterType = FilterType.MEMBERS
        messageRepository.getMessagesByType(
            vGroupID,
            arrayOf(
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYROOMMEMBERS,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_LEAVEROOM,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYROOMPARAMS
            )
        )
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { view?.removeLoadingItem() }
            .map {
                // Keeps LEAVE actions, plus UPDATE actions that add or remove at least one member
                // or list MASTERS among their changes. An UPDATE with 0 added, 0 deleted and
                // changes [TITLE] is dropped, while the same UPDATE with changes [MASTERS] is
                // kept. Any other action case is dropped.
                it.toRoomHistoryControlModels().filter { roomHistoryControlModel ->
                    val control = roomHistoryControlModel.controlMessage.getControl()
                    control.actionCase == MessageProto.MessageBody.Control.ActionCase.LEAVE
                            || (
                            control.actionCase == MessageProto.MessageBody.Control.ActionCase.UPDATE
                                    && with(control.update) {
                                (addedMembersCount > 0
                                        || deletedMembersCount > 0
                                        || changesList.contains(MessageProto.MessageBody.Control.Settings.Identifier.MASTERS))
                            }
                            )
                }
            }
            .subscribe({ roomHistoryItems ->
                view?.setRoomHistoryItems(roomHistoryItems)
            }, {
                view?.handleRefreshError()
            }).disposeBy(activeUIBag)
    }

    fun filterSettingsRoomHistory(vGroupID: String) {
        currentFilterType = FilterType.SETTINGS
        messageRepository.getMessagesByType(
            vGroupID,
            arrayOf(SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYROOMPARAMS)
        )
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { view?.removeLoadingItem() }
            .map {
                // Only MODIFYROOMPARAMS messages are fetched here. An UPDATE is kept when its
                // changes include any of TITLE, TTL, BOR or DESC. An update whose only change is
                // FILEVAULT is left out here and appears under saved items instead.
                it.toRoomHistoryControlModels().filter { roomHistoryControlModel ->
                    val control = roomHistoryControlModel.controlMessage.getControl()
                    control.actionCase == MessageProto.MessageBody.Control.ActionCase.UPDATE
                            && with(control.update.changesList) {
                        contains(MessageProto.MessageBody.Control.Settings.Identifier.TITLE)
                                || contains(MessageProto.MessageBody.Control.Settings.Identifier.TTL)
                                || contains(MessageProto.MessageBody.Control.Settings.Identifier.BOR)
                                || contains(MessageProto.MessageBody.Control.Settings.Identifier.DESC)
                    }
                }
            }
            .subscribe({ roomHistoryItems ->
                view?.setRoomHistoryItems(roomHistoryItems)
            }, {
                view?.handleRefreshError()
            }).disposeBy(activeUIBag)
    }

    fun filterSavedItemsRoomHistory(vGroupID: String) {
        currentFilterType = FilterType.SAVED_ITEM
        messageRepository.getMessagesByType(
            vGroupID,
            arrayOf(SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYROOMPARAMS)
        )
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { view?.removeLoadingItem() }
            .map {
                // Uses the same source type as the settings filter but keeps an UPDATE only when
                // FILEVAULT is among its changes. So an update that changes both TITLE and
                // FILEVAULT shows up under both categories.
                it.toRoomHistoryControlModels().filter { roomHistoryControlModel ->
                    val control = roomHistoryControlModel.controlMessage.getControl()
                    control.actionCase == MessageProto.MessageBody.Control.ActionCase.UPDATE
                            && control.update.changesList.contains(MessageProto.MessageBody.Control.Settings.Identifier.FILEVAULT)
                }
            }
            .subscribe({ roomHistoryItems ->
                view?.setRoomHistoryItems(roomHistoryItems)
            }, {
                view?.handleRefreshError()
            }).disposeBy(activeUIBag)
    }

    /**
     * super.attachView runs first, so the view is attached before it is told whether the session
     * is in guest mode. This happens on every attach.
     */
    override fun attachView(view: RoomHistoryView) {
        super.attachView(view)
        view.refreshMode(sessionManager.isGuestMode())
    }

    /**
     * Each value matches one load method, which assigns it before fetching.
     */
    enum class FilterType {
        ALL, MEMBERS, SETTINGS, SAVED_ITEM
    }

    /**
     * The presenter calls these through a safe call on view, so a result or error that arrives
     * while no view is attached is not delivered.
     */
    interface RoomHistoryView : BaseView {
        fun removeLoadingItem()

        fun setRoomHistoryItems(roomHistoryItems: List<RoomHistoryControlModel>)

        fun handleRefreshError()

        fun refreshMode(isGuestMode: Boolean)
    }
}
