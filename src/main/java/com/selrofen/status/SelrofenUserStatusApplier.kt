/*
 * Copies server user statuses onto the cached SelrofenUser objects and saves them.
 * applyStatusChange and hasPendingChanges compare the same fields, one by writing them and one
 * only by checking. The room state manager is reached through a function that is called only when
 * a room has to change.
 */
package com.selrofen.status

import com.lanbetro.messaging.SecureRoomManager.Operation
import com.lanbetro.messaging.SecureRoomManager.RoomOperation
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.util.CentralizedRoomStateManager
import com.selrofen.utils.Base64Utils
import timber.log.Timber

/**
 * Applies refreshed user statuses to the cached users. An accepted key change puts the user back
 * into the rooms this account moderates with the new key; a rejected change removes the user from
 * them.
 */
class SelrofenUserStatusApplier(
    private val convoRepository: ConvoRepository,
    private val roomStateManager: () -> CentralizedRoomStateManager
) : UserStatusApplier {

    override fun applyStatusChange(userStatus: UserStatus): Boolean {
        val response = userStatus.response
        // An unknown server ID hash stores nothing and reports false.
        val user = SelrofenUser.getUserWithServerIDHash(response.serverIDHash) ?: return false
        // A missing or empty signing key counts as no new key; otherwise the base64 text is
        // decoded.
        val newKey = response.signingKey?.takeIf { it.isNotEmpty() }?.let { Base64Utils.fromBase64(it) }
        // Compares bytes, with a stored null treated as empty. A decoded 32-byte key against no
        // stored key therefore counts as a change.
        val keyChanged = newKey != null && !newKey.contentEquals(user.userSigningKey ?: ByteArray(0))

        user.setNetworkID(response.networkID)
        user.setIsActive(response.isActive)
        user.setIsSuspended(response.isSuspended)
        user.setIsNonFederated(response.isNonFederated)
        // The response sends the opposite flag, so it is inverted here.
        user.setHasDevices(!response.hasNoDevices)
        user.setCrossBoundary(response.crossBoundary)
        // A null CRS version leaves the stored one in place.
        response.crsVersion?.let { user.setCRSVersion(it) }
        if (keyChanged) user.setUserSigningKey(newKey)
        // The refresh time is when the request was sent, not when the reply was applied.
        user.setLastRefreshTime(userStatus.timestamp)
        // If saving fails, false is returned before any room is changed.
        if (!user.save()) {
            Timber.e("Unable to save status change for ${response.serverIDHash}")
            return false
        }

        // Rooms are rejoined only after a real key change, for an active user other than self.
        if (keyChanged && response.isActive && !user.isSelf) {
            roomStateManager().reAddUserToRooms(user)
        }
        return true
    }

    override fun rejectStatusChange(serverIDHash: String): Boolean {
        Timber.i("Removing $serverIDHash from moderated rooms")
        for (convo in convoRepository.getCache()) {
            // Only secure rooms and group conversations are changed.
            if (!convo.isSecureRoom && !convo.isGroupConversation) continue
            // Only rooms where this account's own member is master; a null self user is skipped.
            if (convo.selfUser?.isMaster != true) continue
            val convoUser = convo.getUser(serverIDHash) ?: continue
            // Each matching room gets its own membership change removing just this user.
            roomStateManager().processRoomOperationEvent(
                RoomOperation.Builder()
                    .setOperation(Operation.CHANGE_MEMBERSHIP)
                    .setvGroupID(convo.vGroupID)
                    .setRemovedUsers(listOf(convoUser))
                    .build()
            )
        }
        // Always true, even when no room held the user.
        return true
    }

    override fun hasPendingChanges(userStatus: UserStatus): Boolean {
        val response = userStatus.response
        // An unknown user counts as having pending changes.
        val user = SelrofenUser.getUserWithServerIDHash(response.serverIDHash) ?: return true
        val newKey = response.signingKey?.takeIf { it.isNotEmpty() }?.let { Base64Utils.fromBase64(it) }
        // The devices check is pending when hasNoDevices equals hasDevices(). For example, true
        // and true means the two sides disagree.
        return response.networkID != user.networkID ||
                response.isActive != user.isActive ||
                response.isSuspended != user.isSuspended ||
                response.isNonFederated != user.isNonFederated ||
                response.hasNoDevices == user.hasDevices() ||
                response.crossBoundary != user.crossBoundary ||
                (response.crsVersion != null && response.crsVersion != user.crsVersion) ||
                (newKey != null && !newKey.contentEquals(user.userSigningKey ?: ByteArray(0)))
    }
}
