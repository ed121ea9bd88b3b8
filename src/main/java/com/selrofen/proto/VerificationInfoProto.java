package com.selrofen.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class VerificationInfoProto {

    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor internal_static_VerificationVideoMeta_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_VerificationVideoMeta_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_VerificationVideo_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_VerificationVideo_fieldAccessorTable;

    public static void registerAllExtensions(ExtensionRegistry extensionRegistry) {
        registerAllExtensions((ExtensionRegistryLite) extensionRegistry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
    }

    private VerificationInfoProto() {
    }

    static {
        String[] strings = {
                "\n\u0017VideoVerification.proto\"H\n\u0015VerificationVideoMeta\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\f\u0012\u0011\n\tvideoHash\u0018\u0002 \u0001(\t\u0012",
                "\u000f\n\u0007version\u0018\u0003 \u0001(\u0004\"7\n\u0011VerificationVideo\u0012\u000f\n\u0007version\u0018\u0001 \u0001(\u0004\u0012\u0011\n\tvideoData\u0018\u0002 \u0001(\fB+\n\u0012",
                "com.selrofen.protoB\u0015VerificationInfoProto"};

        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                return null;
            }
        };

        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
                strings,
                new  Descriptors.FileDescriptor[]{},
                assigner);

        internal_static_VerificationVideoMeta_descriptor = getDescriptor().getMessageTypes().get(0);
        String[] videoMetaClassName = {"Key", "VideoHash", "Version"};
        internal_static_VerificationVideoMeta_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_VerificationVideoMeta_descriptor,
                videoMetaClassName);

        internal_static_VerificationVideo_descriptor = getDescriptor().getMessageTypes().get(1);
        String[] videoClassName = {"Version", "VideoData"};
        internal_static_VerificationVideo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_VerificationVideo_descriptor,
                videoClassName);
    }

    public interface VerificationVideoMetaOrBuilder extends MessageOrBuilder {

        ByteString getKey();

        String getVideoHash();

        ByteString getVideoHashBytes();

        long getVersion();

        boolean hasKey();

        boolean hasVideoHash();

        boolean hasVersion();
    }

    public interface VerificationVideoOrBuilder extends MessageOrBuilder {

        long getVersion();

        ByteString getVideoData();

        boolean hasVersion();

        boolean hasVideoData();
    }


    public static final class VerificationVideoMeta extends GeneratedMessageV3 implements VerificationVideoMetaOrBuilder {

        private static final long serialVersionUID = 0L;
        public static final int KEY_FIELD_NUMBER = 1;
        public static final int VERSION_FIELD_NUMBER = 3;
        public static final int VIDEOHASH_FIELD_NUMBER = 2;
        private int bitField0_;
        private ByteString key_;
        private volatile Object videoHash_;
        private long version_;
        private byte memoizedIsInitialized = -1;
        private static final VerificationVideoMeta DEFAULT_INSTANCE = new VerificationVideoMeta();

        @Deprecated
        public static final Parser<VerificationVideoMeta> PARSER = new AbstractParser<VerificationVideoMeta>() {
            public VerificationVideoMeta parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new VerificationVideoMeta(input, extensionRegistry);
            }
        };

        private VerificationVideoMeta(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private VerificationVideoMeta() {
            this.key_ = ByteString.EMPTY;
            this.videoHash_ = "";
            this.version_ = 0L;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private VerificationVideoMeta(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            extensionRegistry.getClass();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            this.bitField0_ |= 1;
                            this.key_ = input.readBytes();
                            break;
                        case 18: {
                            ByteString bs = input.readBytes();
                            this.bitField0_ |= 2;
                            this.videoHash_ = bs;
                            break;
                        }
                        case 24:
                            this.bitField0_ |= 4;
                            this.version_ = input.readUInt64();
                            break;
                        default:
                            if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException exception) {
                throw exception.setUnfinishedMessage(this);
            } catch (IOException exception) {
                throw new InvalidProtocolBufferException(exception).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static final Descriptors.Descriptor getDescriptor() {
            return VerificationInfoProto.internal_static_VerificationVideoMeta_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return VerificationInfoProto.internal_static_VerificationVideoMeta_fieldAccessorTable.ensureFieldAccessorsInitialized(VerificationVideoMeta.class, VerificationVideoMeta.Builder.class);
        }

        public boolean hasKey() {
            return (this.bitField0_ & 1) == 1;
        }

        public ByteString getKey() {
            return this.key_;
        }

        public boolean hasVideoHash() {
            return (this.bitField0_ & 2) == 2;
        }

        public String getVideoHash() {
            Object ref = this.videoHash_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.videoHash_ = s;
                }

                return s;
            }
        }

        public ByteString getVideoHashBytes() {
            Object ref = this.videoHash_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.videoHash_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public boolean hasVersion() {
            return (this.bitField0_ & 4) == 4;
        }

        public long getVersion() {
            return this.version_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeBytes(1, this.key_);
            }

            if ((this.bitField0_ & 2) == 2) {
                GeneratedMessageV3.writeString(output, 2, this.videoHash_);
            }

            if ((this.bitField0_ & 4) == 4) {
                output.writeUInt64(3, this.version_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeBytesSize(1, this.key_);
                }

                if ((this.bitField0_ & 2) == 2) {
                    size += GeneratedMessageV3.computeStringSize(2, this.videoHash_);
                }

                if ((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeUInt64Size(3, this.version_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof VerificationVideoMeta)) {
                return super.equals(obj);
            } else {
                boolean result = true;
                VerificationVideoMeta other = (VerificationVideoMeta)obj;
                result = result && this.hasKey() == other.hasKey();
                if (this.hasKey()) {
                    result = result && this.getKey().equals(other.getKey());
                }

                result = result && this.hasVideoHash() == other.hasVideoHash();
                if (this.hasVideoHash()) {
                    result = result && this.getVideoHash().equals(other.getVideoHash());
                }

                result = result && this.hasVersion() == other.hasVersion();
                if (this.hasVersion()) {
                    result = result && this.getVersion() == other.getVersion();
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779 + getDescriptor().hashCode();
                if (this.hasKey()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getKey().hashCode();
                }

                if (this.hasVideoHash()) {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + this.getVideoHash().hashCode();
                }

                if (this.hasVersion()) {
                    hash = 37 * hash + 3;
                    hash = 53 * hash + Internal.hashLong(this.getVersion());
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static VerificationVideoMeta parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static VerificationVideoMeta parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static VerificationVideoMeta parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static VerificationVideoMeta parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static VerificationVideoMeta parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static VerificationVideoMeta parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static VerificationVideoMeta parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static VerificationVideoMeta parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static VerificationVideoMeta parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static VerificationVideoMeta parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static VerificationVideoMeta parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static VerificationVideoMeta parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public VerificationVideoMeta.Builder newBuilderForType() {
            return newBuilder();
        }

        public static VerificationVideoMeta.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static VerificationVideoMeta.Builder newBuilder(VerificationVideoMeta prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public VerificationVideoMeta.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new VerificationVideoMeta.Builder() : (new VerificationVideoMeta.Builder()).mergeFrom(this);
        }

        protected VerificationVideoMeta.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            VerificationVideoMeta.Builder builder = new VerificationVideoMeta.Builder(parent);
            return builder;
        }

        public static VerificationVideoMeta getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<VerificationVideoMeta> parser() {
            return PARSER;
        }

        public Parser<VerificationVideoMeta> getParserForType() {
            return PARSER;
        }

        public VerificationVideoMeta getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<VerificationVideoMeta.Builder> implements VerificationInfoProto.VerificationVideoMetaOrBuilder {

            private int bitField0_;
            private ByteString key_;
            private Object videoHash_;
            private long version_;

            public static final Descriptors.Descriptor getDescriptor() {
                return VerificationInfoProto.internal_static_VerificationVideoMeta_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return VerificationInfoProto.internal_static_VerificationVideoMeta_fieldAccessorTable.ensureFieldAccessorsInitialized(VerificationVideoMeta.class, VerificationVideoMeta.Builder.class);
            }

            private Builder() {
                this.key_ = ByteString.EMPTY;
                this.videoHash_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.key_ = ByteString.EMPTY;
                this.videoHash_ = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean alwaysUse = VerificationVideoMeta.alwaysUseFieldBuilders;
            }

            public VerificationVideoMeta.Builder clear() {
                super.clear();
                this.key_ = ByteString.EMPTY;
                this.bitField0_ &= -2;
                this.videoHash_ = "";
                this.version_ = 0L;
                this.bitField0_ &= -3;
                this.bitField0_ &= -5;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return VerificationInfoProto.internal_static_VerificationVideoMeta_descriptor;
            }

            public VerificationVideoMeta getDefaultInstanceForType() {
                return VerificationVideoMeta.getDefaultInstance();
            }

            public VerificationVideoMeta build() {
                VerificationVideoMeta result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public VerificationVideoMeta buildPartial() {
                VerificationVideoMeta result = new VerificationVideoMeta(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                result.key_ = this.key_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }

                result.videoHash_ = this.videoHash_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }

                result.version_ = this.version_;
                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public VerificationVideoMeta.Builder clone() {
                return super.clone();
            }

            public VerificationVideoMeta.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public VerificationVideoMeta.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public VerificationVideoMeta.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public VerificationVideoMeta.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public VerificationVideoMeta.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public VerificationVideoMeta.Builder mergeFrom(Message other) {
                if (other instanceof VerificationVideoMeta) {
                    return this.mergeFrom((VerificationVideoMeta)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public VerificationVideoMeta.Builder mergeFrom(VerificationVideoMeta other) {
                if (other == VerificationVideoMeta.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasKey()) {
                        this.setKey(other.getKey());
                    }

                    if (other.hasVideoHash()) {
                        this.bitField0_ |= 2;
                        this.videoHash_ = other.videoHash_;
                        this.onChanged();
                    }

                    if (other.hasVersion()) {
                        this.setVersion(other.getVersion());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public VerificationVideoMeta.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                VerificationVideoMeta parsedMessage = null;

                try {
                    parsedMessage = VerificationVideoMeta.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException exception) {
                    parsedMessage = (VerificationVideoMeta)exception.getUnfinishedMessage();
                    throw exception.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasKey() {
                return (this.bitField0_ & 1) == 1;
            }

            public ByteString getKey() {
                return this.key_;
            }

            public VerificationVideoMeta.Builder setKey(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 1;
                    this.key_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public VerificationVideoMeta.Builder clearKey() {
                this.bitField0_ &= -2;
                this.key_ = VerificationVideoMeta.getDefaultInstance().getKey();
                this.onChanged();
                return this;
            }

            public boolean hasVideoHash() {
                return (this.bitField0_ & 2) == 2;
            }

            public String getVideoHash() {
                Object ref = this.videoHash_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.videoHash_ = s;
                    }

                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getVideoHashBytes() {
                Object ref = this.videoHash_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.videoHash_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public VerificationVideoMeta.Builder setVideoHash(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 2;
                    this.videoHash_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public VerificationVideoMeta.Builder clearVideoHash() {
                this.bitField0_ &= -3;
                this.videoHash_ = VerificationVideoMeta.getDefaultInstance().getVideoHash();
                this.onChanged();
                return this;
            }

            public VerificationVideoMeta.Builder setVideoHashBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 2;
                    this.videoHash_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean hasVersion() {
                return (this.bitField0_ & 4) == 4;
            }

            public long getVersion() {
                return this.version_;
            }

            public VerificationVideoMeta.Builder setVersion(long value) {
                this.bitField0_ |= 4;
                this.version_ = value;
                this.onChanged();
                return this;
            }

            public VerificationVideoMeta.Builder clearVersion() {
                this.bitField0_ &= -5;
                this.version_ = 0L;
                this.onChanged();
                return this;
            }

            public final VerificationVideoMeta.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final VerificationVideoMeta.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

        }
    }

    public static final class VerificationVideo extends GeneratedMessageV3 implements VerificationVideoOrBuilder {

        private static final long serialVersionUID = 0L;
        public static final int VERSION_FIELD_NUMBER = 1;
        public static final int VIDEODATA_FIELD_NUMBER = 2;
        private int bitField0_;
        private long version_;
        private ByteString videoData_;
        private byte memoizedIsInitialized = -1;
        private static final VerificationVideo DEFAULT_INSTANCE = new VerificationVideo();

        @Deprecated
        public static final Parser<VerificationVideo> PARSER = new AbstractParser<VerificationVideo>() {
            public VerificationVideo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new VerificationVideo(input, extensionRegistry);
            }
        };

        private VerificationVideo(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private VerificationVideo() {
            this.version_ = 0L;
            this.videoData_ = ByteString.EMPTY;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private VerificationVideo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            extensionRegistry.getClass();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.bitField0_ |= 1;
                            this.version_ = input.readUInt64();
                            break;
                        case 18:
                            this.bitField0_ |= 2;
                            this.videoData_ = input.readBytes();
                            break;
                        default:
                            if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException exception) {
                throw exception.setUnfinishedMessage(this);
            } catch (IOException exception) {
                throw new InvalidProtocolBufferException(exception).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static final Descriptors.Descriptor getDescriptor() {
            return VerificationInfoProto.internal_static_VerificationVideo_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return VerificationInfoProto.internal_static_VerificationVideo_fieldAccessorTable.ensureFieldAccessorsInitialized(VerificationVideo.class, VerificationVideo.Builder.class);
        }

        public boolean hasVersion() {
            return (this.bitField0_ & 1) == 1;
        }

        public long getVersion() {
            return this.version_;
        }

        public boolean hasVideoData() {
            return (this.bitField0_ & 2) == 2;
        }

        public ByteString getVideoData() {
            return this.videoData_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeUInt64(1, this.version_);
            }

            if ((this.bitField0_ & 2) == 2) {
                output.writeBytes(2, this.videoData_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeUInt64Size(1, this.version_);
                }

                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeBytesSize(2, this.videoData_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof VerificationVideo)) {
                return super.equals(obj);
            } else {
                boolean result = true;
                VerificationVideo other = (VerificationVideo)obj;
                result = result && this.hasVersion() == other.hasVersion();
                if (this.hasVersion()) {
                    result = result && this.getVersion() == other.getVersion();
                }

                result = result && this.hasVideoData() == other.hasVideoData();
                if (this.hasVideoData()) {
                    result = result && this.getVideoData().equals(other.getVideoData());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779 + getDescriptor().hashCode();
                if (this.hasVersion()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + Internal.hashLong(this.getVersion());
                }

                if (this.hasVideoData()) {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + this.getVideoData().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static VerificationVideo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static VerificationVideo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static VerificationVideo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static VerificationVideo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static VerificationVideo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static VerificationVideo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static VerificationVideo parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static VerificationVideo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static VerificationVideo parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static VerificationVideo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static VerificationVideo parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static VerificationVideo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public VerificationVideo.Builder newBuilderForType() {
            return newBuilder();
        }

        public static VerificationVideo.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static VerificationVideo.Builder newBuilder(VerificationVideo prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public VerificationVideo.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new VerificationVideo.Builder() : (new VerificationVideo.Builder()).mergeFrom(this);
        }

        protected VerificationVideo.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            VerificationVideo.Builder builder = new VerificationVideo.Builder(parent);
            return builder;
        }

        public static VerificationVideo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<VerificationVideo> parser() {
            return PARSER;
        }

        public Parser<VerificationVideo> getParserForType() {
            return PARSER;
        }

        public VerificationVideo getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<VerificationVideo.Builder> implements VerificationInfoProto.VerificationVideoOrBuilder {

            private int bitField0_;
            private long version_;
            private ByteString videoData_;

            public static final Descriptors.Descriptor getDescriptor() {
                return VerificationInfoProto.internal_static_VerificationVideo_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return VerificationInfoProto.internal_static_VerificationVideo_fieldAccessorTable.ensureFieldAccessorsInitialized(VerificationVideo.class, VerificationVideo.Builder.class);
            }

            private Builder() {
                this.videoData_ = ByteString.EMPTY;
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.videoData_ = ByteString.EMPTY;
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean alwaysUse = VerificationVideo.alwaysUseFieldBuilders;
            }

            public VerificationVideo.Builder clear() {
                super.clear();
                this.version_ = 0L;
                this.bitField0_ &= -2;
                this.videoData_ = ByteString.EMPTY;
                this.bitField0_ &= -3;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return VerificationInfoProto.internal_static_VerificationVideo_descriptor;
            }

            public VerificationVideo getDefaultInstanceForType() {
                return VerificationVideo.getDefaultInstance();
            }

            public VerificationVideo build() {
                VerificationVideo result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public VerificationVideo buildPartial() {
                VerificationVideo result = new VerificationVideo(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                result.version_ = this.version_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }

                result.videoData_ = this.videoData_;
                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public VerificationVideo.Builder clone() {
                return super.clone();
            }

            public VerificationVideo.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public VerificationVideo.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public VerificationVideo.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public VerificationVideo.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public VerificationVideo.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public VerificationVideo.Builder mergeFrom(Message other) {
                if (other instanceof VerificationVideo) {
                    return this.mergeFrom((VerificationVideo)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public VerificationVideo.Builder mergeFrom(VerificationVideo other) {
                if (other == VerificationVideo.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasVersion()) {
                        this.setVersion(other.getVersion());
                    }

                    if (other.hasVideoData()) {
                        this.setVideoData(other.getVideoData());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public VerificationVideo.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                VerificationVideo parsedMessage = null;

                try {
                    parsedMessage = VerificationVideo.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException exception) {
                    parsedMessage = (VerificationVideo)exception.getUnfinishedMessage();
                    throw exception.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasVersion() {
                return (this.bitField0_ & 1) == 1;
            }

            public long getVersion() {
                return this.version_;
            }

            public VerificationVideo.Builder setVersion(long value) {
                this.bitField0_ |= 1;
                this.version_ = value;
                this.onChanged();
                return this;
            }

            public VerificationVideo.Builder clearVersion() {
                this.bitField0_ &= -2;
                this.version_ = 0L;
                this.onChanged();
                return this;
            }

            public boolean hasVideoData() {
                return (this.bitField0_ & 2) == 2;
            }

            public ByteString getVideoData() {
                return this.videoData_;
            }

            public VerificationVideo.Builder setVideoData(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 2;
                    this.videoData_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public VerificationVideo.Builder clearVideoData() {
                this.bitField0_ &= -3;
                this.videoData_ = VerificationVideo.getDefaultInstance().getVideoData();
                this.onChanged();
                return this;
            }

            public final VerificationVideo.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final VerificationVideo.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

        }
    }
}
