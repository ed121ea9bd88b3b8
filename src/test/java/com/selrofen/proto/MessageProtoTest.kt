/*
 * Checks the generated protobuf classes. MessageBody values with text, file and control content
 * must come back equal after serializing and parsing. The descriptors of the other schemas must
 * resolve their message types and the message types their fields refer to.
 */
package com.selrofen.proto

import com.google.protobuf.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class MessageProtoTest {

    @Test
    fun messageBodiesRoundTripThroughBytes() {
        val text = MessageProto.MessageBody.newBuilder()
            .setText(MessageProto.MessageBody.Text.newBuilder().setText("hello **there**"))
            .setSentTimestamp(1_700_000_000L)
            .build()
        val file = MessageProto.MessageBody.newBuilder()
            .setFile(
                MessageProto.MessageBody.File.newBuilder().setFileMetadata(
                    MessageProto.MessageBody.File.Metadata.newBuilder()
                        .setGuid("guid-1").setName("report.pdf").setMimetype("application/pdf").setSize(2048)
                        .setKey(ByteString.copyFrom(byteArrayOf(1, 2, 3)))
                )
            ).build()
        val control = MessageProto.MessageBody.newBuilder()
            .setControl(
                MessageProto.MessageBody.Control.newBuilder().setUpdate(
                    MessageProto.MessageBody.Control.State.newBuilder()
                        .setSettings(MessageProto.MessageBody.Control.Settings.newBuilder().setTtl(3600))
                )
            ).build()

        // Generated messages compare field by field, so any field lost on the way through the
        // bytes fails the loop.
        for (body in listOf(text, file, control)) {
            assertEquals(body, MessageProto.MessageBody.parseFrom(body.toByteArray()))
        }
        val back = MessageProto.MessageBody.parseFrom(control.toByteArray())
        // contentCase names the member of the content oneof that was set, and it survives parsing
        // as CONTROL.
        assertEquals(MessageProto.MessageBody.ContentCase.CONTROL, back.contentCase)
        // ttl is compared as a Long, so the field reads back as a 64-bit value.
        assertEquals(3600L, back.control.update.settings.ttl)
        assertEquals("report.pdf", MessageProto.MessageBody.parseFrom(file.toByteArray()).file.fileMetadata.name)
    }

    @Test
    fun givenDescriptorsLinkAgainstTheSchemas() {
        val backup = DeviceSyncProto.getDescriptor().findMessageTypeByName("DeviceBackup")
        // fullName carries no package prefix, so these schemas declare no proto package.
        assertEquals("ContactBackup", backup.findFieldByName("contactBackup").messageType.fullName)
        assertEquals("ConvoBackup", backup.findFieldByName("convoBackup").messageType.fullName)
        assertEquals("Link", LinkProto.getDescriptor().findMessageTypeByName("Link").fullName)
        // VerificationInfoProto is expected to define exactly two top-level message types.
        assertEquals(2, VerificationInfoProto.getDescriptor().messageTypes.size)
    }
}
