/*
 * Defines two nested protocol buffers message types: an outer message with three optional strings
 * and a repeated list of inner FileItem messages, and the inner message with a string id, a
 * FileItemType enum, two more strings and two unsigned 64-bit numbers. Immutable messages come
 * either from a stream-parsing constructor reached through each type's PARSER, or from a Builder's
 * buildPartial. They go back out through writeTo, and getSerializedSize predicts the same byte
 * count. Messages and builders record which optional fields are set as bits in an int bitField0_.
 * String fields hold either a String or a ByteString and convert lazily when read. The static
 * block at the bottom builds the descriptors and field accessor tables that every getDescriptor
 * and reflective accessor reads, and it runs when this outer class is initialized.
 */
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
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileCollectionOuterClass {
  /**
   * The private constructor means no instances exist; the class only groups the nested types and
   * the static descriptor state.
   */
  private FileCollectionOuterClass() {}

  /**
   * No extensions are declared for these messages, so there is nothing to add to the registry and
   * the body stays empty.
   */
  public static void registerAllExtensions(ExtensionRegistryLite registry) {
  }

  /**
   * The full registry is a subtype of the lite one, so the cast just forwards to the lite
   * overload, which does nothing.
   */
  public static void registerAllExtensions(ExtensionRegistry registry) {
    registerAllExtensions((ExtensionRegistryLite) registry);
  }

  /**
   * The message and its Builder both implement this read-only view, so code that only reads fields
   * can accept either one.
   */
  public interface FileCollectionOrBuilder extends MessageOrBuilder {

    // optional string currentFolderUuid = 1;
    
    boolean hasCurrentFolderUuid();

    
    /**
     * Returns the empty string when the field is unset, so call hasCurrentFolderUuid to tell an
     * unset field from one set to "".
     */
    String getCurrentFolderUuid();
    
    ByteString
        getCurrentFolderUuidBytes();

    // optional string currentPath = 2;
    
    boolean hasCurrentPath();

    
    String getCurrentPath();
    
    ByteString
        getCurrentPathBytes();

    // repeated .FileCollection.FileItem fileItems = 3;
    
    List<FileCollection.FileItem> 
        getFileItemsList();
    
    /**
     * The index must be in the range 0 to getFileItemsCount() minus 1; otherwise the backing list
     * throws IndexOutOfBoundsException.
     */
    FileCollection.FileItem getFileItems(int index);
    
    int getFileItemsCount();
    
    List<? extends FileCollection.FileItemOrBuilder> 
        getFileItemsOrBuilderList();

    
    FileCollection.FileItemOrBuilder getFileItemsOrBuilder(
        int index);

    // optional string currentPathUuid = 4;
    
    boolean hasCurrentPathUuid();

    
    String getCurrentPathUuid();
    
    ByteString
        getCurrentPathUuidBytes();
  }

  public static final class FileCollection extends
      GeneratedMessageV3 implements
      FileCollectionOrBuilder {
    // Use FileCollection.newBuilder() to construct.
    private FileCollection(GeneratedMessageV3.Builder<?> builder) {
      // Takes the unknown fields collected by the builder. buildPartial then copies each field
      // value and the presence bits into the new object.
      super(builder);
    }
    /**
     * The no-argument constructor gives every field its empty value: "" for strings and an empty
     * immutable list. bitField0_ stays 0, so nothing reads as present. DEFAULT_INSTANCE is built
     * this way.
     */
    private FileCollection() {
      currentFolderUuid_ = "";
      currentPath_ = "";
      fileItems_ = Collections.emptyList();
      currentPathUuid_ = "";
    }

    /**
     * Holds tags read from the wire that this type does not define. writeTo emits them again, so
     * unrecognised data survives a parse and re-serialize round trip.
     */
    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parses one message from the stream, field by field, until tag 0 or an end-group tag is
     * reached. If a scalar field number appears twice, the later value overwrites the earlier one;
     * each fileItems entry is appended to the list.
     */
    private FileCollection(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Runs the default constructor first, so fields missing from the input keep their empty
      // values instead of staying null.
      this();
      // The registry is passed down to parseUnknownField and to nested readMessage calls, so a
      // null registry is rejected before any byte is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      // This local bit only records whether fileItems_ has been replaced by a fresh ArrayList
      // during this parse. It shares the value 0x4 with the presence bit for currentPathUuid, but
      // the two live in different ints and do not clash.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag packs the field number and the wire type as (number << 3) | wireType, so each
          // case label below identifies both the field and how it is encoded.
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of the input, which ends the loop normally.
            case 0:
              done = true;
              break;
            // Any tag not listed is stored in unknownFields. parseUnknownField returns false on an
            // end-group tag, which also ends this message.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // 10 = (1 << 3) | 2: field 1, length-delimited. The raw bytes are kept undecoded, and
            // getCurrentFolderUuid converts them to a String on first use.
            case 10: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000001;
              currentFolderUuid_ = bs;
              break;
            }
            // 18 = (2 << 3) | 2: field 2 as length-delimited bytes. It sets presence bit 0x2.
            case 18: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000002;
              currentPath_ = bs;
              break;
            }
            // 26 = (3 << 3) | 2: one embedded FileItem. The first occurrence swaps the shared
            // empty list for a new ArrayList, and later occurrences append to that same list.
            case 26: {
              if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                fileItems_ = new ArrayList<FileItem>();
                mutable_bitField0_ |= 0x00000004;
              }
              // The nested message is parsed by FileItem's own stream constructor, using the same
              // registry, and is added in wire order.
              fileItems_.add(
                  input.readMessage(FileItem.PARSER, extensionRegistry));
              break;
            }
            // 34 = (4 << 3) | 2: field 4. In the message, currentPathUuid uses presence bit 0x4
            // because the repeated field takes no presence bit here.
            case 34: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000004;
              currentPathUuid_ = bs;
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly filled message to the exception. A caller such as Builder.mergeFrom
        // can then keep the fields read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Any other I/O failure is wrapped in the protocol buffer exception type, so callers of
        // the parse constructor only see that one checked exception.
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike. It freezes the list it created, so neither the
        // finished message nor the partial one exposes a mutable list.
        if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
          fileItems_ = Collections.unmodifiableList(fileItems_);
        }
        // The unknown fields are built and extensions made immutable in the finally block as well,
        // so a partial message handed out through the exception is complete in form.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the message descriptor that the static block at the bottom of the outer class sets
     * up.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return FileCollectionOuterClass.internal_static_FileCollection_descriptor;
    }

    /**
     * The accessor table maps descriptor fields to the getter and setter methods by name.
     * ensureFieldAccessorsInitialized resolves those methods on first use.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FileCollectionOuterClass.internal_static_FileCollection_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FileCollection.class, Builder.class);
    }

    /**
     * Protobuf enum {@code FileCollection.FileItemType}
     */
    public enum FileItemType
        implements ProtocolMessageEnum {
      
      /**
       * The declaration order must match the order of values in the enum descriptor, because
       * getValueDescriptor and valueOf(EnumValueDescriptor) convert between them by position.
       */
      Unknown(0),
      
      LegacyFolder(1),
      
      File(2),
      
      Folder(3),
      ;

      
      public static final int Unknown_VALUE = 0;
      
      public static final int LegacyFolder_VALUE = 1;
      
      public static final int File_VALUE = 2;
      
      public static final int Folder_VALUE = 3;


      /**
       * Returns the number written on the wire, which is separate from ordinal(). For these four
       * constants the two happen to coincide.
       */
      public final int getNumber() {
        return value;
      }

      
      @Deprecated
      public static FileItemType valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null rather than throwing for a number with no constant. For example, 7 gives
       * null, and callers turn that into an unknown field or into Unknown.
       */
      public static FileItemType forNumber(int value) {
        switch (value) {
          case 0: return Unknown;
          case 1: return LegacyFolder;
          case 2: return File;
          case 3: return Folder;
          default: return null;
        }
      }

      /**
       * Exposes number-to-constant lookup through the library's EnumLiteMap interface. The lookup
       * is the same forNumber switch.
       */
      public static Internal.EnumLiteMap<FileItemType>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<
          FileItemType> internalValueMap =
            new Internal.EnumLiteMap<FileItemType>() {
              public FileItemType findValueByNumber(int number) {
                return FileItemType.forNumber(number);
              }
            };

      /**
       * Looks up the value descriptor by ordinal; for example, File has ordinal 2 and maps to the
       * third value of the enum descriptor.
       */
      public final Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(ordinal());
      }
      public final Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final Descriptors.EnumDescriptor
          getDescriptor() {
        // This enum is the first, and only, enum type nested in the outer message's descriptor,
        // hence index 0.
        return FileCollection.getDescriptor().getEnumTypes().get(0);
      }

      /**
       * values() returns a new array on every call, so the array is cached once for
       * valueOf(EnumValueDescriptor).
       */
      private static final FileItemType[] VALUES = values();

      /**
       * Rejects a descriptor that belongs to another enum type, then uses the descriptor's index
       * directly as a position in VALUES.
       */
      public static FileItemType valueOf(
          Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      private final int value;

      private FileItemType(int value) {
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:FileCollection.FileItemType)
    }

    /**
     * The read-only view shared by FileItem and FileItem.Builder. Each optional field has a has
     * method and a getter that returns the default when the field is unset.
     */
    public interface FileItemOrBuilder extends
        MessageOrBuilder {

      // optional string uuid = 1;
      
      boolean hasUuid();

      
      String getUuid();
      
      ByteString
          getUuidBytes();

      // optional .FileCollection.FileItemType fileItemType = 2;
      
      boolean hasFileItemType();

      
      /**
       * Never returns null; a stored number with no matching constant is reported as Unknown.
       */
      FileItemType getFileItemType();

      // optional string name = 3;
      
      boolean hasName();

      
      String getName();
      
      ByteString
          getNameBytes();

      // optional string mimeType = 4;
      
      boolean hasMimeType();

      
      String getMimeType();
      
      ByteString
          getMimeTypeBytes();

      // optional uint64 modifiedTimestamp = 5;
      
      boolean hasModifiedTimestamp();

      
      /**
       * The field is an unsigned 64-bit value held in a signed long. For example, 2^63 on the wire
       * reads back as -9223372036854775808, so use Long unsigned helpers to compare or print it.
       */
      long getModifiedTimestamp();

      // optional uint64 sizeInBytes = 6;
      
      boolean hasSizeInBytes();

      
      long getSizeInBytes();
    }

    /**
     * Protobuf type {@code FileCollection.FileItem}
     */
    public  static final class FileItem extends
        GeneratedMessageV3 implements
        FileItemOrBuilder {
      // Use FileItem.newBuilder() to construct.
      private FileItem(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
      }
      /**
       * Defaults for DEFAULT_INSTANCE and for the parse constructor before it reads: "" for
       * strings and 0 for the enum and both numbers, with no presence bits set.
       */
      private FileItem() {
        uuid_ = "";
        fileItemType_ = 0;
        name_ = "";
        mimeType_ = "";
        modifiedTimestamp_ = 0L;
        sizeInBytes_ = 0L;
      }

      /**
       * Returns the tags that this type does not define, as collected by the parse constructor or
       * the builder. writeTo appends them after the known fields.
       */
      @Override
      public final UnknownFieldSet
      getUnknownFields() {
        return this.unknownFields;
      }
      /**
       * Same loop as the outer parse constructor, but with no repeated field. Tags 40 and 48 read
       * varints straight into the long fields.
       */
      private FileItem(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(input, unknownFields,
                                       extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              // 10 = (1 << 3) | 2: the uuid bytes, kept undecoded until getUuid is called.
              case 10: {
                ByteString bs = input.readBytes();
                bitField0_ |= 0x00000001;
                uuid_ = bs;
                break;
              }
              // 16 = (2 << 3) | 0: a varint enum number for field 2.
              case 16: {
                int rawValue = input.readEnum();
                @SuppressWarnings("deprecation")
                FileItemType value = FileItemType.valueOf(rawValue);
                // A number with no constant, for example 9, is not stored in fileItemType_. It
                // goes into the unknown fields as varint field 2, so hasFileItemType stays false
                // but writeTo still emits the original number.
                if (value == null) {
                  unknownFields.mergeVarintField(2, rawValue);
                } else {
                  bitField0_ |= 0x00000002;
                  fileItemType_ = rawValue;
                }
                break;
              }
              // 26 = (3 << 3) | 2: the name bytes, presence bit 0x4.
              case 26: {
                ByteString bs = input.readBytes();
                bitField0_ |= 0x00000004;
                name_ = bs;
                break;
              }
              // 34 = (4 << 3) | 2: the mimeType bytes, presence bit 0x8.
              case 34: {
                ByteString bs = input.readBytes();
                bitField0_ |= 0x00000008;
                mimeType_ = bs;
                break;
              }
              // 40 = (5 << 3) | 0: a varint read as unsigned 64 bits into a signed long, presence
              // bit 0x10.
              case 40: {
                bitField0_ |= 0x00000010;
                modifiedTimestamp_ = input.readUInt64();
                break;
              }
              // 48 = (6 << 3) | 0: the size varint, presence bit 0x20.
              case 48: {
                bitField0_ |= 0x00000020;
                sizeInBytes_ = input.readUInt64();
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Hands the partly read FileItem to the caller through the exception, matching the outer
          // message's behaviour.
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(
              e).setUnfinishedMessage(this);
        } finally {
          // Runs on failure too, so the partial message carries its unknown fields.
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }
      public static final Descriptors.Descriptor
          getDescriptor() {
        return FileCollectionOuterClass.internal_static_FileCollection_FileItem_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return FileCollectionOuterClass.internal_static_FileCollection_FileItem_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                FileItem.class, Builder.class);
      }

      /**
       * Presence bits: 0x1 uuid, 0x2 fileItemType, 0x4 name, 0x8 mimeType, 0x10 modifiedTimestamp,
       * 0x20 sizeInBytes. Only the parse constructor and buildPartial set them.
       */
      private int bitField0_;
      public static final int UUID_FIELD_NUMBER = 1;
      /**
       * Holds a String or a ByteString. It is volatile because the getters replace it with the
       * other form after construction, and other threads reading the same message must see a
       * complete object.
       */
      private volatile Object uuid_;
      
      public boolean hasUuid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      
      /**
       * A String is returned as is. Bytes are decoded as UTF-8 on each call until they prove
       * valid, and only then is the String cached back into the field.
       */
      public String getUuid() {
        Object ref = uuid_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs = 
              (ByteString) ref;
          String s = bs.toStringUtf8();
          // Invalid UTF-8 is not cached. The decoded String has replacement characters while
          // getUuidBytes still returns the original bytes, so a re-serialize keeps the input
          // unchanged.
          if (bs.isValidUtf8()) {
            uuid_ = s;
          }
          return s;
        }
      }
      
      /**
       * Encodes a String to UTF-8 once and caches the ByteString, so the next getUuidBytes,
       * writeTo or getSerializedSize call does not encode again.
       */
      public ByteString
          getUuidBytes() {
        Object ref = uuid_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          uuid_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      public static final int FILEITEMTYPE_FIELD_NUMBER = 2;
      private int fileItemType_;
      
      public boolean hasFileItemType() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      
      /**
       * Converts the stored raw number through the deprecated valueOf, which is forNumber, on
       * every call.
       */
      public FileItemType getFileItemType() {
        @SuppressWarnings("deprecation")
        FileItemType result = FileItemType.valueOf(fileItemType_);
        // Only numbers that forNumber knows are ever stored, but the fallback still maps a null
        // lookup to Unknown instead of returning null.
        return result == null ? FileItemType.Unknown : result;
      }

      public static final int NAME_FIELD_NUMBER = 3;
      private volatile Object name_;
      
      public boolean hasName() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      
      /**
       * Uses the same lazy decoding as getUuid: the String is cached only when the bytes are valid
       * UTF-8.
       */
      public String getName() {
        Object ref = name_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs = 
              (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            name_ = s;
          }
          return s;
        }
      }
      
      public ByteString
          getNameBytes() {
        Object ref = name_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          name_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      public static final int MIMETYPE_FIELD_NUMBER = 4;
      private volatile Object mimeType_;
      
      public boolean hasMimeType() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      
      /**
       * Same String or ByteString caching as getUuid, applied to the mimeType field.
       */
      public String getMimeType() {
        Object ref = mimeType_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs = 
              (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            mimeType_ = s;
          }
          return s;
        }
      }
      
      public ByteString
          getMimeTypeBytes() {
        Object ref = mimeType_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          mimeType_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      public static final int MODIFIEDTIMESTAMP_FIELD_NUMBER = 5;
      private long modifiedTimestamp_;
      
      public boolean hasModifiedTimestamp() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      
      /**
       * Returns 0 when unset, the same as an explicit 0, so callers need hasModifiedTimestamp to
       * tell them apart.
       */
      public long getModifiedTimestamp() {
        return modifiedTimestamp_;
      }

      public static final int SIZEINBYTES_FIELD_NUMBER = 6;
      private long sizeInBytes_;
      
      public boolean hasSizeInBytes() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      
      public long getSizeInBytes() {
        return sizeInBytes_;
      }

      /**
       * -1 means not yet checked, 1 means initialized and 0 means not initialized. The code shown
       * only ever stores 1.
       */
      private byte memoizedIsInitialized = -1;
      /**
       * There are no required fields, so the check always ends with true and memoizes it.
       */
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
      }

      /**
       * Writes only the fields whose presence bit is set, in field-number order, then the unknown
       * fields. getSerializedSize must count exactly these same bytes.
       */
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          // writeString takes the Object field, so whichever form is cached, String or ByteString,
          // is written without a conversion step here.
          GeneratedMessageV3.writeString(output, 1, uuid_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          // Writes the raw stored number. Unrecognised numbers never reach this field; they were
          // kept in unknownFields during parsing.
          output.writeEnum(2, fileItemType_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          GeneratedMessageV3.writeString(output, 3, name_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          GeneratedMessageV3.writeString(output, 4, mimeType_);
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          output.writeUInt64(5, modifiedTimestamp_);
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
          output.writeUInt64(6, sizeInBytes_);
        }
        // Unknown fields go last, so a message parsed from newer data keeps those tags, although
        // they move after the known ones.
        unknownFields.writeTo(output);
      }

      /**
       * The size is cached in the inherited memoizedSize, with -1 meaning not yet computed. This
       * works because a built message never changes.
       */
      public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += GeneratedMessageV3.computeStringSize(1, uuid_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          size += CodedOutputStream
            .computeEnumSize(2, fileItemType_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          size += GeneratedMessageV3.computeStringSize(3, name_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          size += GeneratedMessageV3.computeStringSize(4, mimeType_);
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          size += CodedOutputStream
            .computeUInt64Size(5, modifiedTimestamp_);
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
          size += CodedOutputStream
            .computeUInt64Size(6, sizeInBytes_);
        }
        // Adds the unknown fields' bytes, which writeTo also emits, so the predicted size matches
        // the written length.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
      }

      private static final long serialVersionUID = 0L;
      /**
       * Two FileItems are equal when every field's presence matches, every present value matches
       * and the unknown fields match. An unset field is never compared with a set field that holds
       * the default value.
       */
      @Override
      public boolean equals(final Object obj) {
        if (obj == this) {
         return true;
        }
        if (!(obj instanceof FileItem)) {
          // For an object of another class, the inherited message comparison decides.
          return super.equals(obj);
        }
        FileItem other = (FileItem) obj;

        boolean result = true;
        result = result && (hasUuid() == other.hasUuid());
        if (hasUuid()) {
          result = result && getUuid()
              .equals(other.getUuid());
        }
        result = result && (hasFileItemType() == other.hasFileItemType());
        if (hasFileItemType()) {
          // The raw numbers are compared, not the enum constants, which gives the same result
          // because only known numbers are stored.
          result = result && fileItemType_ == other.fileItemType_;
        }
        result = result && (hasName() == other.hasName());
        if (hasName()) {
          result = result && getName()
              .equals(other.getName());
        }
        result = result && (hasMimeType() == other.hasMimeType());
        if (hasMimeType()) {
          result = result && getMimeType()
              .equals(other.getMimeType());
        }
        result = result && (hasModifiedTimestamp() == other.hasModifiedTimestamp());
        if (hasModifiedTimestamp()) {
          result = result && (getModifiedTimestamp()
              == other.getModifiedTimestamp());
        }
        result = result && (hasSizeInBytes() == other.hasSizeInBytes());
        if (hasSizeInBytes()) {
          result = result && (getSizeInBytes()
              == other.getSizeInBytes());
        }
        // Unknown fields take part, so two messages parsed from inputs that differ only in
        // unrecognised tags are not equal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
      }

      /**
       * The hash starts at 41, mixes in the descriptor hash times 19, then for each present field
       * adds 37 times the running value plus the field number and 53 times that plus the value's
       * hash, and finally 29 times plus the unknown fields' hash.
       */
      @Override
      public int hashCode() {
        // 0 stands for not computed, so a hash that really comes out as 0 is recomputed on every
        // call.
        if (memoizedHashCode != 0) {
          return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasUuid()) {
          hash = (37 * hash) + UUID_FIELD_NUMBER;
          hash = (53 * hash) + getUuid().hashCode();
        }
        if (hasFileItemType()) {
          hash = (37 * hash) + FILEITEMTYPE_FIELD_NUMBER;
          // The enum is mixed in by its raw number, which matches equals comparing the raw
          // numbers.
          hash = (53 * hash) + fileItemType_;
        }
        if (hasName()) {
          hash = (37 * hash) + NAME_FIELD_NUMBER;
          hash = (53 * hash) + getName().hashCode();
        }
        if (hasMimeType()) {
          hash = (37 * hash) + MIMETYPE_FIELD_NUMBER;
          hash = (53 * hash) + getMimeType().hashCode();
        }
        if (hasModifiedTimestamp()) {
          hash = (37 * hash) + MODIFIEDTIMESTAMP_FIELD_NUMBER;
          // hashLong folds the 64-bit value into an int by combining its high and low halves.
          hash = (53 * hash) + Internal.hashLong(
              getModifiedTimestamp());
        }
        if (hasSizeInBytes()) {
          hash = (37 * hash) + SIZEINBYTES_FIELD_NUMBER;
          hash = (53 * hash) + Internal.hashLong(
              getSizeInBytes());
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
      }

      /**
       * The byte-array, ByteString and ByteBuffer overloads go through PARSER, which also checks
       * isInitialized. That check never fails for this type.
       */
      public static FileItem parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static FileItem parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static FileItem parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static FileItem parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static FileItem parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static FileItem parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      /**
       * parseWithIOException rethrows plain I/O failures from the stream as IOException instead of
       * wrapping them in InvalidProtocolBufferException.
       */
      public static FileItem parseFrom(InputStream input)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }
      public static FileItem parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      /**
       * Reads a varint length prefix first, then exactly that many bytes as one message, so
       * several messages can be read one after another from a single stream.
       */
      public static FileItem parseDelimitedFrom(InputStream input)
          throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }
      public static FileItem parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }
      public static FileItem parseFrom(
          CodedInputStream input)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }
      public static FileItem parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      /**
       * Each call returns a new, empty builder, through DEFAULT_INSTANCE.toBuilder.
       */
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
      }
      public static Builder newBuilder(FileItem prototype) {
        // Starts from an empty builder and merges the prototype, so only the prototype's present
        // fields become set.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }
      /**
       * The default instance skips the merge because it has nothing set. Any other message is
       * copied into a new builder through mergeFrom.
       */
      public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
      }

      /**
       * Used when this message sits inside a parent builder. The parent is passed on so changes
       * made here are reported up to it.
       */
      @Override
      protected Builder newBuilderForType(
          BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }
      /**
       * Protobuf type {@code FileCollection.FileItem}
       */
      public static final class Builder extends
          GeneratedMessageV3.Builder<Builder> implements
          FileItemOrBuilder {
        /**
         * The builder keeps its own copies of each field and its own presence bits, which use the
         * same values as the message. buildPartial copies them into a new FileItem, so the builder
         * can be reused or changed afterwards without affecting messages already built.
         */
        public static final Descriptors.Descriptor
            getDescriptor() {
          return FileCollectionOuterClass.internal_static_FileCollection_FileItem_descriptor;
        }

        protected FieldAccessorTable
            internalGetFieldAccessorTable() {
          return FileCollectionOuterClass.internal_static_FileCollection_FileItem_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  FileItem.class, Builder.class);
        }

        // Construct using FileCollection.FileItem.newBuilder()
        private Builder() {
          maybeForceBuilderInitialization();
        }

        private Builder(
            BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }
        /**
         * FileItem has no repeated or message fields, so there are no nested field builders to
         * create and the branch is empty.
         */
        private void maybeForceBuilderInitialization() {
          if (FileCollection.FileItem.alwaysUseFieldBuilders) {
          }
        }
        /**
         * Resets every field to its default and clears each presence bit, so a reused builder
         * produces a message equal to the default instance.
         */
        public Builder clear() {
          super.clear();
          uuid_ = "";
          bitField0_ = (bitField0_ & ~0x00000001);
          fileItemType_ = 0;
          bitField0_ = (bitField0_ & ~0x00000002);
          name_ = "";
          bitField0_ = (bitField0_ & ~0x00000004);
          mimeType_ = "";
          bitField0_ = (bitField0_ & ~0x00000008);
          modifiedTimestamp_ = 0L;
          bitField0_ = (bitField0_ & ~0x00000010);
          sizeInBytes_ = 0L;
          bitField0_ = (bitField0_ & ~0x00000020);
          return this;
        }

        public Descriptors.Descriptor
            getDescriptorForType() {
          return FileCollectionOuterClass.internal_static_FileCollection_FileItem_descriptor;
        }

        public FileItem getDefaultInstanceForType() {
          return FileItem.getDefaultInstance();
        }

        /**
         * Because isInitialized is always true here, build never throws and returns the same thing
         * as buildPartial.
         */
        public FileItem build() {
          FileItem result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }

        /**
         * Copies each presence bit from from_bitField0_ to to_bitField0_ one by one. The bit
         * values are identical for this type, so the mask passes through unchanged.
         */
        public FileItem buildPartial() {
          FileItem result = new FileItem(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
          }
          // The value is copied even when its bit is clear. It is then the default, and the has
          // methods on the result report it as absent.
          result.uuid_ = uuid_;
          if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
          }
          result.fileItemType_ = fileItemType_;
          if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
            to_bitField0_ |= 0x00000004;
          }
          result.name_ = name_;
          if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
            to_bitField0_ |= 0x00000008;
          }
          result.mimeType_ = mimeType_;
          if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
            to_bitField0_ |= 0x00000010;
          }
          result.modifiedTimestamp_ = modifiedTimestamp_;
          if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
            to_bitField0_ |= 0x00000020;
          }
          result.sizeInBytes_ = sizeInBytes_;
          result.bitField0_ = to_bitField0_;
          // Tells the base builder that a message was produced, which lets the next change be
          // reported to a parent builder again.
          onBuilt();
          return result;
        }

        public Builder clone() {
          return (Builder) super.clone();
        }
        public Builder setField(
            Descriptors.FieldDescriptor field,
            Object value) {
          return (Builder) super.setField(field, value);
        }
        public Builder clearField(
            Descriptors.FieldDescriptor field) {
          return (Builder) super.clearField(field);
        }
        public Builder clearOneof(
            Descriptors.OneofDescriptor oneof) {
          return (Builder) super.clearOneof(oneof);
        }
        public Builder setRepeatedField(
            Descriptors.FieldDescriptor field,
            int index, Object value) {
          return (Builder) super.setRepeatedField(field, index, value);
        }
        public Builder addRepeatedField(
            Descriptors.FieldDescriptor field,
            Object value) {
          return (Builder) super.addRepeatedField(field, value);
        }
        /**
         * A FileItem goes through the typed merge below. Any other message is merged field by
         * field through descriptors by the base class.
         */
        public Builder mergeFrom(Message other) {
          if (other instanceof FileItem) {
            return mergeFrom((FileItem)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        /**
         * Merge rules: each field present in other overwrites the value here, fields absent in
         * other stay untouched, and unknown fields are combined.
         */
        public Builder mergeFrom(FileItem other) {
          // Merging the default instance changes nothing, so it returns early.
          if (other == FileItem.getDefaultInstance()) return this;
          if (other.hasUuid()) {
            bitField0_ |= 0x00000001;
            // Copies the other message's field object as is, String or ByteString, with no
            // decoding and no re-encoding.
            uuid_ = other.uuid_;
            onChanged();
          }
          if (other.hasFileItemType()) {
            // Goes through the public setter, which sets bit 0x2 and stores getNumber() of the
            // constant that getFileItemType returns.
            setFileItemType(other.getFileItemType());
          }
          if (other.hasName()) {
            bitField0_ |= 0x00000004;
            name_ = other.name_;
            onChanged();
          }
          if (other.hasMimeType()) {
            bitField0_ |= 0x00000008;
            mimeType_ = other.mimeType_;
            onChanged();
          }
          if (other.hasModifiedTimestamp()) {
            setModifiedTimestamp(other.getModifiedTimestamp());
          }
          if (other.hasSizeInBytes()) {
            setSizeInBytes(other.getSizeInBytes());
          }
          // Adds the other message's unknown tags to those already held by this builder.
          this.mergeUnknownFields(other.unknownFields);
          onChanged();
          return this;
        }

        /**
         * There are no required fields, so a builder in any state can be built.
         */
        public final boolean isInitialized() {
          return true;
        }

        /**
         * Parses a whole FileItem from the stream and merges it. When parsing fails, the fields
         * read before the error are still merged before the exception propagates.
         */
        public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          FileItem parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            // The exception carries the partly parsed message. unwrapIOException rethrows the
            // original I/O failure if one caused the error.
            parsedMessage = (FileItem) e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }
        /**
         * Uses the same bit values as the message's bitField0_, so buildPartial copies each bit to
         * the same position.
         */
        private int bitField0_;

        /**
         * Starts as "", and the setters and merges may replace it with either a String or a
         * ByteString.
         */
        private Object uuid_ = "";
        
        public boolean hasUuid() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        
        /**
         * Decodes stored bytes as UTF-8 and caches the String only when the bytes are valid, the
         * same as on the message.
         */
        public String getUuid() {
          Object ref = uuid_;
          if (!(ref instanceof String)) {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
              uuid_ = s;
            }
            return s;
          } else {
            return (String) ref;
          }
        }
        
        public ByteString
            getUuidBytes() {
          Object ref = uuid_;
          if (ref instanceof String) {
            ByteString b = 
                ByteString.copyFromUtf8(
                    (String) ref);
            uuid_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        
        /**
         * A null value throws NullPointerException before the presence bit is set, so a failed
         * call leaves the builder unchanged.
         */
        public Builder setUuid(
            String value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
          uuid_ = value;
          onChanged();
          return this;
        }
        
        public Builder clearUuid() {
          bitField0_ = (bitField0_ & ~0x00000001);
          // Resets to the default instance's value, which is "", and clears the bit, so the built
          // message reports the uuid as absent.
          uuid_ = getDefaultInstance().getUuid();
          onChanged();
          return this;
        }
        
        /**
         * Stores the bytes without checking UTF-8. getUuid later decodes them, and if they are not
         * valid UTF-8 the decoded String is never cached.
         */
        public Builder setUuidBytes(
            ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
          uuid_ = value;
          onChanged();
          return this;
        }

        /**
         * Holds the raw enum number; 0 is the number of Unknown.
         */
        private int fileItemType_ = 0;
        
        public boolean hasFileItemType() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        
        public FileItemType getFileItemType() {
          @SuppressWarnings("deprecation")
          FileItemType result = FileItemType.valueOf(fileItemType_);
          return result == null ? FileItemType.Unknown : result;
        }
        
        /**
         * Only a constant can be passed, so the stored number always belongs to a known constant;
         * null is rejected.
         */
        public Builder setFileItemType(FileItemType value) {
          if (value == null) {
            throw new NullPointerException();
          }
          bitField0_ |= 0x00000002;
          // The wire number is stored instead of the constant, matching how the message stores the
          // field and compares it in equals.
          fileItemType_ = value.getNumber();
          onChanged();
          return this;
        }
        
        /**
         * Clears the bit and stores 0, so getFileItemType then returns Unknown and the built
         * message has no field 2.
         */
        public Builder clearFileItemType() {
          bitField0_ = (bitField0_ & ~0x00000002);
          fileItemType_ = 0;
          onChanged();
          return this;
        }

        private Object name_ = "";
        
        public boolean hasName() {
          return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        
        public String getName() {
          Object ref = name_;
          if (!(ref instanceof String)) {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
              name_ = s;
            }
            return s;
          } else {
            return (String) ref;
          }
        }
        
        public ByteString
            getNameBytes() {
          Object ref = name_;
          if (ref instanceof String) {
            ByteString b = 
                ByteString.copyFromUtf8(
                    (String) ref);
            name_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        
        public Builder setName(
            String value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
          name_ = value;
          onChanged();
          return this;
        }
        
        public Builder clearName() {
          bitField0_ = (bitField0_ & ~0x00000004);
          name_ = getDefaultInstance().getName();
          onChanged();
          return this;
        }
        
        public Builder setNameBytes(
            ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
          name_ = value;
          onChanged();
          return this;
        }

        private Object mimeType_ = "";
        
        public boolean hasMimeType() {
          return ((bitField0_ & 0x00000008) == 0x00000008);
        }
        
        public String getMimeType() {
          Object ref = mimeType_;
          if (!(ref instanceof String)) {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
              mimeType_ = s;
            }
            return s;
          } else {
            return (String) ref;
          }
        }
        
        public ByteString
            getMimeTypeBytes() {
          Object ref = mimeType_;
          if (ref instanceof String) {
            ByteString b = 
                ByteString.copyFromUtf8(
                    (String) ref);
            mimeType_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        
        public Builder setMimeType(
            String value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
          mimeType_ = value;
          onChanged();
          return this;
        }
        
        public Builder clearMimeType() {
          bitField0_ = (bitField0_ & ~0x00000008);
          mimeType_ = getDefaultInstance().getMimeType();
          onChanged();
          return this;
        }
        
        public Builder setMimeTypeBytes(
            ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
          mimeType_ = value;
          onChanged();
          return this;
        }

        /**
         * The builder field has no initializer, so it starts at the Java default of 0, which
         * matches the message default.
         */
        private long modifiedTimestamp_ ;
        
        public boolean hasModifiedTimestamp() {
          return ((bitField0_ & 0x00000010) == 0x00000010);
        }
        
        public long getModifiedTimestamp() {
          return modifiedTimestamp_;
        }
        
        /**
         * Any long is accepted, negative values included. On the wire they are written as the
         * matching unsigned 64-bit value.
         */
        public Builder setModifiedTimestamp(long value) {
          bitField0_ |= 0x00000010;
          modifiedTimestamp_ = value;
          onChanged();
          return this;
        }
        
        public Builder clearModifiedTimestamp() {
          bitField0_ = (bitField0_ & ~0x00000010);
          modifiedTimestamp_ = 0L;
          onChanged();
          return this;
        }

        private long sizeInBytes_ ;
        
        public boolean hasSizeInBytes() {
          return ((bitField0_ & 0x00000020) == 0x00000020);
        }
        
        public long getSizeInBytes() {
          return sizeInBytes_;
        }
        
        /**
         * Sets the size and its presence bit; a value of 0 still counts as present after this
         * call.
         */
        public Builder setSizeInBytes(long value) {
          bitField0_ |= 0x00000020;
          sizeInBytes_ = value;
          onChanged();
          return this;
        }
        
        public Builder clearSizeInBytes() {
          bitField0_ = (bitField0_ & ~0x00000020);
          sizeInBytes_ = 0L;
          onChanged();
          return this;
        }
        /**
         * Overridden only to narrow the return type to this Builder, so calls can be chained.
         */
        public final Builder setUnknownFields(
            final UnknownFieldSet unknownFields) {
          return super.setUnknownFields(unknownFields);
        }

        public final Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields) {
          return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:FileCollection.FileItem)
      }

      // @@protoc_insertion_point(class_scope:FileCollection.FileItem)
      private static final FileItem DEFAULT_INSTANCE;
      static {
        // The shared empty FileItem, built by the no-argument constructor. toBuilder and mergeFrom
        // compare against it by identity.
        DEFAULT_INSTANCE = new FileItem();
      }

      public static FileItem getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      /**
       * A public but deprecated field; parser() and getParserForType return this same instance.
       * parsePartialFrom skips the initialization check, which the parseFrom helpers then apply.
       */
      @Deprecated public static final Parser<FileItem>
          PARSER = new AbstractParser<FileItem>() {
        public FileItem parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          // Every parse creates a new message through the stream constructor, so parsed messages
          // never share mutable state.
          return new FileItem(input, extensionRegistry);
        }
      };

      /**
       * Returns the single PARSER instance, for callers that need a Parser object such as
       * readMessage.
       */
      public static Parser<FileItem> parser() {
        return PARSER;
      }

      @Override
      public Parser<FileItem> getParserForType() {
        return PARSER;
      }

      public FileItem getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
      }

    }

    /**
     * Message presence bits: 0x1 currentFolderUuid, 0x2 currentPath, 0x4 currentPathUuid. The
     * repeated field has no bit, and only its list size shows whether it has content.
     */
    private int bitField0_;
    public static final int CURRENTFOLDERUUID_FIELD_NUMBER = 1;
    /**
     * Holds a String or a ByteString. It is volatile because the getters may swap the stored form
     * after the message has been published.
     */
    private volatile Object currentFolderUuid_;
    
    public boolean hasCurrentFolderUuid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    
    /**
     * Returns the cached String or decodes the stored bytes. The decoded String is cached only
     * when the bytes are valid UTF-8.
     */
    public String getCurrentFolderUuid() {
      Object ref = currentFolderUuid_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          currentFolderUuid_ = s;
        }
        return s;
      }
    }
    
    /**
     * Encodes to UTF-8 once and caches the bytes, which writeTo and getSerializedSize then use
     * directly.
     */
    public ByteString
        getCurrentFolderUuidBytes() {
      Object ref = currentFolderUuid_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        currentFolderUuid_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int CURRENTPATH_FIELD_NUMBER = 2;
    private volatile Object currentPath_;
    
    public boolean hasCurrentPath() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    
    public String getCurrentPath() {
      Object ref = currentPath_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          currentPath_ = s;
        }
        return s;
      }
    }
    
    public ByteString
        getCurrentPathBytes() {
      Object ref = currentPath_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        currentPath_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int FILEITEMS_FIELD_NUMBER = 3;
    /**
     * The parse constructor and buildPartial store an unmodifiable or empty list here, and the
     * getters return it directly without copying.
     */
    private List<FileItem> fileItems_;
    
    /**
     * Returns the stored list itself, so callers must not try to modify it; the lists from parsing
     * and from buildPartial reject writes.
     */
    public List<FileItem> getFileItemsList() {
      return fileItems_;
    }
    
    public List<? extends FileItemOrBuilder> 
        getFileItemsOrBuilderList() {
      return fileItems_;
    }
    
    /**
     * An empty list gives 0. That is the only way to tell an absent repeated field here, since it
     * has no presence bit.
     */
    public int getFileItemsCount() {
      return fileItems_.size();
    }
    
    /**
     * Index range 0 to count minus 1; outside that range the list throws
     * IndexOutOfBoundsException.
     */
    public FileItem getFileItems(int index) {
      return fileItems_.get(index);
    }
    
    public FileItemOrBuilder getFileItemsOrBuilder(
        int index) {
      return fileItems_.get(index);
    }

    public static final int CURRENTPATHUUID_FIELD_NUMBER = 4;
    private volatile Object currentPathUuid_;
    
    public boolean hasCurrentPathUuid() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    
    public String getCurrentPathUuid() {
      Object ref = currentPathUuid_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          currentPathUuid_ = s;
        }
        return s;
      }
    }
    
    public ByteString
        getCurrentPathUuidBytes() {
      Object ref = currentPathUuid_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        currentPathUuid_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * -1 means not yet checked. The check below always ends by storing 1 because no field is
     * required.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Fields are written in number order: 1 and 2 when present, every fileItems entry, then 4 when
     * present, and finally the unknown fields.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        GeneratedMessageV3.writeString(output, 1, currentFolderUuid_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        GeneratedMessageV3.writeString(output, 2, currentPath_);
      }
      // Each item is written as its own length-prefixed field 3, one after another in list order.
      // An empty list writes nothing.
      for (int i = 0; i < fileItems_.size(); i++) {
        output.writeMessage(3, fileItems_.get(i));
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        GeneratedMessageV3.writeString(output, 4, currentPathUuid_);
      }
      unknownFields.writeTo(output);
    }

    /**
     * The result is cached in memoizedSize, with -1 meaning not yet computed. It must mirror
     * writeTo exactly, because the length prefixes written by callers come from this value.
     */
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += GeneratedMessageV3.computeStringSize(1, currentFolderUuid_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += GeneratedMessageV3.computeStringSize(2, currentPath_);
      }
      // computeMessageSize counts the tag, the length varint and the item's own getSerializedSize.
      // Each item caches its own size too.
      for (int i = 0; i < fileItems_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(3, fileItems_.get(i));
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += GeneratedMessageV3.computeStringSize(4, currentPathUuid_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Compares the presence and value of each optional string, the full item lists in order, and
     * the unknown fields.
     */
    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof FileCollection)) {
        return super.equals(obj);
      }
      FileCollection other = (FileCollection) obj;

      boolean result = true;
      result = result && (hasCurrentFolderUuid() == other.hasCurrentFolderUuid());
      if (hasCurrentFolderUuid()) {
        result = result && getCurrentFolderUuid()
            .equals(other.getCurrentFolderUuid());
      }
      result = result && (hasCurrentPath() == other.hasCurrentPath());
      if (hasCurrentPath()) {
        result = result && getCurrentPath()
            .equals(other.getCurrentPath());
      }
      // List equality is element by element in order, using FileItem.equals, so the same items in
      // a different order are not equal.
      result = result && getFileItemsList()
          .equals(other.getFileItemsList());
      result = result && (hasCurrentPathUuid() == other.hasCurrentPathUuid());
      if (hasCurrentPathUuid()) {
        result = result && getCurrentPathUuid()
            .equals(other.getCurrentPathUuid());
      }
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    /**
     * Uses the same hash scheme as FileItem. The items list is mixed in only when it is non-empty,
     * which matches treating an empty list as absent.
     */
    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      if (hasCurrentFolderUuid()) {
        hash = (37 * hash) + CURRENTFOLDERUUID_FIELD_NUMBER;
        hash = (53 * hash) + getCurrentFolderUuid().hashCode();
      }
      if (hasCurrentPath()) {
        hash = (37 * hash) + CURRENTPATH_FIELD_NUMBER;
        hash = (53 * hash) + getCurrentPath().hashCode();
      }
      // An empty list adds nothing, so a message without items hashes the same as if field 3 did
      // not exist.
      if (getFileItemsCount() > 0) {
        hash = (37 * hash) + FILEITEMS_FIELD_NUMBER;
        hash = (53 * hash) + getFileItemsList().hashCode();
      }
      if (hasCurrentPathUuid()) {
        hash = (37 * hash) + CURRENTPATHUUID_FIELD_NUMBER;
        hash = (53 * hash) + getCurrentPathUuid().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static FileCollection parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FileCollection parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FileCollection parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FileCollection parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FileCollection parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FileCollection parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FileCollection parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static FileCollection parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length and then one message of that length, so repeated calls can read
     * consecutive messages from a single stream.
     */
    public static FileCollection parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static FileCollection parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static FileCollection parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static FileCollection parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(FileCollection prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * Copies this message into a new builder unless it is the default instance; the new builder
     * then owns its own list through copy-on-write.
     */
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code FileCollection}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        FileCollectionOrBuilder {
      /**
       * The builder keeps fileItems in one of two modes: a plain list guarded by copy-on-write, or
       * a RepeatedFieldBuilderV3 once nested builders are requested. Every list method checks
       * fileItemsBuilder_ to pick the mode.
       */
      public static final Descriptors.Descriptor
          getDescriptor() {
        return FileCollectionOuterClass.internal_static_FileCollection_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return FileCollectionOuterClass.internal_static_FileCollection_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                FileCollection.class, Builder.class);
      }

      // Construct using FileCollection.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the base class's alwaysUseFieldBuilders flag is set, the builder switches to
       * field-builder mode for fileItems right away.
       */
      private void maybeForceBuilderInitialization() {
        if (FileCollection.alwaysUseFieldBuilders) {
          getFileItemsFieldBuilder();
        }
      }
      /**
       * Resets every field. In list mode it drops the list and the mutability bit; in
       * field-builder mode it empties the field builder instead.
       */
      public Builder clear() {
        super.clear();
        currentFolderUuid_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        currentPath_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        if (fileItemsBuilder_ == null) {
          fileItems_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
        } else {
          fileItemsBuilder_.clear();
        }
        currentPathUuid_ = "";
        // In the builder, currentPathUuid uses bit 0x8 because bit 0x4 marks fileItems_ as
        // privately owned and mutable.
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return FileCollectionOuterClass.internal_static_FileCollection_descriptor;
      }

      public FileCollection getDefaultInstanceForType() {
        return FileCollection.getDefaultInstance();
      }

      /**
       * build and buildPartial give the same result here, since isInitialized always holds.
       */
      public FileCollection build() {
        FileCollection result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies values into a new message and remaps the builder's presence bits to the message's
       * layout. The new message takes ownership of the current list.
       */
      public FileCollection buildPartial() {
        FileCollection result = new FileCollection(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.currentFolderUuid_ = currentFolderUuid_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.currentPath_ = currentPath_;
        // In list mode the list is handed to the message, so the builder must stop treating it as
        // its own.
        if (fileItemsBuilder_ == null) {
          if (((bitField0_ & 0x00000004) == 0x00000004)) {
            // When the builder created the list itself (bit 0x4), it is wrapped read-only and the
            // bit cleared. A later add on this builder then copies the list in
            // ensureFileItemsIsMutable instead of changing the list the new message holds.
            fileItems_ = Collections.unmodifiableList(fileItems_);
            bitField0_ = (bitField0_ & ~0x00000004);
          }
          result.fileItems_ = fileItems_;
        } else {
          // In field-builder mode the field builder produces the immutable list of built items.
          result.fileItems_ = fileItemsBuilder_.build();
        }
        // Builder bit 0x8 becomes message bit 0x4. For example, a builder mask of 0xB (bits 1, 2
        // and 8) yields a message mask of 0x7.
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000004;
        }
        result.currentPathUuid_ = currentPathUuid_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder clone() {
        return (Builder) super.clone();
      }
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      public Builder mergeFrom(Message other) {
        if (other instanceof FileCollection) {
          return mergeFrom((FileCollection)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Optional strings present in other overwrite the ones here, and other's items are appended
       * after the existing ones. Unknown fields are combined.
       */
      public Builder mergeFrom(FileCollection other) {
        if (other == FileCollection.getDefaultInstance()) return this;
        if (other.hasCurrentFolderUuid()) {
          bitField0_ |= 0x00000001;
          currentFolderUuid_ = other.currentFolderUuid_;
          onChanged();
        }
        if (other.hasCurrentPath()) {
          bitField0_ |= 0x00000002;
          currentPath_ = other.currentPath_;
          onChanged();
        }
        // In list mode, an empty local list can simply share other's list, since messages hold
        // read-only lists. Otherwise the local list is made mutable and the items are appended.
        if (fileItemsBuilder_ == null) {
          if (!other.fileItems_.isEmpty()) {
            if (fileItems_.isEmpty()) {
              fileItems_ = other.fileItems_;
              // Clearing the mutability bit marks the shared list as not owned, so the next write
              // copies it first.
              bitField0_ = (bitField0_ & ~0x00000004);
            } else {
              ensureFileItemsIsMutable();
              fileItems_.addAll(other.fileItems_);
            }
            onChanged();
          }
        } else {
          if (!other.fileItems_.isEmpty()) {
            // In field-builder mode with no items yet, the field builder is dropped and the other
            // list is shared, the same way as in list mode.
            if (fileItemsBuilder_.isEmpty()) {
              // Detaches the old field builder from this builder so it no longer reports changes.
              fileItemsBuilder_.dispose();
              fileItemsBuilder_ = null;
              fileItems_ = other.fileItems_;
              bitField0_ = (bitField0_ & ~0x00000004);
              // The field builder is recreated straight away only when the base class flag
              // requires field builders; otherwise the builder stays in list mode.
              fileItemsBuilder_ = 
                FileCollection.alwaysUseFieldBuilders ?
                   getFileItemsFieldBuilder() : null;
            } else {
              // With existing items, the other messages are appended to the field builder in
              // order.
              fileItemsBuilder_.addAllMessages(other.fileItems_);
            }
          }
        }
        if (other.hasCurrentPathUuid()) {
          bitField0_ |= 0x00000008;
          currentPathUuid_ = other.currentPathUuid_;
          onChanged();
        }
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses a complete FileCollection and merges it. On a parse error, whatever was read before
       * the failure is still merged before the exception is rethrown.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        FileCollection parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (FileCollection) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder bits: 0x1 currentFolderUuid, 0x2 currentPath, 0x4 marks fileItems_ as this
       * builder's own mutable list, and 0x8 currentPathUuid.
       */
      private int bitField0_;

      private Object currentFolderUuid_ = "";
      
      public boolean hasCurrentFolderUuid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      
      public String getCurrentFolderUuid() {
        Object ref = currentFolderUuid_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            currentFolderUuid_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString
          getCurrentFolderUuidBytes() {
        Object ref = currentFolderUuid_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          currentFolderUuid_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      /**
       * Null throws NullPointerException before the bit changes. Otherwise the String is stored
       * and the field is marked present.
       */
      public Builder setCurrentFolderUuid(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        currentFolderUuid_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearCurrentFolderUuid() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // Restores "" from the default instance and clears bit 0x1, so the built message reports
        // the field as absent.
        currentFolderUuid_ = getDefaultInstance().getCurrentFolderUuid();
        onChanged();
        return this;
      }
      
      /**
       * Accepts bytes without a UTF-8 check; getCurrentFolderUuid decodes them later.
       */
      public Builder setCurrentFolderUuidBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        currentFolderUuid_ = value;
        onChanged();
        return this;
      }

      private Object currentPath_ = "";
      
      public boolean hasCurrentPath() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      
      public String getCurrentPath() {
        Object ref = currentPath_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            currentPath_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString
          getCurrentPathBytes() {
        Object ref = currentPath_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          currentPath_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public Builder setCurrentPath(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        currentPath_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearCurrentPath() {
        bitField0_ = (bitField0_ & ~0x00000002);
        currentPath_ = getDefaultInstance().getCurrentPath();
        onChanged();
        return this;
      }
      
      public Builder setCurrentPathBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        currentPath_ = value;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared immutable empty list. It becomes a private ArrayList only when
       * ensureFileItemsIsMutable sees bit 0x4 clear, and it is null once field-builder mode has
       * begun.
       */
      private List<FileItem> fileItems_ =
        Collections.emptyList();
      /**
       * Copy-on-write: when the builder does not own the list (bit 0x4 clear), it copies it into a
       * new ArrayList and sets the bit. This is why a list shared with a built or merged message
       * is never altered.
       */
      private void ensureFileItemsIsMutable() {
        if (!((bitField0_ & 0x00000004) == 0x00000004)) {
          fileItems_ = new ArrayList<FileItem>(fileItems_);
          bitField0_ |= 0x00000004;
         }
      }

      /**
       * Null until a nested builder is requested or the base class flag forces one. After that it
       * holds every item and fileItems_ stays null.
       */
      private RepeatedFieldBuilderV3<
          FileItem, FileItem.Builder, FileItemOrBuilder> fileItemsBuilder_;

      
      /**
       * In list mode a read-only view is returned, so callers cannot change the list while
       * bypassing the copy-on-write bit.
       */
      public List<FileItem> getFileItemsList() {
        if (fileItemsBuilder_ == null) {
          return Collections.unmodifiableList(fileItems_);
        } else {
          return fileItemsBuilder_.getMessageList();
        }
      }
      
      public int getFileItemsCount() {
        if (fileItemsBuilder_ == null) {
          return fileItems_.size();
        } else {
          return fileItemsBuilder_.getCount();
        }
      }
      
      public FileItem getFileItems(int index) {
        if (fileItemsBuilder_ == null) {
          return fileItems_.get(index);
        } else {
          return fileItemsBuilder_.getMessage(index);
        }
      }
      
      /**
       * Replaces the item at an existing index; null is rejected in list mode, and an index out of
       * range throws from the list.
       */
      public Builder setFileItems(
          int index, FileItem value) {
        if (fileItemsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureFileItemsIsMutable();
          fileItems_.set(index, value);
          onChanged();
        } else {
          fileItemsBuilder_.setMessage(index, value);
        }
        return this;
      }
      
      /**
       * Builds the given item builder immediately and stores the result, so later changes to
       * builderForValue do not reach this list.
       */
      public Builder setFileItems(
          int index, FileItem.Builder builderForValue) {
        if (fileItemsBuilder_ == null) {
          ensureFileItemsIsMutable();
          fileItems_.set(index, builderForValue.build());
          onChanged();
        } else {
          fileItemsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      
      /**
       * Appends one item. In list mode this first makes sure the list is privately owned, then
       * notifies the parent.
       */
      public Builder addFileItems(FileItem value) {
        if (fileItemsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureFileItemsIsMutable();
          fileItems_.add(value);
          onChanged();
        } else {
          fileItemsBuilder_.addMessage(value);
        }
        return this;
      }
      
      public Builder addFileItems(
          int index, FileItem value) {
        if (fileItemsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureFileItemsIsMutable();
          fileItems_.add(index, value);
          onChanged();
        } else {
          fileItemsBuilder_.addMessage(index, value);
        }
        return this;
      }
      
      public Builder addFileItems(
          FileItem.Builder builderForValue) {
        if (fileItemsBuilder_ == null) {
          ensureFileItemsIsMutable();
          fileItems_.add(builderForValue.build());
          onChanged();
        } else {
          fileItemsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      
      public Builder addFileItems(
          int index, FileItem.Builder builderForValue) {
        if (fileItemsBuilder_ == null) {
          ensureFileItemsIsMutable();
          fileItems_.add(index, builderForValue.build());
          onChanged();
        } else {
          fileItemsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      
      /**
       * Appends all values in iteration order to the privately owned list, or hands them to the
       * field builder.
       */
      public Builder addAllFileItems(
          Iterable<? extends FileItem> values) {
        if (fileItemsBuilder_ == null) {
          ensureFileItemsIsMutable();
          AbstractMessageLite.Builder.addAll(
              values, fileItems_);
          onChanged();
        } else {
          fileItemsBuilder_.addAllMessages(values);
        }
        return this;
      }
      
      /**
       * In list mode, the list goes back to the shared empty list and the mutability bit is
       * cleared, so the next add allocates a new list.
       */
      public Builder clearFileItems() {
        if (fileItemsBuilder_ == null) {
          fileItems_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
          onChanged();
        } else {
          fileItemsBuilder_.clear();
        }
        return this;
      }
      
      /**
       * The index must exist. In list mode the list is copied first if it is shared, so removing
       * does not alter any built message.
       */
      public Builder removeFileItems(int index) {
        if (fileItemsBuilder_ == null) {
          ensureFileItemsIsMutable();
          fileItems_.remove(index);
          onChanged();
        } else {
          fileItemsBuilder_.remove(index);
        }
        return this;
      }
      
      /**
       * Calling this switches the builder permanently into field-builder mode, even though it only
       * reads one element.
       */
      public FileItem.Builder getFileItemsBuilder(
          int index) {
        return getFileItemsFieldBuilder().getBuilder(index);
      }
      
      public FileItemOrBuilder getFileItemsOrBuilder(
          int index) {
        if (fileItemsBuilder_ == null) {
          return fileItems_.get(index);  } else {
          return fileItemsBuilder_.getMessageOrBuilder(index);
        }
      }
      
      public List<? extends FileItemOrBuilder> 
           getFileItemsOrBuilderList() {
        // Uses the field builder's view when it exists; otherwise it returns a read-only view of
        // the plain list.
        if (fileItemsBuilder_ != null) {
          return fileItemsBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(fileItems_);
        }
      }
      
      /**
       * Appends an empty item builder and returns it. Edits to it show up when this builder is
       * built, because the field builder builds each nested builder then.
       */
      public FileItem.Builder addFileItemsBuilder() {
        return getFileItemsFieldBuilder().addBuilder(
            FileItem.getDefaultInstance());
      }
      
      public FileItem.Builder addFileItemsBuilder(
          int index) {
        return getFileItemsFieldBuilder().addBuilder(
            index, FileItem.getDefaultInstance());
      }
      
      public List<FileItem.Builder> 
           getFileItemsBuilderList() {
        return getFileItemsFieldBuilder().getBuilderList();
      }
      /**
       * Creates the field builder on first use and passes it the current list. It also passes
       * whether this builder owns that list, so the field builder knows whether it must copy
       * before writing.
       */
      private RepeatedFieldBuilderV3<
          FileItem, FileItem.Builder, FileItemOrBuilder> 
          getFileItemsFieldBuilder() {
        if (fileItemsBuilder_ == null) {
          fileItemsBuilder_ = new RepeatedFieldBuilderV3<
              FileItem, FileItem.Builder, FileItemOrBuilder>(
                  fileItems_,
                  ((bitField0_ & 0x00000004) == 0x00000004),
                  getParentForChildren(),
                  isClean());
          // The list is now held by the field builder. Nulling it makes any list-mode code path
          // that runs after the switch fail at once instead of reading stale data.
          fileItems_ = null;
        }
        return fileItemsBuilder_;
      }

      private Object currentPathUuid_ = "";
      
      public boolean hasCurrentPathUuid() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      
      public String getCurrentPathUuid() {
        Object ref = currentPathUuid_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            currentPathUuid_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString
          getCurrentPathUuidBytes() {
        Object ref = currentPathUuid_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          currentPathUuid_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public Builder setCurrentPathUuid(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Sets bit 0x8, not 0x4, because in the builder 0x4 belongs to the fileItems ownership flag;
  // buildPartial maps it back to 0x4.
  bitField0_ |= 0x00000008;
        currentPathUuid_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearCurrentPathUuid() {
        bitField0_ = (bitField0_ & ~0x00000008);
        currentPathUuid_ = getDefaultInstance().getCurrentPathUuid();
        onChanged();
        return this;
      }
      
      public Builder setCurrentPathUuidBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        currentPathUuid_ = value;
        onChanged();
        return this;
      }
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:FileCollection)
    }

    // @@protoc_insertion_point(class_scope:FileCollection)
    private static final FileCollection DEFAULT_INSTANCE;
    static {
      // The shared empty message, made by the no-argument constructor. newBuilder, toBuilder and
      // mergeFrom compare against it by identity to skip needless work.
      DEFAULT_INSTANCE = new FileCollection();
    }

    public static FileCollection getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Deprecated as a public field but still the parser used everywhere in this type.
     * parsePartialFrom runs the stream constructor, and the parseFrom helpers add the
     * initialization check.
     */
    @Deprecated public static final Parser<FileCollection>
        PARSER = new AbstractParser<FileCollection>() {
      public FileCollection parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new FileCollection(input, extensionRegistry);
      }
    };

    public static Parser<FileCollection> parser() {
      return PARSER;
    }

    @Override
    public Parser<FileCollection> getParserForType() {
      return PARSER;
    }

    public FileCollection getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * These four static fields are written once by the static block below and read by every
   * getDescriptor and internalGetFieldAccessorTable method above.
   */
  private static final Descriptors.Descriptor
    internal_static_FileCollection_descriptor;
  private static final 
    GeneratedMessageV3.FieldAccessorTable internal_static_FileCollection_fieldAccessorTable;
  private static final Descriptors.Descriptor
    internal_static_FileCollection_FileItem_descriptor;
  private static final 
    GeneratedMessageV3.FieldAccessorTable internal_static_FileCollection_FileItem_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Set only inside the assigner callback, during the static block, before any other static field
   * here is derived from it.
   */
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized file descriptor, written as escaped string literals.
    // internalBuildGeneratedFileFrom parses it to build the message and enum descriptors at class
    // load time.
    String[] descriptorData = {
      "\n\024FileCollection.proto\"\352\002\n\016FileCollecti" +
      "on\022\031\n\021currentFolderUuid\030\001 \001(\t\022\023\n\013curren" +
      "tPath\030\002 \001(\t\022+\n\tfileItems\030\003 \003(\0132\030.FileCo" +
      "llection.FileItem\022\027\n\017currentPathUuid\030\004 \001" +
      "(\t\032\234\001\n\010FileItem\022\014\n\004uuid\030\001 \001(\t\0222\n\014fileIt" +
      "emType\030\002 \001(\0162\034.FileCollection.FileItemTy" +
      "pe\022\014\n\004name\030\003 \001(\t\022\020\n\010mimeType\030\004 \001(\t\022\031\n\021mo" +
      "difiedTimestamp\030\005 \001(\004\022\023\n\013sizeInBytes\030\006 \001" +
      "(\004\"C\n\014FileItemType\022\013\n\007Unknown\020\000\022\020\n\014Legac" +
      "yFolder\020\001\022\010\n\004File\020\002\022\n\n\006Folder\020\003"
    };
    // The callback receives the built root descriptor and stores it. Returning null means no
    // extension registry has to be filled in for this file.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // The empty array says this descriptor depends on no other files, so nothing else has to be
    // built first.
    Descriptors.FileDescriptor  
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    // The outer message is the first message type in the file, so index 0 is taken.
    internal_static_FileCollection_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names must match the camel-case accessor suffixes, such as getCurrentFolderUuid and
    // setCurrentFolderUuid, in field order, because the table finds those methods by name through
    // reflection.
    internal_static_FileCollection_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_FileCollection_descriptor,
        new String[] { "CurrentFolderUuid", "CurrentPath", "FileItems", "CurrentPathUuid", });
    // FileItem is the first nested message type inside the outer message, hence index 0 of
    // getNestedTypes.
    internal_static_FileCollection_FileItem_descriptor =
      internal_static_FileCollection_descriptor.getNestedTypes().get(0);
    // The six names line up with fields 1 to 6 of FileItem. Each names the stem of its has, get,
    // set and clear methods, which the reflective accessors look up.
    internal_static_FileCollection_FileItem_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_FileCollection_FileItem_descriptor,
        new String[] { "Uuid", "FileItemType", "Name", "MimeType", "ModifiedTimestamp", "SizeInBytes", });
  }
}
