/*
 * Holds the metadata of one file attachment and converts it between protobuf messages, Android
 * Parcels and value comparisons. The secondary constructors copy fields from a protobuf Metadata,
 * optionally along with image, preview or audio data, and look up the uploader from its server ID
 * hash. Fields with no source keep their defaults of empty, zero, false or null. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order. equals and hashCode
 * compare the byte arrays by content and the uploader only by its server ID hash.
 */
package com.selrofen.enterprise.messages.model

import android.os.Parcel
import android.os.Parcelable
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.proto.MessageProto
import com.selrofen.proto.MessageProto.MessageBody.File.AudioMeta
import com.selrofen.proto.MessageProto.MessageBody.File.ImageMeta
import com.selrofen.proto.MessageProto.MessageBody.File.Metadata
import com.selrofen.proto.MessageProto.MessageBody.File.PreviewData

/**
 * The uploader is the only field held as an object. Parceling and equality reduce it to its server
 * ID hash, so two instances whose different uploader objects share one hash count as equal.
 */
data class AttachmentMetaData(val uploader: SelrofenUserInterface? = null,
                              val guid: String = "",
                              var name: String = "",
                              var mimeType: String = "",
                              var fileHash: String = "",
                              var size: Long = 0,
                              var key: ByteArray = byteArrayOf(),
                              var width: Long = 0,
                              var height: Long = 0,
                              var audioDuration: Long = 0,
                              var isScreenshot : Boolean = false,
                              var domain : String? = null,
                              var previewGuid : String? = null,
                              var previewSize : Long = 0,
                              var previewKey : ByteArray = byteArrayOf()): Parcelable {
    /**
     * Plain file variant: width, height, audio duration, the screenshot flag and all preview
     * fields stay at their defaults.
     */
    constructor(metaData : MessageProto.MessageBody.File.Metadata): this(
            uploaderOf(metaData),
            metaData.guid,
            metaData.name,
            metaData.mimetype,
            metaData.fileHash,
            metaData.size,
            metaData.key.toByteArray(),
            domain = metaData.domain)

    /**
     * Image variant: isScreenshot is true whenever the image metadata carries screenshot metadata
     * at all, whatever that metadata contains.
     */
    constructor(metaData : MessageProto.MessageBody.File.Metadata, imageMeta : ImageMeta): this(
        uploaderOf(metaData),
        metaData.guid,
        metaData.name,
        metaData.mimetype,
        metaData.fileHash,
        metaData.size,
        metaData.key.toByteArray(),
        imageMeta.width,
        imageMeta.height,
        isScreenshot = imageMeta.hasScreenshotMeta(),
        domain = metaData.domain
    )

    /**
     * Same as the image variant, plus the preview's guid, size and key taken from previewData.
     */
    constructor(metaData : MessageProto.MessageBody.File.Metadata, imageMeta : ImageMeta, previewData : PreviewData): this(
        uploaderOf(metaData),
        metaData.guid,
        metaData.name,
        metaData.mimetype,
        metaData.fileHash,
        metaData.size,
        metaData.key.toByteArray(),
        imageMeta.width,
        imageMeta.height,
        isScreenshot = imageMeta.hasScreenshotMeta(),
        domain = metaData.domain,
        previewGuid = previewData.guid,
        previewSize = previewData.size,
        previewKey = previewData.key.toByteArray())

    /**
     * Audio variant: only the duration is added, while width and height stay 0 and isScreenshot
     * stays false.
     */
    constructor(metaData : MessageProto.MessageBody.File.Metadata, audioMeta : AudioMeta): this(
        uploaderOf(metaData),
        metaData.guid,
        metaData.name,
        metaData.mimetype,
        metaData.fileHash,
        metaData.size,
        metaData.key.toByteArray(),
        audioDuration = audioMeta.duration,
        domain = metaData.domain
    )

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where the Android Parcelable
        // machinery looks for it.
        @JvmField
        val CREATOR = object : Parcelable.Creator<AttachmentMetaData> {
            override fun createFromParcel(source: Parcel): AttachmentMetaData = AttachmentMetaData(source)
            // Returns an array of nulls of the requested length, as Parcelable.Creator expects.
            override fun newArray(size: Int): Array<AttachmentMetaData?> = arrayOfNulls(size)
        }

        // Used on the Parcel path, where a missing uploader was written as a null string. A null
        // hash yields a null uploader without any lookup.
        private fun userFromHash(hash: String?): SelrofenUserInterface? {
            hash?.let {
                return SelrofenUser.getUserWithServerIDHash(hash )
            }
            return null
        }

        // Looks up the uploader only when the protobuf field is set, so a missing field gives null
        // instead of a lookup with the field's default value.
        private fun uploaderOf(metaData : Metadata) =
            if (metaData.hasUploadedByUser())  SelrofenUser.getUserWithServerIDHash(metaData.uploadedByUser) else null

        // Reads a byte array written as its length followed by its contents
        private fun Parcel.readSizedByteArray() = ByteArray(readInt()).also { readByteArray(it) }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * reordered there must change here too, or later reads pick up the wrong values. The four
     * required strings are asserted non-null because writeToParcel writes them from non-null
     * properties.
     */
    constructor(source: Parcel) : this(
            userFromHash(source.readString()),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readLong(),
            source.readSizedByteArray(),
            source.readLong(),
            source.readLong(),
            source.readLong(),
            1 == source.readInt(),
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readSizedByteArray()
    )

    /**
     * Each byte array is preceded by its own length so readSizedByteArray can allocate it before
     * readByteArray fills it. For a 16-byte key this writes 16, then the array as writeByteArray
     * stores it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // A null uploader writes a null string, which userFromHash turns back into null.
        writeString(uploader?.serverIdHash)
        writeString(guid)
        writeString(name)
        writeString(mimeType)
        writeString(fileHash)
        writeLong(size)
        writeInt(key.size)
        writeByteArray(key)
        writeLong(width)
        writeLong(height)
        writeLong(audioDuration)
        // The Boolean travels as an Int, 1 for true and 0 for false, and the reader treats only 1
        // as true.
        writeInt(if (isScreenshot) 1 else 0)
        writeString(domain)
        writeString(previewGuid)
        writeLong(previewSize)
        writeInt(previewKey.size)
        writeByteArray(previewKey)
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Replaces the data-class equality so the byte arrays compare by content rather than by
     * identity, and the uploader compares by server ID hash only.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false
        if (other !is AttachmentMetaData)
            return false
        // Both sides use ?., so two null uploaders are equal here, and a null uploader equals one
        // whose hash is null.
        if (uploader?.serverIdHash != other.uploader?.serverIdHash)
            return false
        if (guid != other.guid)
            return false
        if (name != other.name)
            return false
        if (mimeType != other.mimeType)
            return false
        if (fileHash != other.fileHash)
            return false
        if (size != other.size)
            return false
        if (!key.contentEquals(other.key))
            return false
        if (width != other.width)
            return false
        if (height != other.height)
            return false
        if (audioDuration != other.audioDuration)
            return false
        if (isScreenshot != other.isScreenshot)
            return false
        if (domain != other.domain)
            return false
        if (previewGuid != other.previewGuid)
            return false
        if (previewSize != other.previewSize)
            return false
        if (!previewKey.contentEquals(other.previewKey))
            return false
        return true
    }

    /**
     * Folds the same fields as equals, minus the uploader, with the usual multiply-by-31 step.
     * Arrays contribute their content hash, so instances that equals treats as equal always share
     * a hash.
     */
    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + fileHash.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + key.contentHashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + audioDuration.hashCode()
        result = 31 * result + isScreenshot.hashCode()
        // A null domain and a null previewGuid each contribute 0.
        result = 31 * result + (domain?.hashCode() ?: 0)
        result = 31 * result + (previewGuid?.hashCode() ?: 0)
        result = 31 * result + previewSize.hashCode()
        result = 31 * result + previewKey.contentHashCode()
        return result
    }


}
