package com.lanbetro.repository;

import io.reactivex.rxjava3.core.Completable;

import java.util.Collection;

public interface Repository<T> {

    /**
     * Callbacks may arrive on a background thread rather than the caller's thread.
     */
    interface RepositoryEventListener<T> {
        void onRefresh();
        void onItemAdded(T item);
        void onItemRemoved(T item);
        void onItemUpdated(T item);
    }

    // Returns the cache.
    Collection<T> getCache();

    // Refreshes the data from the database.
    Completable refreshFromDatabase();

    // Save an item to the data source.
    void add(T item);

    // Remove an item from the data source.
    void remove(T item);

    // Get the size of the repository.
    int size();

    // Get an item from the repository.
    T get(String key);

    // Check if an item is in the repository.
    boolean contains(String key);

    // Adds/removes an event listener.
    void addEventListener(RepositoryEventListener<T> listener);
    void removeEventListener(RepositoryEventListener<T> listener);

    // Checks if an event listener is registered.
    boolean isRegistered(RepositoryEventListener<T> listener);
}
