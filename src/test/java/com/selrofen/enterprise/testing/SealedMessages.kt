package com.selrofen.enterprise.testing

import com.google.protobuf.ByteString
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.crypto.DecodeError
import com.selrofen.crypto.Node
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserValidator
import com.selrofen.crypto.EphemeralInfo
import com.selrofen.crypto.PacketMeta
import com.selrofen.crypto.Payload
import com.selrofen.crypto.SelrofenArray
import com.selrofen.networking.model.SendMessageRequest
import com.selrofen.sdk.ecKeyFromValues
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import com.selrofen.utils.HexUtils
import java.math.BigInteger
import java.util.Base64
import org.junit.Assert.assertEquals

/**
 * A message from [OtherDevice] to an account of the app, sealed as the app's compose path seals one
 * (SelrofenComposeCtx.getComposeReceiptNew: a Payload of PacketMeta(ttl, bor, vGroupID, type) and the body,
 * encoded by the sender's crypto context for the recipient's nodes, which the app looks up with
 * SelrofenUserValidator), and uploaded as the app's SendMessage to [to]'s devices. [sealedFor] another account
 * gives a message [to] cannot open. Returns the server's API code. [ttl] defaults to the expiration a new
 * conversation gives its messages (30 days): the receiving app counts a message's time from its send time, and keeps
 * one sealed with no expiration as long as the network allows (SelrofenConfig.maxEnvelopeTTL, a year by default).
 */
fun OtherDevice.sendTo(to: SelrofenUser, vGroupID: String, body: MessageBody.Builder,
                       type: SelrofenMsgType = SelrofenMsgType.SELROFEN_MSGTYPE_TXT, ttl: Long = 30L * 24 * 3600, bor: Long = 0,
                       sealedFor: SelrofenUser = to): Int {
    val nodesOf: (SelrofenUser) -> List<Node> = { user -> SelrofenUserValidator.refreshUsers(listOf(user)).values.flatMap { result -> result.nodes.asList() } }
    val nodes = nodesOf(sealedFor)
    val array = SelrofenArray.allocateNode(nodes.size).apply { nodes.forEachIndexed { i, n -> setNode(i, n) } }
    val bodyBytes = body.setSenderUserName(email).setSentTimestamp(System.currentTimeMillis()).build().toByteArray()
    val meta = PacketMeta.fromValues(EphemeralInfo.fromValues(BigInteger.valueOf(ttl), BigInteger.valueOf(bor)),
        vGroupID.toByteArray(), type.value)
    val packet = crypto.encodePacket(Payload.fromValues(meta, bodyBytes), array).packet.serialize()
    val message = SwitchboardMessage.SendMessage.newBuilder().setVgroupId(vGroupID).setMessageType(type.value)
        .setTtl(ttl).setClientMsn(System.nanoTime()).setEncryptedMessage(ByteString.copyFrom(packet))
    (if (sealedFor === to) nodes else nodesOf(to)).forEach { node: Node -> message.addRecipients(SwitchboardMessage.AppTarget.newBuilder()
        .setAppId(HexUtils.toHexString(node.idChain.node.identifier))) }
    val upload = SwitchboardMessage.newBuilder().setSendMessage(message).build().toByteArray()
    return client.selrofenRestAPI.uploadMessage(SendMessageRequest(appID, Base64.getEncoder().encodeToString(upload)))
        .blockingGet().apiCode
}

/** A text message body as the app's sendTextMessage builds one. */
fun textBody(text: String): MessageBody.Builder = MessageBody.newBuilder().setText(MessageBody.Text.newBuilder().setText(text))

/**
 * The body of [message], which the app of [from] sent to this device, opened as the app opens one
 * (SelrofenMessageRepository.unlockMessage): parsed with the sending device's identity chain, its signature checked, and
 * decoded with the key it was sealed to (this device's only one, its initial fallback key).
 */
fun OtherDevice.open(from: SelrofenUser, message: SwitchboardMessage.DownloadMessage): MessageBody {
    val sender = SelrofenUserValidator.refreshUsers(listOf(from)).values.flatMap { it.nodes.asList() }
        .single { HexUtils.toHexString(it.idChain.node.identifier).equals(message.fromAppid, true) }.idChain
    val parsed = crypto.parsePacket(message.messageBody.toByteArray(), sender)
    assertEquals(DecodeError.E_SUCCESS, parsed.parseResult!!.err)
    val decoded = crypto.decodePacket(parsed, ecKeyFromValues(fallbackKey, true))
    assertEquals(DecodeError.E_SUCCESS, decoded.err)
    return MessageBody.parseFrom(decoded.decryptedPayload.body)
}
