package unnamed;

import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.selrofen.proto.ContactBackupProto;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UserCollectionOuterClass {
  private static Descriptors.FileDescriptor descriptor;
  private static final Descriptors.Descriptor internal_static_UserCollection_descriptor;
  private static final GeneratedMessageV3.FieldAccessorTable internal_static_UserCollection_fieldAccessorTable;
  private static final Descriptors.Descriptor internal_static_UserCollection_UserItem_descriptor;
  private static final GeneratedMessageV3.FieldAccessorTable internal_static_UserCollection_UserItem_fieldAccessorTable;
  private static final Descriptors.Descriptor internal_static_UserCollection_ContactMeta_descriptor;
  private static final GeneratedMessageV3.FieldAccessorTable internal_static_UserCollection_ContactMeta_fieldAccessorTable;

  static {
    String[] descriptorData = { "\n\u0014UserCollection.proto\u001a\u0013ContactBackup.proto\"\u00f1\u0002\n\u000eUserCollection\u0012*\n\buserItem\u0018\u0001 \u0003(\u000b2\u0018.UserCollection.UserItem\u001am\n\bUserItem\u0012(\n\buserData\u0018\u0001 \u0001(\u000b2\u0016.ContactBackup.Contact\u00127\n\u0012userAdditionalMeta\u0018\u0002 \u0001(\u000b2\u001b.UserCollection.ContactMeta\u001a\u00c3\u0001\n\u000bContactMeta\u0012\u0017\n\bselfUser\u0018\u0001 \u0001(\b:\u0005false\u0012 \n\u0011hasProfilePicture\u0018\u0002 \u0001(\b:\u0005false\u0012\u0016\n\u0007isGuest\u0018\u0003 \u0001(\b:\u0005false\u0012\u0014\n\btimeIdle\u0018\u0004 \u0001(\u0003:\u0002-1\u0012\u0014\n\u0005isBot\u0018\u0005 \u0001(\b:\u0005false\u0012\u0013\n\u000bnetworkName\u0018\u0006 \u0001(\t\u0012 \n\u0011isLocationSharing\u0018\u0007 \u0001(\b:\u0005false" };
    Descriptors.FileDescriptor.InternalDescriptorAssigner internalDescriptorAssigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
          UserCollectionOuterClass.descriptor = root;
          return null;
        }
      };
    Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {
          ContactBackupProto.getDescriptor()
        }, internalDescriptorAssigner);

    internal_static_UserCollection_descriptor = getDescriptor().getMessageTypes().get(0);
    internal_static_UserCollection_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_UserCollection_descriptor, new String[] { "UserItem" });

    internal_static_UserCollection_UserItem_descriptor = internal_static_UserCollection_descriptor.getNestedTypes().get(0);
    internal_static_UserCollection_UserItem_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_UserCollection_UserItem_descriptor, new String[] { "UserData", "UserAdditionalMeta" });

    internal_static_UserCollection_ContactMeta_descriptor = internal_static_UserCollection_descriptor.getNestedTypes().get(1);
    internal_static_UserCollection_ContactMeta_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_UserCollection_ContactMeta_descriptor, new String[] { "SelfUser", "HasProfilePicture", "IsGuest", "TimeIdle", "IsBot", "NetworkName", "IsLocationSharing" });

    ContactBackupProto.getDescriptor();
  }

  private UserCollectionOuterClass() {
  }

  public static void registerAllExtensions(ExtensionRegistry registry) {
    registerAllExtensions((ExtensionRegistryLite)registry);
  }

  public static Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }

  public static void registerAllExtensions(ExtensionRegistryLite registry) {
  }

  public static final class UserCollection extends GeneratedMessageV3 implements UserCollectionOrBuilder {
    public static final int USERITEM_FIELD_NUMBER = 1;

    private static final long serialVersionUID = 0L;

    private static final UserCollection DEFAULT_INSTANCE = new UserCollection();

    @Deprecated
    public static final Parser<UserCollection> PARSER;

    static {
      PARSER = new AbstractParser<UserCollection>() {
          public UserCollection parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new UserCollection(input, extensionRegistry);
          }
        };
    }

    private byte memoizedIsInitialized = -1;

    private List<UserItem> userItem_;

    private UserCollection(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private UserCollection() {
      this.userItem_ = Collections.emptyList();
    }

    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    private UserCollection(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null)
        throw new NullPointerException();
      UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
      int mutableBitField0 = 0;
      boolean done = false;
      try {
        while (!done) {
          int tag = input.readTag();
          if (tag == 0) {
            done = true;
          } else if (tag == 10) {
            if ((mutableBitField0 & 0x1) != 1) {
              this.userItem_ = new ArrayList<>();
              mutableBitField0 |= 0x1;
            }
            this.userItem_.add(input.readMessage(UserItem.PARSER, extensionRegistry));
          } else if (!parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
            done = true;
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
      } finally {
        if ((mutableBitField0 & 0x1) == 1)
          this.userItem_ = Collections.unmodifiableList(this.userItem_);
        this.unknownFields = unknownFieldsBuilder.build();
        makeExtensionsImmutable();
      }
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return UserCollectionOuterClass.internal_static_UserCollection_descriptor;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return UserCollectionOuterClass.internal_static_UserCollection_fieldAccessorTable
          .ensureFieldAccessorsInitialized(UserCollection.class, Builder.class);
    }

    public List<UserItem> getUserItemList() {
      return this.userItem_;
    }

    public List<? extends UserItemOrBuilder> getUserItemOrBuilderList() {
      return this.userItem_;
    }

    public int getUserItemCount() {
      return this.userItem_.size();
    }

    public UserItem getUserItem(int index) {
      return this.userItem_.get(index);
    }

    public UserItemOrBuilder getUserItemOrBuilder(int index) {
      return this.userItem_.get(index);
    }

    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1)
        return true;
      if (isInitialized == 0)
        return false;
      this.memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      for (int index = 0; index < this.userItem_.size(); index++)
        output.writeMessage(1, this.userItem_.get(index));
      this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1)
        return size;
      size = 0;
      for (int index = 0; index < this.userItem_.size(); index++)
        size += CodedOutputStream.computeMessageSize(1, this.userItem_.get(index));
      size += this.unknownFields.getSerializedSize();
      this.memoizedSize = size;
      return size;
    }

    public boolean equals(Object obj) {
      if (obj == this)
        return true;
      if (!(obj instanceof UserCollection))
        return super.equals(obj);
      UserCollection other = (UserCollection)obj;
      boolean result = getUserItemList().equals(other.getUserItemList());
      result = result && this.unknownFields.equals(other.unknownFields);
      return result;
    }

    public int hashCode() {
      if (this.memoizedHashCode != 0)
        return this.memoizedHashCode;
      int hash = 779 + getDescriptor().hashCode();
      if (getUserItemCount() > 0)
        hash = (hash * 37 + 1) * 53 + getUserItemList().hashCode();
      hash = hash * 29 + this.unknownFields.hashCode();
      this.memoizedHashCode = hash;
      return hash;
    }

    public static UserCollection parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static UserCollection parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UserCollection parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static UserCollection parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UserCollection parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static UserCollection parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UserCollection parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UserCollection parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UserCollection parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static UserCollection parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static UserCollection parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UserCollection parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
      return newBuilder();
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(UserCollection prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
      return (this == DEFAULT_INSTANCE) ? new Builder() : (new Builder()).mergeFrom(this);
    }

    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new Builder(parent);
    }

    public static UserCollection getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<UserCollection> parser() {
      return PARSER;
    }

    public Parser<UserCollection> getParserForType() {
      return PARSER;
    }

    public UserCollection getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements UserCollectionOuterClass.UserCollectionOrBuilder {
      private int bitField0_;

      private List<UserItem> userItem_ = Collections.emptyList();
      private RepeatedFieldBuilderV3<UserItem, UserItem.Builder, UserItemOrBuilder> userItemBuilder_;

      public static final Descriptors.Descriptor getDescriptor() {
        return UserCollectionOuterClass.internal_static_UserCollection_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return UserCollectionOuterClass.internal_static_UserCollection_fieldAccessorTable
            .ensureFieldAccessorsInitialized(UserCollection.class, Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (UserCollection.alwaysUseFieldBuilders)
          getUserItemFieldBuilder();
      }

      public Builder clear() {
        super.clear();
        if (this.userItemBuilder_ == null) {
          this.userItem_ = Collections.emptyList();
          this.bitField0_ &= 0xFFFFFFFE;
        } else {
          this.userItemBuilder_.clear();
        }
        return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
        return UserCollectionOuterClass.internal_static_UserCollection_descriptor;
      }

      public UserCollection getDefaultInstanceForType() {
        return UserCollection.getDefaultInstance();
      }

      public UserCollection build() {
        UserCollection userCollection = buildPartial();
        if (!userCollection.isInitialized())
          throw newUninitializedMessageException(userCollection);
        return userCollection;
      }

      public UserCollection buildPartial() {
        UserCollection userCollection = new UserCollection(this);
        int fromBitField0 = this.bitField0_;
        if (this.userItemBuilder_ == null) {
          if ((fromBitField0 & 0x1) == 1) {
            this.userItem_ = Collections.unmodifiableList(this.userItem_);
            this.bitField0_ &= 0xFFFFFFFE;
          }
          userCollection.userItem_ = this.userItem_;
        } else {
          userCollection.userItem_ = this.userItemBuilder_.build();
        }
        onBuilt();
        return userCollection;
      }

      public Builder clone() {
        return super.clone();
      }

      public Builder setField(Descriptors.FieldDescriptor field, Object value) {
        return super.setField(field, value);
      }

      public Builder clearField(Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }

      public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }

      public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }

      public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        return super.addRepeatedField(field, value);
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof UserCollection)
          return mergeFrom((UserCollection)other);
        super.mergeFrom(other);
        return this;
      }

      public Builder mergeFrom(UserCollection other) {
        if (other == UserCollection.getDefaultInstance())
          return this;
        if (this.userItemBuilder_ == null) {
          if (!other.userItem_.isEmpty()) {
            if (this.userItem_.isEmpty()) {
              this.userItem_ = other.userItem_;
              this.bitField0_ &= 0xFFFFFFFE;
            } else {
              ensureUserItemIsMutable();
              this.userItem_.addAll(other.userItem_);
            }
            onChanged();
          }
        } else if (!other.userItem_.isEmpty()) {
          if (this.userItemBuilder_.isEmpty()) {
            this.userItemBuilder_.dispose();
            this.userItemBuilder_ = null;
            this.userItem_ = other.userItem_;
            this.bitField0_ &= 0xFFFFFFFE;
            this.userItemBuilder_ = UserCollection.alwaysUseFieldBuilders ?
              getUserItemFieldBuilder() : null;
          } else {
            this.userItemBuilder_.addAllMessages(other.userItem_);
          }
        }
        mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        UserCollection userCollection = null;
        try {
          userCollection = UserCollection.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          userCollection = (UserCollection)e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (userCollection != null)
            mergeFrom(userCollection);
        }
        return this;
      }

      private void ensureUserItemIsMutable() {
        if ((this.bitField0_ & 0x1) != 1) {
          this.userItem_ = new ArrayList<>(this.userItem_);
          this.bitField0_ |= 0x1;
        }
      }

      public List<UserItem> getUserItemList() {
        if (this.userItemBuilder_ == null)
          return Collections.unmodifiableList(this.userItem_);
        return this.userItemBuilder_.getMessageList();
      }

      public int getUserItemCount() {
        if (this.userItemBuilder_ == null)
          return this.userItem_.size();
        return this.userItemBuilder_.getCount();
      }

      public UserItem getUserItem(int index) {
        if (this.userItemBuilder_ == null)
          return this.userItem_.get(index);
        return this.userItemBuilder_.getMessage(index);
      }

      public Builder setUserItem(int index, UserItem value) {
        if (this.userItemBuilder_ == null) {
          if (value == null)
            throw new NullPointerException();
          ensureUserItemIsMutable();
          this.userItem_.set(index, value);
          onChanged();
        } else {
          this.userItemBuilder_.setMessage(index, value);
        }
        return this;
      }

      public Builder setUserItem(int index, UserItem.Builder builderForValue) {
        if (this.userItemBuilder_ == null) {
          ensureUserItemIsMutable();
          this.userItem_.set(index, builderForValue.build());
          onChanged();
        } else {
          this.userItemBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }

      public Builder addUserItem(UserItem value) {
        if (this.userItemBuilder_ == null) {
          if (value == null)
            throw new NullPointerException();
          ensureUserItemIsMutable();
          this.userItem_.add(value);
          onChanged();
        } else {
          this.userItemBuilder_.addMessage(value);
        }
        return this;
      }

      public Builder addUserItem(int index, UserItem value) {
        if (this.userItemBuilder_ == null) {
          if (value == null)
            throw new NullPointerException();
          ensureUserItemIsMutable();
          this.userItem_.add(index, value);
          onChanged();
        } else {
          this.userItemBuilder_.addMessage(index, value);
        }
        return this;
      }

      public Builder addUserItem(UserItem.Builder builderForValue) {
        if (this.userItemBuilder_ == null) {
          ensureUserItemIsMutable();
          this.userItem_.add(builderForValue.build());
          onChanged();
        } else {
          this.userItemBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }

      public Builder addUserItem(int index, UserItem.Builder builderForValue) {
        if (this.userItemBuilder_ == null) {
          ensureUserItemIsMutable();
          this.userItem_.add(index, builderForValue.build());
          onChanged();
        } else {
          this.userItemBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }

      public Builder addAllUserItem(Iterable<? extends UserItem> values) {
        if (this.userItemBuilder_ == null) {
          ensureUserItemIsMutable();
          AbstractMessageLite.Builder.addAll(values, this.userItem_);
          onChanged();
        } else {
          this.userItemBuilder_.addAllMessages(values);
        }
        return this;
      }

      public Builder clearUserItem() {
        if (this.userItemBuilder_ == null) {
          this.userItem_ = Collections.emptyList();
          this.bitField0_ &= 0xFFFFFFFE;
          onChanged();
        } else {
          this.userItemBuilder_.clear();
        }
        return this;
      }

      public Builder removeUserItem(int index) {
        if (this.userItemBuilder_ == null) {
          ensureUserItemIsMutable();
          this.userItem_.remove(index);
          onChanged();
        } else {
          this.userItemBuilder_.remove(index);
        }
        return this;
      }

      public UserItem.Builder getUserItemBuilder(int index) {
        return getUserItemFieldBuilder().getBuilder(index);
      }

      public UserItemOrBuilder getUserItemOrBuilder(int index) {
        if (this.userItemBuilder_ == null)
          return this.userItem_.get(index);
        return this.userItemBuilder_.getMessageOrBuilder(index);
      }

      public List<? extends UserItemOrBuilder> getUserItemOrBuilderList() {
        if (this.userItemBuilder_ != null)
          return this.userItemBuilder_.getMessageOrBuilderList();
        return Collections.unmodifiableList(this.userItem_);
      }

      public UserItem.Builder addUserItemBuilder() {
        return getUserItemFieldBuilder().addBuilder(UserItem.getDefaultInstance());
      }

      public UserItem.Builder addUserItemBuilder(int index) {
        return getUserItemFieldBuilder().addBuilder(index, UserItem.getDefaultInstance());
      }

      public List<UserItem.Builder> getUserItemBuilderList() {
        return getUserItemFieldBuilder().getBuilderList();
      }

      private RepeatedFieldBuilderV3<UserItem, UserItem.Builder, UserItemOrBuilder> getUserItemFieldBuilder() {
        if (this.userItemBuilder_ == null) {
          this.userItemBuilder_ = new RepeatedFieldBuilderV3<>(this.userItem_, ((this.bitField0_ & 0x1) == 1), getParentForChildren(), isClean());
          this.userItem_ = null;
        }
        return this.userItemBuilder_;
      }

      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }

    public static final class ContactMeta extends GeneratedMessageV3 implements ContactMetaOrBuilder {
      public static final int HASPROFILEPICTURE_FIELD_NUMBER = 2;

      public static final int ISBOT_FIELD_NUMBER = 5;

      public static final int ISGUEST_FIELD_NUMBER = 3;

      public static final int ISLOCATIONSHARING_FIELD_NUMBER = 7;

      public static final int NETWORKNAME_FIELD_NUMBER = 6;

      public static final int SELFUSER_FIELD_NUMBER = 1;

      public static final int TIMEIDLE_FIELD_NUMBER = 4;

      private static final long serialVersionUID = 0L;

      private static final ContactMeta DEFAULT_INSTANCE = new ContactMeta();

      @Deprecated
      public static final Parser<ContactMeta> PARSER;

      static {
        PARSER = new AbstractParser<ContactMeta>() {
            public ContactMeta parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
              return new ContactMeta(input, extensionRegistry);
            }
          };
      }

      private byte memoizedIsInitialized = -1;

      private boolean selfUser_;

      private boolean hasProfilePicture_;

      private boolean isGuest_;

      private long timeIdle_;

      private boolean isBot_;

      private volatile Object networkName_;

      private boolean isLocationSharing_;

      private int bitField0_;

      private ContactMeta(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
      }

      private ContactMeta() {
        this.selfUser_ = false;
        this.hasProfilePicture_ = false;
        this.isGuest_ = false;
        this.timeIdle_ = -1L;
        this.isBot_ = false;
        this.networkName_ = "";
        this.isLocationSharing_ = false;
      }

      public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
      }

      private ContactMeta(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null)
          throw new NullPointerException();
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
          while (!done) {
            int tag = input.readTag();
            if (tag == 0) {
              done = true;
            } else if (tag == 8) {
              this.bitField0_ |= 0x1;
              this.selfUser_ = input.readBool();
            } else if (tag == 16) {
              this.bitField0_ |= 0x2;
              this.hasProfilePicture_ = input.readBool();
            } else if (tag == 24) {
              this.bitField0_ |= 0x4;
              this.isGuest_ = input.readBool();
            } else if (tag == 32) {
              this.bitField0_ |= 0x8;
              this.timeIdle_ = input.readInt64();
            } else if (tag == 40) {
              this.bitField0_ |= 0x10;
              this.isBot_ = input.readBool();
            } else if (tag == 50) {
              ByteString byteString = input.readBytes();
              this.bitField0_ |= 0x20;
              this.networkName_ = byteString;
            } else if (tag == 56) {
              this.bitField0_ |= 0x40;
              this.isLocationSharing_ = input.readBool();
            } else if (!parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
              done = true;
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
          this.unknownFields = unknownFieldsBuilder.build();
          makeExtensionsImmutable();
        }
      }

      public static final Descriptors.Descriptor getDescriptor() {
        return UserCollectionOuterClass.internal_static_UserCollection_ContactMeta_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return UserCollectionOuterClass.internal_static_UserCollection_ContactMeta_fieldAccessorTable
            .ensureFieldAccessorsInitialized(ContactMeta.class, Builder.class);
      }

      public boolean hasSelfUser() {
        return ((this.bitField0_ & 0x1) == 1);
      }

      public boolean getSelfUser() {
        return this.selfUser_;
      }

      public boolean hasHasProfilePicture() {
        return ((this.bitField0_ & 0x2) == 2);
      }

      public boolean getHasProfilePicture() {
        return this.hasProfilePicture_;
      }

      public boolean hasIsGuest() {
        return ((this.bitField0_ & 0x4) == 4);
      }

      public boolean getIsGuest() {
        return this.isGuest_;
      }

      public boolean hasTimeIdle() {
        return ((this.bitField0_ & 0x8) == 8);
      }

      public long getTimeIdle() {
        return this.timeIdle_;
      }

      public boolean hasIsBot() {
        return ((this.bitField0_ & 0x10) == 16);
      }

      public boolean getIsBot() {
        return this.isBot_;
      }

      public boolean hasNetworkName() {
        return ((this.bitField0_ & 0x20) == 32);
      }

      public String getNetworkName() {
        Object object = this.networkName_;
        if (object instanceof String)
          return (String)object;
        ByteString byteString = (ByteString)object;
        String str = byteString.toStringUtf8();
        if (byteString.isValidUtf8())
          this.networkName_ = str;
        return str;
      }

      public ByteString getNetworkNameBytes() {
        Object object = this.networkName_;
        if (object instanceof String) {
          ByteString byteString = ByteString.copyFromUtf8((String)object);
          this.networkName_ = byteString;
          return byteString;
        }
        return (ByteString)object;
      }

      public boolean hasIsLocationSharing() {
        return ((this.bitField0_ & 0x40) == 64);
      }

      public boolean getIsLocationSharing() {
        return this.isLocationSharing_;
      }

      public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1)
          return true;
        if (isInitialized == 0)
          return false;
        this.memoizedIsInitialized = 1;
        return true;
      }

      public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 0x1) == 1)
          output.writeBool(1, this.selfUser_);
        if ((this.bitField0_ & 0x2) == 2)
          output.writeBool(2, this.hasProfilePicture_);
        if ((this.bitField0_ & 0x4) == 4)
          output.writeBool(3, this.isGuest_);
        if ((this.bitField0_ & 0x8) == 8)
          output.writeInt64(4, this.timeIdle_);
        if ((this.bitField0_ & 0x10) == 16)
          output.writeBool(5, this.isBot_);
        if ((this.bitField0_ & 0x20) == 32)
          GeneratedMessageV3.writeString(output, 6, this.networkName_);
        if ((this.bitField0_ & 0x40) == 64)
          output.writeBool(7, this.isLocationSharing_);
        this.unknownFields.writeTo(output);
      }

      public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1)
          return size;
        size = 0;
        if ((this.bitField0_ & 0x1) == 1)
          size += CodedOutputStream.computeBoolSize(1, this.selfUser_);
        if ((this.bitField0_ & 0x2) == 2)
          size += CodedOutputStream.computeBoolSize(2, this.hasProfilePicture_);
        if ((this.bitField0_ & 0x4) == 4)
          size += CodedOutputStream.computeBoolSize(3, this.isGuest_);
        if ((this.bitField0_ & 0x8) == 8)
          size += CodedOutputStream.computeInt64Size(4, this.timeIdle_);
        if ((this.bitField0_ & 0x10) == 16)
          size += CodedOutputStream.computeBoolSize(5, this.isBot_);
        if ((this.bitField0_ & 0x20) == 32)
          size += GeneratedMessageV3.computeStringSize(6, this.networkName_);
        if ((this.bitField0_ & 0x40) == 64)
          size += CodedOutputStream.computeBoolSize(7, this.isLocationSharing_);
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
      }

      public boolean equals(Object obj) {
        if (obj == this)
          return true;
        if (!(obj instanceof ContactMeta))
          return super.equals(obj);
        ContactMeta other = (ContactMeta)obj;
        boolean result = (hasSelfUser() == other.hasSelfUser());
        if (hasSelfUser())
          result = result && (getSelfUser() == other.getSelfUser());
        result = result && (hasHasProfilePicture() == other.hasHasProfilePicture());
        if (hasHasProfilePicture())
          result = result && (getHasProfilePicture() == other.getHasProfilePicture());
        result = result && (hasIsGuest() == other.hasIsGuest());
        if (hasIsGuest())
          result = result && (getIsGuest() == other.getIsGuest());
        result = result && (hasTimeIdle() == other.hasTimeIdle());
        if (hasTimeIdle())
          result = result && (getTimeIdle() == other.getTimeIdle());
        result = result && (hasIsBot() == other.hasIsBot());
        if (hasIsBot())
          result = result && (getIsBot() == other.getIsBot());
        result = result && (hasNetworkName() == other.hasNetworkName());
        if (hasNetworkName())
          result = result && getNetworkName().equals(other.getNetworkName());
        result = result && (hasIsLocationSharing() == other.hasIsLocationSharing());
        if (hasIsLocationSharing())
          result = result && (getIsLocationSharing() == other.getIsLocationSharing());
        result = result && this.unknownFields.equals(other.unknownFields);
        return result;
      }

      public int hashCode() {
        if (this.memoizedHashCode != 0)
          return this.memoizedHashCode;
        int hash = 779 + getDescriptor().hashCode();
        if (hasSelfUser())
          hash = (hash * 37 + 1) * 53 + Internal.hashBoolean(getSelfUser());
        if (hasHasProfilePicture())
          hash = (hash * 37 + 2) * 53 + Internal.hashBoolean(getHasProfilePicture());
        if (hasIsGuest())
          hash = (hash * 37 + 3) * 53 + Internal.hashBoolean(getIsGuest());
        if (hasTimeIdle())
          hash = (hash * 37 + 4) * 53 + Internal.hashLong(getTimeIdle());
        if (hasIsBot())
          hash = (hash * 37 + 5) * 53 + Internal.hashBoolean(getIsBot());
        if (hasNetworkName())
          hash = (hash * 37 + 6) * 53 + getNetworkName().hashCode();
        if (hasIsLocationSharing())
          hash = (hash * 37 + 7) * 53 + Internal.hashBoolean(getIsLocationSharing());
        hash = hash * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
      }

      public static ContactMeta parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static ContactMeta parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static ContactMeta parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static ContactMeta parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static ContactMeta parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static ContactMeta parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static ContactMeta parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static ContactMeta parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public static ContactMeta parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static ContactMeta parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static ContactMeta parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static ContactMeta parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public Builder newBuilderForType() {
        return newBuilder();
      }

      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
      }

      public static Builder newBuilder(ContactMeta prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      public Builder toBuilder() {
        return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
      }

      protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
      }

      public static ContactMeta getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      public static Parser<ContactMeta> parser() {
        return PARSER;
      }

      public Parser<ContactMeta> getParserForType() {
        return PARSER;
      }

      public ContactMeta getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
      }

      public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ContactMetaOrBuilder {
        private int bitField0_;

        private boolean selfUser_;

        private boolean hasProfilePicture_;

        private boolean isGuest_;

        private long timeIdle_ = -1L;

        private boolean isBot_;

        private Object networkName_ = "";

        private boolean isLocationSharing_;

        public static final Descriptors.Descriptor getDescriptor() {
          return UserCollectionOuterClass.internal_static_UserCollection_ContactMeta_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
          return UserCollectionOuterClass.internal_static_UserCollection_ContactMeta_fieldAccessorTable
              .ensureFieldAccessorsInitialized(ContactMeta.class, Builder.class);
        }

        private Builder() {
          maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
          boolean bool = ContactMeta.alwaysUseFieldBuilders;
        }

        public Builder clear() {
          super.clear();
          this.selfUser_ = false;
          this.bitField0_ &= 0xFFFFFFFE;
          this.hasProfilePicture_ = false;
          this.isGuest_ = false;
          this.timeIdle_ = -1L;
          this.isBot_ = false;
          this.networkName_ = "";
          this.isLocationSharing_ = false;
          this.bitField0_ &= 0xFFFFFFFD & 0xFFFFFFFB & 0xFFFFFFF7 & 0xFFFFFFEF & 0xFFFFFFDF & 0xFFFFFFBF;
          return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
          return UserCollectionOuterClass.internal_static_UserCollection_ContactMeta_descriptor;
        }

        public ContactMeta getDefaultInstanceForType() {
          return ContactMeta.getDefaultInstance();
        }

        public ContactMeta build() {
          ContactMeta contactMeta = buildPartial();
          if (!contactMeta.isInitialized())
            throw newUninitializedMessageException(contactMeta);
          return contactMeta;
        }

        public ContactMeta buildPartial() {
          ContactMeta contactMeta = new ContactMeta(this);
          int fromBitField0 = this.bitField0_;
          int toBitField0 = 0;
          if ((fromBitField0 & 0x1) == 1)
            toBitField0 |= 0x1;
          contactMeta.selfUser_ = this.selfUser_;
          if ((fromBitField0 & 0x2) == 2)
            toBitField0 |= 0x2;
          contactMeta.hasProfilePicture_ = this.hasProfilePicture_;
          if ((fromBitField0 & 0x4) == 4)
            toBitField0 |= 0x4;
          contactMeta.isGuest_ = this.isGuest_;
          if ((fromBitField0 & 0x8) == 8)
            toBitField0 |= 0x8;
          contactMeta.timeIdle_ = this.timeIdle_;
          if ((fromBitField0 & 0x10) == 16)
            toBitField0 |= 0x10;
          contactMeta.isBot_ = this.isBot_;
          if ((fromBitField0 & 0x20) == 32)
            toBitField0 |= 0x20;
          contactMeta.networkName_ = this.networkName_;
          if ((fromBitField0 & 0x40) == 64)
            toBitField0 |= 0x40;
          contactMeta.isLocationSharing_ = this.isLocationSharing_;
          contactMeta.bitField0_ = toBitField0;
          onBuilt();
          return contactMeta;
        }

        public Builder clone() {
          return super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
          return super.setField(field, value);
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
          return super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
          return super.clearOneof(oneof);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
          return super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
          return super.addRepeatedField(field, value);
        }

        public Builder mergeFrom(Message other) {
          if (other instanceof ContactMeta)
            return mergeFrom((ContactMeta)other);
          super.mergeFrom(other);
          return this;
        }

        public Builder mergeFrom(ContactMeta other) {
          if (other == ContactMeta.getDefaultInstance())
            return this;
          if (other.hasSelfUser())
            setSelfUser(other.getSelfUser());
          if (other.hasHasProfilePicture())
            setHasProfilePicture(other.getHasProfilePicture());
          if (other.hasIsGuest())
            setIsGuest(other.getIsGuest());
          if (other.hasTimeIdle())
            setTimeIdle(other.getTimeIdle());
          if (other.hasIsBot())
            setIsBot(other.getIsBot());
          if (other.hasNetworkName()) {
            this.bitField0_ |= 0x20;
            this.networkName_ = other.networkName_;
            onChanged();
          }
          if (other.hasIsLocationSharing())
            setIsLocationSharing(other.getIsLocationSharing());
          mergeUnknownFields(other.unknownFields);
          onChanged();
          return this;
        }

        public final boolean isInitialized() {
          return true;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          ContactMeta contactMeta = null;
          try {
            contactMeta = ContactMeta.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            contactMeta = (ContactMeta)e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (contactMeta != null)
              mergeFrom(contactMeta);
          }
          return this;
        }

        public boolean hasSelfUser() {
          return ((this.bitField0_ & 0x1) == 1);
        }

        public boolean getSelfUser() {
          return this.selfUser_;
        }

        public Builder setSelfUser(boolean value) {
          this.bitField0_ |= 0x1;
          this.selfUser_ = value;
          onChanged();
          return this;
        }

        public Builder clearSelfUser() {
          this.bitField0_ &= 0xFFFFFFFE;
          this.selfUser_ = false;
          onChanged();
          return this;
        }

        public boolean hasHasProfilePicture() {
          return ((this.bitField0_ & 0x2) == 2);
        }

        public boolean getHasProfilePicture() {
          return this.hasProfilePicture_;
        }

        public Builder setHasProfilePicture(boolean value) {
          this.bitField0_ |= 0x2;
          this.hasProfilePicture_ = value;
          onChanged();
          return this;
        }

        public Builder clearHasProfilePicture() {
          this.bitField0_ &= 0xFFFFFFFD;
          this.hasProfilePicture_ = false;
          onChanged();
          return this;
        }

        public boolean hasIsGuest() {
          return ((this.bitField0_ & 0x4) == 4);
        }

        public boolean getIsGuest() {
          return this.isGuest_;
        }

        public Builder setIsGuest(boolean value) {
          this.bitField0_ |= 0x4;
          this.isGuest_ = value;
          onChanged();
          return this;
        }

        public Builder clearIsGuest() {
          this.bitField0_ &= 0xFFFFFFFB;
          this.isGuest_ = false;
          onChanged();
          return this;
        }

        public boolean hasTimeIdle() {
          return ((this.bitField0_ & 0x8) == 8);
        }

        public long getTimeIdle() {
          return this.timeIdle_;
        }

        public Builder setTimeIdle(long value) {
          this.bitField0_ |= 0x8;
          this.timeIdle_ = value;
          onChanged();
          return this;
        }

        public Builder clearTimeIdle() {
          this.bitField0_ &= 0xFFFFFFF7;
          this.timeIdle_ = -1L;
          onChanged();
          return this;
        }

        public boolean hasIsBot() {
          return ((this.bitField0_ & 0x10) == 16);
        }

        public boolean getIsBot() {
          return this.isBot_;
        }

        public Builder setIsBot(boolean value) {
          this.bitField0_ |= 0x10;
          this.isBot_ = value;
          onChanged();
          return this;
        }

        public Builder clearIsBot() {
          this.bitField0_ &= 0xFFFFFFEF;
          this.isBot_ = false;
          onChanged();
          return this;
        }

        public boolean hasNetworkName() {
          return ((this.bitField0_ & 0x20) == 32);
        }

        public String getNetworkName() {
          Object object = this.networkName_;
          if (!(object instanceof String)) {
            ByteString byteString = (ByteString)object;
            String str = byteString.toStringUtf8();
            if (byteString.isValidUtf8())
              this.networkName_ = str;
            return str;
          }
          return (String)object;
        }

        public ByteString getNetworkNameBytes() {
          Object object = this.networkName_;
          if (object instanceof String) {
            ByteString byteString = ByteString.copyFromUtf8((String)object);
            this.networkName_ = byteString;
            return byteString;
          }
          return (ByteString)object;
        }

        public Builder setNetworkName(String value) {
          if (value == null)
            throw new NullPointerException();
          this.bitField0_ |= 0x20;
          this.networkName_ = value;
          onChanged();
          return this;
        }

        public Builder clearNetworkName() {
          this.bitField0_ &= 0xFFFFFFDF;
          this.networkName_ = ContactMeta.getDefaultInstance().getNetworkName();
          onChanged();
          return this;
        }

        public Builder setNetworkNameBytes(ByteString value) {
          if (value == null)
            throw new NullPointerException();
          this.bitField0_ |= 0x20;
          this.networkName_ = value;
          onChanged();
          return this;
        }

        public boolean hasIsLocationSharing() {
          return ((this.bitField0_ & 0x40) == 64);
        }

        public boolean getIsLocationSharing() {
          return this.isLocationSharing_;
        }

        public Builder setIsLocationSharing(boolean value) {
          this.bitField0_ |= 0x40;
          this.isLocationSharing_ = value;
          onChanged();
          return this;
        }

        public Builder clearIsLocationSharing() {
          this.bitField0_ &= 0xFFFFFFBF;
          this.isLocationSharing_ = false;
          onChanged();
          return this;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
          return super.setUnknownFields(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
          return super.mergeUnknownFields(unknownFields);
        }
      }
    }

    public interface ContactMetaOrBuilder extends MessageOrBuilder {
      boolean hasSelfUser();

      boolean getSelfUser();

      boolean hasHasProfilePicture();

      boolean getHasProfilePicture();

      boolean hasIsGuest();

      boolean getIsGuest();

      boolean hasTimeIdle();

      long getTimeIdle();

      boolean hasIsBot();

      boolean getIsBot();

      boolean hasNetworkName();

      String getNetworkName();

      ByteString getNetworkNameBytes();

      boolean hasIsLocationSharing();

      boolean getIsLocationSharing();
    }

    public static final class UserItem extends GeneratedMessageV3 implements UserItemOrBuilder {
      public static final int USERADDITIONALMETA_FIELD_NUMBER = 2;

      public static final int USERDATA_FIELD_NUMBER = 1;

      private static final long serialVersionUID = 0L;

      private static final UserItem DEFAULT_INSTANCE = new UserItem();

      @Deprecated
      public static final Parser<UserItem> PARSER;

      static {
        PARSER = new AbstractParser<UserItem>() {
            public UserItem parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
              return new UserItem(input, extensionRegistry);
            }
          };
      }

      private byte memoizedIsInitialized = -1;

      private ContactMeta userAdditionalMeta_;

      private int bitField0_;

      private ContactBackupProto.ContactBackup.Contact userData_;

      private UserItem(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
      }

      private UserItem() {
      }

      public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
      }

      private UserItem(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null)
          throw new NullPointerException();
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
          while (!done) {
            int tag = input.readTag();
            if (tag == 0) {
              done = true;
            } else if (tag == 10) {
              ContactBackupProto.ContactBackup.Contact.Builder subBuilder = null;
              if ((this.bitField0_ & 0x1) == 1)
                subBuilder = this.userData_.toBuilder();
              this.userData_ = input.readMessage(ContactBackupProto.ContactBackup.Contact.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(this.userData_);
                this.userData_ = subBuilder.buildPartial();
              }
              this.bitField0_ |= 0x1;
            } else if (tag == 18) {
              ContactMeta.Builder subBuilder = null;
              if ((this.bitField0_ & 0x2) == 2)
                subBuilder = this.userAdditionalMeta_.toBuilder();
              this.userAdditionalMeta_ = input.readMessage(ContactMeta.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(this.userAdditionalMeta_);
                this.userAdditionalMeta_ = subBuilder.buildPartial();
              }
              this.bitField0_ |= 0x2;
            } else if (!parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
              done = true;
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
          this.unknownFields = unknownFieldsBuilder.build();
          makeExtensionsImmutable();
        }
      }

      public static final Descriptors.Descriptor getDescriptor() {
        return UserCollectionOuterClass.internal_static_UserCollection_UserItem_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return UserCollectionOuterClass.internal_static_UserCollection_UserItem_fieldAccessorTable
            .ensureFieldAccessorsInitialized(UserItem.class, Builder.class);
      }

      public boolean hasUserData() {
        return ((this.bitField0_ & 0x1) == 1);
      }

      public ContactBackupProto.ContactBackup.Contact getUserData() {
        return (this.userData_ == null) ? ContactBackupProto.ContactBackup.Contact.getDefaultInstance() : this.userData_;
      }

      public ContactBackupProto.ContactBackup.ContactOrBuilder getUserDataOrBuilder() {
        return (this.userData_ == null) ? ContactBackupProto.ContactBackup.Contact.getDefaultInstance() : this.userData_;
      }

      public boolean hasUserAdditionalMeta() {
        return ((this.bitField0_ & 0x2) == 2);
      }

      public ContactMeta getUserAdditionalMeta() {
        return (this.userAdditionalMeta_ == null) ? ContactMeta.getDefaultInstance() : this.userAdditionalMeta_;
      }

      public ContactMetaOrBuilder getUserAdditionalMetaOrBuilder() {
        return (this.userAdditionalMeta_ == null) ? ContactMeta.getDefaultInstance() : this.userAdditionalMeta_;
      }

      public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1)
          return true;
        if (isInitialized == 0)
          return false;
        this.memoizedIsInitialized = 1;
        return true;
      }

      public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 0x1) == 1)
          output.writeMessage(1, getUserData());
        if ((this.bitField0_ & 0x2) == 2)
          output.writeMessage(2, getUserAdditionalMeta());
        this.unknownFields.writeTo(output);
      }

      public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1)
          return size;
        size = 0;
        if ((this.bitField0_ & 0x1) == 1)
          size += CodedOutputStream.computeMessageSize(1, getUserData());
        if ((this.bitField0_ & 0x2) == 2)
          size += CodedOutputStream.computeMessageSize(2, getUserAdditionalMeta());
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
      }

      public boolean equals(Object obj) {
        if (obj == this)
          return true;
        if (!(obj instanceof UserItem))
          return super.equals(obj);
        UserItem other = (UserItem)obj;
        boolean result = (hasUserData() == other.hasUserData());
        if (hasUserData())
          result = result && getUserData().equals(other.getUserData());
        result = result && (hasUserAdditionalMeta() == other.hasUserAdditionalMeta());
        if (hasUserAdditionalMeta())
          result = result && getUserAdditionalMeta().equals(other.getUserAdditionalMeta());
        result = result && this.unknownFields.equals(other.unknownFields);
        return result;
      }

      public int hashCode() {
        if (this.memoizedHashCode != 0)
          return this.memoizedHashCode;
        int hash = 779 + getDescriptor().hashCode();
        if (hasUserData())
          hash = (hash * 37 + 1) * 53 + getUserData().hashCode();
        if (hasUserAdditionalMeta())
          hash = (hash * 37 + 2) * 53 + getUserAdditionalMeta().hashCode();
        hash = hash * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
      }

      public static UserItem parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static UserItem parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static UserItem parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static UserItem parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static UserItem parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static UserItem parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static UserItem parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static UserItem parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public static UserItem parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static UserItem parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static UserItem parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static UserItem parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public Builder newBuilderForType() {
        return newBuilder();
      }

      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
      }

      public static Builder newBuilder(UserItem prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      public Builder toBuilder() {
        return (this == DEFAULT_INSTANCE) ? new Builder() : (new Builder()).mergeFrom(this);
      }

      protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
      }

      public static UserItem getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      public static Parser<UserItem> parser() {
        return PARSER;
      }

      public Parser<UserItem> getParserForType() {
        return PARSER;
      }

      public UserItem getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
      }

      public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements UserItemOrBuilder {
        private int bitField0_;

        private ContactBackupProto.ContactBackup.Contact userData_ = null;
        private SingleFieldBuilderV3<ContactBackupProto.ContactBackup.Contact, ContactBackupProto.ContactBackup.Contact.Builder, ContactBackupProto.ContactBackup.ContactOrBuilder> userDataBuilder_;
        private ContactMeta userAdditionalMeta_ = null;
        private SingleFieldBuilderV3<ContactMeta, ContactMeta.Builder, ContactMetaOrBuilder> userAdditionalMetaBuilder_;

        public static final Descriptors.Descriptor getDescriptor() {
          return UserCollectionOuterClass.internal_static_UserCollection_UserItem_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
          return UserCollectionOuterClass.internal_static_UserCollection_UserItem_fieldAccessorTable
              .ensureFieldAccessorsInitialized(UserItem.class, Builder.class);
        }

        private Builder() {
          maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
          if (UserItem.alwaysUseFieldBuilders) {
            getUserDataFieldBuilder();
            getUserAdditionalMetaFieldBuilder();
          }
        }

        public Builder clear() {
          super.clear();
          if (this.userDataBuilder_ == null) {
            this.userData_ = null;
          } else {
            this.userDataBuilder_.clear();
          }
          this.bitField0_ &= 0xFFFFFFFE;
          if (this.userAdditionalMetaBuilder_ == null) {
            this.userAdditionalMeta_ = null;
          } else {
            this.userAdditionalMetaBuilder_.clear();
          }
          this.bitField0_ &= 0xFFFFFFFD;
          return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
          return UserCollectionOuterClass.internal_static_UserCollection_UserItem_descriptor;
        }

        public UserItem getDefaultInstanceForType() {
          return UserItem.getDefaultInstance();
        }

        public UserItem build() {
          UserItem userItem = buildPartial();
          if (!userItem.isInitialized())
            throw newUninitializedMessageException(userItem);
          return userItem;
        }

        public UserItem buildPartial() {
          UserItem userItem = new UserItem(this);
          int fromBitField0 = this.bitField0_;
          int toBitField0 = 0;
          if ((fromBitField0 & 0x1) == 1)
            toBitField0 |= 0x1;
          if (this.userDataBuilder_ == null) {
            userItem.userData_ = this.userData_;
          } else {
            userItem.userData_ = this.userDataBuilder_.build();
          }
          if ((fromBitField0 & 0x2) == 2)
            toBitField0 |= 0x2;
          if (this.userAdditionalMetaBuilder_ == null) {
            userItem.userAdditionalMeta_ = this.userAdditionalMeta_;
          } else {
            userItem.userAdditionalMeta_ = this.userAdditionalMetaBuilder_.build();
          }
          userItem.bitField0_ = toBitField0;
          onBuilt();
          return userItem;
        }

        public Builder clone() {
          return super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
          return super.setField(field, value);
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
          return super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
          return super.clearOneof(oneof);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
          return super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
          return super.addRepeatedField(field, value);
        }

        public Builder mergeFrom(Message other) {
          if (other instanceof UserItem)
            return mergeFrom((UserItem)other);
          super.mergeFrom(other);
          return this;
        }

        public Builder mergeFrom(UserItem other) {
          if (other == UserItem.getDefaultInstance())
            return this;
          if (other.hasUserData())
            mergeUserData(other.getUserData());
          if (other.hasUserAdditionalMeta())
            mergeUserAdditionalMeta(other.getUserAdditionalMeta());
          mergeUnknownFields(other.unknownFields);
          onChanged();
          return this;
        }

        public final boolean isInitialized() {
          return true;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          UserItem userItem = null;
          try {
            userItem = UserItem.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            userItem = (UserItem)e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (userItem != null)
              mergeFrom(userItem);
          }
          return this;
        }

        public boolean hasUserData() {
          return ((this.bitField0_ & 0x1) == 1);
        }

        public ContactBackupProto.ContactBackup.Contact getUserData() {
          if (this.userDataBuilder_ == null)
            return (this.userData_ == null) ? ContactBackupProto.ContactBackup.Contact.getDefaultInstance() : this.userData_;
          return this.userDataBuilder_.getMessage();
        }

        public Builder setUserData(ContactBackupProto.ContactBackup.Contact value) {
          if (this.userDataBuilder_ == null) {
            if (value == null)
              throw new NullPointerException();
            this.userData_ = value;
            onChanged();
          } else {
            this.userDataBuilder_.setMessage(value);
          }
          this.bitField0_ |= 0x1;
          return this;
        }

        public Builder setUserData(ContactBackupProto.ContactBackup.Contact.Builder builderForValue) {
          if (this.userDataBuilder_ == null) {
            this.userData_ = builderForValue.build();
            onChanged();
          } else {
            this.userDataBuilder_.setMessage(builderForValue.build());
          }
          this.bitField0_ |= 0x1;
          return this;
        }

        public Builder mergeUserData(ContactBackupProto.ContactBackup.Contact value) {
          if (this.userDataBuilder_ == null) {
            if ((this.bitField0_ & 0x1) == 1 && this.userData_ != null && this.userData_ != ContactBackupProto.ContactBackup.Contact.getDefaultInstance()) {
              this.userData_ = ContactBackupProto.ContactBackup.Contact.newBuilder(this.userData_).mergeFrom(value).buildPartial();
            } else {
              this.userData_ = value;
            }
            onChanged();
          } else {
            this.userDataBuilder_.mergeFrom(value);
          }
          this.bitField0_ |= 0x1;
          return this;
        }

        public Builder clearUserData() {
          if (this.userDataBuilder_ == null) {
            this.userData_ = null;
            onChanged();
          } else {
            this.userDataBuilder_.clear();
          }
          this.bitField0_ &= 0xFFFFFFFE;
          return this;
        }

        public ContactBackupProto.ContactBackup.Contact.Builder getUserDataBuilder() {
          this.bitField0_ |= 0x1;
          onChanged();
          return getUserDataFieldBuilder().getBuilder();
        }

        public ContactBackupProto.ContactBackup.ContactOrBuilder getUserDataOrBuilder() {
          if (this.userDataBuilder_ != null)
            return this.userDataBuilder_.getMessageOrBuilder();
          return (this.userData_ == null) ? ContactBackupProto.ContactBackup.Contact.getDefaultInstance() : this.userData_;
        }

        private SingleFieldBuilderV3<ContactBackupProto.ContactBackup.Contact, ContactBackupProto.ContactBackup.Contact.Builder, ContactBackupProto.ContactBackup.ContactOrBuilder> getUserDataFieldBuilder() {
          if (this.userDataBuilder_ == null) {
            this.userDataBuilder_ = new SingleFieldBuilderV3<>(getUserData(), getParentForChildren(), isClean());
            this.userData_ = null;
          }
          return this.userDataBuilder_;
        }

        public boolean hasUserAdditionalMeta() {
          return ((this.bitField0_ & 0x2) == 2);
        }

        public ContactMeta getUserAdditionalMeta() {
          if (this.userAdditionalMetaBuilder_ == null)
            return (this.userAdditionalMeta_ == null) ? ContactMeta.getDefaultInstance() : this.userAdditionalMeta_;
          return this.userAdditionalMetaBuilder_.getMessage();
        }

        public Builder setUserAdditionalMeta(ContactMeta value) {
          if (this.userAdditionalMetaBuilder_ == null) {
            if (value == null)
              throw new NullPointerException();
            this.userAdditionalMeta_ = value;
            onChanged();
          } else {
            this.userAdditionalMetaBuilder_.setMessage(value);
          }
          this.bitField0_ |= 0x2;
          return this;
        }

        public Builder setUserAdditionalMeta(ContactMeta.Builder builderForValue) {
          if (this.userAdditionalMetaBuilder_ == null) {
            this.userAdditionalMeta_ = builderForValue.build();
            onChanged();
          } else {
            this.userAdditionalMetaBuilder_.setMessage(builderForValue.build());
          }
          this.bitField0_ |= 0x2;
          return this;
        }

        public Builder mergeUserAdditionalMeta(ContactMeta value) {
          if (this.userAdditionalMetaBuilder_ == null) {
            if ((this.bitField0_ & 0x2) == 2 && this.userAdditionalMeta_ != null && this.userAdditionalMeta_ != ContactMeta.getDefaultInstance()) {
              this.userAdditionalMeta_ = ContactMeta.newBuilder(this.userAdditionalMeta_).mergeFrom(value).buildPartial();
            } else {
              this.userAdditionalMeta_ = value;
            }
            onChanged();
          } else {
            this.userAdditionalMetaBuilder_.mergeFrom(value);
          }
          this.bitField0_ |= 0x2;
          return this;
        }

        public Builder clearUserAdditionalMeta() {
          if (this.userAdditionalMetaBuilder_ == null) {
            this.userAdditionalMeta_ = null;
            onChanged();
          } else {
            this.userAdditionalMetaBuilder_.clear();
          }
          this.bitField0_ &= 0xFFFFFFFD;
          return this;
        }

        public ContactMeta.Builder getUserAdditionalMetaBuilder() {
          this.bitField0_ |= 0x2;
          onChanged();
          return getUserAdditionalMetaFieldBuilder().getBuilder();
        }

        public ContactMetaOrBuilder getUserAdditionalMetaOrBuilder() {
          if (this.userAdditionalMetaBuilder_ != null)
            return this.userAdditionalMetaBuilder_.getMessageOrBuilder();
          return (this.userAdditionalMeta_ == null) ? ContactMeta.getDefaultInstance() : this.userAdditionalMeta_;
        }

        private SingleFieldBuilderV3<ContactMeta, ContactMeta.Builder, ContactMetaOrBuilder> getUserAdditionalMetaFieldBuilder() {
          if (this.userAdditionalMetaBuilder_ == null) {
            this.userAdditionalMetaBuilder_ = new SingleFieldBuilderV3<>(getUserAdditionalMeta(), getParentForChildren(), isClean());
            this.userAdditionalMeta_ = null;
          }
          return this.userAdditionalMetaBuilder_;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
          return super.setUnknownFields(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
          return super.mergeUnknownFields(unknownFields);
        }
      }
    }

    public interface UserItemOrBuilder extends MessageOrBuilder {
      boolean hasUserData();

      ContactBackupProto.ContactBackup.Contact getUserData();

      ContactBackupProto.ContactBackup.ContactOrBuilder getUserDataOrBuilder();

      boolean hasUserAdditionalMeta();

      ContactMeta getUserAdditionalMeta();

      ContactMetaOrBuilder getUserAdditionalMetaOrBuilder();
    }
  }

  public interface UserCollectionOrBuilder extends MessageOrBuilder {
    List<UserCollection.UserItem> getUserItemList();

    UserCollection.UserItem getUserItem(int index);

    int getUserItemCount();

    List<? extends UserCollection.UserItemOrBuilder> getUserItemOrBuilderList();

    UserCollection.UserItemOrBuilder getUserItemOrBuilder(int index);
  }
}
