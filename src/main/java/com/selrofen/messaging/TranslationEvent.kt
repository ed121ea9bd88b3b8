/*
 * Pairs a message with a translation state value in one immutable record.
 */
package com.selrofen.messaging

import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.selrofen.SelrofenMessage

data class TranslationEvent(val state: SelrofenMessage.TranslationState, val message: SelrofenMessageInterface)
