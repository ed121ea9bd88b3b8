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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class DeviceSyncProto {
    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor internal_static_DeviceBackup_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_DeviceBackup_fieldAccessorTable;

    static {
        String[] descriptorData = {"\n\u0012DeviceBackup.proto\u001a\u0013ContactBackup.proto\u001a\u0011ConvoBackup.proto\"\u0098\u0001\n\fDeviceBackup\u0012\u000f\n\u0007version\u0018\u0001 \u0001(\u0004\u0012%\n\rcontactBackup\u0018\u0002 \u0001(\u000b2\u000e.ContactBackup\u0012!\n\u000bconvoBackup\u0018\u0003 \u0001(\u000b2\f.ConvoBackup\u0012\u0014\n\fplatformName\u0018\u0004 \u0001(\t\u0012\u0017\n\u000fplatformVersion\u0018\u0005 \u0001(\tB\"\n\u000fcom.wickr.protoB\u000fDeviceSyncProto"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                DeviceSyncProto.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{ContactBackupProto.getDescriptor(), ConvoBackupProto.getDescriptor()},
                assigner);
        internal_static_DeviceBackup_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
        internal_static_DeviceBackup_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_DeviceBackup_descriptor, new String[]{"Version", "ContactBackup", "ConvoBackup", "PlatformName", "PlatformVersion"});
        ContactBackupProto.getDescriptor();
        ConvoBackupProto.getDescriptor();
    }

    private DeviceSyncProto() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class DeviceBackup extends GeneratedMessageV3 implements DeviceBackupOrBuilder {
        private int bitField0_;
        public static final int VERSION_FIELD_NUMBER = 1;
        private long version_;
        public static final int CONTACTBACKUP_FIELD_NUMBER = 2;
        private ContactBackupProto.ContactBackup contactBackup_;
        public static final int CONVOBACKUP_FIELD_NUMBER = 3;
        private ConvoBackupProto.ConvoBackup convoBackup_;
        public static final int PLATFORMNAME_FIELD_NUMBER = 4;
        private volatile Object platformName_;
        public static final int PLATFORMVERSION_FIELD_NUMBER = 5;
        private volatile Object platformVersion_;
        private byte memoizedIsInitialized = -1;
        private static final long serialVersionUID = 0;
        private static final DeviceBackup DEFAULT_INSTANCE = new DeviceBackup();
        @Deprecated
        public static final Parser<DeviceBackup> PARSER;

        private DeviceBackup(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private DeviceBackup() {
            this.version_ = 0L;
            this.platformName_ = "";
            this.platformVersion_ = "";
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private DeviceBackup(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

                try {
                    boolean done = false;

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
                            case 18: {
                                ContactBackupProto.ContactBackup.Builder subBuilder = null;
                                if ((this.bitField0_ & 2) == 2) {
                                    subBuilder = this.contactBackup_.toBuilder();
                                }

                                this.contactBackup_ = input.readMessage(ContactBackupProto.ContactBackup.PARSER, extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.contactBackup_);
                                    this.contactBackup_ = subBuilder.buildPartial();
                                }

                                this.bitField0_ |= 2;
                                break;
                            }
                            case 26: {
                                ConvoBackupProto.ConvoBackup.Builder subBuilder = null;
                                if ((this.bitField0_ & 4) == 4) {
                                    subBuilder = this.convoBackup_.toBuilder();
                                }

                                this.convoBackup_ = input.readMessage(ConvoBackupProto.ConvoBackup.PARSER, extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.convoBackup_);
                                    this.convoBackup_ = subBuilder.buildPartial();
                                }

                                this.bitField0_ |= 4;
                                break;
                            }
                            case 34: {
                                ByteString bs = input.readBytes();
                                this.bitField0_ |= 8;
                                this.platformName_ = bs;
                                break;
                            }
                            case 42: {
                                ByteString bs = input.readBytes();
                                this.bitField0_ |= 16;
                                this.platformVersion_ = bs;
                                break;
                            }
                            default:
                                if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceSyncProto.internal_static_DeviceBackup_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceSyncProto.internal_static_DeviceBackup_fieldAccessorTable.ensureFieldAccessorsInitialized(DeviceBackup.class, Builder.class);
        }

        public boolean hasVersion() {
            return (this.bitField0_ & 1) == 1;
        }

        public long getVersion() {
            return this.version_;
        }

        public boolean hasContactBackup() {
            return (this.bitField0_ & 2) == 2;
        }

        public ContactBackupProto.ContactBackup getContactBackup() {
            return this.contactBackup_ == null ? ContactBackupProto.ContactBackup.getDefaultInstance() : this.contactBackup_;
        }

        public ContactBackupProto.ContactBackupOrBuilder getContactBackupOrBuilder() {
            return this.contactBackup_ == null ? ContactBackupProto.ContactBackup.getDefaultInstance() : this.contactBackup_;
        }

        public boolean hasConvoBackup() {
            return (this.bitField0_ & 4) == 4;
        }

        public ConvoBackupProto.ConvoBackup getConvoBackup() {
            return this.convoBackup_ == null ? ConvoBackupProto.ConvoBackup.getDefaultInstance() : this.convoBackup_;
        }

        public ConvoBackupProto.ConvoBackupOrBuilder getConvoBackupOrBuilder() {
            return this.convoBackup_ == null ? ConvoBackupProto.ConvoBackup.getDefaultInstance() : this.convoBackup_;
        }

        public boolean hasPlatformName() {
            return (this.bitField0_ & 8) == 8;
        }

        public String getPlatformName() {
            Object ref = this.platformName_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.platformName_ = s;
                }

                return s;
            }
        }

        public ByteString getPlatformNameBytes() {
            Object ref = this.platformName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.platformName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public boolean hasPlatformVersion() {
            return (this.bitField0_ & 16) == 16;
        }

        public String getPlatformVersion() {
            Object ref = this.platformVersion_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.platformVersion_ = s;
                }

                return s;
            }
        }

        public ByteString getPlatformVersionBytes() {
            Object ref = this.platformVersion_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.platformVersion_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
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
                output.writeMessage(2, this.getContactBackup());
            }

            if ((this.bitField0_ & 4) == 4) {
                output.writeMessage(3, this.getConvoBackup());
            }

            if ((this.bitField0_ & 8) == 8) {
                GeneratedMessageV3.writeString(output, 4, this.platformName_);
            }

            if ((this.bitField0_ & 16) == 16) {
                GeneratedMessageV3.writeString(output, 5, this.platformVersion_);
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
                    size += CodedOutputStream.computeMessageSize(2, this.getContactBackup());
                }

                if ((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeMessageSize(3, this.getConvoBackup());
                }

                if ((this.bitField0_ & 8) == 8) {
                    size += GeneratedMessageV3.computeStringSize(4, this.platformName_);
                }

                if ((this.bitField0_ & 16) == 16) {
                    size += GeneratedMessageV3.computeStringSize(5, this.platformVersion_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof DeviceBackup)) {
                return super.equals(obj);
            } else {
                DeviceBackup other = (DeviceBackup) obj;
                boolean result = true;
                result = result && this.hasVersion() == other.hasVersion();
                if (this.hasVersion()) {
                    result = result && this.getVersion() == other.getVersion();
                }

                result = result && this.hasContactBackup() == other.hasContactBackup();
                if (this.hasContactBackup()) {
                    result = result && this.getContactBackup().equals(other.getContactBackup());
                }

                result = result && this.hasConvoBackup() == other.hasConvoBackup();
                if (this.hasConvoBackup()) {
                    result = result && this.getConvoBackup().equals(other.getConvoBackup());
                }

                result = result && this.hasPlatformName() == other.hasPlatformName();
                if (this.hasPlatformName()) {
                    result = result && this.getPlatformName().equals(other.getPlatformName());
                }

                result = result && this.hasPlatformVersion() == other.hasPlatformVersion();
                if (this.hasPlatformVersion()) {
                    result = result && this.getPlatformVersion().equals(other.getPlatformVersion());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash += getDescriptor().hashCode();
                if (this.hasVersion()) {
                    hash = hash * 37 + 1;
                    hash = hash * 53 + Internal.hashLong(this.getVersion());
                }

                if (this.hasContactBackup()) {
                    hash = hash * 37 + 2;
                    hash = hash * 53 + this.getContactBackup().hashCode();
                }

                if (this.hasConvoBackup()) {
                    hash = hash * 37 + 3;
                    hash = hash * 53 + this.getConvoBackup().hashCode();
                }

                if (this.hasPlatformName()) {
                    hash = hash * 37 + 4;
                    hash = hash * 53 + this.getPlatformName().hashCode();
                }

                if (this.hasPlatformVersion()) {
                    hash = hash * 37 + 5;
                    hash = hash * 53 + this.getPlatformVersion().hashCode();
                }

                hash = hash * 29 + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static DeviceBackup parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (DeviceBackup) PARSER.parseFrom(data);
        }

        public static DeviceBackup parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (DeviceBackup) PARSER.parseFrom(data, extensionRegistry);
        }

        public static DeviceBackup parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (DeviceBackup) PARSER.parseFrom(data);
        }

        public static DeviceBackup parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (DeviceBackup) PARSER.parseFrom(data, extensionRegistry);
        }

        public static DeviceBackup parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (DeviceBackup) PARSER.parseFrom(data);
        }

        public static DeviceBackup parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (DeviceBackup) PARSER.parseFrom(data, extensionRegistry);
        }

        public static DeviceBackup parseFrom(InputStream input) throws IOException {
            return (DeviceBackup) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static DeviceBackup parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (DeviceBackup) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static DeviceBackup parseDelimitedFrom(InputStream input) throws IOException {
            return (DeviceBackup) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static DeviceBackup parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (DeviceBackup) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static DeviceBackup parseFrom(CodedInputStream input) throws IOException {
            return (DeviceBackup) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static DeviceBackup parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (DeviceBackup) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(DeviceBackup prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static DeviceBackup getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<DeviceBackup> parser() {
            return PARSER;
        }

        public Parser<DeviceBackup> getParserForType() {
            return PARSER;
        }

        public DeviceBackup getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        static {
            PARSER = new AbstractParser<DeviceBackup>() {
                public DeviceBackup parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return new DeviceBackup(input, extensionRegistry);
                }
            };
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DeviceBackupOrBuilder {
            private int bitField0_;
            private long version_;
            private ContactBackupProto.ContactBackup contactBackup_;
            private SingleFieldBuilderV3<ContactBackupProto.ContactBackup, ContactBackupProto.ContactBackup.Builder, ContactBackupProto.ContactBackupOrBuilder> contactBackupBuilder_;
            private ConvoBackupProto.ConvoBackup convoBackup_;
            private SingleFieldBuilderV3<ConvoBackupProto.ConvoBackup, ConvoBackupProto.ConvoBackup.Builder, ConvoBackupProto.ConvoBackupOrBuilder> convoBackupBuilder_;
            private Object platformName_;
            private Object platformVersion_;

            public static final Descriptors.Descriptor getDescriptor() {
                return DeviceSyncProto.internal_static_DeviceBackup_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return DeviceSyncProto.internal_static_DeviceBackup_fieldAccessorTable.ensureFieldAccessorsInitialized(DeviceBackup.class, Builder.class);
            }

            private Builder() {
                this.contactBackup_ = null;
                this.convoBackup_ = null;
                this.platformName_ = "";
                this.platformVersion_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.contactBackup_ = null;
                this.convoBackup_ = null;
                this.platformName_ = "";
                this.platformVersion_ = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                    this.getContactBackupFieldBuilder();
                    this.getConvoBackupFieldBuilder();
                }

            }

            public Builder clear() {
                super.clear();
                this.version_ = 0L;
                this.bitField0_ &= -2;
                if (this.contactBackupBuilder_ == null) {
                    this.contactBackup_ = null;
                } else {
                    this.contactBackupBuilder_.clear();
                }

                this.bitField0_ &= -3;
                if (this.convoBackupBuilder_ == null) {
                    this.convoBackup_ = null;
                } else {
                    this.convoBackupBuilder_.clear();
                }

                this.bitField0_ &= -5;
                this.platformName_ = "";
                this.bitField0_ &= -9;
                this.platformVersion_ = "";
                this.bitField0_ &= -17;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return DeviceSyncProto.internal_static_DeviceBackup_descriptor;
            }

            public DeviceBackup getDefaultInstanceForType() {
                return DeviceBackup.getDefaultInstance();
            }

            public DeviceBackup build() {
                DeviceBackup result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public DeviceBackup buildPartial() {
                DeviceBackup result = new DeviceBackup(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                result.version_ = this.version_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }

                if (this.contactBackupBuilder_ == null) {
                    result.contactBackup_ = this.contactBackup_;
                } else {
                    result.contactBackup_ = (ContactBackupProto.ContactBackup) this.contactBackupBuilder_.build();
                }

                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }

                if (this.convoBackupBuilder_ == null) {
                    result.convoBackup_ = this.convoBackup_;
                } else {
                    result.convoBackup_ = (ConvoBackupProto.ConvoBackup) this.convoBackupBuilder_.build();
                }

                if ((from_bitField0_ & 8) == 8) {
                    to_bitField0_ |= 8;
                }

                result.platformName_ = this.platformName_;
                if ((from_bitField0_ & 16) == 16) {
                    to_bitField0_ |= 16;
                }

                result.platformVersion_ = this.platformVersion_;
                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public Builder clone() {
                return (Builder) super.clone();
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof DeviceBackup) {
                    return this.mergeFrom((DeviceBackup) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(DeviceBackup other) {
                if (other == DeviceBackup.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasVersion()) {
                        this.setVersion(other.getVersion());
                    }

                    if (other.hasContactBackup()) {
                        this.mergeContactBackup(other.getContactBackup());
                    }

                    if (other.hasConvoBackup()) {
                        this.mergeConvoBackup(other.getConvoBackup());
                    }

                    if (other.hasPlatformName()) {
                        this.bitField0_ |= 8;
                        this.platformName_ = other.platformName_;
                        this.onChanged();
                    }

                    if (other.hasPlatformVersion()) {
                        this.bitField0_ |= 16;
                        this.platformVersion_ = other.platformVersion_;
                        this.onChanged();
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                DeviceBackup parsedMessage = null;

                try {
                    parsedMessage = (DeviceBackup) DeviceBackup.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (DeviceBackup) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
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

            public Builder setVersion(long value) {
                this.bitField0_ |= 1;
                this.version_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearVersion() {
                this.bitField0_ &= -2;
                this.version_ = 0L;
                this.onChanged();
                return this;
            }

            public boolean hasContactBackup() {
                return (this.bitField0_ & 2) == 2;
            }

            public ContactBackupProto.ContactBackup getContactBackup() {
                if (this.contactBackupBuilder_ == null) {
                    return this.contactBackup_ == null ? ContactBackupProto.ContactBackup.getDefaultInstance() : this.contactBackup_;
                } else {
                    return (ContactBackupProto.ContactBackup) this.contactBackupBuilder_.getMessage();
                }
            }

            public Builder setContactBackup(ContactBackupProto.ContactBackup value) {
                if (this.contactBackupBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.contactBackup_ = value;
                    this.onChanged();
                } else {
                    this.contactBackupBuilder_.setMessage(value);
                }

                this.bitField0_ |= 2;
                return this;
            }

            public Builder setContactBackup(ContactBackupProto.ContactBackup.Builder builderForValue) {
                if (this.contactBackupBuilder_ == null) {
                    this.contactBackup_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.contactBackupBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_ |= 2;
                return this;
            }

            public Builder mergeContactBackup(ContactBackupProto.ContactBackup value) {
                if (this.contactBackupBuilder_ == null) {
                    if ((this.bitField0_ & 2) == 2 && this.contactBackup_ != null && this.contactBackup_ != ContactBackupProto.ContactBackup.getDefaultInstance()) {
                        this.contactBackup_ = ContactBackupProto.ContactBackup.newBuilder(this.contactBackup_).mergeFrom(value).buildPartial();
                    } else {
                        this.contactBackup_ = value;
                    }

                    this.onChanged();
                } else {
                    this.contactBackupBuilder_.mergeFrom(value);
                }

                this.bitField0_ |= 2;
                return this;
            }

            public Builder clearContactBackup() {
                if (this.contactBackupBuilder_ == null) {
                    this.contactBackup_ = null;
                    this.onChanged();
                } else {
                    this.contactBackupBuilder_.clear();
                }

                this.bitField0_ &= -3;
                return this;
            }

            public ContactBackupProto.ContactBackup.Builder getContactBackupBuilder() {
                this.bitField0_ |= 2;
                this.onChanged();
                return (ContactBackupProto.ContactBackup.Builder) this.getContactBackupFieldBuilder().getBuilder();
            }

            public ContactBackupProto.ContactBackupOrBuilder getContactBackupOrBuilder() {
                if (this.contactBackupBuilder_ != null) {
                    return (ContactBackupProto.ContactBackupOrBuilder) this.contactBackupBuilder_.getMessageOrBuilder();
                } else {
                    return this.contactBackup_ == null ? ContactBackupProto.ContactBackup.getDefaultInstance() : this.contactBackup_;
                }
            }

            private SingleFieldBuilderV3<ContactBackupProto.ContactBackup, ContactBackupProto.ContactBackup.Builder, ContactBackupProto.ContactBackupOrBuilder> getContactBackupFieldBuilder() {
                if (this.contactBackupBuilder_ == null) {
                    this.contactBackupBuilder_ = new SingleFieldBuilderV3<>(this.getContactBackup(), this.getParentForChildren(), this.isClean());
                    this.contactBackup_ = null;
                }

                return this.contactBackupBuilder_;
            }

            public boolean hasConvoBackup() {
                return (this.bitField0_ & 4) == 4;
            }

            public ConvoBackupProto.ConvoBackup getConvoBackup() {
                if (this.convoBackupBuilder_ == null) {
                    return this.convoBackup_ == null ? ConvoBackupProto.ConvoBackup.getDefaultInstance() : this.convoBackup_;
                } else {
                    return (ConvoBackupProto.ConvoBackup) this.convoBackupBuilder_.getMessage();
                }
            }

            public Builder setConvoBackup(ConvoBackupProto.ConvoBackup value) {
                if (this.convoBackupBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.convoBackup_ = value;
                    this.onChanged();
                } else {
                    this.convoBackupBuilder_.setMessage(value);
                }

                this.bitField0_ |= 4;
                return this;
            }

            public Builder setConvoBackup(ConvoBackupProto.ConvoBackup.Builder builderForValue) {
                if (this.convoBackupBuilder_ == null) {
                    this.convoBackup_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.convoBackupBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_ |= 4;
                return this;
            }

            public Builder mergeConvoBackup(ConvoBackupProto.ConvoBackup value) {
                if (this.convoBackupBuilder_ == null) {
                    if ((this.bitField0_ & 4) == 4 && this.convoBackup_ != null && this.convoBackup_ != ConvoBackupProto.ConvoBackup.getDefaultInstance()) {
                        this.convoBackup_ = ConvoBackupProto.ConvoBackup.newBuilder(this.convoBackup_).mergeFrom(value).buildPartial();
                    } else {
                        this.convoBackup_ = value;
                    }

                    this.onChanged();
                } else {
                    this.convoBackupBuilder_.mergeFrom(value);
                }

                this.bitField0_ |= 4;
                return this;
            }

            public Builder clearConvoBackup() {
                if (this.convoBackupBuilder_ == null) {
                    this.convoBackup_ = null;
                    this.onChanged();
                } else {
                    this.convoBackupBuilder_.clear();
                }

                this.bitField0_ &= -5;
                return this;
            }

            public ConvoBackupProto.ConvoBackup.Builder getConvoBackupBuilder() {
                this.bitField0_ |= 4;
                this.onChanged();
                return (ConvoBackupProto.ConvoBackup.Builder) this.getConvoBackupFieldBuilder().getBuilder();
            }

            public ConvoBackupProto.ConvoBackupOrBuilder getConvoBackupOrBuilder() {
                if (this.convoBackupBuilder_ != null) {
                    return (ConvoBackupProto.ConvoBackupOrBuilder) this.convoBackupBuilder_.getMessageOrBuilder();
                } else {
                    return this.convoBackup_ == null ? ConvoBackupProto.ConvoBackup.getDefaultInstance() : this.convoBackup_;
                }
            }

            private SingleFieldBuilderV3<ConvoBackupProto.ConvoBackup, ConvoBackupProto.ConvoBackup.Builder, ConvoBackupProto.ConvoBackupOrBuilder> getConvoBackupFieldBuilder() {
                if (this.convoBackupBuilder_ == null) {
                    this.convoBackupBuilder_ = new SingleFieldBuilderV3<>(this.getConvoBackup(), this.getParentForChildren(), this.isClean());
                    this.convoBackup_ = null;
                }

                return this.convoBackupBuilder_;
            }

            public boolean hasPlatformName() {
                return (this.bitField0_ & 8) == 8;
            }

            public String getPlatformName() {
                Object ref = this.platformName_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.platformName_ = s;
                    }

                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getPlatformNameBytes() {
                Object ref = this.platformName_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.platformName_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setPlatformName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 8;
                    this.platformName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public Builder clearPlatformName() {
                this.bitField0_ &= -9;
                this.platformName_ = DeviceBackup.getDefaultInstance().getPlatformName();
                this.onChanged();
                return this;
            }

            public Builder setPlatformNameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 8;
                    this.platformName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean hasPlatformVersion() {
                return (this.bitField0_ & 16) == 16;
            }

            public String getPlatformVersion() {
                Object ref = this.platformVersion_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.platformVersion_ = s;
                    }

                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getPlatformVersionBytes() {
                Object ref = this.platformVersion_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.platformVersion_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setPlatformVersion(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 16;
                    this.platformVersion_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public Builder clearPlatformVersion() {
                this.bitField0_ &= -17;
                this.platformVersion_ = DeviceBackup.getDefaultInstance().getPlatformVersion();
                this.onChanged();
                return this;
            }

            public Builder setPlatformVersionBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 16;
                    this.platformVersion_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface DeviceBackupOrBuilder extends MessageOrBuilder {
        boolean hasVersion();

        long getVersion();

        boolean hasContactBackup();

        ContactBackupProto.ContactBackup getContactBackup();

        ContactBackupProto.ContactBackupOrBuilder getContactBackupOrBuilder();

        boolean hasConvoBackup();

        ConvoBackupProto.ConvoBackup getConvoBackup();

        ConvoBackupProto.ConvoBackupOrBuilder getConvoBackupOrBuilder();

        boolean hasPlatformName();

        String getPlatformName();

        ByteString getPlatformNameBytes();

        boolean hasPlatformVersion();

        String getPlatformVersion();

        ByteString getPlatformVersionBytes();
    }
}
