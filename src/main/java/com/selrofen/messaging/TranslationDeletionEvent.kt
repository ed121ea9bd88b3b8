/*
 * Wraps a single message in an immutable value passed as an event.
 */
package com.selrofen.messaging

import com.lanbetro.interfaces.SelrofenMessageInterface

data class TranslationDeletionEvent(val message: SelrofenMessageInterface)
