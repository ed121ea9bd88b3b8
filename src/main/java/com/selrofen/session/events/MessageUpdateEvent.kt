/*
 * Data-class event carrying a single message object, with equality based on that message.
 */
package com.selrofen.session.events

import com.lanbetro.interfaces.SelrofenMessageInterface

data class MessageUpdateEvent(val message: SelrofenMessageInterface)
