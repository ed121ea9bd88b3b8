package com.selrofen.enterprise.dashboard;

import android.content.Context;

import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.interfaces.SelrofenMessageInterface;
import com.lanbetro.repository.ConvoRepository;
import com.lanbetro.repository.Repository;
import com.lanbetro.selrofen.SelrofenConvo;
import com.lanbetro.selrofen.SelrofenMessage;
import com.lanbetro.selrofen.SelrofenSession;
import com.selrofen.enterprise.App;
import com.selrofen.enterprise.settings.PreferenceUtil;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import timber.log.Timber;

/**
 * Presenter shared by the dashboard list fragments. It keeps the backing list "convos" and the
 * adapter in the same order and reports the total unread count to the view.
 */
public class BaseDashboardListPresenter {
    private SelrofenConvoAdapter adapter;

    private Context context;

    private ConvoRepository convoRepository;
    private ArrayList<SelrofenConvoInterface> convos;
    private Disposable clockListener = null;
    private View view;

    public Comparator<SelrofenConvoInterface> convoComparator;

    /**
     * Sorts by name using case-sensitive String ordering. A convo with a null name throws a
     * NullPointerException here.
     */
    public static Comparator<SelrofenConvoInterface> convoSortByNameComparator =
            (wci1, wci2) -> wci1.getName().compareTo(wci2.getName());

    public BaseDashboardListPresenter(Context context, ConvoRepository repository, View view) {
        this.context = context;
        this.convoRepository = repository;
        this.view = view;
        // Applies the stored sort mode without saving it back, because it was just read from
        // preferences.
        setSortingMode(PreferenceUtil.getDashboardSortingPreference(context), false);
    }

    /**
     * Must be called before any list or tick method runs, since they all read "convos" and
     * "adapter" without null checks.
     */
    public void setupPresenter(ArrayList<SelrofenConvoInterface> convos, SelrofenConvoAdapter adapter) {
        this.convos = convos;
        this.adapter = adapter;
    }

    public void setSortingMode(final DashboardListPresenter.SortMode sortMode) {
        setSortingMode(sortMode, true);
    }

    /**
     * The preference is written only when the comparator actually changes, so choosing the current
     * mode again writes nothing. Changing the comparator does not re-sort lists that were already
     * built.
     */
    private void setSortingMode(final DashboardListPresenter.SortMode sortMode, boolean saveForLater) {
        Comparator<SelrofenConvoInterface> comparator = null;
        switch (sortMode) {
            case TIME:
                comparator = ConvoRepository.convoComparator;
                break;
            case NAME:
                comparator = convoSortByNameComparator;
                break;
        }

        if (comparator != convoComparator) {
            convoComparator = comparator;
            if (saveForLater) {
                PreferenceUtil.setDashboardSortingPreference(context, sortMode);
            }
        }
    }

    public void onStart() {
        if (SelrofenSession.getActiveSession() != null) {
            // The tick subscription is made only when a session is active. On a later onStop it is
            // disposed, but the field keeps the old reference.
            clockListener = App.getAppContext().getAppClock().subscribe().subscribe(tick -> selrofenAppClockDidTick());
        }
        convoRepository.addEventListener(view);
    }

    public void onStop() {
        if (clockListener != null) {
            clockListener.dispose();
        }
        convoRepository.removeEventListener(view);
    }

    public void onItemRemoved(SelrofenConvoInterface convo, SelrofenConvo.RoomType roomType) {
        // The room type is the kind of list being shown. A secure-room list also holds group
        // conversations, and a group-conversation list also accepts private chats. Any other
        // pairing is ignored.
        if ((roomType == SelrofenConvo.RoomType.SECURE_ROOM
                && (convo.isSecureRoom() || convo.isGroupConversation()))
                || (roomType == SelrofenConvo.RoomType.GROUP_CONVERSATION
                && (convo.isPrivateChat() || convo.isGroupConversation()))
                || (roomType == SelrofenConvo.RoomType.PRIVATE_CHAT
                && convo.isPrivateChat())) {
            view.removeItem(convo);
        }
    }

    public void removeItem(SelrofenConvoInterface convo) {
        int index = convos.indexOf(convo);
        // An unknown convo leaves both lists unchanged, but the unread indicator is still
        // refreshed.
        if (index > -1) {
            convos.remove(convo);
            adapter.remove(index);
        }
        updateUnreadIndicator();
    }

    public void onItemUpdated(SelrofenConvoInterface convo, SelrofenConvo.RoomType roomType) {
        if ((roomType == SelrofenConvo.RoomType.SECURE_ROOM
                && (convo.isSecureRoom() || convo.isGroupConversation()))
                || (roomType == SelrofenConvo.RoomType.GROUP_CONVERSATION
                && (convo.isPrivateChat() || convo.isGroupConversation()))
                || (roomType == SelrofenConvo.RoomType.PRIVATE_CHAT
                && convo.isPrivateChat())) {
            view.updateItem(convo);
        }
    }

    /**
     * A new convo is put at the front and then sorted into place. An existing convo is replaced
     * where it stands, then re-sorted. The adapter gets the matching remove/add at the old and new
     * positions.
     */
    public void updateItem(SelrofenConvoInterface convo) {
        int index = convos.indexOf(convo);
        if (index == -1) {
            convos.add(0, convo);
            Collections.sort(convos, convoComparator);
            int newIndex = convos.indexOf(convo);
            adapter.add(convo, newIndex);
            updateUnreadIndicator();
        } else {
            convos.remove(index);
            convos.add(index, convo);
            Collections.sort(convos, convoComparator);
            int newIndex = convos.indexOf(convo);
            // If either position is past what the adapter holds, the presenter rebuilds the
            // adapter from a copy of the list instead of moving one item. The copy is needed
            // because refreshList clears "convos" before reading its argument.
            if (isIndexInvalid(index) || isIndexInvalid(newIndex)) {
                ArrayList<SelrofenConvoInterface> newList = new ArrayList<>(convos);
                refreshList(newList);
            } else {
                adapter.remove(index);
                adapter.add(convo, newIndex);
                updateUnreadIndicator();
            }
        }
    }

    /**
     * With a header the last valid index is count - 1. Without one, count itself is also accepted,
     * which is the append position. For example, with 5 items, index 5 is invalid with a header
     * and valid without.
     */
    private boolean isIndexInvalid(int index) {
        return adapter.hasHeader() && index > adapter.getCollectionCount() - 1
                || !adapter.hasHeader() && index > adapter.getCollectionCount();
    }

    public void refreshList(ArrayList<SelrofenConvoInterface> newList) {
        convos.clear();
        convos.addAll(newList);
        adapter.clear();
        adapter.addAll(convos);
        updateUnreadIndicator();
    }

    /**
     * On each clock tick, expired last-visible messages are dropped from every convo. Their unread
     * and mention counts are taken back out, and the convo is saved. Any exception stops the rest
     * of the pass for that tick.
     */
    public void selrofenAppClockDidTick() {

        try {
            for (SelrofenConvoInterface convo : convos) {
                SelrofenMessageInterface lastMessage = convo.getLastUserVisibleMessage();

                if (checkMessageForExpiration(lastMessage)) {
                    Timber.d("Updating convo last user visible messages");

                    // This loops because the next visible message may also have expired. It ends
                    // once a message is kept or none is left (null).
                    do {
                        if (!lastMessage.isRead()) {
                            convo.decrementUnreadMessageCount();
                            if (lastMessage.isUserMentioned()) {
                                convo.decrementUnreadMentionMessageCount();
                            }
                        }

                        convo.refreshLastUserVisibleMessage();
                        view.onItemUpdated(convo);
                        lastMessage = convo.getLastUserVisibleMessage();
                    } while (checkMessageForExpiration(lastMessage));

                    convoRepository.add(convo);

                    if (convo.getLastUserVisibleMessage() == null) {
                        Timber.d("Updated convo, no available last user visible message");
                    } else {
                        Timber.i("Updated convo, new last user visible message ID: "
                                + convo.getLastUserVisibleMessage().getSrvMsgID());
                    }
                }
            }
        } catch (Exception e) {
            // Errors during a clock tick are ignored.
        }
    }

    /**
     * Returns true when the message should leave the visible list. That means it is already
     * deleted, or it needed cleanup and delete() succeeded. Indestructible messages and anything
     * that is not a SelrofenMessage are always kept.
     */
    private boolean checkMessageForExpiration(SelrofenMessageInterface message) {

        if (message == null) {
            return false;
        }

        if (message instanceof SelrofenMessage) {
            final SelrofenMessage selrofenMessage = (SelrofenMessage) message;

            if (message.isIndestructible()) {
                return false;
            }

            if (selrofenMessage.isDeleted()) {
                return true;
            } else if (selrofenMessage.needsCleanup()) {
                Timber.i("Expiring message %s", selrofenMessage.getSrvMsgID());
                return message.delete();
            }
        }

        return false;
    }

    private int unreadCount() {
        int unreadMessageCount = 0;
        for (SelrofenConvoInterface convo : convos) {
            // Negative unread counts are skipped so they cannot lower the total.
            if (convo.getUnreadMessageCount() > 0) {
                unreadMessageCount += convo.getUnreadMessageCount();
            }
        }
        return unreadMessageCount;
    }

    public void updateUnreadIndicator() {
        Timber.i("Updating unread indicator");
        int count = unreadCount();
        view.updateUnreadIndicator(count);
    }

    public interface View extends Repository.RepositoryEventListener<SelrofenConvoInterface> {
        void updateItem(SelrofenConvoInterface convo);
        void updateUnreadIndicator(int count);
        void removeItem(SelrofenConvoInterface convo);
    }
}
