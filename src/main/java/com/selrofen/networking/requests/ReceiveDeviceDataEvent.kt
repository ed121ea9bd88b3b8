/*
 * Sealed base of ConnectedEvent, FinishedSyncingEvent and ManualVerifyEvent; its subclasses must
 * live in this package and module.
 */
package com.selrofen.networking.requests

sealed class ReceiveDeviceDataEvent
