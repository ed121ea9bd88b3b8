/*
 * Keeps the account's ID connections and devices in arrays, and rebuilds each array on every add
 * or remove from the list its getter returns. Static helpers build request strings and decode
 * server replies through native methods, and each one hands the native call a fresh SelrofenStatus
 * created with 1. processAccountInfoResponse is the one helper that needs an instance: it fetches
 * the active session's manager, casts it to this class and calls the instance native method on it.
 * The sync flag is only stored and returned.
 */
package com.lanbetro.selrofen;

import android.text.TextUtils;

import com.selrofen.networking.model.SelfDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class SelrofenDeviceMan implements SelrofenDeviceManager {

	/**
	 * Null until the first add or remove. After that it is a new array sized exactly to the list
	 * it was built from.
	 */
	private SelrofenIDConnection[] connections;
	private SelrofenDevice[] devices;
	/**
	 * Starts false and changes only through setSyncEnabeled.
	 */
	private boolean hasSyncOn;
	private boolean hasUpdatedData;

	public SelrofenDeviceMan() {
		this.connections = null;
		this.devices = null;
		hasSyncOn = false;
		hasUpdatedData = false;
	}

	public boolean syncEnabeled() {
		return hasSyncOn;
	}

	public void setSyncEnabeled(boolean enabled) {
		hasSyncOn = enabled;  
	}

	/* Connection */
	@Override
	public ArrayList<SelrofenIDConnection> getActiveIDConnections() {

		// Builds a new list on every call, so callers can change it without touching the stored
		// array. Unconfirmed connections are left out, and a null array gives an empty list.
		ArrayList<SelrofenIDConnection> allFoundConnections = new ArrayList<>();
		if (connections != null) {
			for (SelrofenIDConnection connection : connections) {
				if (connection.isConfirmed()) {
					allFoundConnections.add(connection);
				}
			}
		} 
		return allFoundConnections;

	}

	@Override
	public void addConnection(SelrofenIDConnection connection) {
		Timber.i("Adding new IDConnection with type: %s", connection.getType().name());
		Timber.d("New IDConnection address: %s", connection.getValue());

		// Starting from the confirmed-only list drops any stored unconfirmed connection. For
		// example, with A confirmed and B unconfirmed stored, adding C leaves [A, C]. The new
		// connection is kept whether or not it is confirmed.
		ArrayList<SelrofenIDConnection> connectionsStorage = getActiveIDConnections();
		connectionsStorage.add(connection);
		connections = new SelrofenIDConnection[connectionsStorage.size()];
		connections = connectionsStorage.toArray(connections);
	}

	@Override 
	public void removeConnection(String address) {
		Timber.i("Removing IDConnection");
		Timber.d("Removing connection: %s", address);

		// Every connection whose value equals the address is removed, so duplicates all go.
		// Unconfirmed ones are dropped as in addConnection, even when nothing matches.
		ArrayList<SelrofenIDConnection> connectionsStorage = getActiveIDConnections();
		Iterator<SelrofenIDConnection> iterator = connectionsStorage.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getValue().equals(address)) {
				iterator.remove();
			}
		}

		connections = new SelrofenIDConnection[connectionsStorage.size()];
		connections = connectionsStorage.toArray(connections);
	}

	// mode 0 adds the connection
	public static String getAddConnectionSecureJson(String newValue, SelrofenIDConnectionType type) {
		SelrofenStatus status = new SelrofenStatus(1);
		return activeSessionIDConnectString(newValue, type.getValue(), 0, status);
	}

	// mode 1 removes the connection
	public static String getRemoveConnectionSecureJson (String newValue, SelrofenIDConnectionType type) { 
		SelrofenStatus status = new SelrofenStatus(1);
		return activeSessionIDConnectString(newValue, type.getValue(), 1, status);
	}

	public static String getConfirmConnectionSecureJson(String conf, String newValue) {
		SelrofenStatus status = new SelrofenStatus(1);
		return activeSessionIDConnectVerifyString(conf, newValue, status);
	}

	public static SelrofenAPICode processIDConnectionResponse(byte[] serverResponse) {
		SelrofenStatus status = new SelrofenStatus(1);
		return selrofenIDConnectResult(serverResponse, status);
	}

	/* Device Functions */
	@Override
	public ArrayList<SelrofenDevice> getActiveDevices() {

		ArrayList<SelrofenDevice> devs = new ArrayList<SelrofenDevice>();
		if (devices != null) {
			devs.addAll(Arrays.asList(devices));
		}
		return devs;
	}

	@Override
	public void syncActiveDevices(List<SelfDevice> selfDevices) {
	}

	@Override
	public void removeDevice(SelrofenDevice device) {
		Timber.i("Removing device %s with appID %s", device.getType(), device.getAppID());
		// Devices are matched by device ID, not by object identity, and every match is removed.
		// With a null array the result is an empty array, not null.
		ArrayList<SelrofenDevice> devicesStorage = getActiveDevices();
		Iterator<SelrofenDevice> iterator = devicesStorage.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getDevID().equals(device.getDevID())) {
				iterator.remove();
			}
		}

		devices = new SelrofenDevice[devicesStorage.size()];
		devices = devicesStorage.toArray(devices);
	}

	public static String getSuspendDeviceSecureJson(SelrofenDevice device) {
		SelrofenStatus status = new SelrofenStatus(1);
		return activeSessionSuspendDeviceString(device, status);
	}

	public static SelrofenAPICode processSuspendDeviceResponse(byte[] serverResponse) {
		SelrofenStatus status = new SelrofenStatus(1);
		return selrofenSuspendDeviceResult(serverResponse, status);
	}

	public static String getAccountInfoSecureJson() {
		SelrofenStatus status = new SelrofenStatus(1);
		return activeSessionGetSelfQueryString(status);
	}

	public static SelrofenAPICode processAccountInfoResponse(byte[] serverResponse) {
		// The cast is needed because the update native is an instance method of this class. A
		// session whose manager is another SelrofenDeviceManager implementation would throw
		// ClassCastException here.
		SelrofenDeviceMan deviceManager = (SelrofenDeviceMan)SelrofenSession.getActiveSession().getDeviceManager();
		SelrofenStatus status = new SelrofenStatus(1);

		SelrofenAPICode code = deviceManager.updateDeviceManWithSelfQueryResult(serverResponse, status);

		// The failure is only logged. The code is returned either way, so callers must check it
		// themselves.
		if (status.isError() || code.isError()) {
			Timber.e("Unable to decrypt account info response. ApiCode: %d, Status: %d", code.getValue(), status.getValue());
		}

		return code;
	}

	public static String generateTerminateAccountSecureJson(String pw) {
		// A null or empty password returns null before any native call. That is the same result as
		// a native failure, so callers can't tell the two apart.
		if (TextUtils.isEmpty(pw)) {
			Timber.d("Entered password is empty");
			return null;
		}
		SelrofenStatus status = new SelrofenStatus(1);
		String suspendObject = activeSessionSuspendAccountString(pw, status);
		if (status.isError()) {
			Timber.d("Error generating secure json, SelrofenStatus = %d",status.getValue());
			return null;
		}
		return suspendObject;
	}

	public static SelrofenAPICode processTerminateAccountResponse(byte[] response) {
		SelrofenStatus status = new SelrofenStatus(1);
		return selrofenSuspendDeviceResult(response, status);
	}

	// ID connection natives
	private static native String activeSessionIDConnectString(String identifier, int type, int mode, SelrofenStatus status);

	private static native SelrofenAPICode selrofenIDConnectResult(byte[] rbuf, SelrofenStatus status);

	private static native String activeSessionIDConnectVerifyString(String token, String identifier, SelrofenStatus status);

	// Device and account natives
	private static native String activeSessionSuspendDeviceString(SelrofenDevice device, SelrofenStatus status);

	private static native SelrofenAPICode selrofenSuspendDeviceResult(byte[] rbuf, SelrofenStatus status);

	private static native String activeSessionSuspendAccountString(String password, SelrofenStatus status);

	private static native String activeSessionGetSelfQueryString(SelrofenStatus status);

	private native SelrofenAPICode updateDeviceManWithSelfQueryResult(byte[] data, SelrofenStatus status);


}
