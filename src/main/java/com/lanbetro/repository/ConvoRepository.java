/*
 * Keeps an in-memory map of conversations keyed by VGroupID. The map is loaded from
 * SelrofenConvo.getAllConvos through refreshFromDatabase and then kept current by add and remove.
 * The initialized flag and the lock are static, so every instance shares them, while each instance
 * has its own map and listener list. add stores the item at once, then saves it and notifies
 * listeners on a new thread; remove does its cache removal, delete and notification all on a new
 * thread. The list getters copy the map, filter by kind and visibility, and sort newest first.
 */
package com.lanbetro.repository;

import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.selrofen.SelrofenConvo;
import com.selrofen.util.ExtensionsKt;

import io.reactivex.rxjava3.core.Completable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class ConvoRepository implements Repository<SelrofenConvoInterface> {

    /**
     * Set by refreshFromDatabase and reset only by clear; it is read under lock, so the database
     * is loaded once until the next clear.
     */
    private static boolean initialized;
    /**
     * Changed only by the synchronized register methods; the notifying code always iterates over a
     * copy rather than this list.
     */
    private ArrayList<RepositoryEventListener<SelrofenConvoInterface>> eventListeners = new ArrayList<>();
    private ConcurrentHashMap<String, SelrofenConvoInterface> cache;
    /**
     * Static monitor guarding initialized and cache changes; the synchronized public methods take
     * the instance monitor first and this one second.
     */
    private static final Object lock = new Object();

    public ConvoRepository() {
        Timber.i("Initializing ConvoRepository");
        cache = new ConcurrentHashMap<>();
    }

    public static synchronized boolean isInitialized() {
        synchronized(lock) {
            return initialized;
        }
    }

    /**
     * Orders newest first: comparing timestamps 9 and 5 gives -1 and comparing 5 with 9 gives 1,
     * so 9 sorts ahead. A null on either side compares equal.
     */
    public static Comparator<SelrofenConvoInterface> convoComparator = (wci, other) -> {
        if ( wci == null || other == null ) {
            return 0;
        }

        if ( wci.getLastUpdateTimestamp() < other.getLastUpdateTimestamp() ) {
            return 1;
        } else if ( wci.getLastUpdateTimestamp() == other.getLastUpdateTimestamp() ) {
            return 0;
        }

        return -1;
    };

    public ArrayList<SelrofenConvoInterface> getPrivateChatList() {
        // Works on a snapshot copy, so iter.remove never touches the backing map and the caller
        // gets a list it is free to modify.
        ArrayList<SelrofenConvoInterface> convos = new ArrayList<>(cache.values());
        Iterator<SelrofenConvoInterface> iter = convos.iterator();

        while (iter.hasNext()) {
            SelrofenConvoInterface wci = iter.next();

            // For private chats isVisible only checks the hidden flag, because it returns true for
            // them before the syncing check.
            if (!wci.isPrivateChat() || !isVisible(wci)) {
                iter.remove();
            }
        }

        Collections.sort(convos, convoComparator);

        return convos;
    }

    public ArrayList<SelrofenConvoInterface> getSecureRoomList() {
        ArrayList<SelrofenConvoInterface> convos = new ArrayList<>(cache.values());
        Iterator<SelrofenConvoInterface> iter = convos.iterator();

        while (iter.hasNext()) {
            SelrofenConvoInterface wci = iter.next();

            // Secure rooms do reach the syncing check in isVisible, so one that is syncing without
            // CRS support is dropped here.
            if (!wci.isSecureRoom() || !isVisible(wci)) {
                iter.remove();
            }
        }

        Collections.sort(convos, convoComparator);

        return convos;
    }

    public ArrayList<SelrofenConvoInterface> getGroupConversationsList() {
        ArrayList<SelrofenConvoInterface> convos = new ArrayList<>(cache.values());
        Iterator<SelrofenConvoInterface> iter = convos.iterator();

        while (iter.hasNext()) {
            SelrofenConvoInterface wci = iter.next();

            if (!wci.isGroupConversation() || !isVisible(wci)) {
                iter.remove();
            }
        }

        Collections.sort(convos, convoComparator);

        return convos;
    }

    @Override
    public Collection<SelrofenConvoInterface> getCache() {
        // Unlike the list getters, this drops only hidden items, so syncing conversations without
        // CRS support are still returned, and the result is unsorted.
        ArrayList<SelrofenConvoInterface> convos = new ArrayList<>(cache.values());
        Iterator<SelrofenConvoInterface> iter = convos.iterator();

        while (iter.hasNext()) {
            SelrofenConvoInterface wci = iter.next();

            if (wci.isHidden()) {
                iter.remove();
            }
        }

        return convos;
    }

    @Override
    public Completable refreshFromDatabase() {
        // Completable.create defers the work until subscription, and it runs on whichever thread
        // subscribes.
        return Completable.create(emitter -> {
            synchronized(lock) {
                // A later subscription after a load completes at once, without re-reading the
                // database or calling onRefresh.
                if (initialized) {
                    Timber.i("Repository is already initialized");
                    emitter.onComplete();

                    return;
                }

                Timber.i("Refreshing cache from database");

                // Add them all to the backing map.
                for (SelrofenConvoInterface wci : SelrofenConvo.getAllConvos()) {
                    // put only adds or replaces, so entries already in the map that are absent
                    // from the database stay. If two convos share a VGroupID, the later one wins.
                    cache.put(wci.getVGroupID(), wci);
                }

                // Set before the listeners run, so an onRefresh handler that checks isInitialized
                // already sees true.
                initialized = true;

                // Use a copy of the list of listeners to issue callbacks in-case
                // someone un-registers themselves.
                for (RepositoryEventListener<SelrofenConvoInterface> listener : new ArrayList<>(eventListeners)) {
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }

                emitter.onComplete();
            }
        });
    }

    /**
     * Empties the cache when the local data is wiped, so the next login loads it from the new
     * database.
     */
    public void clear() {
        synchronized(lock) {
            cache.clear();
            // Resetting the flag makes the next refreshFromDatabase reload from the database
            // instead of completing straight away.
            initialized = false;
        }
    }

    @Override
    public synchronized void add(SelrofenConvoInterface item) {
        if (item != null) {
            synchronized(lock) {
                Timber.i("Adding convo %s to cache", item.getVGroupID());

                // Checked before the put so it records whether the key existed: adding a VGroupID
                // already cached leads to onItemUpdated, and a new one leads to onItemAdded.
                final boolean updated = cache.containsKey(item.getVGroupID());

                // The map changes synchronously, so get and contains see the item as soon as add
                // returns, before it has been saved.
                cache.put(item.getVGroupID(), item);

                new Thread() {
                    @Override
                    public void run() {
                        synchronized(lock) {
                            Timber.i("Saving added convo %s", item.getVGroupID());
                            item.save();
                        }
                        // Listeners are told outside the lock (as remove does): they read the repository.
                        {
                            // Items that fail isVisible are still cached and saved but produce no
                            // callback, and callbacks arrive on this new thread, not on the
                            // caller's.
                            if (isVisible(item)) {
                                // Use a copy of the list of listeners to issue callbacks in-case
                                // someone un-registers themselves.
                                for (RepositoryEventListener<SelrofenConvoInterface> listener : new ArrayList<>(eventListeners)) {
                                    if (listener != null) {
                                        if (updated) {
                                            listener.onItemUpdated(item);
                                        } else {
                                            listener.onItemAdded(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }.start();
            }
        }
    }

    @Override
    public synchronized void remove(SelrofenConvoInterface item) {
        if (item != null) {
            synchronized(lock) {
                Timber.i("Removing convo %s from cache", item.getVGroupID());

                // The cache removal itself happens on this thread, so get and contains can still
                // find the item until this thread has taken the lock.
                new Thread() {
                    @Override
                    public void run() {
                        SelrofenConvoInterface wci;

                        synchronized(lock) {
                            Timber.i("Removing convo %s", item.getVGroupID());
                            wci = cache.remove(item.getVGroupID());
                        }

                        // Delete the cached instance if there was one, otherwise the given item.
                        Timber.i("Deleting convo %s", item.getVGroupID());

                        if (wci != null) {
                            wci.delete();
                        } else {
                            item.delete();
                        }

                        // Use a copy of the list of listeners to issue callbacks in-case
                        // someone un-registers themselves.
                        for (RepositoryEventListener<SelrofenConvoInterface> listener : new ArrayList<>(eventListeners)) {
                            // Unlike add, removal is announced to listeners whatever isVisible
                            // would say about the item.
                            if (listener != null) {
                                // Passes the removed cached instance, or the given item when
                                // none was cached.
                                listener.onItemRemoved(wci != null ? wci : item);
                            }
                        }
                    }
                }.start();
            }
        }
    }

    @Override
    public synchronized SelrofenConvoInterface get(String key) {
        // Keys that ExtensionsKt.isEmpty treats as empty return null without consulting the map.
        if (ExtensionsKt.isEmpty(key)) {
            return null;
        }

        synchronized(lock) {
            if (cache.containsKey(key)) {
                return cache.get(key);
            }

            return null;
        }
    }

    @Override
    public synchronized int size() {
        synchronized(lock) {
            return cache.size();
        }
    }

    @Override
    public synchronized boolean contains(String key) {
        if (ExtensionsKt.isEmpty(key)) {
            return false;
        }

        synchronized(lock) {
            return (cache.containsKey(key));
        }
    }

    @Override
    public synchronized void addEventListener(RepositoryEventListener<SelrofenConvoInterface> listener) {
        // isRegistered uses List.contains, so a listener equal to one already held is not added
        // twice, and null is ignored.
        if (listener != null && !isRegistered(listener)) {
            Timber.i("Adding event listener: %s", listener.getClass().getSimpleName());
            eventListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeEventListener(RepositoryEventListener<SelrofenConvoInterface> listener) {
        if (listener != null && isRegistered(listener)) {
            Timber.i("Removing event listener: %s", listener.getClass().getSimpleName());
            eventListeners.remove(listener);
        }
    }

    @Override
    public synchronized boolean isRegistered(RepositoryEventListener<SelrofenConvoInterface> listener) {
        if (listener != null) {
            return eventListeners.contains(listener);
        }

        return false;
    }

    /**
     * A hidden convo never shows, and a private chat that is not hidden always shows. Any other
     * convo is left out only while it is syncing and does not support CRS.
     */
    private boolean isVisible(SelrofenConvoInterface wci) {
        if (wci.isHidden()) {
            return false;
        }

        if (wci.isPrivateChat()) {
            return true;
        }

        if (wci.isSyncing()) {
            if (!wci.supportsCRS()) {
                return false;
            }
        }

        return true;
    }
}
