/*
 * Immutable event holding a vGroupId string together with a SelrofenMessageInterface message.
 */
package com.lanbetro.messaging

import com.lanbetro.interfaces.SelrofenMessageInterface

data class MessageDeleteEvent(val vGroupId: String, val message: SelrofenMessageInterface)
