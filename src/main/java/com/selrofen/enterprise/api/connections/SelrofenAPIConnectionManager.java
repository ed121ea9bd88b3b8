/*
 * Holds the pairing requests that wait for the user in a concurrent map keyed by package name, and
 * leaves storing approved connections to subclasses through the abstract methods. The manager in
 * this document calls initialize with the active session before the other methods. Each package
 * has at most one pending request, and adding another replaces it.
 */
package com.selrofen.enterprise.api.connections;

import androidx.annotation.Nullable;

import com.selrofen.enterprise.util.EventBusManager;
import com.selrofen.session.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the approved connections (stored by the subclass) and the pairing requests waiting for the
 * user (in memory, by package name).
 */
public abstract class SelrofenAPIConnectionManager {

    protected final EventBusManager eventBusManager;

    /**
     * Concurrent because intents and user actions can reach it from different threads.
     */
    protected final Map<String, PendingAPIConnection> pendingRegistrationRequests = new ConcurrentHashMap<>();

    public SelrofenAPIConnectionManager(EventBusManager eventBusManager) {
        this.eventBusManager = eventBusManager;
    }

    public abstract void initialize(Session session);

    public abstract boolean isApproved(String packageName);

    public abstract List<ApprovedAPIConnection> getConnections();

    @Nullable
    public abstract ApprovedAPIConnection getConnection(String packageName);

    public abstract boolean saveConnection(ApprovedAPIConnection connection);

    public abstract boolean deleteConnection(ApprovedAPIConnection connection);

    public List<PendingAPIConnection> getPendingConnections() {
        // Returns a copy, so callers can iterate while requests are added or removed.
        return new ArrayList<>(pendingRegistrationRequests.values());
    }

    @Nullable
    public PendingAPIConnection getPendingConnection(String packageName) {
        return pendingRegistrationRequests.get(packageName);
    }

    public void addPendingConnection(PendingAPIConnection connection) {
        pendingRegistrationRequests.put(connection.getAppInfo().getPackageName(), connection);
    }

    @Nullable
    public PendingAPIConnection removePendingConnection(String packageName) {
        return pendingRegistrationRequests.remove(packageName);
    }
}
