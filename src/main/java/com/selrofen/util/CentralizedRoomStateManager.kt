package com.selrofen.util

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.proto.MessageProto
import com.selrofen.proto.SwitchboardProto

/**
 * Helper function to apply CRS properties on message that are being forwarded, for protobuff specific code
 *
 * @return Message that has been updated with CRS property
 */
fun MessageProto.MessageBody.Control.Builder.applyCRSProperties(
    manager: CentralizedRoomStateManager,
    convo: SelrofenConvoInterface
) = also { manager.applyCRSProperties(it, convo) }

/**
 * Helper function to apply CRS properties on message that are being forwarded, for protobuff specific code
 *
 * @return Message that has been updated with CRS property
 */
fun SwitchboardProto.SwitchboardMessage.SendMessage.Builder.applyCRSProperties(
    manager: CentralizedRoomStateManager,
    convo: SelrofenConvoInterface,
    message: MessageProto.MessageBodyOrBuilder
) =
    also { manager.applyCRSProperties(it, convo, message) }

/**
 * Checks whether the user's CRS version is at least the given version
 *
 * @return true if the user supports CRS of the given version
 */
fun SelrofenUserInterface.supportsCRS(version: Long = 2L) =
    CRSVersion >= version
