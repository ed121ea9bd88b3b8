/*
 * A payload-free ReceiveDeviceDataEvent variant; as a plain class, its instances compare by
 * identity.
 */
package com.selrofen.networking.requests

class FinishedSyncingEvent : ReceiveDeviceDataEvent()
