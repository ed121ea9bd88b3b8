/*
 * Holds an in-memory copy of the account's devices and ID connections. syncActiveDevices fills it
 * from server SelfDevice records, and the add and remove methods then edit it locally. During
 * sync, each device description and connection value is deciphered through the session's crypto
 * context, and the raw text is kept if that yields null or throws. Getters return new ArrayList
 * copies, and every write replaces the whole stored array.
 */
package com.lanbetro.selrofen

import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.networking.model.DeviceIDConnection
import com.selrofen.networking.model.SelfDevice
import com.selrofen.sdk.decipherRemote
import com.selrofen.session.Session
import com.selrofen.utils.Base64Utils
import timber.log.Timber
import java.util.ArrayList

class NewSelrofenDeviceMan(private val session: Session) : SelrofenDeviceManager {
    private var hasSyncOn: Boolean = false
    private var connections: Array<SelrofenIDConnection>? = null
    private var devices: Array<SelrofenDevice>? = null

    fun syncEnabled() = hasSyncOn

    fun setSyncEnabled(isEnabled: Boolean) {
        hasSyncOn = isEnabled
    }

    /**
     * Only confirmed connections are copied; before any sync, connections is null, which gives an
     * empty list.
     */
    override fun getActiveIDConnections() =
        ArrayList<SelrofenIDConnection>().apply {
            connections?.forEach {
                if (it.isConfirmed) {
                    this.add(it)
                }
            }
        }

    override fun addConnection(connection: SelrofenIDConnection) {
        Timber.i("Adding new ID Connection with type: %s", connection.type.name)
        Timber.d("New ID Connection address: %s", connection.value)
        // Rebuilding from confirmed connections drops any unconfirmed ones stored earlier; the new
        // connection is appended whatever its confirmed state.
        val activeConnections = getActiveIDConnections()
        activeConnections.add(connection)
        connections = activeConnections.toTypedArray()
    }

    override fun removeConnection(linkID: String) {
        Timber.i("Removing ID Connection")
        Timber.d("Removing connection: %s", linkID)
        val activeConnections = getActiveIDConnections()
        // Removes every connection whose value equals linkID, not only the first.
        activeConnections.iterator().apply {
            while (hasNext()) {
                if (next().value == linkID) {
                    remove()
                }
            }
        }
        connections = activeConnections.toTypedArray()
    }

    override fun syncActiveDevices(devices: List<SelfDevice>) {
        // An empty list clears devices but leaves connections and the sync flag unchanged.
        if (devices.isEmpty()) {
            this.devices = arrayOf()
            return
        }
        // Connections and the sync flag come from the first device only; with three devices, the
        // other two devices' externalIDConnections are ignored.
        val current = devices[0]
        this.devices = devices.map {
            convertSelfDevice(it)
        }.toTypedArray()
        connections = current.externalIDConnections.map {
            convertDeviceIDConnection(it)
        }.toTypedArray()
        hasSyncOn = current.isSyncEnabled

        Timber.i("Refreshed device manager with ${devices.size} devices and ${this@NewSelrofenDeviceMan.connections!!.size} ID connections")
    }

    override fun getActiveDevices() =
        ArrayList<SelrofenDevice>().apply {
            devices?.let {
                addAll(it)
            }
        }

    override fun removeDevice(device: SelrofenDevice) {
        Timber.i("Removing device %s with appID %s", device.type, device.appID)
        // Matching is on devID alone, so all stored devices sharing it are removed.
        this.devices = getActiveDevices().apply {
            iterator().apply {
                while (hasNext()) {
                    if (next().devID == device.devID) {
                        remove()
                    }
                }
            }
        }.toTypedArray()
    }

    private fun convertSelfDevice(device: SelfDevice): SelrofenDevice {
        // Decrypt Data
        var description: String? = device.description
        // Deciphering runs only when both description and descriptionSecure are non-empty;
        // otherwise description is kept as given.
        if (!description.isNullOrEmpty()) {
            val descriptionSecure: String? = device.descriptionSecure
            if (!descriptionSecure.isNullOrEmpty()) {
                try {
                    description = session.cryptoContext.decipherRemote(
                        Base64Utils.fromBase64(descriptionSecure))?.decodeToString() ?: description
                } catch (e: Exception) {
                    SelrofenBugReporter.report(e)
                }
            }
        }
        return SelrofenDevice(
            device.appID,
            device.deviceID,
            device.platform,
            description,
            device.isSuspended,
            device.lastLoginTime
        )
    }

    private fun convertDeviceIDConnection(idConnection: DeviceIDConnection): SelrofenIDConnection {
        var encryptedID = idConnection.encryptedID
        try {
            // Unlike descriptions, there is no emptiness check here; a null result or an exception
            // leaves the encrypted text as the connection value.
            encryptedID = session.cryptoContext.decipherRemote(
                Base64Utils.fromBase64(idConnection.encryptedID))?.decodeToString() ?: encryptedID
        } catch (e: Exception) {
            SelrofenBugReporter.report(e)
        }
        return SelrofenIDConnection(
            idConnection.type,
            encryptedID,
            idConnection.isActive
        )
    }
}
