/*
 * Holds the metadata of one file, its keys and its preview as a mutable Parcelable. Instances come
 * from Builder.build, which copies every builder field into the private constructor, or from
 * CREATOR, which rebuilds one from a Parcel. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, because a Parcel carries no field names and a mismatch shifts
 * every later value. Setters change fields after construction.
 */
package com.lanbetro.selrofen;

import android.os.Parcel;
import android.os.Parcelable;

public class FileParams implements Parcelable {
    // Metadata
    private String fileName = "";
    /**
     * Both constructors assign every field, so these initializers are always replaced; an unset
     * value takes the Builder default instead, and domain stays null unless set.
     */
    private String guid = "";
    private String domain;
    private String mimeType = "";
    private String encryptedFileHash = "";
    /**
     * Byte arrays are held by reference: the getters return the stored array and the setters keep
     * the caller's, so changing either array changes this object.
     */
    private byte[] decryptionKey = new byte[0];
    private long audioDuration = 0;
    private boolean isScreenshot = false;
    private String uploadedByUser = "";
    private long uploadedTimestamp = 0;
    private String previewFileName = "";
    private String previewGuid = "";
    private long previewSize = 0;
    private byte[] previewDecryptionKey = new byte[0];

    /**
     * Copies fields one by one; a later builder call does not affect this instance, though the key
     * arrays are still shared with the builder.
     */
    private FileParams(Builder builder){
        this.fileName = builder.fileName;
        this.guid = builder.guid;
        this.domain = builder.domain;
        this.mimeType = builder.mimeType;
        this.encryptedFileHash = builder.encryptedFileHash;
        this.decryptionKey = builder.decryptionKey;
        this.audioDuration = builder.audioDuration;
        this.isScreenshot = builder.isScreenshot;
        this.uploadedByUser = builder.uploadedByUser;
        this.uploadedTimestamp = builder.uploadedTimestamp;
        this.previewFileName = builder.previewFileName;
        this.previewGuid = builder.previewGuid;
        this.previewSize = builder.previewSize;
        this.previewDecryptionKey = builder.previewDecryptionKey;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a null string or array written there comes
     * back as null here.
     */
    private FileParams(Parcel in){
        fileName = in.readString();
        guid = in.readString();
        domain = in.readString();
        mimeType = in.readString();
        encryptedFileHash = in.readString();
        decryptionKey = in.createByteArray();
        audioDuration = in.readLong();
        // The boolean travels as an int: writeToParcel writes 1 or 0, and any nonzero value reads
        // back as true.
        isScreenshot = in.readInt() != 0;
        uploadedByUser = in.readString();
        uploadedTimestamp = in.readLong();
        previewFileName = in.readString();
        previewGuid = in.readString();
        previewSize = in.readLong();
        previewDecryptionKey = in.createByteArray();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getEncryptedFileHash() {
        return encryptedFileHash;
    }

    public void setEncryptedFileHash(String encryptedFileHash) {
        this.encryptedFileHash = encryptedFileHash;
    }

    public byte[] getDecryptionKey() {
        return decryptionKey;
    }

    public void setDecryptionKey(byte[] decryptionKey) {
        this.decryptionKey = decryptionKey;
    }

    public long getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    public boolean isScreenshot() {
        return isScreenshot;
    }

    public void setScreenshot(boolean screenshot) {
        isScreenshot = screenshot;
    }

    public String getUploadedByUser() {
        return uploadedByUser;
    }

    public void setUploadedByUser(String uploadedByUser) {
        this.uploadedByUser = uploadedByUser;
    }

    public long getUploadedTimestamp() {
        return uploadedTimestamp;
    }

    public void setUploadedTimestamp(long uploadedTimestamp) {
        this.uploadedTimestamp = uploadedTimestamp;
    }

    public String getPreviewFileName() {
        return previewFileName;
    }

    public void setPreviewFileName(String previewFileName) {
        this.previewFileName = previewFileName;
    }

    public String getPreviewGuid() {
        return previewGuid;
    }

    public void setPreviewGuid(String previewGuid) {
        this.previewGuid = previewGuid;
    }

    public long getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(long previewSize) {
        this.previewSize = previewSize;
    }

    public byte[] getPreviewDecryptionKey() {
        return previewDecryptionKey;
    }

    public void setPreviewDecryptionKey(byte[] previewDecryptionKey) {
        this.previewDecryptionKey = previewDecryptionKey;
    }

    @Override
    public int describeContents() {
        // Zero means no special objects such as file descriptors are flagged in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(guid);
        // writeString accepts null, so an instance whose domain was never set still parcels.
        dest.writeString(domain);
        dest.writeString(mimeType);
        dest.writeString(encryptedFileHash);
        dest.writeByteArray(decryptionKey);
        dest.writeLong(audioDuration);
        dest.writeInt(isScreenshot ? 1 : 0);
        dest.writeString(uploadedByUser);
        dest.writeLong(uploadedTimestamp);
        dest.writeString(previewFileName);
        dest.writeString(previewGuid);
        dest.writeLong(previewSize);
        dest.writeByteArray(previewDecryptionKey);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances, so it must stay
     * public, static and named as is.
     */
    public static final Creator<FileParams> CREATOR = new Creator<FileParams>() {
        @Override
        public FileParams createFromParcel(Parcel in) {
            return new FileParams(in);
        }

        @Override
        public FileParams[] newArray(int size) {
            // Returns an array of nulls of the given size, as the Parcelable contract asks for
            // arrays of this type.
            return new FileParams[size];
        }
    };

    /**
     * Collects values before construction; some fields are public and can be assigned directly,
     * others only through the chained setters, each of which returns this builder.
     */
    public static final class Builder {
        public String fileName = "";
        public String guid = "";
        /**
         * No default, so a FileParams built without setDomain has a null domain.
         */
        private String domain;
        public String mimeType = "";
        public String encryptedFileHash = "";
        public byte[] decryptionKey = new byte[0];
        public long audioDuration = 0;
        public boolean isScreenshot = false;
        private String uploadedByUser = "";
        private long uploadedTimestamp = 0;
        private String previewFileName = "";
        private String previewGuid = "";
        private long previewSize = 0;
        private byte[] previewDecryptionKey = new byte[0];

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }
        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setDomain(String domain){
            this.domain = domain;
            return this;
        }

        public Builder setMimeType(String mimeType){
            this.mimeType = mimeType;
            return this;
        }

        public Builder setEncryptedFileHash(String hash){
            this.encryptedFileHash = hash;
            return this;
        }

        /**
         * Stores the caller's array itself without copying, so later edits to it show through in
         * the built FileParams.
         */
        public Builder setDecryptionKey(byte[] key){
            this.decryptionKey = key;
            return this;
        }

        public Builder setAudioDuration(long duration) {
            this.audioDuration = duration;
            return this;
        }

        public Builder setIsScreenshot(boolean isScreenshot) {
            this.isScreenshot = isScreenshot;
            return this;
        }

        public Builder setUploadedByUser(String user) {
            this.uploadedByUser = user;
            return this;
        }

        public Builder setUploadedTimestamp(long timestamp) {
            this.uploadedTimestamp = timestamp;
            return this;
        }

        public Builder setPreviewFileName(String previewFileName) {
            this.previewFileName = previewFileName;
            return this;
        }

        public Builder setPreviewGuid(String previewGuid) {
            this.previewGuid = previewGuid;
            return this;
        }

        public Builder setPreviewSize(long size) {
            this.previewSize = size;
            return this;
        }

        public Builder setPreviewDecryptionKey(byte[] decryptionKey) {
            this.previewDecryptionKey = decryptionKey;
            return this;
        }



        /**
         * Each call creates a new FileParams from the current values, so one builder can produce
         * several instances with different later settings.
         */
        public FileParams build() {
            return new FileParams(this);
        }

    }
}
