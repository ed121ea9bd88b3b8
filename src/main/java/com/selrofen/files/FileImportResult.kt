/*
 * Carries the outcome of an import as a Parcelable. The parcel constructor reads the fields in
 * exactly the order that writeToParcel writes them.
 */
package com.selrofen.files

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class FileImportResult(
        val success: Boolean,
        val importedUri: Uri,
        val guid: String = "",
        val fileName: String = "",
        val mimeType: String? = "",
        val fileSize: Long = 0L,
        val sizeTooLarge: Boolean = false,
        val previewFileName: String = "",
        val previewGuid: String = "",
        val previewFileSize: Long = 0L
) : Parcelable {
    /**
     * Rebuilds a result from a parcel. The read order must match writeToParcel field for field,
     * and null strings come back as empty, so a null mimeType turns into an empty string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte(),
            parcel.readParcelable(Uri::class.java.classLoader)!!,
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readLong(),
            parcel.readByte() != 0.toByte(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each Boolean goes out as one byte, 1 for true; the constructor treats any nonzero byte
        // as true.
        parcel.writeByte(if (success) 1 else 0)
        parcel.writeParcelable(importedUri, flags)
        parcel.writeString(guid)
        parcel.writeString(fileName)
        parcel.writeString(mimeType)
        parcel.writeLong(fileSize)
        parcel.writeByte(if (sizeTooLarge) 1 else 0)
        parcel.writeString(previewFileName)
        parcel.writeString(previewGuid)
        parcel.writeLong(previewFileSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR so the platform can find it when it unparcels a result.
     */
    companion object CREATOR : Parcelable.Creator<FileImportResult> {
        override fun createFromParcel(parcel: Parcel): FileImportResult {
            return FileImportResult(parcel)
        }

        override fun newArray(size: Int): Array<FileImportResult?> {
            return arrayOfNulls(size)
        }
    }
}
