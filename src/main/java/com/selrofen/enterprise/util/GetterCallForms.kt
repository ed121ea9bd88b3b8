/*
 * Exposes extension properties as getter-style functions, so call sites written as msg.getCall()
 * or getRoomType(vGroupID) compile. Each function reads the named property and returns it, with no
 * caching, conversion or extra null handling.
 */
package com.selrofen.enterprise.util

import android.content.Context
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenMessage
import com.selrofen.enterprise.App
import com.selrofen.enterprise.messages.model.ReadReceiptStatus
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.proto.MessageProto
import java.io.File

/*
 * Call forms of the extension properties in SelrofenMessageExtensions.kt, SelrofenConvoExtensions.kt,
 * ContextUtils.kt and Extensions.kt that callers use: msg.getCall(), getRoomType(vGroupID),
 * getReadState(state)... Each returns the property.
 */

fun Context.getApp(): App = app

/**
 * Every receiver form here compiles to a static method whose first parameter is the receiver.
 */
fun SelrofenMessageInterface.getCall(): MessageProto.MessageBody.CallMessage = call

fun SelrofenMessageInterface.getCallEventId(): String? = callEventId

fun SelrofenMessageInterface.getControl(): MessageProto.MessageBody.Control = control

@JvmName("controlOf")
fun getControl(message: SelrofenMessageInterface): MessageProto.MessageBody.Control = message.control

fun SelrofenMessageInterface.getFile(): MessageProto.MessageBody.File = file

fun SelrofenMessageInterface.getFileMeta(): MessageProto.MessageBody.File.Metadata = fileMeta

fun SelrofenMessageInterface.getImageMeta(): MessageProto.MessageBody.File.ImageMeta = imageMeta

fun SelrofenMessageInterface.getMessage(): MessageProto.MessageBody = message

/**
 * messageOf avoids the same clash with SelrofenMessageInterface.getMessage().
 */
@JvmName("messageOf")
fun getMessage(message: SelrofenMessageInterface): MessageProto.MessageBody = message.message

fun SelrofenMessageInterface.getReactionMessage(): MessageProto.MessageBody.ReactionMessage = reactionMessage

fun SelrofenMessageInterface.getText(): MessageProto.MessageBody.Text = text

/**
 * textOf avoids the clash with SelrofenMessageInterface.getText().
 */
@JvmName("textOf")
fun getText(message: SelrofenMessageInterface): MessageProto.MessageBody.Text = message.text

/**
 * These four bounds are read straight from the conversation, in whatever unit its properties use.
 */
fun getMinAllowedExpiration(convo: SelrofenConvoInterface): Long = convo.minAllowedExpiration

fun getMaxAllowedExpiration(convo: SelrofenConvoInterface): Long = convo.maxAllowedExpiration

fun getMinAllowedBurnOnRead(convo: SelrofenConvoInterface): Long = convo.minAllowedBurnOnRead

fun getMaxAllowedBurnOnRead(convo: SelrofenConvoInterface): Long = convo.maxAllowedBurnOnRead

fun File.getMimeType(): String = mimeType

/**
 * These three map a library state value to the app's model type through its extension property.
 */
fun getReadReceiptStatus(status: SelrofenMessage.ReadReceiptStatus): ReadReceiptStatus = status.readReceiptStatus

fun getReadState(state: SelrofenMessage.ReadState): ReadState = state.readState

fun getSendState(state: SelrofenMessage.SentState): SendState = state.sendState

fun String.getRoomType(): SelrofenConvo.RoomType = roomType

/**
 * String.getRoomType() and getRoomType(String) would both be getRoomType(String) on the JVM, so
 * this one is renamed roomTypeOf.
 */
@JvmName("roomTypeOf")
fun getRoomType(vGroupID: String): SelrofenConvo.RoomType = vGroupID.roomType
