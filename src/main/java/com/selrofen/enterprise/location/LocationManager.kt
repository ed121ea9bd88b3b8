package com.selrofen.enterprise.location

import com.lanbetro.interfaces.SelrofenMessageInterface
import com.selrofen.proto.MessageProto
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single

/**
 * Supplies one-off and continuous device location events plus live-location message handling per
 * conversation, keyed by vGroupID.
 */
interface LocationManager {
    /**
     * Determine whether location permissions are enabled.
     */
    fun isPermissionEnabled(): Boolean

    /**
     * Begin updating user's location.
     */
    fun startLiveLocationUpdates()

    /**
     * Stop updating user's location.
     */
    fun stopLiveLocationUpdates()

    /**
     * Creates and sends live location message.
     *
     * @param vGroupID the vGroupId of the conversation
     * @param selectedExpiration the expiration selected to be used in the live location object creation
     */
    fun startLiveLocation(vGroupID: String, selectedExpiration: Long): Single<Boolean>

    /**
     * Stops live location for a conversation.
     *
     * @param vGroupID the vGroupId of the conversation
     * @param messageID id of the corresponding live location message
     * @param existingLocation existing final location proto
     */
    fun stopLiveLocation(vGroupID: String, messageID: String? = null, existingLocation: MessageProto.MessageBody.Location? = null): Completable

    /**
     * Get the live location message of a conversation.
     *
     * @param vGroupID the vGroupId of the conversation
     * @param inProgressOnly whether only an in-progress message is returned
     */
    fun getLiveLocationMessage(vGroupID: String, inProgressOnly: Boolean): Maybe<SelrofenMessageInterface>

    /**
     * Determines if active live location exists for the queried vgid.
     *
     * @param vGroupID the vGroupId of the conversation
     */
    fun isLiveLocationActive(vGroupID: String): Single<Boolean>

    /**
     * Single use request for the user's location.
     */
    fun getLocation(): Single<LocationEvent>

    /**
     * Flowable of user's active live location updates.
     */
    fun getActiveLiveLocationMessages(): Flowable<SelrofenMessageInterface>

    /**
     * Get a flowable of user's active location updates.
     */
    fun monitorLocation(): Flowable<LocationEvent>
}
