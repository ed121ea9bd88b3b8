/*
 * Defines four protocol buffer message types on the protobuf GeneratedMessageV3 runtime: Link,
 * which can hold a nested LinkImageMeta, and LinkImageData, which holds a list of
 * LinkImageDataItem. Each type has an immutable message class, a mutable Builder and a read-only
 * OrBuilder interface that both of them implement. Static initialisers first build the file
 * descriptor from an embedded serialized description, then look up each message descriptor by
 * index and pair it with a reflection accessor table; every message and builder reads these shared
 * statics. Bytes come in through each type's PARSER, whose private stream constructor reads tagged
 * fields, records which optional fields were present in an int bit field, and keeps unrecognised
 * fields; writeTo and getSerializedSize walk the same bits back out. Builders gather values and
 * presence bits, and buildPartial hands them to a new message, which afterwards changes only in
 * its cached string forms and memoised size and hash.
 */
package com.selrofen.proto;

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

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static holder for the file descriptor and for each message's descriptor and reflection accessor
 * table. The constructor is private, so everything here is reached statically, and the nested
 * message classes read these fields whenever they need descriptors.
 */
public final class LinkProto
{
    /**
     * Runs before the other static blocks because it comes first in the text. The later blocks
     * call getDescriptor() and would read null if this block were moved below them.
     */
    static
    {
        // Serialized file description consumed by the protobuf runtime. The index lookups get(0)
        // to get(3) below depend on the order of the messages inside it, so the two must stay in
        // step.
        String[] descriptorData = { "\n\nLink.proto\"`\n\021LinkImageDataItem\022\020\n\bimageUrl\030\001 \001(\t\022\017\n\007ogImage\030\002 \001(\f\022\022\n\nfavIconUrl\030\003 \001(\t\022\024\n\ffaviconImage\030\004 \001(\f\"5\n\rLinkImageData\022$\n\bdataItem\030\001 \003(\0132\022.LinkImageDataItem\"L\n\rLinkImageMeta\022\f\n\004guid\030\001 \001(\t\022\013\n\003key\030\002 \001(\f\022\020\n\bfileHash\030\003 \001(\t\022\016\n\006domain\030\004 \001(\t\"\u00b0\002\n\004Link\022\013\n\003url\030\001 \001(\t\022\023\n\013description\030\002 \001(\t\022\021\n\tpageTitle\030\003 \001(\t\022\020\n\bsiteName\030\004 \001(\t\022\020\n\bimageUrl\030\005 \001(\t\022\021\n\005image\030\006 \001(\fB\002\030\001\022\022\n\nfavIconUrl\030\007 \001(\t\022\023\n\007favIcon\030\b \001(\fB\002\030\001\022\034\n\024originallySentByUser\030\t \001(\t\022\037\n\027originallySentTimestamp\030\n \001(\004\022\024\n\fpinnedByUser\030\013 \001(\t\022\027\n\017pinnedTimestamp\030\f \001(\004\022%\n\rlinkImageMeta\030\r \001(\0132\016.LinkImageMetaB\037\n\022com.selrofen.protoB\tLinkProto" };
        
        // Callback the runtime invokes once the descriptor has been built. Storing root in the
        // static field is how the built descriptor reaches this class, because the result of the
        // build call below is not kept.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                // A null return tells the runtime there is no extension registry to populate for
                // this file.
                return null;
            }
        };
        
        // The empty dependency array builds this file's descriptor without linking it to any other
        // descriptor file.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {}, assigner);
    }
    
    /**
     * Has no initializer, so the value written by the assigner in the earlier static block is not
     * overwritten when this declaration is reached in textual order. Adding "= null" here would
     * wipe the descriptor.
     */
    private static Descriptors.FileDescriptor descriptor;
    
    /**
     * Descriptor for LinkImageDataItem, taken from index 0 of the file's message list.
     */
    private static final Descriptors.Descriptor internal_static_LinkImageDataItem_descriptor;
    
    /**
     * Reflection table for LinkImageDataItem, built from its descriptor and its camel-case field
     * names.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_LinkImageDataItem_fieldAccessorTable;
    /**
     * Descriptor for LinkImageData, taken from index 1 of the file's message list.
     */
    private static final Descriptors.Descriptor internal_static_LinkImageData_descriptor;
    /**
     * Each of these interleaved blocks assigns the final fields declared just above it, so every
     * final field is set exactly once and only after the descriptor exists.
     */
    static
    {
        internal_static_LinkImageDataItem_descriptor = getDescriptor().getMessageTypes().get(0);
        // Camel-case field names in field order, which FieldAccessorTable uses to find accessors
        // reflectively; for example "ImageUrl" resolves to hasImageUrl, getImageUrl and
        // setImageUrl.
        String[] imageDataItemFields = { "ImageUrl", "OgImage", "FavIconUrl", "FaviconImage" };
        internal_static_LinkImageDataItem_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_LinkImageDataItem_descriptor, imageDataItemFields);
        // Index 1 must match LinkImageData's position in the file description.
        internal_static_LinkImageData_descriptor = getDescriptor().getMessageTypes().get(1);
    }
    
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_LinkImageData_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_LinkImageMeta_descriptor;
    static
    {
        // One name because LinkImageData has one field; for a repeated field the table resolves
        // list-style accessors such as getDataItemList and getDataItemCount.
        String[] imageDataFields = { "DataItem" };
        internal_static_LinkImageData_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_LinkImageData_descriptor, imageDataFields);
        // Descriptor for LinkImageMeta, index 2 of the file's message list.
        internal_static_LinkImageMeta_descriptor = getDescriptor().getMessageTypes().get(2);
    }
    
    /**
     * Reflection table for LinkImageMeta, assigned in the next static block.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_LinkImageMeta_fieldAccessorTable;
    
    /**
     * Descriptor for Link, index 3 of the file's message list.
     */
    private static final Descriptors.Descriptor internal_static_Link_descriptor;
    static
    {
        // Names for guid, key, fileHash and domain, in field-number order 1 to 4.
        String[] imageMetaFields = { "Guid", "Key", "FileHash", "Domain" };
        internal_static_LinkImageMeta_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_LinkImageMeta_descriptor, imageMetaFields);
        // Index 3 must match Link's position in the file description.
        internal_static_Link_descriptor = getDescriptor().getMessageTypes().get(3);
    }
    
    /**
     * Initialised inline, which works only because the static block above has already assigned
     * internal_static_Link_descriptor. The thirteen names follow field numbers 1 to 13 in order,
     * from Url to LinkImageMeta.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_Link_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_Link_descriptor, new String[] { "Url", "Description", "PageTitle", "SiteName", "ImageUrl", "Image", "FavIconUrl", "FavIcon", "OriginallySentByUser", "OriginallySentTimestamp", "PinnedByUser", "PinnedTimestamp", "LinkImageMeta" });
    
    /**
     * Private so the holder class is never instantiated.
     */
    private LinkProto()
    {
    }
    
    /**
     * Casts to the lite type and delegates; the lite overload has an empty body, so calling either
     * overload leaves the registry unchanged.
     */
    public static void registerAllExtensions(ExtensionRegistry registry)
    {
        registerAllExtensions((ExtensionRegistryLite)registry);
    }
    
    /**
     * Returns the descriptor captured by the assigner in the first static block, which has always
     * run before any other static code of this class can call it.
     */
    public static Descriptors.FileDescriptor getDescriptor()
    {
        return descriptor;
    }
    
    /**
     * Empty body: nothing is added to the registry.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry)
    {
    }
    
    /**
     * Immutable link record with thirteen optional fields. Presence is tracked per field in
     * bitField0_, so a field explicitly set to its default (empty string, empty bytes, 0) is
     * distinguishable from one that was never set, and only present fields are written out.
     */
    public static final class Link
            extends GeneratedMessageV3
            implements LinkOrBuilder
    {
        /**
         * Wire field numbers, public for callers using reflection or raw streams; writeTo and
         * getSerializedSize pass the same numbers as literals.
         */
        public static final int DESCRIPTION_FIELD_NUMBER = 2;
        
        public static final int FAVICONURL_FIELD_NUMBER = 7;
        
        public static final int FAVICON_FIELD_NUMBER = 8;
        
        public static final int IMAGEURL_FIELD_NUMBER = 5;
        
        public static final int IMAGE_FIELD_NUMBER = 6;
        
        /**
         * Field 13 is the only message-typed field of Link; its presence bit is 4096.
         */
        public static final int LINKIMAGEMETA_FIELD_NUMBER = 13;
        
        public static final int ORIGINALLYSENTBYUSER_FIELD_NUMBER = 9;
        
        /**
         * Field 10 and field 12 are the two unsigned 64-bit varint fields.
         */
        public static final int ORIGINALLYSENTTIMESTAMP_FIELD_NUMBER = 10;
        
        public static final int PAGETITLE_FIELD_NUMBER = 3;
        
        public static final int PINNEDBYUSER_FIELD_NUMBER = 11;
        
        public static final int PINNEDTIMESTAMP_FIELD_NUMBER = 12;
        
        public static final int SITENAME_FIELD_NUMBER = 4;
        
        /**
         * Field 1; its presence bit is 1, the lowest bit of bitField0_.
         */
        public static final int URL_FIELD_NUMBER = 1;
        
        /**
         * Fixed at 0L for Java serialization of the message object.
         */
        private static final long serialVersionUID = 0L;
        
        /**
         * Shared, stateless parser that every static parseFrom overload and Builder.mergeFrom
         * route through; parser() and getParserForType() return this same object.
         */
        @Deprecated
        public static final Parser<Link> PARSER = new AbstractParser<Link>() {
            @Override
            public LinkProto.Link parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                // Builds the message straight from the stream through the private constructor;
                // parsePartialFrom itself does not run the isInitialized check.
                return new LinkProto.Link(input, extensionRegistry);
            }
        };
        
        /**
         * The one shared empty Link; newBuilder and toBuilder compare against this exact object by
         * identity.
         */
        private static final Link DEFAULT_INSTANCE;
        static
        {
            // Built through the no-arg constructor, so every field holds its default and
            // bitField0_ is 0.
            DEFAULT_INSTANCE = new Link();
        }
        
        /**
         * -1 means the initialization check has not run yet; isInitialized stores 1 after its
         * first call.
         */
        private byte memoizedIsInitialized = -1;
        
        /**
         * Presence bits, one per field: bit value 1 << (fieldNumber - 1), so url (field 1) is 1,
         * image (field 6) is 32 and linkImageMeta (field 13) is 4096.
         */
        private int bitField0_;
        
        /**
         * Holds either a String or a UTF-8 ByteString; getUrl and getUrlBytes swap one form for
         * the other after construction, and volatile makes the swapped reference visible to other
         * threads.
         */
        private volatile Object url_;
        
        private volatile Object description_;
        
        private volatile Object pageTitle_;
        
        private volatile Object siteName_;
        
        private volatile Object imageUrl_;
        
        /**
         * Bytes field, always a ByteString and never converted to text.
         */
        private ByteString image_;
        
        private volatile Object favIconUrl_;
        
        private ByteString favIcon_;
        
        private volatile Object originallySentByUser_;
        
        /**
         * Read and written as unsigned 64-bit, but stored in a signed long, so values above
         * Long.MAX_VALUE appear here as negative numbers.
         */
        private long originallySentTimestamp_;
        
        private volatile Object pinnedByUser_;
        
        private long pinnedTimestamp_;
        
        /**
         * Null unless set or parsed; the getters substitute LinkImageMeta's default instance, so
         * null never leaks out.
         */
        private LinkImageMeta linkImageMeta_;
        
        /**
         * Used by Builder.buildPartial, which assigns every field afterwards; super(builder) takes
         * over the builder's unknown fields.
         */
        private Link(GeneratedMessageV3.Builder<?> builder)
        {
            super(builder);
        }
        
        /**
         * Sets every field to its default; linkImageMeta_ stays null and bitField0_ stays 0, so
         * nothing reports as present.
         */
        private Link()
        {
            this.url_ = "";
            this.description_ = "";
            this.pageTitle_ = "";
            this.siteName_ = "";
            this.imageUrl_ = "";
            this.image_ = ByteString.EMPTY;
            this.favIconUrl_ = "";
            this.favIcon_ = ByteString.EMPTY;
            this.originallySentByUser_ = "";
            this.originallySentTimestamp_ = 0L;
            this.pinnedByUser_ = "";
            this.pinnedTimestamp_ = 0L;
        }
        
        /**
         * Returns the unrecognised fields kept from parsing or copied from a builder, so they
         * survive re-serialisation.
         */
        @Override
        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }
        
        /**
         * Parsing constructor used by PARSER: reads tag after tag until the input ends, storing
         * each known field and its presence bit and collecting any other field into the unknown
         * set. On any failure it throws with this partly filled object attached.
         */
        private Link(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            // Starts from all defaults, so fields missing from the input keep default values and
            // clear presence bits.
            this();
            // A null registry is rejected before any bytes are read.
            if (extensionRegistry == null)
            {
                throw new NullPointerException();
            }
            else
            {
                // Unrecognised fields are gathered here and attached in the finally block, so
                // writeTo can emit them again.
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
                
                int tag;
                boolean done;
                ByteString bs;
                LinkImageMeta.Builder subBuilder;
                try
                {
                    // One tag per pass; a tag is (fieldNumber << 3) | wireType, so each case label
                    // below stands for one field arriving with one specific wire type.
                    for (done = false; !done; )
                    {
                        tag = input.readTag();
                        switch (tag)
                        {
                            // readTag returns 0 at the end of input, which ends the message
                            // normally.
                            case 0:
                                done = true;
                                break;
                            // 10 = (1 << 3) | 2: field 1, length-delimited. The raw bytes are kept
                            // undecoded; getUrl turns them into a String on first use.
                            case 10:
                                bs = input.readBytes();
                                // Marks url present even when the bytes are empty, so an explicit
                                // empty URL round-trips as present.
                                this.bitField0_ |= 1;
                                this.url_ = bs;
                                break;
                            // 18 = (2 << 3) | 2: field 2, description, kept as raw bytes until
                            // read as text.
                            case 18:
                                bs = input.readBytes();
                                this.bitField0_ |= 2;
                                this.description_ = bs;
                                break;
                            // 26 = (3 << 3) | 2: field 3, page title.
                            case 26:
                                bs = input.readBytes();
                                this.bitField0_ |= 4;
                                this.pageTitle_ = bs;
                                break;
                            // 34 = (4 << 3) | 2: field 4, site name.
                            case 34:
                                bs = input.readBytes();
                                this.bitField0_ |= 8;
                                this.siteName_ = bs;
                                break;
                            // 42 = (5 << 3) | 2: field 5, image URL.
                            case 42:
                                bs = input.readBytes();
                                this.bitField0_ |= 16;
                                this.imageUrl_ = bs;
                                break;
                            // 50 = (6 << 3) | 2: field 6, a bytes field, stored as read with no
                            // text conversion later.
                            case 50:
                                this.bitField0_ |= 32;
                                this.image_ = input.readBytes();
                                break;
                            // 58 = (7 << 3) | 2: field 7, favicon URL.
                            case 58:
                                bs = input.readBytes();
                                this.bitField0_ |= 64;
                                this.favIconUrl_ = bs;
                                break;
                            // 66 = (8 << 3) | 2: field 8, favicon bytes, stored as read.
                            case 66:
                                this.bitField0_ |= 128;
                                this.favIcon_ = input.readBytes();
                                break;
                            // 74 = (9 << 3) | 2: field 9.
                            case 74:
                                bs = input.readBytes();
                                this.bitField0_ |= 256;
                                this.originallySentByUser_ = bs;
                                break;
                            // 80 = (10 << 3) | 0: field 10 as a varint; readUInt64 returns all 64
                            // bits in a long.
                            case 80:
                                this.bitField0_ |= 512;
                                this.originallySentTimestamp_ = input.readUInt64();
                                break;
                            // 90 = (11 << 3) | 2: field 11.
                            case 90:
                                bs = input.readBytes();
                                this.bitField0_ |= 1024;
                                this.pinnedByUser_ = bs;
                                break;
                            // 96 = (12 << 3) | 0: field 12 as a varint.
                            case 96:
                                this.bitField0_ |= 2048;
                                this.pinnedTimestamp_ = input.readUInt64();
                                break;
                            // 106 = (13 << 3) | 2: the nested LinkImageMeta, length-delimited.
                            case 106:
                                // When field 13 was already read earlier in this input, the
                                // earlier value is loaded into a builder so the new occurrence
                                // merges into it instead of replacing it.
                                if ((this.bitField0_ & 4096) == 4096)
                                {
                                    subBuilder = this.linkImageMeta_.toBuilder();
                                }
                                else
                                {
                                    subBuilder = null;
                                }
                                
                                // readMessage reads the length prefix and parses exactly that many
                                // bytes with LinkImageMeta's parser.
                                this.linkImageMeta_ = (LinkImageMeta)input.readMessage(LinkImageMeta.PARSER, extensionRegistry);
                                if (subBuilder != null)
                                {
                                    // Fields set in the later occurrence overwrite, fields only
                                    // the earlier one had are kept. Example: {guid:"a",
                                    // domain:"x"} followed by {guid:"b"} yields {guid:"b",
                                    // domain:"x"}.
                                    subBuilder.mergeFrom(this.linkImageMeta_);
                                    this.linkImageMeta_ = subBuilder.buildPartial();
                                }
                                
                                // Set after the read so the check above sees only occurrences that
                                // came before this one.
                                this.bitField0_ |= 4096;
                                break;
                            // Any other tag, including a known field number arriving with an
                            // unexpected wire type, goes to parseUnknownField; a false return
                            // means an end-group tag, which also ends this message.
                            default:
                                if (!parseUnknownField(input, unknownFields, extensionRegistry, tag))
                                {
                                    done = true;
                                }
                        }
                    }
                }
                catch (InvalidProtocolBufferException e)
                {
                    // Attaching this lets callers recover the fields read before the failure
                    // through getUnfinishedMessage.
                    throw e.setUnfinishedMessage(this);
                }
                catch (IOException e)
                {
                    // Plain I/O errors are wrapped so the constructor throws only
                    // InvalidProtocolBufferException; Builder.mergeFrom unwraps them again.
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                }
                finally
                {
                    // Runs on success and on failure, so an unfinished message still carries the
                    // unknown fields read so far.
                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }
            }
        }
        
        /**
         * Static accessor for Link's descriptor, read from the holder class.
         */
        public static final Descriptors.Descriptor getDescriptor()
        {
            return LinkProto.internal_static_Link_descriptor;
        }
        
        /**
         * ensureFieldAccessorsInitialized resolves the reflective accessors on its first call and
         * returns the ready table afterwards; reflective getField and setField go through it.
         */
        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return LinkProto.internal_static_Link_fieldAccessorTable.ensureFieldAccessorsInitialized(LinkProto.Link.class,
                            LinkProto.Link.Builder.class);
        }
        
        /**
         * Presence comes from bit 1 only, never from the value, so an explicitly set empty URL
         * still reports true.
         */
        @Override
        public boolean hasUrl()
        {
            return (this.bitField0_ & 1) == 1;
        }
        
        /**
         * Decodes lazily: when the stored form is raw bytes the String is built here, and cached
         * in url_ only if the bytes are valid UTF-8.
         */
        @Override
        public String getUrl()
        {
            Object ref = this.url_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                // Invalid bytes are not cached, so getUrlBytes keeps returning exactly the bytes
                // that were read, while each getUrl call decodes them again with replacement
                // characters.
                if (bs.isValidUtf8())
                {
                    this.url_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Reverse conversion: a stored String is encoded once and the ByteString replaces it in
         * url_; writeString and computeStringSize accept either form.
         */
        @Override
        public ByteString getUrlBytes()
        {
            Object ref = this.url_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.url_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Bit 2, field 2.
         */
        @Override
        public boolean hasDescription()
        {
            return (this.bitField0_ & 2) == 2;
        }
        
        /**
         * Same lazy decode as getUrl, for field 2. Calling getDescription and getDescriptionBytes
         * in turn swaps the stored form each time, re-encoding or re-decoding on each swap.
         */
        @Override
        public String getDescription()
        {
            Object ref = this.description_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                // Only valid UTF-8 is cached, so the original bytes stay recoverable when they are
                // not valid text.
                if (bs.isValidUtf8())
                {
                    this.description_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes and caches the bytes form; the String form is dropped until getDescription
         * decodes it again.
         */
        @Override
        public ByteString getDescriptionBytes()
        {
            Object ref = this.description_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.description_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Bit 4, field 3.
         */
        @Override
        public boolean hasPageTitle()
        {
            return (this.bitField0_ & 4) == 4;
        }
        
        /**
         * Decodes the page title lazily and caches the String only for valid UTF-8.
         */
        @Override
        public String getPageTitle()
        {
            Object ref = this.pageTitle_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                {
                    this.pageTitle_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes a stored String once and keeps the bytes form.
         */
        @Override
        public ByteString getPageTitleBytes()
        {
            Object ref = this.pageTitle_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.pageTitle_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Bit 8, field 4.
         */
        @Override
        public boolean hasSiteName()
        {
            return (this.bitField0_ & 8) == 8;
        }
        
        /**
         * Decodes the site name lazily and caches the String only for valid UTF-8.
         */
        @Override
        public String getSiteName()
        {
            Object ref = this.siteName_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                {
                    this.siteName_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes a stored String once and keeps the bytes form.
         */
        @Override
        public ByteString getSiteNameBytes()
        {
            Object ref = this.siteName_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.siteName_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Bit 16, field 5.
         */
        @Override
        public boolean hasImageUrl()
        {
            return (this.bitField0_ & 16) == 16;
        }
        
        /**
         * Decodes the image URL lazily and caches the String only for valid UTF-8.
         */
        @Override
        public String getImageUrl()
        {
            Object ref = this.imageUrl_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                {
                    this.imageUrl_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes a stored String once and keeps the bytes form.
         */
        @Override
        public ByteString getImageUrlBytes()
        {
            Object ref = this.imageUrl_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.imageUrl_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        @Override
        @Deprecated
        public boolean hasImage()
        {
            return (this.bitField0_ & 32) == 32;
        }
        
        /**
         * Returns the stored ByteString itself; ByteString is immutable, so handing it out needs
         * no copy.
         */
        @Override
        @Deprecated
        public ByteString getImage()
        {
            return this.image_;
        }
        
        /**
         * Bit 64, field 7.
         */
        @Override
        public boolean hasFavIconUrl()
        {
            return (this.bitField0_ & 64) == 64;
        }
        
        /**
         * Decodes the favicon URL lazily and caches the String only for valid UTF-8.
         */
        @Override
        public String getFavIconUrl()
        {
            Object ref = this.favIconUrl_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                {
                    this.favIconUrl_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes a stored String once and keeps the bytes form.
         */
        @Override
        public ByteString getFavIconUrlBytes()
        {
            Object ref = this.favIconUrl_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.favIconUrl_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Bit 128, field 8.
         */
        @Override
        @Deprecated
        public boolean hasFavIcon()
        {
            return (this.bitField0_ & 128) == 128;
        }
        
        /**
         * Returns the immutable ByteString as stored; empty when unset.
         */
        @Override
        @Deprecated
        public ByteString getFavIcon()
        {
            return this.favIcon_;
        }
        
        /**
         * Bit 256, field 9.
         */
        @Override
        public boolean hasOriginallySentByUser()
        {
            return (this.bitField0_ & 256) == 256;
        }
        
        /**
         * Decodes field 9 lazily and caches the String only for valid UTF-8.
         */
        @Override
        public String getOriginallySentByUser()
        {
            Object ref = this.originallySentByUser_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                {
                    this.originallySentByUser_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes a stored String once and keeps the bytes form.
         */
        @Override
        public ByteString getOriginallySentByUserBytes()
        {
            Object ref = this.originallySentByUser_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.originallySentByUser_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Bit 512, field 10; distinguishes an explicit 0 from an unset timestamp, which also reads
         * as 0.
         */
        @Override
        public boolean hasOriginallySentTimestamp()
        {
            return (this.bitField0_ & 512) == 512;
        }
        
        /**
         * Raw 64-bit value; callers treating it as unsigned should use Long.toUnsignedString or
         * similar, since large values look negative.
         */
        @Override
        public long getOriginallySentTimestamp()
        {
            return this.originallySentTimestamp_;
        }
        
        /**
         * Bit 1024, field 11.
         */
        @Override
        public boolean hasPinnedByUser()
        {
            return (this.bitField0_ & 1024) == 1024;
        }
        
        /**
         * Decodes field 11 lazily and caches the String only for valid UTF-8.
         */
        @Override
        public String getPinnedByUser()
        {
            Object ref = this.pinnedByUser_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                {
                    this.pinnedByUser_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes a stored String once and keeps the bytes form.
         */
        @Override
        public ByteString getPinnedByUserBytes()
        {
            Object ref = this.pinnedByUser_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.pinnedByUser_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Bit 2048, field 12.
         */
        @Override
        public boolean hasPinnedTimestamp()
        {
            return (this.bitField0_ & 2048) == 2048;
        }
        
        /**
         * Returns 0 when unset, so check hasPinnedTimestamp to tell unset from zero.
         */
        @Override
        public long getPinnedTimestamp()
        {
            return this.pinnedTimestamp_;
        }
        
        /**
         * Bit 4096, field 13; the only reliable way to tell an unset nested message from one set
         * to its default.
         */
        @Override
        public boolean hasLinkImageMeta()
        {
            return (this.bitField0_ & 4096) == 4096;
        }
        
        /**
         * Never returns null: a missing nested message reads as LinkImageMeta's default instance.
         */
        @Override
        public LinkImageMeta getLinkImageMeta()
        {
            return this.linkImageMeta_ == null ? LinkImageMeta.getDefaultInstance() : this.linkImageMeta_;
        }
        
        /**
         * On the message the nested message itself serves as the OrBuilder view.
         */
        @Override
        public LinkImageMetaOrBuilder getLinkImageMetaOrBuilder()
        {
            return this.linkImageMeta_ == null ? LinkImageMeta.getDefaultInstance() : this.linkImageMeta_;
        }
        
        /**
         * Caches 1 on the first call; no field here is checked, so the result is true.
         */
        @Override
        public final boolean isInitialized()
        {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1)
            {
                return true;
            }
            else if (isInitialized == 0)
            {
                return false;
            }
            else
            {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }
        
        /**
         * Writes each field whose presence bit is set, in ascending field-number order, then the
         * kept unknown fields. The same bit tests drive getSerializedSize, so the two stay
         * consistent.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException
        {
            if ((this.bitField0_ & 1) == 1)
            {
                // writeString accepts the field in either stored form, String or ByteString.
                GeneratedMessageV3.writeString(output, 1, this.url_);
            }
            
            if ((this.bitField0_ & 2) == 2)
            {
                GeneratedMessageV3.writeString(output, 2, this.description_);
            }
            
            if ((this.bitField0_ & 4) == 4)
            {
                GeneratedMessageV3.writeString(output, 3, this.pageTitle_);
            }
            
            if ((this.bitField0_ & 8) == 8)
            {
                GeneratedMessageV3.writeString(output, 4, this.siteName_);
            }
            
            if ((this.bitField0_ & 16) == 16)
            {
                GeneratedMessageV3.writeString(output, 5, this.imageUrl_);
            }
            
            if ((this.bitField0_ & 32) == 32)
            {
                // Bytes fields are written as a length followed by the raw bytes.
                output.writeBytes(6, this.image_);
            }
            
            if ((this.bitField0_ & 64) == 64)
            {
                GeneratedMessageV3.writeString(output, 7, this.favIconUrl_);
            }
            
            if ((this.bitField0_ & 128) == 128)
            {
                output.writeBytes(8, this.favIcon_);
            }
            
            if ((this.bitField0_ & 256) == 256)
            {
                GeneratedMessageV3.writeString(output, 9, this.originallySentByUser_);
            }
            
            if ((this.bitField0_ & 512) == 512)
            {
                // Written as an unsigned varint, so a negative long takes the full ten bytes.
                output.writeUInt64(10, this.originallySentTimestamp_);
            }
            
            if ((this.bitField0_ & 1024) == 1024)
            {
                GeneratedMessageV3.writeString(output, 11, this.pinnedByUser_);
            }
            
            if ((this.bitField0_ & 2048) == 2048)
            {
                output.writeUInt64(12, this.pinnedTimestamp_);
            }
            
            if ((this.bitField0_ & 4096) == 4096)
            {
                // writeMessage writes the nested message's size before its bytes, which depends on
                // that message's getSerializedSize being exact.
                output.writeMessage(13, this.getLinkImageMeta());
            }
            
            // Unknown fields go last, after all known fields, whatever positions they had in the
            // original input.
            this.unknownFields.writeTo(output);
        }
        
        /**
         * Computed once and cached in memoizedSize, which starts at -1; the message does not
         * change afterwards, so the cached value stays correct.
         */
        @Override
        public int getSerializedSize()
        {
            int size = this.memoizedSize;
            if (size != -1)
            {
                return size;
            }
            else
            {
                size = 0;
                if ((this.bitField0_ & 1) == 1)
                {
                    // For a String-stored field the UTF-8 length is computed here without
                    // replacing the stored String.
                    size += GeneratedMessageV3.computeStringSize(1, this.url_);
                }
                
                if ((this.bitField0_ & 2) == 2)
                {
                    size += GeneratedMessageV3.computeStringSize(2, this.description_);
                }
                
                if ((this.bitField0_ & 4) == 4)
                {
                    size += GeneratedMessageV3.computeStringSize(3, this.pageTitle_);
                }
                
                if ((this.bitField0_ & 8) == 8)
                {
                    size += GeneratedMessageV3.computeStringSize(4, this.siteName_);
                }
                
                if ((this.bitField0_ & 16) == 16)
                {
                    size += GeneratedMessageV3.computeStringSize(5, this.imageUrl_);
                }
                
                if ((this.bitField0_ & 32) == 32)
                {
                    // Tag byte plus length varint plus the raw bytes.
                    size += CodedOutputStream.computeBytesSize(6, this.image_);
                }
                
                if ((this.bitField0_ & 64) == 64)
                {
                    size += GeneratedMessageV3.computeStringSize(7, this.favIconUrl_);
                }
                
                if ((this.bitField0_ & 128) == 128)
                {
                    size += CodedOutputStream.computeBytesSize(8, this.favIcon_);
                }
                
                if ((this.bitField0_ & 256) == 256)
                {
                    size += GeneratedMessageV3.computeStringSize(9, this.originallySentByUser_);
                }
                
                if ((this.bitField0_ & 512) == 512)
                {
                    // computeUInt64Size counts tag and value: field 10 holding 300 takes one tag
                    // byte (80 fits in one byte) and two varint bytes, three in all.
                    size += CodedOutputStream.computeUInt64Size(10, this.originallySentTimestamp_);
                }
                
                if ((this.bitField0_ & 1024) == 1024)
                {
                    size += GeneratedMessageV3.computeStringSize(11, this.pinnedByUser_);
                }
                
                if ((this.bitField0_ & 2048) == 2048)
                {
                    size += CodedOutputStream.computeUInt64Size(12, this.pinnedTimestamp_);
                }
                
                if ((this.bitField0_ & 4096) == 4096)
                {
                    // Includes the nested message's length prefix as well as its own size.
                    size += CodedOutputStream.computeMessageSize(13, this.getLinkImageMeta());
                }
                
                size += this.unknownFields.getSerializedSize();
                // Cached so repeated serialisation, for example by writeTo of a parent message,
                // does not walk the fields again.
                this.memoizedSize = size;
                return size;
            }
        }
        
        /**
         * Two Links are equal when every field has the same presence and, where present, the same
         * value, and their unknown fields match; values of absent fields are not compared.
         * Example: url unset and url set to "" make two Links unequal.
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            else if (!(obj instanceof LinkProto.Link))
            {
                // Other message types fall back to the library's comparison by descriptor and
                // field map.
                return super.equals(obj);
            }
            else
            {
                Link other = (Link)obj;
                // Presence is compared first; the value is compared only if this side has the
                // field, which is enough because presence already had to match.
                boolean result = this.hasUrl() == other.hasUrl();
                if (this.hasUrl())
                {
                    // Compares decoded Strings, so a message holding raw bytes and one holding the
                    // equal String compare equal.
                    result = result && this.getUrl().equals(other.getUrl());
                }
                
                result = result && this.hasDescription() == other.hasDescription();
                if (this.hasDescription())
                {
                    result = result && this.getDescription().equals(other.getDescription());
                }
                
                result = result && this.hasPageTitle() == other.hasPageTitle();
                if (this.hasPageTitle())
                {
                    result = result && this.getPageTitle().equals(other.getPageTitle());
                }
                
                result = result && this.hasSiteName() == other.hasSiteName();
                if (this.hasSiteName())
                {
                    result = result && this.getSiteName().equals(other.getSiteName());
                }
                
                result = result && this.hasImageUrl() == other.hasImageUrl();
                if (this.hasImageUrl())
                {
                    result = result && this.getImageUrl().equals(other.getImageUrl());
                }
                
                result = result && this.hasImage() == other.hasImage();
                if (this.hasImage())
                {
                    // ByteString equality compares content, not identity.
                    result = result && this.getImage().equals(other.getImage());
                }
                
                result = result && this.hasFavIconUrl() == other.hasFavIconUrl();
                if (this.hasFavIconUrl())
                {
                    result = result && this.getFavIconUrl().equals(other.getFavIconUrl());
                }
                
                result = result && this.hasFavIcon() == other.hasFavIcon();
                if (this.hasFavIcon())
                {
                    result = result && this.getFavIcon().equals(other.getFavIcon());
                }
                
                result = result && this.hasOriginallySentByUser() == other.hasOriginallySentByUser();
                if (this.hasOriginallySentByUser())
                {
                    result = result && this.getOriginallySentByUser().equals(other.getOriginallySentByUser());
                }
                
                result = result && this.hasOriginallySentTimestamp() == other.hasOriginallySentTimestamp();
                if (this.hasOriginallySentTimestamp())
                {
                    // Timestamps are compared as raw longs.
                    result = result && this.getOriginallySentTimestamp() == other.getOriginallySentTimestamp();
                }
                
                result = result && this.hasPinnedByUser() == other.hasPinnedByUser();
                if (this.hasPinnedByUser())
                {
                    result = result && this.getPinnedByUser().equals(other.getPinnedByUser());
                }
                
                result = result && this.hasPinnedTimestamp() == other.hasPinnedTimestamp();
                if (this.hasPinnedTimestamp())
                {
                    result = result && this.getPinnedTimestamp() == other.getPinnedTimestamp();
                }
                
                result = result && this.hasLinkImageMeta() == other.hasLinkImageMeta();
                if (this.hasLinkImageMeta())
                {
                    // Recurses into LinkImageMeta.equals, which applies the same
                    // presence-then-value rule.
                    result = result && this.getLinkImageMeta().equals(other.getLinkImageMeta());
                }
                
                // Unknown fields count, so two Links that differ only in an unrecognised field are
                // unequal.
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }
        
        /**
         * Cached in memoizedHashCode, where 0 means not yet computed; a hash that happens to be
         * exactly 0 is simply recomputed on each call.
         */
        @Override
        public int hashCode()
        {
            if (this.memoizedHashCode != 0)
            {
                return this.memoizedHashCode;
            }
            else
            {
                // Starts from the descriptor's hash, so messages of other types with the same
                // field values hash apart.
                int hash = 779 + getDescriptor().hashCode();
                if (this.hasUrl())
                {
                    // Each present field mixes in its field number (37 * hash + n) and then its
                    // value (53 * hash + valueHash); absent fields add nothing, matching what
                    // equals ignores.
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getUrl().hashCode();
                }
                
                if (this.hasDescription())
                {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + this.getDescription().hashCode();
                }
                
                if (this.hasPageTitle())
                {
                    hash = 37 * hash + 3;
                    hash = 53 * hash + this.getPageTitle().hashCode();
                }
                
                if (this.hasSiteName())
                {
                    hash = 37 * hash + 4;
                    hash = 53 * hash + this.getSiteName().hashCode();
                }
                
                if (this.hasImageUrl())
                {
                    hash = 37 * hash + 5;
                    hash = 53 * hash + this.getImageUrl().hashCode();
                }
                
                if (this.hasImage())
                {
                    hash = 37 * hash + 6;
                    hash = 53 * hash + this.getImage().hashCode();
                }
                
                if (this.hasFavIconUrl())
                {
                    hash = 37 * hash + 7;
                    hash = 53 * hash + this.getFavIconUrl().hashCode();
                }
                
                if (this.hasFavIcon())
                {
                    hash = 37 * hash + 8;
                    hash = 53 * hash + this.getFavIcon().hashCode();
                }
                
                if (this.hasOriginallySentByUser())
                {
                    hash = 37 * hash + 9;
                    hash = 53 * hash + this.getOriginallySentByUser().hashCode();
                }
                
                if (this.hasOriginallySentTimestamp())
                {
                    hash = 37 * hash + 10;
                    // Internal.hashLong folds the 64-bit value into an int.
                    hash = 53 * hash + Internal.hashLong(this.getOriginallySentTimestamp());
                }
                
                if (this.hasPinnedByUser())
                {
                    hash = 37 * hash + 11;
                    hash = 53 * hash + this.getPinnedByUser().hashCode();
                }
                
                if (this.hasPinnedTimestamp())
                {
                    hash = 37 * hash + 12;
                    hash = 53 * hash + Internal.hashLong(this.getPinnedTimestamp());
                }
                
                if (this.hasLinkImageMeta())
                {
                    hash = 37 * hash + 13;
                    // Recurses into the nested message's own cached hash.
                    hash = 53 * hash + this.getLinkImageMeta().hashCode();
                }
                
                // Unknown fields are mixed in last, as equals also compares them.
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }
        
        /**
         * The in-memory overloads go straight to PARSER and report bad input as
         * InvalidProtocolBufferException; input that parses is not checked further.
         */
        public static Link parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static Link parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        /**
         * Parses a whole ByteString as one Link; trailing bytes are read as further fields, not
         * ignored.
         */
        public static Link parseFrom(ByteString data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static Link parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        /**
         * Parses the entire array as one Link.
         */
        public static Link parseFrom(byte[] data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static Link parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        /**
         * Stream overloads go through parseWithIOException so real I/O failures surface as
         * IOException rather than as a parse exception.
         */
        public static Link parseFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }
        
        public static Link parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }
        
        /**
         * Reads a varint length first and then exactly that many bytes, so several Links can be
         * read one after another from one stream; returns null when the stream is already at its
         * end.
         */
        public static Link parseDelimitedFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }
        
        public static Link parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }
        
        /**
         * Reads until the CodedInputStream ends or reaches its current limit.
         */
        public static Link parseFrom(CodedInputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }
        
        public static Link parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }
        
        /**
         * Instance form of newBuilder, used by the runtime when it needs a builder of this type.
         */
        @Override
        public LinkProto.Link.Builder newBuilderForType()
        {
            return newBuilder();
        }
        
        /**
         * Starts from the default instance, which takes toBuilder's branch that skips merging.
         */
        public static LinkProto.Link.Builder newBuilder()
        {
            return DEFAULT_INSTANCE.toBuilder();
        }
        
        /**
         * A blank builder then mergeFrom, so the builder starts with exactly the prototype's
         * present fields and its unknown fields.
         */
        public static LinkProto.Link.Builder newBuilder(Link prototype)
        {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        
        /**
         * The identity check skips merging for the default instance, which has nothing to copy;
         * any other message is copied in by mergeFrom, unknown fields included.
         */
        @Override
        public LinkProto.Link.Builder toBuilder()
        {
            return this == DEFAULT_INSTANCE ? new LinkProto.Link.Builder() : (new LinkProto.Link.Builder()).mergeFrom(this);
        }
        
        /**
         * Used by the runtime when this message is edited as a nested field of a parent builder,
         * so the child can report changes to that parent.
         */
        @Override
        protected LinkProto.Link.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
        {
            return new LinkProto.Link.Builder(parent);
        }
        
        public static LinkProto.Link getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<Link> parser()
        {
            return PARSER;
        }
        
        @Override
        public Parser<Link> getParserForType()
        {
            return PARSER;
        }
        
        @Override
        public LinkProto.Link getDefaultInstanceForType()
        {
            return DEFAULT_INSTANCE;
        }
        
        /**
         * Mutable counterpart of Link. It keeps the same fields and bit layout; setters set a bit
         * and call onChanged, clears reset a bit and restore the default, and buildPartial copies
         * everything into a fresh Link. The nested LinkImageMeta lives either in linkImageMeta_
         * or, once a nested builder has been requested, in linkImageMetaBuilder_, which then holds
         * it alone.
         */
        public static final class Builder
                extends GeneratedMessageV3.Builder<LinkProto.Link.Builder>
                implements LinkOrBuilder
        {
            /**
             * Same bit layout as Link.bitField0_: bit 1 << (fieldNumber - 1) per field.
             */
            private int bitField0_;
            
            /**
             * Each text field holds a String or ByteString, as on the message, and starts as the
             * empty string.
             */
            private Object url_ = "";
            
            private Object description_ = "";
            
            private Object pageTitle_ = "";
            
            private Object siteName_ = "";
            
            private Object imageUrl_ = "";
            
            private ByteString image_ = ByteString.EMPTY;
            
            private Object favIconUrl_ = "";
            
            private ByteString favIcon_ = ByteString.EMPTY;
            
            private Object originallySentByUser_ = "";
            
            /**
             * Primitive fields start at 0 through the Java default.
             */
            private long originallySentTimestamp_;
            
            private Object pinnedByUser_ = "";
            
            private long pinnedTimestamp_;
            
            /**
             * Null means no nested value held directly; the getters substitute the default
             * instance.
             */
            private LinkImageMeta linkImageMeta_ = null;
            
            /**
             * Created lazily by getLinkImageMetaFieldBuilder; once non-null it owns the nested
             * value and linkImageMeta_ is kept null.
             */
            private SingleFieldBuilderV3<LinkImageMeta, LinkImageMeta.Builder, LinkImageMetaOrBuilder> linkImageMetaBuilder_;
            
            /**
             * Static accessor for the same descriptor the message class uses.
             */
            public static final Descriptors.Descriptor getDescriptor()
            {
                return LinkProto.internal_static_Link_descriptor;
            }
            
            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return LinkProto.internal_static_Link_fieldAccessorTable.ensureFieldAccessorsInitialized(LinkProto.Link.class,
                                LinkProto.Link.Builder.class);
            }
            
            /**
             * maybeForceBuilderInitialization creates the nested field builder eagerly only when
             * the runtime's alwaysUseFieldBuilders flag is on.
             */
            private Builder()
            {
                this.maybeForceBuilderInitialization();
            }
            
            /**
             * Child builder attached to a parent builder, so changes here notify the parent.
             */
            private Builder(GeneratedMessageV3.BuilderParent parent)
            {
                super(parent);
                this.maybeForceBuilderInitialization();
            }
            
            /**
             * With alwaysUseFieldBuilders off this does nothing, and the nested field builder is
             * made only on demand.
             */
            private void maybeForceBuilderInitialization()
            {
                if (LinkProto.Link.alwaysUseFieldBuilders)
                {
                    this.getLinkImageMetaFieldBuilder();
                }
                
            }
            
            /**
             * Resets every field to its default and clears every presence bit. Each mask is the
             * complement of one bit: -2 is ~1, -3 is ~2, and so on up to -4097 = ~4096 for
             * linkImageMeta.
             */
            @Override
            public LinkProto.Link.Builder clear()
            {
                // Lets the base class reset its own state, including unknown fields, before the
                // fields here are reset.
                super.clear();
                this.url_ = "";
                this.bitField0_ &= -2;
                this.description_ = "";
                this.bitField0_ = this.bitField0_ & -3;
                this.pageTitle_ = "";
                this.bitField0_ = this.bitField0_ & -5;
                this.siteName_ = "";
                this.bitField0_ = this.bitField0_ & -9;
                this.imageUrl_ = "";
                this.bitField0_ = this.bitField0_ & -17;
                this.image_ = ByteString.EMPTY;
                this.bitField0_ = this.bitField0_ & -33;
                this.favIconUrl_ = "";
                this.bitField0_ = this.bitField0_ & -65;
                this.favIcon_ = ByteString.EMPTY;
                this.bitField0_ = this.bitField0_ & -129;
                this.originallySentByUser_ = "";
                this.originallySentTimestamp_ = 0L;
                this.pinnedByUser_ = "";
                this.pinnedTimestamp_ = 0L;
                this.bitField0_ = this.bitField0_ & -257;
                this.bitField0_ = this.bitField0_ & -513;
                this.bitField0_ = this.bitField0_ & -1025;
                this.bitField0_ = this.bitField0_ & -2049;
                // In nested-builder mode clear is called on the field builder instead of nulling
                // it, so linkImageMetaBuilder_ stays non-null and keeps holding the nested value.
                if (this.linkImageMetaBuilder_ == null)
                {
                    this.linkImageMeta_ = null;
                }
                else
                {
                    this.linkImageMetaBuilder_.clear();
                }
                
                this.bitField0_ = this.bitField0_ & -4097;
                return this;
            }
            
            @Override
            public Descriptors.Descriptor getDescriptorForType()
            {
                return LinkProto.internal_static_Link_descriptor;
            }
            
            @Override
            public LinkProto.Link getDefaultInstanceForType()
            {
                return LinkProto.Link.getDefaultInstance();
            }
            
            /**
             * isInitialized on Link has nothing to fail, so build returns the same result as
             * buildPartial.
             */
            @Override
            public LinkProto.Link build()
            {
                LinkProto.Link result = this.buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                else
                {
                    return result;
                }
            }
            
            /**
             * Copies the presence bits one by one into to_bitField0_ and assigns every value, set
             * or not, so unset fields carry their defaults. Values are shared, not copied:
             * Strings, ByteStrings and built messages are immutable, and the builder replaces
             * rather than mutates its fields, so later edits do not reach the result.
             */
            @Override
            public LinkProto.Link buildPartial()
            {
                // The builder constructor takes this builder's unknown fields; the fields below
                // are assigned directly afterwards.
                LinkProto.Link result = new LinkProto.Link(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1)
                {
                    to_bitField0_ |= 1;
                }
                
                result.url_ = this.url_;
                if ((from_bitField0_ & 2) == 2)
                {
                    to_bitField0_ |= 2;
                }
                
                result.description_ = this.description_;
                if ((from_bitField0_ & 4) == 4)
                {
                    to_bitField0_ |= 4;
                }
                
                result.pageTitle_ = this.pageTitle_;
                if ((from_bitField0_ & 8) == 8)
                {
                    to_bitField0_ |= 8;
                }
                
                result.siteName_ = this.siteName_;
                if ((from_bitField0_ & 16) == 16)
                {
                    to_bitField0_ |= 16;
                }
                
                result.imageUrl_ = this.imageUrl_;
                if ((from_bitField0_ & 32) == 32)
                {
                    to_bitField0_ |= 32;
                }
                
                result.image_ = this.image_;
                if ((from_bitField0_ & 64) == 64)
                {
                    to_bitField0_ |= 64;
                }
                
                result.favIconUrl_ = this.favIconUrl_;
                if ((from_bitField0_ & 128) == 128)
                {
                    to_bitField0_ |= 128;
                }
                
                result.favIcon_ = this.favIcon_;
                if ((from_bitField0_ & 256) == 256)
                {
                    to_bitField0_ |= 256;
                }
                
                result.originallySentByUser_ = this.originallySentByUser_;
                if ((from_bitField0_ & 512) == 512)
                {
                    to_bitField0_ |= 512;
                }
                
                result.originallySentTimestamp_ = this.originallySentTimestamp_;
                if ((from_bitField0_ & 1024) == 1024)
                {
                    to_bitField0_ |= 1024;
                }
                
                result.pinnedByUser_ = this.pinnedByUser_;
                if ((from_bitField0_ & 2048) == 2048)
                {
                    to_bitField0_ |= 2048;
                }
                
                result.pinnedTimestamp_ = this.pinnedTimestamp_;
                if ((from_bitField0_ & 4096) == 4096)
                {
                    to_bitField0_ |= 4096;
                }
                
                // In nested-builder mode the nested value is built from the field builder;
                // otherwise the stored message, which may be null, is handed over and Link's
                // getter maps null to the default.
                if (this.linkImageMetaBuilder_ == null)
                {
                    result.linkImageMeta_ = this.linkImageMeta_;
                }
                else
                {
                    result.linkImageMeta_ = this.linkImageMetaBuilder_.build();
                }
                
                // Presence bits are assigned last, after every value is in place.
                result.bitField0_ = to_bitField0_;
                // Tells the runtime the builder has produced a message, so the next change
                // notifies a parent builder again.
                this.onBuilt();
                return result;
            }
            
            /**
             * The library builds a partial message from this builder and merges it into a new
             * builder, giving an independent copy.
             */
            @Override
            public LinkProto.Link.Builder clone()
            {
                return (LinkProto.Link.Builder)super.clone();
            }
            
            /**
             * Reflective setters keep the library behaviour; the override only narrows the return
             * type to this Builder so calls can be chained.
             */
            @Override
            public LinkProto.Link.Builder setField(Descriptors.FieldDescriptor field, Object value)
            {
                return (LinkProto.Link.Builder)super.setField(field, value);
            }
            
            /**
             * Reflective clear by field descriptor; return type narrowed for chaining.
             */
            @Override
            public LinkProto.Link.Builder clearField(Descriptors.FieldDescriptor field)
            {
                return (LinkProto.Link.Builder)super.clearField(field);
            }
            
            /**
             * Link declares no oneof fields in the shown accessors; the override only narrows the
             * return type.
             */
            @Override
            public LinkProto.Link.Builder clearOneof(Descriptors.OneofDescriptor oneof)
            {
                return (LinkProto.Link.Builder)super.clearOneof(oneof);
            }
            
            /**
             * Reflective repeated-field setter; Link has no repeated field, so this reaches only
             * the library behaviour.
             */
            @Override
            public LinkProto.Link.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
            {
                return (LinkProto.Link.Builder)super.setRepeatedField(field, index, value);
            }
            
            /**
             * Reflective repeated-field adder; return type narrowed for chaining.
             */
            @Override
            public LinkProto.Link.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
            {
                return (LinkProto.Link.Builder)super.addRepeatedField(field, value);
            }
            
            /**
             * A Link takes the typed, field-by-field path; any other message goes through the
             * library's reflective merge.
             */
            @Override
            public LinkProto.Link.Builder mergeFrom(Message other)
            {
                if (other instanceof LinkProto.Link)
                {
                    return this.mergeFrom((LinkProto.Link)other);
                }
                else
                {
                    super.mergeFrom(other);
                    return this;
                }
            }
            
            /**
             * Overwrites only the fields present in other and leaves the rest. Text fields copy
             * the stored Object directly, so bytes that were never decoded stay undecoded.
             * Example: builder {url:"a", siteName:"s"} merged with {url:"b"} gives {url:"b",
             * siteName:"s"}.
             */
            public LinkProto.Link.Builder mergeFrom(LinkProto.Link other)
            {
                // The default instance has no present fields, so skipping it changes nothing and
                // avoids an onChanged call.
                if (other == LinkProto.Link.getDefaultInstance())
                {
                    return this;
                }
                else
                {
                    if (other.hasUrl())
                    {
                        this.bitField0_ |= 1;
                        this.url_ = other.url_;
                        this.onChanged();
                    }
                    
                    if (other.hasDescription())
                    {
                        this.bitField0_ |= 2;
                        this.description_ = other.description_;
                        this.onChanged();
                    }
                    
                    if (other.hasPageTitle())
                    {
                        this.bitField0_ |= 4;
                        this.pageTitle_ = other.pageTitle_;
                        this.onChanged();
                    }
                    
                    if (other.hasSiteName())
                    {
                        this.bitField0_ |= 8;
                        this.siteName_ = other.siteName_;
                        this.onChanged();
                    }
                    
                    if (other.hasImageUrl())
                    {
                        this.bitField0_ |= 16;
                        this.imageUrl_ = other.imageUrl_;
                        this.onChanged();
                    }
                    
                    if (other.hasImage())
                    {
                        // Bytes and numeric fields go through their public setters, which set the
                        // same bit and call onChanged.
                        this.setImage(other.getImage());
                    }
                    
                    if (other.hasFavIconUrl())
                    {
                        this.bitField0_ |= 64;
                        this.favIconUrl_ = other.favIconUrl_;
                        this.onChanged();
                    }
                    
                    if (other.hasFavIcon())
                    {
                        this.setFavIcon(other.getFavIcon());
                    }
                    
                    if (other.hasOriginallySentByUser())
                    {
                        this.bitField0_ |= 256;
                        this.originallySentByUser_ = other.originallySentByUser_;
                        this.onChanged();
                    }
                    
                    if (other.hasOriginallySentTimestamp())
                    {
                        this.setOriginallySentTimestamp(other.getOriginallySentTimestamp());
                    }
                    
                    if (other.hasPinnedByUser())
                    {
                        this.bitField0_ |= 1024;
                        this.pinnedByUser_ = other.pinnedByUser_;
                        this.onChanged();
                    }
                    
                    if (other.hasPinnedTimestamp())
                    {
                        this.setPinnedTimestamp(other.getPinnedTimestamp());
                    }
                    
                    if (other.hasLinkImageMeta())
                    {
                        // The nested message is merged field by field, not replaced.
                        this.mergeLinkImageMeta(other.getLinkImageMeta());
                    }
                    
                    // Unknown fields from other are added to this builder's set.
                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Nothing here can be missing, so the builder always reports initialized.
             */
            @Override
            public final boolean isInitialized()
            {
                return true;
            }
            
            /**
             * Parses one whole Link from the stream and merges it in. On a parse error the fields
             * read so far are still merged in the finally block before the error propagates, so
             * the builder can be left partly updated.
             */
            @Override
            public LinkProto.Link.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                Link parsedMessage = null;
                try
                {
                    parsedMessage = LinkProto.Link.PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    // The parsing constructor attached its partly filled object to the exception;
                    // that object is what the finally block merges.
                    parsedMessage = (Link)e.getUnfinishedMessage();
                    // Rethrows the original IOException when the failure was an I/O error that the
                    // parser wrapped, otherwise the parse exception itself.
                    throw e.unwrapIOException();
                }
                finally
                {
                    if (parsedMessage != null)
                    {
                        this.mergeFrom(parsedMessage);
                    }
                    
                }
                
                return this;
            }
            
            /**
             * Reads bit 1 of this builder's own bits, not of any built message.
             */
            @Override
            public boolean hasUrl()
            {
                return (this.bitField0_ & 1) == 1;
            }
            
            /**
             * Tests the ByteString case first but ends the same as Link.getUrl: decodes, and
             * caches the String only for valid UTF-8.
             */
            @Override
            public String getUrl()
            {
                Object ref = this.url_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.url_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes a stored String once and keeps the bytes, for callers that need the raw
             * form.
             */
            @Override
            public ByteString getUrlBytes()
            {
                Object ref = this.url_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.url_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Stores the String as given; it is encoded to UTF-8 only when bytes are needed. null
             * is rejected, so clearUrl is the way to unset the field.
             */
            public LinkProto.Link.Builder setUrl(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 1;
                    this.url_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Clears bit 1 with ~1 and restores the default instance's value, the empty string.
             */
            public LinkProto.Link.Builder clearUrl()
            {
                this.bitField0_ &= -2;
                this.url_ = LinkProto.Link.getDefaultInstance().getUrl();
                this.onChanged();
                return this;
            }
            
            /**
             * Stores the bytes without checking that they are valid UTF-8; getUrl then decodes
             * them with replacement characters and does not cache the String.
             */
            public LinkProto.Link.Builder setUrlBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 1;
                    this.url_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 2, field 2.
             */
            @Override
            public boolean hasDescription()
            {
                return (this.bitField0_ & 2) == 2;
            }
            
            /**
             * Lazy decode of the description, caching only valid UTF-8.
             */
            @Override
            public String getDescription()
            {
                Object ref = this.description_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.description_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes the description once and keeps the bytes form.
             */
            @Override
            public ByteString getDescriptionBytes()
            {
                Object ref = this.description_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.description_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 2 and stores the String; null is rejected.
             */
            public LinkProto.Link.Builder setDescription(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 2;
                    this.description_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -3 clears bit 2 only; the value returns to the empty string.
             */
            public LinkProto.Link.Builder clearDescription()
            {
                this.bitField0_ &= -3;
                this.description_ = LinkProto.Link.getDefaultInstance().getDescription();
                this.onChanged();
                return this;
            }
            
            /**
             * Raw bytes are accepted unchecked, as with setUrlBytes.
             */
            public LinkProto.Link.Builder setDescriptionBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 2;
                    this.description_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 4, field 3.
             */
            @Override
            public boolean hasPageTitle()
            {
                return (this.bitField0_ & 4) == 4;
            }
            
            /**
             * Lazy decode of the page title, caching only valid UTF-8.
             */
            @Override
            public String getPageTitle()
            {
                Object ref = this.pageTitle_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.pageTitle_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes the page title once and keeps the bytes form.
             */
            @Override
            public ByteString getPageTitleBytes()
            {
                Object ref = this.pageTitle_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.pageTitle_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 4 and stores the String; null is rejected.
             */
            public LinkProto.Link.Builder setPageTitle(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 4;
                    this.pageTitle_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -5 clears bit 4 only; the value returns to the empty string.
             */
            public LinkProto.Link.Builder clearPageTitle()
            {
                this.bitField0_ &= -5;
                this.pageTitle_ = LinkProto.Link.getDefaultInstance().getPageTitle();
                this.onChanged();
                return this;
            }
            
            /**
             * Raw bytes are accepted unchecked.
             */
            public LinkProto.Link.Builder setPageTitleBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 4;
                    this.pageTitle_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 8, field 4.
             */
            @Override
            public boolean hasSiteName()
            {
                return (this.bitField0_ & 8) == 8;
            }
            
            /**
             * Lazy decode of the site name, caching only valid UTF-8.
             */
            @Override
            public String getSiteName()
            {
                Object ref = this.siteName_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.siteName_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes the site name once and keeps the bytes form.
             */
            @Override
            public ByteString getSiteNameBytes()
            {
                Object ref = this.siteName_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.siteName_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 8 and stores the String; null is rejected.
             */
            public LinkProto.Link.Builder setSiteName(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 8;
                    this.siteName_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -9 clears bit 8 only; the value returns to the empty string.
             */
            public LinkProto.Link.Builder clearSiteName()
            {
                this.bitField0_ &= -9;
                this.siteName_ = LinkProto.Link.getDefaultInstance().getSiteName();
                this.onChanged();
                return this;
            }
            
            /**
             * Raw bytes are accepted unchecked.
             */
            public LinkProto.Link.Builder setSiteNameBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 8;
                    this.siteName_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 16, field 5.
             */
            @Override
            public boolean hasImageUrl()
            {
                return (this.bitField0_ & 16) == 16;
            }
            
            /**
             * Lazy decode of the image URL, caching only valid UTF-8.
             */
            @Override
            public String getImageUrl()
            {
                Object ref = this.imageUrl_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.imageUrl_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes the image URL once and keeps the bytes form.
             */
            @Override
            public ByteString getImageUrlBytes()
            {
                Object ref = this.imageUrl_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.imageUrl_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 16 and stores the String; null is rejected.
             */
            public LinkProto.Link.Builder setImageUrl(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 16;
                    this.imageUrl_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -17 clears bit 16 only; the value returns to the empty string.
             */
            public LinkProto.Link.Builder clearImageUrl()
            {
                this.bitField0_ &= -17;
                this.imageUrl_ = LinkProto.Link.getDefaultInstance().getImageUrl();
                this.onChanged();
                return this;
            }
            
            /**
             * Raw bytes are accepted unchecked.
             */
            public LinkProto.Link.Builder setImageUrlBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 16;
                    this.imageUrl_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 32, field 6.
             */
            @Override
            @Deprecated
            public boolean hasImage()
            {
                return (this.bitField0_ & 32) == 32;
            }
            
            /**
             * Returns the immutable bytes as stored; empty when unset.
             */
            @Override
            @Deprecated
            public ByteString getImage()
            {
                return this.image_;
            }
            
            /**
             * Sets bit 32 even for an empty ByteString, so an explicit empty image is written out
             * as present.
             */
            @Deprecated
            public LinkProto.Link.Builder setImage(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 32;
                    this.image_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -33 clears bit 32 only; the value returns to ByteString.EMPTY.
             */
            @Deprecated
            public LinkProto.Link.Builder clearImage()
            {
                this.bitField0_ &= -33;
                this.image_ = LinkProto.Link.getDefaultInstance().getImage();
                this.onChanged();
                return this;
            }
            
            /**
             * Bit 64, field 7.
             */
            @Override
            public boolean hasFavIconUrl()
            {
                return (this.bitField0_ & 64) == 64;
            }
            
            /**
             * Lazy decode of the favicon URL, caching only valid UTF-8.
             */
            @Override
            public String getFavIconUrl()
            {
                Object ref = this.favIconUrl_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.favIconUrl_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes the favicon URL once and keeps the bytes form.
             */
            @Override
            public ByteString getFavIconUrlBytes()
            {
                Object ref = this.favIconUrl_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.favIconUrl_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 64 and stores the String; null is rejected.
             */
            public LinkProto.Link.Builder setFavIconUrl(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 64;
                    this.favIconUrl_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -65 clears bit 64 only; the value returns to the empty string.
             */
            public LinkProto.Link.Builder clearFavIconUrl()
            {
                this.bitField0_ &= -65;
                this.favIconUrl_ = LinkProto.Link.getDefaultInstance().getFavIconUrl();
                this.onChanged();
                return this;
            }
            
            /**
             * Raw bytes are accepted unchecked.
             */
            public LinkProto.Link.Builder setFavIconUrlBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 64;
                    this.favIconUrl_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 128, field 8.
             */
            @Override
            @Deprecated
            public boolean hasFavIcon()
            {
                return (this.bitField0_ & 128) == 128;
            }
            
            /**
             * Returns the immutable bytes as stored; empty when unset.
             */
            @Override
            @Deprecated
            public ByteString getFavIcon()
            {
                return this.favIcon_;
            }
            
            /**
             * Sets bit 128 even for empty bytes; null is rejected.
             */
            @Deprecated
            public LinkProto.Link.Builder setFavIcon(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 128;
                    this.favIcon_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -129 clears bit 128 only; the value returns to ByteString.EMPTY.
             */
            @Deprecated
            public LinkProto.Link.Builder clearFavIcon()
            {
                this.bitField0_ &= -129;
                this.favIcon_ = LinkProto.Link.getDefaultInstance().getFavIcon();
                this.onChanged();
                return this;
            }
            
            /**
             * Bit 256, field 9.
             */
            @Override
            public boolean hasOriginallySentByUser()
            {
                return (this.bitField0_ & 256) == 256;
            }
            
            /**
             * Lazy decode of field 9, caching only valid UTF-8.
             */
            @Override
            public String getOriginallySentByUser()
            {
                Object ref = this.originallySentByUser_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.originallySentByUser_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes field 9 once and keeps the bytes form.
             */
            @Override
            public ByteString getOriginallySentByUserBytes()
            {
                Object ref = this.originallySentByUser_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.originallySentByUser_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 256 and stores the String; null is rejected.
             */
            public LinkProto.Link.Builder setOriginallySentByUser(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 256;
                    this.originallySentByUser_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -257 clears bit 256 only; the value returns to the empty string.
             */
            public LinkProto.Link.Builder clearOriginallySentByUser()
            {
                this.bitField0_ &= -257;
                this.originallySentByUser_ = LinkProto.Link.getDefaultInstance().getOriginallySentByUser();
                this.onChanged();
                return this;
            }
            
            /**
             * Raw bytes are accepted unchecked.
             */
            public LinkProto.Link.Builder setOriginallySentByUserBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 256;
                    this.originallySentByUser_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 512, field 10.
             */
            @Override
            public boolean hasOriginallySentTimestamp()
            {
                return (this.bitField0_ & 512) == 512;
            }
            
            /**
             * Returns 0 when unset; check hasOriginallySentTimestamp to tell the two apart.
             */
            @Override
            public long getOriginallySentTimestamp()
            {
                return this.originallySentTimestamp_;
            }
            
            /**
             * Any long is accepted, including negatives; it goes out as unsigned, so -1L is
             * written as the largest 64-bit unsigned value.
             */
            public LinkProto.Link.Builder setOriginallySentTimestamp(long value)
            {
                this.bitField0_ |= 512;
                this.originallySentTimestamp_ = value;
                this.onChanged();
                return this;
            }
            
            /**
             * Mask -513 clears bit 512 and the value returns to 0, so the field is no longer
             * written.
             */
            public LinkProto.Link.Builder clearOriginallySentTimestamp()
            {
                this.bitField0_ &= -513;
                this.originallySentTimestamp_ = 0L;
                this.onChanged();
                return this;
            }
            
            /**
             * Bit 1024, field 11.
             */
            @Override
            public boolean hasPinnedByUser()
            {
                return (this.bitField0_ & 1024) == 1024;
            }
            
            /**
             * Lazy decode of field 11, caching only valid UTF-8.
             */
            @Override
            public String getPinnedByUser()
            {
                Object ref = this.pinnedByUser_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.pinnedByUser_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes field 11 once and keeps the bytes form.
             */
            @Override
            public ByteString getPinnedByUserBytes()
            {
                Object ref = this.pinnedByUser_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.pinnedByUser_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 1024 and stores the String; null is rejected.
             */
            public LinkProto.Link.Builder setPinnedByUser(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 1024;
                    this.pinnedByUser_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -1025 clears bit 1024 only; the value returns to the empty string.
             */
            public LinkProto.Link.Builder clearPinnedByUser()
            {
                this.bitField0_ &= -1025;
                this.pinnedByUser_ = LinkProto.Link.getDefaultInstance().getPinnedByUser();
                this.onChanged();
                return this;
            }
            
            /**
             * Raw bytes are accepted unchecked.
             */
            public LinkProto.Link.Builder setPinnedByUserBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 1024;
                    this.pinnedByUser_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 2048, field 12.
             */
            @Override
            public boolean hasPinnedTimestamp()
            {
                return (this.bitField0_ & 2048) == 2048;
            }
            
            /**
             * Returns 0 when unset; check hasPinnedTimestamp to tell the two apart.
             */
            @Override
            public long getPinnedTimestamp()
            {
                return this.pinnedTimestamp_;
            }
            
            /**
             * Sets bit 2048 even for 0, so an explicit zero timestamp is written out.
             */
            public LinkProto.Link.Builder setPinnedTimestamp(long value)
            {
                this.bitField0_ |= 2048;
                this.pinnedTimestamp_ = value;
                this.onChanged();
                return this;
            }
            
            /**
             * Mask -2049 clears bit 2048 and the value returns to 0.
             */
            public LinkProto.Link.Builder clearPinnedTimestamp()
            {
                this.bitField0_ &= -2049;
                this.pinnedTimestamp_ = 0L;
                this.onChanged();
                return this;
            }
            
            /**
             * Bit 4096, field 13.
             */
            @Override
            public boolean hasLinkImageMeta()
            {
                return (this.bitField0_ & 4096) == 4096;
            }
            
            /**
             * Reads whichever holder is active: the field builder's current message once it
             * exists, otherwise the stored message or the default instance.
             */
            @Override
            public LinkImageMeta getLinkImageMeta()
            {
                if (this.linkImageMetaBuilder_ == null)
                {
                    return this.linkImageMeta_ == null ? LinkImageMeta.getDefaultInstance() : this.linkImageMeta_;
                }
                else
                {
                    return this.linkImageMetaBuilder_.getMessage();
                }
            }
            
            /**
             * Replaces the nested message outright, without merging, and marks bit 4096. In
             * nested-builder mode the value goes to the field builder, which does its own change
             * notification.
             */
            public LinkProto.Link.Builder setLinkImageMeta(LinkImageMeta value)
            {
                if (this.linkImageMetaBuilder_ == null)
                {
                    if (value == null)
                    {
                        throw new NullPointerException();
                    }
                    
                    this.linkImageMeta_ = value;
                    this.onChanged();
                }
                else
                {
                    this.linkImageMetaBuilder_.setMessage(value);
                }
                
                this.bitField0_ |= 4096;
                return this;
            }
            
            /**
             * Builds the supplied builder at once, so later edits to that builder do not reach
             * this one.
             */
            public LinkProto.Link.Builder setLinkImageMeta(LinkImageMeta.Builder builderForValue)
            {
                if (this.linkImageMetaBuilder_ == null)
                {
                    this.linkImageMeta_ = builderForValue.build();
                    this.onChanged();
                }
                else
                {
                    this.linkImageMetaBuilder_.setMessage(builderForValue.build());
                }
                
                this.bitField0_ |= 4096;
                return this;
            }
            
            /**
             * Merges into an existing non-default value; when the field is unset, null or the
             * default instance, value simply becomes the field. Example: current {guid:"a"} merged
             * with {domain:"x"} gives {guid:"a", domain:"x"}.
             */
            public LinkProto.Link.Builder mergeLinkImageMeta(LinkImageMeta value)
            {
                if (this.linkImageMetaBuilder_ == null)
                {
                    if ((this.bitField0_ & 4096) == 4096 && this.linkImageMeta_ != null && this.linkImageMeta_ != LinkImageMeta.getDefaultInstance())
                    {
                        // buildPartial keeps the merged result even if the check in build would
                        // fail.
                        this.linkImageMeta_ = LinkImageMeta.newBuilder(this.linkImageMeta_).mergeFrom(value).buildPartial();
                    }
                    else
                    {
                        this.linkImageMeta_ = value;
                    }
                    
                    this.onChanged();
                }
                else
                {
                    this.linkImageMetaBuilder_.mergeFrom(value);
                }
                
                this.bitField0_ |= 4096;
                return this;
            }
            
            /**
             * Drops the nested value and clears bit 4096 with mask -4097; in nested-builder mode
             * the field builder is reset in place.
             */
            public LinkProto.Link.Builder clearLinkImageMeta()
            {
                if (this.linkImageMetaBuilder_ == null)
                {
                    this.linkImageMeta_ = null;
                    this.onChanged();
                }
                else
                {
                    this.linkImageMetaBuilder_.clear();
                }
                
                this.bitField0_ &= -4097;
                return this;
            }
            
            /**
             * Switches to nested-builder mode and marks the field present before returning the
             * nested builder, so calling this alone makes hasLinkImageMeta true and writes an
             * empty nested message on the next build.
             */
            public LinkImageMeta.Builder getLinkImageMetaBuilder()
            {
                this.bitField0_ |= 4096;
                this.onChanged();
                return (LinkImageMeta.Builder)this.getLinkImageMetaFieldBuilder().getBuilder();
            }
            
            /**
             * In nested-builder mode returns the field builder's live view, which can change as
             * the nested builder is edited; otherwise the stored message or the default.
             */
            @Override
            public LinkImageMetaOrBuilder getLinkImageMetaOrBuilder()
            {
                if (this.linkImageMetaBuilder_ != null)
                {
                    return (LinkImageMetaOrBuilder)this.linkImageMetaBuilder_.getMessageOrBuilder();
                }
                else
                {
                    return this.linkImageMeta_ == null ? LinkImageMeta.getDefaultInstance() : this.linkImageMeta_;
                }
            }

            /**
             * Creates the field builder once, seeded with the current value or the default and
             * attached to this builder so nested edits call this builder's onChanged.
             * linkImageMeta_ is then nulled so the field builder is the only holder.
             */
            private SingleFieldBuilderV3<LinkImageMeta, LinkImageMeta.Builder, LinkImageMetaOrBuilder> getLinkImageMetaFieldBuilder()
            {
                if (this.linkImageMetaBuilder_ == null)
                {
                    this.linkImageMetaBuilder_ = new SingleFieldBuilderV3<>(this.getLinkImageMeta(), this.getParentForChildren(), this.isClean());
                    this.linkImageMeta_ = null;
                }
                
                return this.linkImageMetaBuilder_;
            }
            
            /**
             * Replaces the whole unknown-field set; return type narrowed for chaining.
             */
            @Override
            public final LinkProto.Link.Builder setUnknownFields(final UnknownFieldSet unknownFields)
            {
                return (LinkProto.Link.Builder)super.setUnknownFields(unknownFields);
            }
            
            /**
             * Adds to the existing unknown-field set; return type narrowed for chaining.
             */
            @Override
            public final LinkProto.Link.Builder mergeUnknownFields(final UnknownFieldSet unknownFields)
            {
                return (LinkProto.Link.Builder)super.mergeUnknownFields(unknownFields);
            }
            
        }
        
    }
    
    /**
     * Read-only view implemented by both Link and Link.Builder, so code can read either one
     * without building a message first.
     */
    public interface LinkOrBuilder
            extends MessageOrBuilder
    {
        /**
         * Each hasX reports the presence bit; each getX returns the default when that bit is
         * clear.
         */
        boolean hasUrl();
        
        String getUrl();
        
        /**
         * Raw UTF-8 form of the URL; may hold bytes that are not valid UTF-8 if they were parsed
         * or set that way.
         */
        ByteString getUrlBytes();
        
        boolean hasDescription();
        
        String getDescription();
        
        ByteString getDescriptionBytes();
        
        boolean hasPageTitle();
        
        String getPageTitle();
        
        ByteString getPageTitleBytes();
        
        boolean hasSiteName();
        
        String getSiteName();
        
        ByteString getSiteNameBytes();
        
        boolean hasImageUrl();
        
        String getImageUrl();
        
        ByteString getImageUrlBytes();
        
        /**
         * Presence of the bytes field 6.
         */
        @Deprecated
        boolean hasImage();
        
        @Deprecated
        ByteString getImage();
        
        boolean hasFavIconUrl();
        
        String getFavIconUrl();
        
        ByteString getFavIconUrlBytes();
        
        @Deprecated
        boolean hasFavIcon();
        
        @Deprecated
        ByteString getFavIcon();
        
        boolean hasOriginallySentByUser();
        
        String getOriginallySentByUser();
        
        ByteString getOriginallySentByUserBytes();
        
        /**
         * Timestamp getters return signed longs holding unsigned 64-bit values.
         */
        boolean hasOriginallySentTimestamp();
        
        long getOriginallySentTimestamp();
        
        boolean hasPinnedByUser();
        
        String getPinnedByUser();
        
        ByteString getPinnedByUserBytes();
        
        boolean hasPinnedTimestamp();
        
        long getPinnedTimestamp();
        
        boolean hasLinkImageMeta();
        
        /**
         * Never null; returns the default instance when unset.
         */
        LinkImageMeta getLinkImageMeta();
        
        /**
         * On a builder this can be a live nested builder rather than a finished message.
         */
        LinkImageMetaOrBuilder getLinkImageMetaOrBuilder();
    }
    
    /**
     * Nested record held by Link as field 13, with four optional fields: guid (field 1), key
     * (bytes, field 2), fileHash (field 3) and domain (field 4), tracked by presence bits 1, 2, 4
     * and 8.
     */
    public static final class LinkImageMeta
            extends GeneratedMessageV3
            implements LinkProto.LinkImageMetaOrBuilder
    {
        /**
         * Wire field numbers, for reflection and raw-stream callers.
         */
        public static final int DOMAIN_FIELD_NUMBER = 4;
        
        public static final int FILEHASH_FIELD_NUMBER = 3;
        
        public static final int GUID_FIELD_NUMBER = 1;
        
        public static final int KEY_FIELD_NUMBER = 2;
        
        /**
         * Fixed at 0L for Java serialization of the message object.
         */
        private static final long serialVersionUID = 0L;
        
        /**
         * Shared, stateless parser used by the static parseFrom methods, by Builder.mergeFrom and
         * by Link's parser for field 13.
         */
        @Deprecated
        public static final Parser<LinkImageMeta> PARSER = new AbstractParser<LinkImageMeta>() {
            @Override
            public LinkProto.LinkImageMeta parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                // Builds the message straight from the stream through the private parsing
                // constructor.
                return new LinkProto.LinkImageMeta(input, extensionRegistry);
            }
        };
        
        /**
         * The shared empty instance; Link's getters return it in place of a missing nested
         * message.
         */
        private static final LinkImageMeta DEFAULT_INSTANCE;
        static
        {
            DEFAULT_INSTANCE = new LinkImageMeta();
        }
        
        /**
         * -1 until isInitialized first runs, then 1.
         */
        private byte memoizedIsInitialized = -1;
        
        /**
         * Presence bits: 1 guid, 2 key, 4 fileHash, 8 domain.
         */
        private int bitField0_;
        
        /**
         * String or UTF-8 ByteString, swapped by the getters after construction; volatile keeps
         * the swapped reference visible across threads.
         */
        private volatile Object guid_;
        
        /**
         * Bytes field, never decoded as text.
         */
        private ByteString key_;
        
        /**
         * String or ByteString, decoded lazily like guid_.
         */
        private volatile Object fileHash_;
        
        /**
         * String or ByteString, decoded lazily like guid_.
         */
        private volatile Object domain_;
        
        /**
         * Used by Builder.buildPartial, which assigns every field afterwards.
         */
        private LinkImageMeta(GeneratedMessageV3.Builder<?> builder)
        {
            super(builder);
        }
        
        /**
         * All four fields start at their defaults and no presence bit is set.
         */
        private LinkImageMeta()
        {
            this.guid_ = "";
            this.key_ = ByteString.EMPTY;
            this.fileHash_ = "";
            this.domain_ = "";
        }
        
        /**
         * Unrecognised fields kept from parsing so they are written out again.
         */
        @Override
        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }
        
        /**
         * Parsing constructor: loops over tags until end of input, storing the four known fields
         * with their presence bits and everything else as unknown fields; a failure throws with
         * the partly filled object attached.
         */
        private LinkImageMeta(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            // Defaults first, so fields absent from the input stay default and unset.
            this();
            // A null registry is rejected before any bytes are read.
            if (extensionRegistry == null)
            {
                throw new NullPointerException();
            }
            else
            {
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
                
                int tag;
                boolean done;
                ByteString bs;
                try
                {
                    for (done = false; !done; )
                    {
                        tag = input.readTag();
                        switch (tag)
                        {
                            // Tag 0 marks the end of input.
                            case 0:
                                done = true;
                                break;
                            // 10 = (1 << 3) | 2: guid, kept as raw bytes until getGuid decodes it.
                            case 10:
                                bs = input.readBytes();
                                this.bitField0_ |= 1;
                                this.guid_ = bs;
                                break;
                            // 18 = (2 << 3) | 2: key, a bytes field stored as read.
                            case 18:
                                this.bitField0_ |= 2;
                                this.key_ = input.readBytes();
                                break;
                            // 26 = (3 << 3) | 2: fileHash, kept as raw bytes.
                            case 26:
                                bs = input.readBytes();
                                this.bitField0_ |= 4;
                                this.fileHash_ = bs;
                                break;
                            // 34 = (4 << 3) | 2: domain, kept as raw bytes.
                            case 34:
                                bs = input.readBytes();
                                this.bitField0_ |= 8;
                                this.domain_ = bs;
                                break;
                            // Any other tag is kept as an unknown field; a false return signals an
                            // end-group tag and stops the loop.
                            default:
                                if (!parseUnknownField(input, unknownFields, extensionRegistry, tag))
                                {
                                    done = true;
                                }
                        }
                    }
                }
                catch (InvalidProtocolBufferException e)
                {
                    // The partly filled object travels with the exception for
                    // getUnfinishedMessage.
                    throw e.setUnfinishedMessage(this);
                }
                catch (IOException e)
                {
                    // Wraps plain I/O errors so only InvalidProtocolBufferException leaves the
                    // constructor.
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                }
                finally
                {
                    // Runs on success and failure, so an unfinished message still carries the
                    // unknown fields read so far.
                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }
            }
        }
        
        /**
         * Static accessor for LinkImageMeta's descriptor from the holder class.
         */
        public static final Descriptors.Descriptor getDescriptor()
        {
            return LinkProto.internal_static_LinkImageMeta_descriptor;
        }
        
        /**
         * Resolves reflective accessors on first use and returns the shared table.
         */
        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return LinkProto.internal_static_LinkImageMeta_fieldAccessorTable.ensureFieldAccessorsInitialized(LinkProto.LinkImageMeta.class,
                            LinkProto.LinkImageMeta.Builder.class);
        }
        
        /**
         * Bit 1; true for an explicitly set empty guid.
         */
        @Override
        public boolean hasGuid()
        {
            return (this.bitField0_ & 1) == 1;
        }
        
        /**
         * Decodes guid lazily and caches the String only for valid UTF-8, so invalid bytes remain
         * available through getGuidBytes.
         */
        @Override
        public String getGuid()
        {
            Object ref = this.guid_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                {
                    this.guid_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes a stored String once and keeps the bytes form.
         */
        @Override
        public ByteString getGuidBytes()
        {
            Object ref = this.guid_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.guid_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Bit 2; true even for explicitly set empty bytes.
         */
        @Override
        public boolean hasKey()
        {
            return (this.bitField0_ & 2) == 2;
        }
        
        /**
         * Returns the immutable bytes as stored; ByteString.EMPTY when unset.
         */
        @Override
        public ByteString getKey()
        {
            return this.key_;
        }
        
        /**
         * Bit 4.
         */
        @Override
        public boolean hasFileHash()
        {
            return (this.bitField0_ & 4) == 4;
        }
        
        /**
         * Decodes fileHash lazily and caches the String only for valid UTF-8.
         */
        @Override
        public String getFileHash()
        {
            Object ref = this.fileHash_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                {
                    this.fileHash_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes a stored String once and keeps the bytes form.
         */
        @Override
        public ByteString getFileHashBytes()
        {
            Object ref = this.fileHash_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.fileHash_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Bit 8.
         */
        @Override
        public boolean hasDomain()
        {
            return (this.bitField0_ & 8) == 8;
        }
        
        /**
         * Decodes domain lazily and caches the String only for valid UTF-8.
         */
        @Override
        public String getDomain()
        {
            Object ref = this.domain_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                {
                    this.domain_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes a stored String once and keeps the bytes form.
         */
        @Override
        public ByteString getDomainBytes()
        {
            Object ref = this.domain_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.domain_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Caches 1 on first call; nothing here is checked, so the result is true.
         */
        @Override
        public final boolean isInitialized()
        {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1)
            {
                return true;
            }
            else if (isInitialized == 0)
            {
                return false;
            }
            else
            {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }
        
        /**
         * Writes present fields in field order 1 to 4, then the unknown fields; getSerializedSize
         * tests the same bits.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException
        {
            if ((this.bitField0_ & 1) == 1)
            {
                GeneratedMessageV3.writeString(output, 1, this.guid_);
            }
            
            if ((this.bitField0_ & 2) == 2)
            {
                // Written as length plus raw bytes, with no UTF-8 handling.
                output.writeBytes(2, this.key_);
            }
            
            if ((this.bitField0_ & 4) == 4)
            {
                GeneratedMessageV3.writeString(output, 3, this.fileHash_);
            }
            
            if ((this.bitField0_ & 8) == 8)
            {
                GeneratedMessageV3.writeString(output, 4, this.domain_);
            }
            
            this.unknownFields.writeTo(output);
        }
        
        /**
         * Computed once and cached in memoizedSize, which starts at -1; Link's serialisation reads
         * this when writing field 13.
         */
        @Override
        public int getSerializedSize()
        {
            int size = this.memoizedSize;
            if (size != -1)
            {
                return size;
            }
            else
            {
                size = 0;
                if ((this.bitField0_ & 1) == 1)
                {
                    size += GeneratedMessageV3.computeStringSize(1, this.guid_);
                }
                
                if ((this.bitField0_ & 2) == 2)
                {
                    // Tag byte plus length varint plus the raw key bytes.
                    size += CodedOutputStream.computeBytesSize(2, this.key_);
                }
                
                if ((this.bitField0_ & 4) == 4)
                {
                    size += GeneratedMessageV3.computeStringSize(3, this.fileHash_);
                }
                
                if ((this.bitField0_ & 8) == 8)
                {
                    size += GeneratedMessageV3.computeStringSize(4, this.domain_);
                }
                
                // Unknown fields count toward the size because writeTo emits them.
                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }
        
        /**
         * Equal when each field has the same presence and, where present, the same value, plus
         * equal unknown fields; an unset domain differs from domain set to "".
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            else if (!(obj instanceof LinkProto.LinkImageMeta))
            {
                // Other message types fall back to the library's reflective comparison.
                return super.equals(obj);
            }
            else
            {
                LinkImageMeta other = (LinkImageMeta)obj;
                boolean result = this.hasGuid() == other.hasGuid();
                if (this.hasGuid())
                {
                    // Compares decoded Strings, so stored form does not matter.
                    result = result && this.getGuid().equals(other.getGuid());
                }
                
                result = result && this.hasKey() == other.hasKey();
                if (this.hasKey())
                {
                    // ByteString equality compares content.
                    result = result && this.getKey().equals(other.getKey());
                }
                
                result = result && this.hasFileHash() == other.hasFileHash();
                if (this.hasFileHash())
                {
                    result = result && this.getFileHash().equals(other.getFileHash());
                }
                
                result = result && this.hasDomain() == other.hasDomain();
                if (this.hasDomain())
                {
                    result = result && this.getDomain().equals(other.getDomain());
                }
                
                // Unknown fields must match too.
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }
        
        /**
         * Cached in memoizedHashCode, with 0 meaning not computed; a hash of exactly 0 is
         * recomputed on each call.
         */
        @Override
        public int hashCode()
        {
            if (this.memoizedHashCode != 0)
            {
                return this.memoizedHashCode;
            }
            else
            {
                // Descriptor hash as the seed separates this type from others with the same
                // values.
                int hash = 779 + getDescriptor().hashCode();
                if (this.hasGuid())
                {
                    // Each present field mixes in its number and then its value, as in
                    // Link.hashCode; absent fields add nothing.
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getGuid().hashCode();
                }
                
                if (this.hasKey())
                {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + this.getKey().hashCode();
                }
                
                if (this.hasFileHash())
                {
                    hash = 37 * hash + 3;
                    hash = 53 * hash + this.getFileHash().hashCode();
                }
                
                if (this.hasDomain())
                {
                    hash = 37 * hash + 4;
                    hash = 53 * hash + this.getDomain().hashCode();
                }
                
                // Unknown fields mixed in last, matching equals.
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }
        
        /**
         * In-memory overloads call PARSER directly and report malformed input as
         * InvalidProtocolBufferException.
         */
        public static LinkProto.LinkImageMeta parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static LinkProto.LinkImageMeta parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        public static LinkProto.LinkImageMeta parseFrom(ByteString data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static LinkProto.LinkImageMeta parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        public static LinkProto.LinkImageMeta parseFrom(byte[] data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static LinkProto.LinkImageMeta parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        /**
         * Stream overloads let genuine I/O failures surface as IOException.
         */
        public static LinkProto.LinkImageMeta parseFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }
        
        public static LinkProto.LinkImageMeta parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }
        
        /**
         * Reads a varint length prefix and then that many bytes; returns null at end of stream.
         */
        public static LinkProto.LinkImageMeta parseDelimitedFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }
        
        public static LinkProto.LinkImageMeta parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }
        
        /**
         * Reads to the end of the CodedInputStream or its current limit.
         */
        public static LinkProto.LinkImageMeta parseFrom(CodedInputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }
        
        public static LinkProto.LinkImageMeta parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }
        
        @Override
        public LinkProto.LinkImageMeta.Builder newBuilderForType()
        {
            return newBuilder();
        }
        
        /**
         * Blank builder obtained from the default instance without any merge.
         */
        public static LinkProto.LinkImageMeta.Builder newBuilder()
        {
            return DEFAULT_INSTANCE.toBuilder();
        }
        
        /**
         * Blank builder seeded with the prototype's present fields and unknown fields.
         */
        public static LinkProto.LinkImageMeta.Builder newBuilder(LinkImageMeta prototype)
        {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        
        /**
         * Default instance gets a blank builder; any other message is merged into a new one.
         */
        @Override
        public LinkProto.LinkImageMeta.Builder toBuilder()
        {
            return this == DEFAULT_INSTANCE ? new LinkProto.LinkImageMeta.Builder() : (new LinkProto.LinkImageMeta.Builder()).mergeFrom(this);
        }
        
        /**
         * Builder attached to a parent builder, used when Link's builder edits this message in
         * place.
         */
        @Override
        protected LinkProto.LinkImageMeta.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
        {
            return new LinkProto.LinkImageMeta.Builder(parent);
        }
        
        public static LinkProto.LinkImageMeta getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<LinkImageMeta> parser()
        {
            return PARSER;
        }
        
        @Override
        public Parser<LinkImageMeta> getParserForType()
        {
            return PARSER;
        }
        
        @Override
        public LinkProto.LinkImageMeta getDefaultInstanceForType()
        {
            return DEFAULT_INSTANCE;
        }
        
        /**
         * Mutable counterpart of LinkImageMeta: four fields and four presence bits, with setters
         * that set a bit and call onChanged and clears that restore defaults.
         */
        public static final class Builder
                extends GeneratedMessageV3.Builder<LinkProto.LinkImageMeta.Builder>
                implements LinkProto.LinkImageMetaOrBuilder
        {
            /**
             * Bits 1, 2, 4, 8 for guid, key, fileHash and domain, as on the message.
             */
            private int bitField0_;
            
            /**
             * String or ByteString; starts as the empty string.
             */
            private Object guid_ = "";
            
            /**
             * Starts as empty bytes.
             */
            private ByteString key_ = ByteString.EMPTY;
            
            private Object fileHash_ = "";
            
            private Object domain_ = "";
            
            public static final Descriptors.Descriptor getDescriptor()
            {
                return LinkProto.internal_static_LinkImageMeta_descriptor;
            }
            
            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return LinkProto.internal_static_LinkImageMeta_fieldAccessorTable.ensureFieldAccessorsInitialized(LinkProto.LinkImageMeta.class,
                                LinkProto.LinkImageMeta.Builder.class);
            }
            
            /**
             * No nested message fields here, so maybeForceBuilderInitialization creates nothing.
             */
            private Builder()
            {
                this.maybeForceBuilderInitialization();
            }
            
            /**
             * Child builder reporting changes to a parent, such as Link's field builder.
             */
            private Builder(GeneratedMessageV3.BuilderParent parent)
            {
                super(parent);
                this.maybeForceBuilderInitialization();
            }
            
            /**
             * The flag is read but no field builder exists for this type.
             */
            private void maybeForceBuilderInitialization()
            {
                if (LinkProto.LinkImageMeta.alwaysUseFieldBuilders)
                {
                }
                
            }
            
            /**
             * Resets all four fields and clears bits with masks -2, -3, -5 and -9; the order of
             * value and bit resets does not matter since all are cleared before returning.
             */
            @Override
            public LinkProto.LinkImageMeta.Builder clear()
            {
                super.clear();
                this.guid_ = "";
                this.bitField0_ &= -2;
                this.key_ = ByteString.EMPTY;
                this.bitField0_ = this.bitField0_ & -3;
                this.fileHash_ = "";
                this.domain_ = "";
                this.bitField0_ = this.bitField0_ & -5;
                this.bitField0_ = this.bitField0_ & -9;
                return this;
            }
            
            @Override
            public Descriptors.Descriptor getDescriptorForType()
            {
                return LinkProto.internal_static_LinkImageMeta_descriptor;
            }
            
            @Override
            public LinkProto.LinkImageMeta getDefaultInstanceForType()
            {
                return LinkProto.LinkImageMeta.getDefaultInstance();
            }
            
            /**
             * Nothing can fail the check, so build behaves like buildPartial.
             */
            @Override
            public LinkProto.LinkImageMeta build()
            {
                LinkProto.LinkImageMeta result = this.buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                else
                {
                    return result;
                }
            }
            
            /**
             * Copies presence bits one by one and shares the immutable values with the result;
             * later builder edits replace fields and do not touch the built message.
             */
            @Override
            public LinkProto.LinkImageMeta buildPartial()
            {
                LinkProto.LinkImageMeta result = new LinkProto.LinkImageMeta(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1)
                {
                    to_bitField0_ |= 1;
                }
                
                result.guid_ = this.guid_;
                if ((from_bitField0_ & 2) == 2)
                {
                    to_bitField0_ |= 2;
                }
                
                result.key_ = this.key_;
                if ((from_bitField0_ & 4) == 4)
                {
                    to_bitField0_ |= 4;
                }
                
                result.fileHash_ = this.fileHash_;
                if ((from_bitField0_ & 8) == 8)
                {
                    to_bitField0_ |= 8;
                }
                
                result.domain_ = this.domain_;
                // Presence bits are assigned after all values.
                result.bitField0_ = to_bitField0_;
                // Marks the builder clean so the next change notifies a parent again.
                this.onBuilt();
                return result;
            }
            
            /**
             * Independent copy built by the library from a partial build of this builder.
             */
            @Override
            public LinkProto.LinkImageMeta.Builder clone()
            {
                return (LinkProto.LinkImageMeta.Builder)super.clone();
            }
            
            /**
             * Reflective setter; return type narrowed to this Builder for chaining.
             */
            @Override
            public LinkProto.LinkImageMeta.Builder setField(Descriptors.FieldDescriptor field, Object value)
            {
                return (LinkProto.LinkImageMeta.Builder)super.setField(field, value);
            }
            
            /**
             * Reflective clear; return type narrowed for chaining.
             */
            @Override
            public LinkProto.LinkImageMeta.Builder clearField(Descriptors.FieldDescriptor field)
            {
                return (LinkProto.LinkImageMeta.Builder)super.clearField(field);
            }
            
            /**
             * Oneof clear passed to the library; return type narrowed.
             */
            @Override
            public LinkProto.LinkImageMeta.Builder clearOneof(Descriptors.OneofDescriptor oneof)
            {
                return (LinkProto.LinkImageMeta.Builder)super.clearOneof(oneof);
            }
            
            /**
             * Repeated-field setter passed to the library; return type narrowed.
             */
            @Override
            public LinkProto.LinkImageMeta.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
            {
                return (LinkProto.LinkImageMeta.Builder)super.setRepeatedField(field, index, value);
            }
            
            /**
             * Repeated-field adder passed to the library; return type narrowed.
             */
            @Override
            public LinkProto.LinkImageMeta.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
            {
                return (LinkProto.LinkImageMeta.Builder)super.addRepeatedField(field, value);
            }
            
            /**
             * Typed merge for LinkImageMeta, reflective merge for any other message.
             */
            @Override
            public LinkProto.LinkImageMeta.Builder mergeFrom(Message other)
            {
                if (other instanceof LinkProto.LinkImageMeta)
                {
                    return this.mergeFrom((LinkProto.LinkImageMeta)other);
                }
                else
                {
                    super.mergeFrom(other);
                    return this;
                }
            }
            
            /**
             * Overwrites only fields present in other; text fields copy the stored Object, so
             * undecoded bytes stay undecoded. Used by Link's parser and builder to merge repeated
             * or combined nested values.
             */
            public LinkProto.LinkImageMeta.Builder mergeFrom(LinkProto.LinkImageMeta other)
            {
                // Merging the default instance changes nothing, so it returns early.
                if (other == LinkProto.LinkImageMeta.getDefaultInstance())
                {
                    return this;
                }
                else
                {
                    if (other.hasGuid())
                    {
                        this.bitField0_ |= 1;
                        this.guid_ = other.guid_;
                        this.onChanged();
                    }
                    
                    if (other.hasKey())
                    {
                        // Goes through setKey, which sets bit 2 and calls onChanged.
                        this.setKey(other.getKey());
                    }
                    
                    if (other.hasFileHash())
                    {
                        this.bitField0_ |= 4;
                        this.fileHash_ = other.fileHash_;
                        this.onChanged();
                    }
                    
                    if (other.hasDomain())
                    {
                        this.bitField0_ |= 8;
                        this.domain_ = other.domain_;
                        this.onChanged();
                    }
                    
                    // Unknown fields from other are added to this builder's.
                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Always initialized.
             */
            @Override
            public final boolean isInitialized()
            {
                return true;
            }
            
            /**
             * Parses one LinkImageMeta and merges it; on a parse error the partial result is
             * merged in the finally block before the error propagates.
             */
            @Override
            public LinkProto.LinkImageMeta.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                LinkImageMeta parsedMessage = null;
                try
                {
                    parsedMessage = LinkProto.LinkImageMeta.PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (LinkImageMeta)e.getUnfinishedMessage();
                    // Rethrows the underlying IOException when the parser wrapped one.
                    throw e.unwrapIOException();
                }
                finally
                {
                    if (parsedMessage != null)
                    {
                        this.mergeFrom(parsedMessage);
                    }
                    
                }
                
                return this;
            }
            
            /**
             * Bit 1 of this builder.
             */
            @Override
            public boolean hasGuid()
            {
                return (this.bitField0_ & 1) == 1;
            }
            
            /**
             * Lazy decode of guid; caches only valid UTF-8.
             */
            @Override
            public String getGuid()
            {
                Object ref = this.guid_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.guid_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes guid once and keeps the bytes form.
             */
            @Override
            public ByteString getGuidBytes()
            {
                Object ref = this.guid_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.guid_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 1 and stores the String; null is rejected.
             */
            public LinkProto.LinkImageMeta.Builder setGuid(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 1;
                    this.guid_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -2 clears bit 1; guid returns to the empty string.
             */
            public LinkProto.LinkImageMeta.Builder clearGuid()
            {
                this.bitField0_ &= -2;
                this.guid_ = LinkProto.LinkImageMeta.getDefaultInstance().getGuid();
                this.onChanged();
                return this;
            }
            
            /**
             * Stores raw bytes without UTF-8 validation.
             */
            public LinkProto.LinkImageMeta.Builder setGuidBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 1;
                    this.guid_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 2 of this builder.
             */
            @Override
            public boolean hasKey()
            {
                return (this.bitField0_ & 2) == 2;
            }
            
            /**
             * Returns the immutable bytes as stored.
             */
            @Override
            public ByteString getKey()
            {
                return this.key_;
            }
            
            /**
             * Sets bit 2 even for empty bytes; null is rejected.
             */
            public LinkProto.LinkImageMeta.Builder setKey(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 2;
                    this.key_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -3 clears bit 2; key returns to ByteString.EMPTY.
             */
            public LinkProto.LinkImageMeta.Builder clearKey()
            {
                this.bitField0_ &= -3;
                this.key_ = LinkProto.LinkImageMeta.getDefaultInstance().getKey();
                this.onChanged();
                return this;
            }
            
            /**
             * Bit 4.
             */
            @Override
            public boolean hasFileHash()
            {
                return (this.bitField0_ & 4) == 4;
            }
            
            /**
             * Lazy decode of fileHash; caches only valid UTF-8.
             */
            @Override
            public String getFileHash()
            {
                Object ref = this.fileHash_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.fileHash_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes fileHash once and keeps the bytes form.
             */
            @Override
            public ByteString getFileHashBytes()
            {
                Object ref = this.fileHash_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.fileHash_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 4 and stores the String; null is rejected.
             */
            public LinkProto.LinkImageMeta.Builder setFileHash(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 4;
                    this.fileHash_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -5 clears bit 4; fileHash returns to the empty string.
             */
            public LinkProto.LinkImageMeta.Builder clearFileHash()
            {
                this.bitField0_ &= -5;
                this.fileHash_ = LinkProto.LinkImageMeta.getDefaultInstance().getFileHash();
                this.onChanged();
                return this;
            }
            
            /**
             * Stores raw bytes without UTF-8 validation.
             */
            public LinkProto.LinkImageMeta.Builder setFileHashBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 4;
                    this.fileHash_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 8.
             */
            @Override
            public boolean hasDomain()
            {
                return (this.bitField0_ & 8) == 8;
            }
            
            /**
             * Lazy decode of domain; caches only valid UTF-8.
             */
            @Override
            public String getDomain()
            {
                Object ref = this.domain_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.domain_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes domain once and keeps the bytes form.
             */
            @Override
            public ByteString getDomainBytes()
            {
                Object ref = this.domain_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.domain_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 8 and stores the String; null is rejected.
             */
            public LinkProto.LinkImageMeta.Builder setDomain(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 8;
                    this.domain_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -9 clears bit 8; domain returns to the empty string.
             */
            public LinkProto.LinkImageMeta.Builder clearDomain()
            {
                this.bitField0_ &= -9;
                this.domain_ = LinkProto.LinkImageMeta.getDefaultInstance().getDomain();
                this.onChanged();
                return this;
            }
            
            /**
             * Stores raw bytes without UTF-8 validation.
             */
            public LinkProto.LinkImageMeta.Builder setDomainBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 8;
                    this.domain_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Replaces the unknown-field set; return type narrowed.
             */
            @Override
            public final LinkProto.LinkImageMeta.Builder setUnknownFields(final UnknownFieldSet unknownFields)
            {
                return (LinkProto.LinkImageMeta.Builder)super.setUnknownFields(unknownFields);
            }
            
            /**
             * Adds to the unknown-field set; return type narrowed.
             */
            @Override
            public final LinkProto.LinkImageMeta.Builder mergeUnknownFields(final UnknownFieldSet unknownFields)
            {
                return (LinkProto.LinkImageMeta.Builder)super.mergeUnknownFields(unknownFields);
            }
            
        }
        
    }
    
    /**
     * Read-only view shared by LinkImageMeta and its Builder.
     */
    public interface LinkImageMetaOrBuilder
            extends MessageOrBuilder
    {
        boolean hasGuid();
        
        String getGuid();
        
        ByteString getGuidBytes();
        
        /**
         * key has no String accessors because it is a bytes field.
         */
        boolean hasKey();
        
        ByteString getKey();
        
        boolean hasFileHash();
        
        String getFileHash();
        
        ByteString getFileHashBytes();
        
        boolean hasDomain();
        
        String getDomain();
        
        ByteString getDomainBytes();
    }
    
    /**
     * Holds an ordered list of LinkImageDataItem as repeated field 1. There are no presence bits
     * on the message: an empty list means no items, and items keep the order in which they were
     * read or added.
     */
    public static final class LinkImageData
            extends GeneratedMessageV3
            implements LinkProto.LinkImageDataOrBuilder
    {
        /**
         * Field 1, the repeated item list.
         */
        public static final int DATAITEM_FIELD_NUMBER = 1;
        
        /**
         * Fixed at 0L for Java serialization of the message object.
         */
        private static final long serialVersionUID = 0L;
        
        /**
         * Shared, stateless parser behind the static parseFrom methods and Builder.mergeFrom.
         */
        @Deprecated
        public static final Parser<LinkImageData> PARSER = new AbstractParser<LinkImageData>() {
            @Override
            public LinkProto.LinkImageData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new LinkProto.LinkImageData(input, extensionRegistry);
            }
        };
        
        /**
         * Shared empty instance whose list is Collections.emptyList().
         */
        private static final LinkImageData DEFAULT_INSTANCE;
        static
        {
            DEFAULT_INSTANCE = new LinkImageData();
        }
        
        /**
         * -1 until isInitialized first runs, then 1.
         */
        private byte memoizedIsInitialized = -1;
        
        /**
         * Always unmodifiable once the message is built or parsed, so callers cannot change a
         * message through getDataItemList.
         */
        private List<LinkImageDataItem> dataItem_;
        
        /**
         * Used by Builder.buildPartial, which then assigns the list.
         */
        private LinkImageData(GeneratedMessageV3.Builder<?> builder)
        {
            super(builder);
        }
        
        /**
         * The shared immutable empty list avoids allocating for messages with no items.
         */
        private LinkImageData()
        {
            this.dataItem_ = Collections.emptyList();
        }
        
        @Override
        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }
        
        /**
         * Parsing constructor: appends one item per field-1 record until end of input, keeps other
         * fields as unknown, and freezes the list at the end whether or not parsing succeeded.
         */
        private LinkImageData(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            // Starts with the empty list.
            this();
            // A null registry is rejected before any bytes are read.
            if (extensionRegistry == null)
            {
                throw new NullPointerException();
            }
            else
            {
                // False until the first item arrives, so a message without items keeps the shared
                // empty list instead of allocating one.
                boolean mutable__ = false;
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
                
                int tag;
                boolean done;
                try
                {
                    for (done = false; !done; )
                    {
                        tag = input.readTag();
                        switch (tag)
                        {
                            // Tag 0 marks end of input.
                            case 0:
                                done = true;
                                break;
                            // 10 = (1 << 3) | 2: one length-delimited item; each occurrence
                            // appends, so repeated and duplicate items are kept in order.
                            case 10:
                                if (!mutable__)
                                {
                                    // The empty list from the constructor is immutable, so a real
                                    // ArrayList replaces it on the first item.
                                    this.dataItem_ = new ArrayList<>();
                                    mutable__ = true;
                                }
                                
                                // readMessage reads the item's length prefix and parses exactly
                                // that many bytes.
                                this.dataItem_.add((LinkImageDataItem)input.readMessage(LinkImageDataItem.PARSER, extensionRegistry));
                                break;
                            default:
                                // Other tags become unknown fields; a false return means an
                                // end-group tag and ends the loop.
                                if (!parseUnknownField(input, unknownFields, extensionRegistry, tag))
                                {
                                    done = true;
                                }
                        }
                    }
                }
                catch (InvalidProtocolBufferException e)
                {
                    // The partly filled object, with items read so far, goes with the exception.
                    throw e.setUnfinishedMessage(this);
                }
                catch (IOException e)
                {
                    // Plain I/O errors are wrapped so only InvalidProtocolBufferException leaves
                    // the constructor.
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                }
                finally
                {
                    // In the finally block so even an unfinished message exposes an unmodifiable
                    // list.
                    if (mutable__)
                    {
                        this.dataItem_ = Collections.unmodifiableList(this.dataItem_);
                    }
                    
                    // Unknown fields are attached on success and on failure.
                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }
            }
        }
        
        /**
         * Static accessor for LinkImageData's descriptor from the holder class.
         */
        public static final Descriptors.Descriptor getDescriptor()
        {
            return LinkProto.internal_static_LinkImageData_descriptor;
        }
        
        /**
         * Resolves reflective accessors on first use and returns the shared table.
         */
        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return LinkProto.internal_static_LinkImageData_fieldAccessorTable.ensureFieldAccessorsInitialized(LinkProto.LinkImageData.class,
            LinkProto.LinkImageData.Builder.class);
        }
        
        /**
         * Returns the unmodifiable list itself, not a copy.
         */
        @Override
        public List<LinkImageDataItem> getDataItemList()
        {
            return this.dataItem_;
        }
        
        /**
         * The same list, typed as OrBuilder views.
         */
        @Override
        public List<? extends LinkProto.LinkImageDataItemOrBuilder> getDataItemOrBuilderList()
        {
            return this.dataItem_;
        }
        
        /**
         * 0 for the default instance.
         */
        @Override
        public int getDataItemCount()
        {
            return this.dataItem_.size();
        }
        
        /**
         * List.get throws IndexOutOfBoundsException for an index outside 0 to count - 1.
         */
        @Override
        public LinkImageDataItem getDataItem(int index)
        {
            return (LinkImageDataItem)this.dataItem_.get(index);
        }
        
        /**
         * Same element as getDataItem, typed as its OrBuilder view.
         */
        @Override
        public LinkProto.LinkImageDataItemOrBuilder getDataItemOrBuilder(int index)
        {
            return (LinkImageDataItemOrBuilder)this.dataItem_.get(index);
        }
        
        /**
         * Caches 1 on first call; nothing here is checked, so the result is true.
         */
        @Override
        public final boolean isInitialized()
        {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1)
            {
                return true;
            }
            else if (isInitialized == 0)
            {
                return false;
            }
            else
            {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }
        
        /**
         * Each item is written as its own field-1 record in list order; an empty list writes only
         * the unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException
        {
            for(int i = 0; i < this.dataItem_.size(); ++i)
            {
                output.writeMessage(1, this.dataItem_.get(i));
            }
            
            this.unknownFields.writeTo(output);
        }
        
        /**
         * Sum of each item's tagged, length-prefixed size plus unknown fields, computed once and
         * cached in memoizedSize.
         */
        @Override
        public int getSerializedSize()
        {
            int size = this.memoizedSize;
            if (size != -1)
            {
                return size;
            }
            else
            {
                size = 0;
                
                for(int i = 0; i < this.dataItem_.size(); ++i)
                {
                    // Each item's own size is cached in that item, so a second pass over the list
                    // is cheap.
                    size += CodedOutputStream.computeMessageSize(1, this.dataItem_.get(i));
                }
                
                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }
        
        /**
         * List equality compares items pairwise in order, so the same items in a different order
         * make the messages unequal.
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            else if (!(obj instanceof LinkProto.LinkImageData))
            {
                // Other message types fall back to the library's reflective comparison.
                return super.equals(obj);
            }
            else
            {
                LinkImageData other = (LinkImageData)obj;
                boolean result = this.getDataItemList().equals(other.getDataItemList());
                // Unknown fields must also match.
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }
        
        /**
         * Cached in memoizedHashCode, with 0 meaning not computed.
         */
        @Override
        public int hashCode()
        {
            if (this.memoizedHashCode != 0)
            {
                return this.memoizedHashCode;
            }
            else
            {
                int hash = 779 + getDescriptor().hashCode();
                // An empty list adds nothing, so an empty LinkImageData hashes from its descriptor
                // and unknown fields only.
                if (this.getDataItemCount() > 0)
                {
                    hash = 37 * hash + 1;
                    // The list hash combines each item's hash in order.
                    hash = 53 * hash + this.getDataItemList().hashCode();
                }
                
                // Unknown fields mixed in last, matching equals.
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }
        
        /**
         * In-memory overloads call PARSER directly and report malformed input as
         * InvalidProtocolBufferException.
         */
        public static LinkProto.LinkImageData parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static LinkProto.LinkImageData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        public static LinkProto.LinkImageData parseFrom(ByteString data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static LinkProto.LinkImageData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        public static LinkProto.LinkImageData parseFrom(byte[] data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static LinkProto.LinkImageData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        /**
         * Stream overloads let genuine I/O failures surface as IOException.
         */
        public static LinkProto.LinkImageData parseFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }
        
        public static LinkProto.LinkImageData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }
        
        /**
         * Reads a varint length prefix and then that many bytes; returns null at end of stream.
         */
        public static LinkProto.LinkImageData parseDelimitedFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }
        
        public static LinkProto.LinkImageData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }
        
        /**
         * Reads to the end of the CodedInputStream or its current limit.
         */
        public static LinkProto.LinkImageData parseFrom(CodedInputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }
        
        public static LinkProto.LinkImageData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }
        
        @Override
        public LinkProto.LinkImageData.Builder newBuilderForType()
        {
            return newBuilder();
        }
        
        /**
         * Blank builder from the default instance, with no merge.
         */
        public static LinkProto.LinkImageData.Builder newBuilder()
        {
            return DEFAULT_INSTANCE.toBuilder();
        }
        
        /**
         * Blank builder that starts with a copy of the prototype's item list and unknown fields.
         */
        public static LinkProto.LinkImageData.Builder newBuilder(LinkImageData prototype)
        {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        
        /**
         * Default instance gets a blank builder; any other message's items are merged into a new
         * one.
         */
        @Override
        public LinkProto.LinkImageData.Builder toBuilder()
        {
            return this == DEFAULT_INSTANCE ? new LinkProto.LinkImageData.Builder() : (new LinkProto.LinkImageData.Builder()).mergeFrom(this);
        }
        
        /**
         * Builder attached to a parent builder, used when this message is edited in place inside
         * another builder.
         */
        @Override
        protected LinkProto.LinkImageData.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
        {
            return new LinkProto.LinkImageData.Builder(parent);
        }
        
        public static LinkProto.LinkImageData getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<LinkImageData> parser()
        {
            return PARSER;
        }
        
        @Override
        public Parser<LinkImageData> getParserForType()
        {
            return PARSER;
        }
        
        @Override
        public LinkProto.LinkImageData getDefaultInstanceForType()
        {
            return DEFAULT_INSTANCE;
        }
        
        /**
         * Mutable counterpart of LinkImageData. Bit 1 of bitField0_ records whether dataItem_ is a
         * private ArrayList this builder may change; when it is clear the list may be shared with
         * a built message or another message and is copied before any change. Once a nested
         * builder is requested, dataItemBuilder_ holds the items instead and dataItem_ is null.
         */
        public static final class Builder
                extends GeneratedMessageV3.Builder<LinkProto.LinkImageData.Builder>
                implements LinkProto.LinkImageDataOrBuilder
        {
            /**
             * Only bit 1 is used: set means this builder owns a mutable dataItem_.
             */
            private int bitField0_;
            
            /**
             * Starts as the shared immutable empty list, with bit 1 clear, so the first add copies
             * it into an ArrayList.
             */
            private List<LinkImageDataItem> dataItem_ = Collections.emptyList();
            
            /**
             * Created lazily by getDataItemFieldBuilder; once non-null it holds every item and
             * dataItem_ is null.
             */
            private RepeatedFieldBuilderV3<LinkImageDataItem, LinkImageDataItem.Builder, LinkImageDataItemOrBuilder> dataItemBuilder_;
            
            /**
             * Static accessor for the same descriptor the message uses.
             */
            public static final Descriptors.Descriptor getDescriptor()
            {
                return LinkProto.internal_static_LinkImageData_descriptor;
            }
            
            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return LinkProto.internal_static_LinkImageData_fieldAccessorTable.ensureFieldAccessorsInitialized(LinkProto.LinkImageData.class,
                                LinkProto.LinkImageData.Builder.class);
            }
            
            /**
             * maybeForceBuilderInitialization creates the list field builder eagerly only when
             * alwaysUseFieldBuilders is on.
             */
            private Builder()
            {
                this.maybeForceBuilderInitialization();
            }
            
            /**
             * Child builder reporting changes to a parent builder.
             */
            private Builder(GeneratedMessageV3.BuilderParent parent)
            {
                super(parent);
                this.maybeForceBuilderInitialization();
            }
            
            /**
             * Creates the list field builder at construction only in the runtime's
             * always-use-field-builders mode.
             */
            private void maybeForceBuilderInitialization()
            {
                if (LinkProto.LinkImageData.alwaysUseFieldBuilders)
                {
                    this.getDataItemFieldBuilder();
                }
                
            }
            
            /**
             * Empties the items: in plain mode by returning to the shared empty list and dropping
             * ownership with mask -2, in field-builder mode by clearing the field builder in
             * place.
             */
            @Override
            public LinkProto.LinkImageData.Builder clear()
            {
                super.clear();
                if (this.dataItemBuilder_ == null)
                {
                    this.dataItem_ = Collections.emptyList();
                    this.bitField0_ &= -2;
                }
                else
                {
                    this.dataItemBuilder_.clear();
                }
                
                return this;
            }
            
            @Override
            public Descriptors.Descriptor getDescriptorForType()
            {
                return LinkProto.internal_static_LinkImageData_descriptor;
            }
            
            @Override
            public LinkProto.LinkImageData getDefaultInstanceForType()
            {
                return LinkProto.LinkImageData.getDefaultInstance();
            }
            
            /**
             * Nothing can fail the check, so build behaves like buildPartial.
             */
            @Override
            public LinkProto.LinkImageData build()
            {
                LinkProto.LinkImageData result = this.buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                else
                {
                    return result;
                }
            }
            
            /**
             * Freezes and shares the list with the result. If the builder owns a mutable list it
             * is wrapped unmodifiable and ownership is dropped, so the next edit copies first.
             * Example: add two items, build, add a third; the first message still has two.
             */
            @Override
            public LinkProto.LinkImageData buildPartial()
            {
                LinkProto.LinkImageData result = new LinkProto.LinkImageData(this);
                int from_bitField0_ = this.bitField0_;
                if (this.dataItemBuilder_ == null)
                {
                    if ((from_bitField0_ & 1) == 1)
                    {
                        this.dataItem_ = Collections.unmodifiableList(this.dataItem_);
                        this.bitField0_ &= -2;
                    }
                    
                    result.dataItem_ = this.dataItem_;
                }
                else
                {
                    // In field-builder mode the field builder produces the list.
                    result.dataItem_ = this.dataItemBuilder_.build();
                }
                
                // Marks the builder clean so the next change notifies a parent again.
                this.onBuilt();
                return result;
            }
            
            /**
             * Independent copy built by the library from a partial build of this builder.
             */
            @Override
            public LinkProto.LinkImageData.Builder clone()
            {
                return (LinkProto.LinkImageData.Builder)super.clone();
            }
            
            /**
             * Reflective setter; return type narrowed for chaining.
             */
            @Override
            public LinkProto.LinkImageData.Builder setField(Descriptors.FieldDescriptor field, Object value)
            {
                return (LinkProto.LinkImageData.Builder)super.setField(field, value);
            }
            
            /**
             * Reflective clear; return type narrowed for chaining.
             */
            @Override
            public LinkProto.LinkImageData.Builder clearField(Descriptors.FieldDescriptor field)
            {
                return (LinkProto.LinkImageData.Builder)super.clearField(field);
            }
            
            /**
             * Oneof clear passed to the library; return type narrowed.
             */
            @Override
            public LinkProto.LinkImageData.Builder clearOneof(Descriptors.OneofDescriptor oneof)
            {
                return (LinkProto.LinkImageData.Builder)super.clearOneof(oneof);
            }
            
            /**
             * Reflective set of one item by index; return type narrowed.
             */
            @Override
            public LinkProto.LinkImageData.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
            {
                return (LinkProto.LinkImageData.Builder)super.setRepeatedField(field, index, value);
            }
            
            /**
             * Reflective add of one item; return type narrowed.
             */
            @Override
            public LinkProto.LinkImageData.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
            {
                return (LinkProto.LinkImageData.Builder)super.addRepeatedField(field, value);
            }
            
            /**
             * Typed merge for LinkImageData, reflective merge for any other message.
             */
            @Override
            public LinkProto.LinkImageData.Builder mergeFrom(Message other)
            {
                if (other instanceof LinkProto.LinkImageData)
                {
                    return this.mergeFrom((LinkProto.LinkImageData)other);
                }
                else
                {
                    super.mergeFrom(other);
                    return this;
                }
            }
            
            /**
             * Appends other's items after this builder's own, keeping order. When this builder has
             * no items it adopts other's unmodifiable list without copying and leaves ownership
             * clear, so a later edit copies it first.
             */
            public LinkProto.LinkImageData.Builder mergeFrom(LinkProto.LinkImageData other)
            {
                // Merging the default instance changes nothing, so it returns early.
                if (other == LinkProto.LinkImageData.getDefaultInstance())
                {
                    return this;
                }
                else
                {
                    if (this.dataItemBuilder_ == null)
                    {
                        if (!other.dataItem_.isEmpty())
                        {
                            if (this.dataItem_.isEmpty())
                            {
                                this.dataItem_ = other.dataItem_;
                                this.bitField0_ &= -2;
                            }
                            else
                            {
                                // Copies into an owned ArrayList first if needed, so other's list
                                // is never modified.
                                this.ensureDataItemIsMutable();
                                this.dataItem_.addAll(other.dataItem_);
                            }
                            
                            this.onChanged();
                        }
                    }
                    else if (!other.dataItem_.isEmpty())
                    {
                        // An empty field builder is disposed and other's list adopted directly;
                        // the field builder is recreated only in always-use-field-builders mode.
                        if (this.dataItemBuilder_.isEmpty())
                        {
                            this.dataItemBuilder_.dispose();
                            this.dataItemBuilder_ = null;
                            this.dataItem_ = other.dataItem_;
                            this.bitField0_ &= -2;
                            this.dataItemBuilder_ = LinkProto.LinkImageData.alwaysUseFieldBuilders ? this.getDataItemFieldBuilder() : null;
                        }
                        else
                        {
                            // The field builder appends copies of other's items itself.
                            this.dataItemBuilder_.addAllMessages(other.dataItem_);
                        }
                    }
                    
                    // Unknown fields from other are added to this builder's.
                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Always initialized.
             */
            @Override
            public final boolean isInitialized()
            {
                return true;
            }
            
            /**
             * Parses one LinkImageData and appends its items; on a parse error the items read so
             * far are still appended in the finally block before the error propagates.
             */
            @Override
            public LinkProto.LinkImageData.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                LinkImageData parsedMessage = null;
                try
                {
                    parsedMessage = LinkProto.LinkImageData.PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (LinkImageData)e.getUnfinishedMessage();
                    // Rethrows the underlying IOException when the parser wrapped one.
                    throw e.unwrapIOException();
                }
                finally
                {
                    if (parsedMessage != null)
                    {
                        this.mergeFrom(parsedMessage);
                    }
                    
                }
                
                return this;
            }

            /**
             * Copy-on-write: the first change to a list this builder does not own copies it into a
             * new ArrayList and sets bit 1, so later changes skip the copy.
             */
            private void ensureDataItemIsMutable()
            {
                if ((this.bitField0_ & 1) != 1)
                {
                    this.dataItem_ = new ArrayList<>(this.dataItem_);
                    this.bitField0_ |= 1;
                }
                
            }
            
            /**
             * Plain mode returns an unmodifiable view over the current list object, not a copy;
             * field-builder mode returns the field builder's message list.
             */
            @Override
            public List<LinkImageDataItem> getDataItemList()
            {
                return this.dataItemBuilder_ == null ? Collections.unmodifiableList(this.dataItem_) : this.dataItemBuilder_.getMessageList();
            }
            
            /**
             * Item count from whichever holder is active.
             */
            @Override
            public int getDataItemCount()
            {
                return this.dataItemBuilder_ == null ? this.dataItem_.size() : this.dataItemBuilder_.getCount();
            }
            
            /**
             * Item at index from whichever holder is active; an out-of-range index throws.
             */
            @Override
            public LinkImageDataItem getDataItem(int index)
            {
                return this.dataItemBuilder_ == null ? (LinkImageDataItem)this.dataItem_.get(index) : (LinkImageDataItem)this.dataItemBuilder_.getMessage(index);
            }
            
            /**
             * Replaces an existing item; the index must already exist. null is rejected in plain
             * mode.
             */
            public LinkProto.LinkImageData.Builder setDataItem(int index, LinkImageDataItem value)
            {
                if (this.dataItemBuilder_ == null)
                {
                    if (value == null)
                    {
                        throw new NullPointerException();
                    }
                    
                    this.ensureDataItemIsMutable();
                    this.dataItem_.set(index, value);
                    this.onChanged();
                }
                else
                {
                    this.dataItemBuilder_.setMessage(index, value);
                }
                
                return this;
            }
            
            /**
             * Builds the supplied builder at once, so later edits to it do not reach this list.
             */
            public LinkProto.LinkImageData.Builder setDataItem(int index, LinkImageDataItem.Builder builderForValue)
            {
                if (this.dataItemBuilder_ == null)
                {
                    this.ensureDataItemIsMutable();
                    this.dataItem_.set(index, builderForValue.build());
                    this.onChanged();
                }
                else
                {
                    this.dataItemBuilder_.setMessage(index, builderForValue.build());
                }
                
                return this;
            }
            
            /**
             * Appends at the end after making sure the list is owned; null is rejected in plain
             * mode.
             */
            public LinkProto.LinkImageData.Builder addDataItem(LinkImageDataItem value)
            {
                if (this.dataItemBuilder_ == null)
                {
                    if (value == null)
                    {
                        throw new NullPointerException();
                    }
                    
                    this.ensureDataItemIsMutable();
                    this.dataItem_.add(value);
                    this.onChanged();
                }
                else
                {
                    this.dataItemBuilder_.addMessage(value);
                }
                
                return this;
            }
            
            /**
             * Inserts at index, shifting later items up; index may equal the current count to
             * append, anything outside 0 to count throws.
             */
            public LinkProto.LinkImageData.Builder addDataItem(int index, LinkImageDataItem value)
            {
                if (this.dataItemBuilder_ == null)
                {
                    if (value == null)
                    {
                        throw new NullPointerException();
                    }
                    
                    this.ensureDataItemIsMutable();
                    this.dataItem_.add(index, value);
                    this.onChanged();
                }
                else
                {
                    this.dataItemBuilder_.addMessage(index, value);
                }
                
                return this;
            }
            
            /**
             * Builds the supplied builder immediately and appends the result.
             */
            public LinkProto.LinkImageData.Builder addDataItem(LinkImageDataItem.Builder builderForValue)
            {
                if (this.dataItemBuilder_ == null)
                {
                    this.ensureDataItemIsMutable();
                    this.dataItem_.add(builderForValue.build());
                    this.onChanged();
                }
                else
                {
                    this.dataItemBuilder_.addMessage(builderForValue.build());
                }
                
                return this;
            }
            
            /**
             * Builds the supplied builder and inserts it at index.
             */
            public LinkProto.LinkImageData.Builder addDataItem(int index, LinkImageDataItem.Builder builderForValue)
            {
                if (this.dataItemBuilder_ == null)
                {
                    this.ensureDataItemIsMutable();
                    this.dataItem_.add(index, builderForValue.build());
                    this.onChanged();
                }
                else
                {
                    this.dataItemBuilder_.addMessage(index, builderForValue.build());
                }
                
                return this;
            }
            
            /**
             * Appends every element of values in iteration order after making sure the list is
             * owned.
             */
            public LinkProto.LinkImageData.Builder addAllDataItem(Iterable<? extends LinkImageDataItem> values)
            {
                if (this.dataItemBuilder_ == null)
                {
                    this.ensureDataItemIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.dataItem_);
                    this.onChanged();
                }
                else
                {
                    this.dataItemBuilder_.addAllMessages(values);
                }
                
                return this;
            }
            
            /**
             * Returns to the shared empty list and drops ownership with mask -2 in plain mode; in
             * field-builder mode clears it in place.
             */
            public LinkProto.LinkImageData.Builder clearDataItem()
            {
                if (this.dataItemBuilder_ == null)
                {
                    this.dataItem_ = Collections.emptyList();
                    this.bitField0_ &= -2;
                    this.onChanged();
                }
                else
                {
                    this.dataItemBuilder_.clear();
                }
                
                return this;
            }
            
            /**
             * Removes the item at index, shifting later items down by one; an out-of-range index
             * throws.
             */
            public LinkProto.LinkImageData.Builder removeDataItem(int index)
            {
                if (this.dataItemBuilder_ == null)
                {
                    this.ensureDataItemIsMutable();
                    this.dataItem_.remove(index);
                    this.onChanged();
                }
                else
                {
                    this.dataItemBuilder_.remove(index);
                }
                
                return this;
            }
            
            /**
             * Switches to field-builder mode and returns a live builder for an existing item;
             * edits through it show up in the next build.
             */
            public LinkImageDataItem.Builder getDataItemBuilder(int index)
            {
                return (LinkImageDataItem.Builder)this.getDataItemFieldBuilder().getBuilder(index);
            }
            
            /**
             * Item view from whichever holder is active.
             */
            @Override
            public LinkImageDataItemOrBuilder getDataItemOrBuilder(int index)
            {
                return this.dataItemBuilder_ == null ? (LinkImageDataItemOrBuilder)this.dataItem_.get(index) : (LinkImageDataItemOrBuilder)this.dataItemBuilder_.getMessageOrBuilder(index);
            }
            
            /**
             * In field-builder mode the list can contain live builders rather than finished items.
             */
            @Override
            public List<? extends LinkImageDataItemOrBuilder> getDataItemOrBuilderList()
            {
                return this.dataItemBuilder_ != null ? this.dataItemBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.dataItem_);
            }
            
            /**
             * Appends a default item and returns its builder; the item stays in the list even if
             * the builder is never edited.
             */
            public LinkImageDataItem.Builder addDataItemBuilder()
            {
                return (LinkImageDataItem.Builder)this.getDataItemFieldBuilder().addBuilder(LinkImageDataItem.getDefaultInstance());
            }
            
            /**
             * Inserts a default item at index and returns its builder.
             */
            public LinkImageDataItem.Builder addDataItemBuilder(int index)
            {
                return (LinkImageDataItem.Builder)this.getDataItemFieldBuilder().addBuilder(index, LinkImageDataItem.getDefaultInstance());
            }
            
            /**
             * Switches to field-builder mode and returns builders for every item.
             */
            public List<LinkImageDataItem.Builder> getDataItemBuilderList()
            {
                return this.getDataItemFieldBuilder().getBuilderList();
            }
            
            /**
             * Hands the current list to a new field builder together with the ownership flag, so
             * the field builder knows whether it must copy before changing it; dataItem_ is then
             * nulled so the field builder is the only holder.
             */
            private RepeatedFieldBuilderV3<LinkImageDataItem, LinkImageDataItem.Builder, LinkImageDataItemOrBuilder> getDataItemFieldBuilder()
            {
                if (this.dataItemBuilder_ == null)
                {
                    this.dataItemBuilder_ = new RepeatedFieldBuilderV3<>(this.dataItem_, (this.bitField0_ & 1) == 1, this.getParentForChildren(), this.isClean());
                    this.dataItem_ = null;
                }
                
                return this.dataItemBuilder_;
            }
            
            /**
             * Replaces the unknown-field set; return type narrowed.
             */
            @Override
            public final LinkProto.LinkImageData.Builder setUnknownFields(final UnknownFieldSet unknownFields)
            {
                return (LinkProto.LinkImageData.Builder)super.setUnknownFields(unknownFields);
            }
            
            /**
             * Adds to the unknown-field set; return type narrowed.
             */
            @Override
            public final LinkProto.LinkImageData.Builder mergeUnknownFields(final UnknownFieldSet unknownFields)
            {
                return (LinkProto.LinkImageData.Builder)super.mergeUnknownFields(unknownFields);
            }
            
        }
        
    }
    
    /**
     * Read-only list view shared by LinkImageData and its Builder.
     */
    public interface LinkImageDataOrBuilder
            extends MessageOrBuilder
    {
        List<LinkImageDataItem> getDataItemList();
        
        LinkImageDataItem getDataItem(int index);
        
        int getDataItemCount();
        
        List<? extends LinkImageDataItemOrBuilder> getDataItemOrBuilderList();
        
        LinkImageDataItemOrBuilder getDataItemOrBuilder(int index);
    }
    
    /**
     * One entry of LinkImageData, with four optional fields: imageUrl (text, field 1), ogImage
     * (bytes, field 2), favIconUrl (text, field 3) and faviconImage (bytes, field 4), tracked by
     * presence bits 1, 2, 4 and 8.
     */
    public static final class LinkImageDataItem
            extends GeneratedMessageV3
            implements LinkProto.LinkImageDataItemOrBuilder
    {
        /**
         * Wire field numbers, for reflection and raw-stream callers.
         */
        public static final int FAVICONIMAGE_FIELD_NUMBER = 4;
        
        public static final int FAVICONURL_FIELD_NUMBER = 3;
        
        public static final int IMAGEURL_FIELD_NUMBER = 1;
        
        public static final int OGIMAGE_FIELD_NUMBER = 2;
        
        /**
         * Fixed at 0L for Java serialization of the message object.
         */
        private static final long serialVersionUID = 0L;
        
        /**
         * Shared, stateless parser used by the static parseFrom methods, by Builder.mergeFrom and
         * by LinkImageData's parser for each list entry.
         */
        @Deprecated
        public static final Parser<LinkImageDataItem> PARSER = new AbstractParser<LinkImageDataItem>() {
            @Override
            public LinkProto.LinkImageDataItem parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new LinkProto.LinkImageDataItem(input, extensionRegistry);
            }
        };
        
        /**
         * Shared empty instance used by addDataItemBuilder as the starting value of new entries.
         */
        private static final LinkImageDataItem DEFAULT_INSTANCE;
        static
        {
            DEFAULT_INSTANCE = new LinkImageDataItem();
        }
        
        /**
         * -1 until isInitialized first runs, then 1.
         */
        private byte memoizedIsInitialized = -1;
        
        /**
         * Presence bits: 1 imageUrl, 2 ogImage, 4 favIconUrl, 8 faviconImage.
         */
        private int bitField0_;
        
        /**
         * String or UTF-8 ByteString, swapped by the getters after construction; volatile keeps
         * the swap visible across threads.
         */
        private volatile Object imageUrl_;
        
        /**
         * Bytes field, stored as read and never decoded.
         */
        private ByteString ogImage_;
        
        /**
         * String or ByteString, decoded lazily like imageUrl_.
         */
        private volatile Object favIconUrl_;
        
        /**
         * Bytes field, stored as read and never decoded.
         */
        private ByteString faviconImage_;
        
        /**
         * Used by Builder.buildPartial, which then assigns every field.
         */
        private LinkImageDataItem(GeneratedMessageV3.Builder<?> builder)
        {
            super(builder);
        }
        
        /**
         * All fields start at their defaults with no presence bit set.
         */
        private LinkImageDataItem()
        {
            this.imageUrl_ = "";
            this.ogImage_ = ByteString.EMPTY;
            this.favIconUrl_ = "";
            this.faviconImage_ = ByteString.EMPTY;
        }
        
        /**
         * Unrecognised fields kept from parsing so they are written out again.
         */
        @Override
        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }
        
        /**
         * Parsing constructor: reads tags until end of input, storing the four known fields and
         * their bits and keeping the rest as unknown fields; a failure throws with the partly
         * filled object attached.
         */
        private LinkImageDataItem(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            // Defaults first, so missing fields stay default and unset.
            this();
            // A null registry is rejected before any bytes are read.
            if (extensionRegistry == null)
            {
                throw new NullPointerException();
            }
            else
            {
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
                
                int tag;
                boolean done;
                ByteString bs;
                try
                {
                    for (done = false; !done; )
                    {
                        tag = input.readTag();
                        switch (tag)
                        {
                            // Tag 0 marks end of input.
                            case 0:
                                done = true;
                                break;
                            // 10 = (1 << 3) | 2: imageUrl, kept as raw bytes until read as text.
                            case 10:
                                bs = input.readBytes();
                                this.bitField0_ |= 1;
                                this.imageUrl_ = bs;
                                break;
                            // 18 = (2 << 3) | 2: ogImage bytes, stored as read.
                            case 18:
                                this.bitField0_ |= 2;
                                this.ogImage_ = input.readBytes();
                                break;
                            // 26 = (3 << 3) | 2: favIconUrl, kept as raw bytes.
                            case 26:
                                bs = input.readBytes();
                                this.bitField0_ |= 4;
                                this.favIconUrl_ = bs;
                                break;
                            // 34 = (4 << 3) | 2: faviconImage bytes, stored as read.
                            case 34:
                                this.bitField0_ |= 8;
                                this.faviconImage_ = input.readBytes();
                                break;
                            // Other tags become unknown fields; a false return means an end-group
                            // tag and ends the loop.
                            default:
                                if (!parseUnknownField(input, unknownFields, extensionRegistry, tag))
                                {
                                    done = true;
                                }
                        }
                    }
                }
                catch (InvalidProtocolBufferException e)
                {
                    // The partly filled object goes with the exception for getUnfinishedMessage.
                    throw e.setUnfinishedMessage(this);
                }
                catch (IOException e)
                {
                    // Plain I/O errors are wrapped so only InvalidProtocolBufferException leaves
                    // the constructor.
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                }
                finally
                {
                    // Unknown fields are attached on success and on failure.
                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }
            }
        }
        
        /**
         * Static accessor for LinkImageDataItem's descriptor from the holder class.
         */
        public static final Descriptors.Descriptor getDescriptor()
        {
            return LinkProto.internal_static_LinkImageDataItem_descriptor;
        }
        
        /**
         * Resolves reflective accessors on first use and returns the shared table.
         */
        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return LinkProto.internal_static_LinkImageDataItem_fieldAccessorTable.ensureFieldAccessorsInitialized(LinkProto.LinkImageDataItem.class,
                            LinkProto.LinkImageDataItem.Builder.class);
        }
        
        /**
         * Bit 1; true for an explicitly set empty URL.
         */
        @Override
        public boolean hasImageUrl()
        {
            return (this.bitField0_ & 1) == 1;
        }
        
        /**
         * Decodes imageUrl lazily and caches the String only for valid UTF-8, so invalid bytes
         * stay available through getImageUrlBytes.
         */
        @Override
        public String getImageUrl()
        {
            Object ref = this.imageUrl_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                {
                    this.imageUrl_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes a stored String once and keeps the bytes form.
         */
        @Override
        public ByteString getImageUrlBytes()
        {
            Object ref = this.imageUrl_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.imageUrl_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Bit 2; true even for explicitly set empty bytes.
         */
        @Override
        public boolean hasOgImage()
        {
            return (this.bitField0_ & 2) == 2;
        }
        
        /**
         * Returns the immutable bytes as stored; ByteString.EMPTY when unset.
         */
        @Override
        public ByteString getOgImage()
        {
            return this.ogImage_;
        }
        
        /**
         * Bit 4.
         */
        @Override
        public boolean hasFavIconUrl()
        {
            return (this.bitField0_ & 4) == 4;
        }
        
        /**
         * Decodes favIconUrl lazily and caches the String only for valid UTF-8.
         */
        @Override
        public String getFavIconUrl()
        {
            Object ref = this.favIconUrl_;
            if (ref instanceof String)
            {
                return (String)ref;
            }
            else
            {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                {
                    this.favIconUrl_ = s;
                }
                
                return s;
            }
        }
        
        /**
         * Encodes a stored String once and keeps the bytes form.
         */
        @Override
        public ByteString getFavIconUrlBytes()
        {
            Object ref = this.favIconUrl_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.favIconUrl_ = b;
                return b;
            }
            else
            {
                return (ByteString)ref;
            }
        }
        
        /**
         * Bit 8.
         */
        @Override
        public boolean hasFaviconImage()
        {
            return (this.bitField0_ & 8) == 8;
        }
        
        /**
         * Returns the immutable bytes as stored; ByteString.EMPTY when unset.
         */
        @Override
        public ByteString getFaviconImage()
        {
            return this.faviconImage_;
        }
        
        /**
         * Caches 1 on first call; nothing here is checked, so the result is true.
         */
        @Override
        public final boolean isInitialized()
        {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1)
            {
                return true;
            }
            else if (isInitialized == 0)
            {
                return false;
            }
            else
            {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }
        
        /**
         * Writes present fields in order 1 to 4, then unknown fields; getSerializedSize tests the
         * same bits.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException
        {
            if ((this.bitField0_ & 1) == 1)
            {
                GeneratedMessageV3.writeString(output, 1, this.imageUrl_);
            }
            
            if ((this.bitField0_ & 2) == 2)
            {
                // Written as length plus raw bytes.
                output.writeBytes(2, this.ogImage_);
            }
            
            if ((this.bitField0_ & 4) == 4)
            {
                GeneratedMessageV3.writeString(output, 3, this.favIconUrl_);
            }
            
            if ((this.bitField0_ & 8) == 8)
            {
                output.writeBytes(4, this.faviconImage_);
            }
            
            this.unknownFields.writeTo(output);
        }
        
        /**
         * Computed once and cached in memoizedSize, which starts at -1; LinkImageData's size and
         * write passes read it for each entry.
         */
        @Override
        public int getSerializedSize()
        {
            int size = this.memoizedSize;
            if (size != -1)
            {
                return size;
            }
            else
            {
                size = 0;
                if ((this.bitField0_ & 1) == 1)
                {
                    size += GeneratedMessageV3.computeStringSize(1, this.imageUrl_);
                }
                
                if ((this.bitField0_ & 2) == 2)
                {
                    // Tag byte plus length varint plus the raw image bytes.
                    size += CodedOutputStream.computeBytesSize(2, this.ogImage_);
                }
                
                if ((this.bitField0_ & 4) == 4)
                {
                    size += GeneratedMessageV3.computeStringSize(3, this.favIconUrl_);
                }
                
                if ((this.bitField0_ & 8) == 8)
                {
                    size += CodedOutputStream.computeBytesSize(4, this.faviconImage_);
                }
                
                // Unknown fields count toward the size because writeTo emits them.
                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }
        
        /**
         * Equal when each field has the same presence and, where present, the same value, plus
         * equal unknown fields.
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            else if (!(obj instanceof LinkProto.LinkImageDataItem))
            {
                // Other message types fall back to the library's reflective comparison.
                return super.equals(obj);
            }
            else
            {
                LinkImageDataItem other = (LinkImageDataItem)obj;
                boolean result = this.hasImageUrl() == other.hasImageUrl();
                if (this.hasImageUrl())
                {
                    // Compares decoded Strings, so stored form does not matter.
                    result = result && this.getImageUrl().equals(other.getImageUrl());
                }
                
                result = result && this.hasOgImage() == other.hasOgImage();
                if (this.hasOgImage())
                {
                    // ByteString equality compares content.
                    result = result && this.getOgImage().equals(other.getOgImage());
                }
                
                result = result && this.hasFavIconUrl() == other.hasFavIconUrl();
                if (this.hasFavIconUrl())
                {
                    result = result && this.getFavIconUrl().equals(other.getFavIconUrl());
                }
                
                result = result && this.hasFaviconImage() == other.hasFaviconImage();
                if (this.hasFaviconImage())
                {
                    result = result && this.getFaviconImage().equals(other.getFaviconImage());
                }
                
                // Unknown fields must also match.
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }
        
        /**
         * Cached in memoizedHashCode, with 0 meaning not computed.
         */
        @Override
        public int hashCode()
        {
            if (this.memoizedHashCode != 0)
            {
                return this.memoizedHashCode;
            }
            else
            {
                // Descriptor hash seeds the value so other types with equal values hash apart.
                int hash = 779 + getDescriptor().hashCode();
                if (this.hasImageUrl())
                {
                    // Each present field mixes in its number and then its value; absent fields add
                    // nothing.
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getImageUrl().hashCode();
                }
                
                if (this.hasOgImage())
                {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + this.getOgImage().hashCode();
                }
                
                if (this.hasFavIconUrl())
                {
                    hash = 37 * hash + 3;
                    hash = 53 * hash + this.getFavIconUrl().hashCode();
                }
                
                if (this.hasFaviconImage())
                {
                    hash = 37 * hash + 4;
                    hash = 53 * hash + this.getFaviconImage().hashCode();
                }
                
                // Unknown fields mixed in last, matching equals.
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }
        
        /**
         * In-memory overloads call PARSER directly and report malformed input as
         * InvalidProtocolBufferException.
         */
        public static LinkProto.LinkImageDataItem parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static LinkProto.LinkImageDataItem parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        public static LinkProto.LinkImageDataItem parseFrom(ByteString data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static LinkProto.LinkImageDataItem parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        public static LinkProto.LinkImageDataItem parseFrom(byte[] data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }
        
        public static LinkProto.LinkImageDataItem parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        
        /**
         * Stream overloads let genuine I/O failures surface as IOException.
         */
        public static LinkProto.LinkImageDataItem parseFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }
        
        public static LinkProto.LinkImageDataItem parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }
        
        /**
         * Reads a varint length prefix and then that many bytes; returns null at end of stream.
         */
        public static LinkProto.LinkImageDataItem parseDelimitedFrom(InputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }
        
        public static LinkProto.LinkImageDataItem parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }
        
        /**
         * Reads to the end of the CodedInputStream or its current limit.
         */
        public static LinkProto.LinkImageDataItem parseFrom(CodedInputStream input)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }
        
        public static LinkProto.LinkImageDataItem parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }
        
        @Override
        public LinkProto.LinkImageDataItem.Builder newBuilderForType()
        {
            return newBuilder();
        }
        
        /**
         * Blank builder from the default instance, with no merge.
         */
        public static LinkProto.LinkImageDataItem.Builder newBuilder()
        {
            return DEFAULT_INSTANCE.toBuilder();
        }
        
        /**
         * Blank builder seeded with the prototype's present fields and unknown fields.
         */
        public static LinkProto.LinkImageDataItem.Builder newBuilder(LinkImageDataItem prototype)
        {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        
        /**
         * Default instance gets a blank builder; any other message is merged into a new one.
         */
        @Override
        public LinkProto.LinkImageDataItem.Builder toBuilder()
        {
            return this == DEFAULT_INSTANCE ? new LinkProto.LinkImageDataItem.Builder() : (new LinkProto.LinkImageDataItem.Builder()).mergeFrom(this);
        }
        
        /**
         * Builder attached to a parent, used when LinkImageData's field builder edits an entry in
         * place.
         */
        @Override
        protected LinkProto.LinkImageDataItem.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
        {
            return new LinkProto.LinkImageDataItem.Builder(parent);
        }
        
        public static LinkProto.LinkImageDataItem getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<LinkImageDataItem> parser()
        {
            return PARSER;
        }
        
        @Override
        public Parser<LinkImageDataItem> getParserForType()
        {
            return PARSER;
        }
        
        @Override
        public LinkProto.LinkImageDataItem getDefaultInstanceForType()
        {
            return DEFAULT_INSTANCE;
        }
        
        /**
         * Mutable counterpart of LinkImageDataItem: four fields and four presence bits, with
         * setters that set a bit and call onChanged and clears that restore defaults.
         */
        public static final class Builder
                extends GeneratedMessageV3.Builder<LinkProto.LinkImageDataItem.Builder>
                implements LinkProto.LinkImageDataItemOrBuilder
        {
            /**
             * Bits 1, 2, 4, 8 for imageUrl, ogImage, favIconUrl and faviconImage, as on the
             * message.
             */
            private int bitField0_;
            
            /**
             * String or ByteString; starts as the empty string.
             */
            private Object imageUrl_ = "";
            
            /**
             * Starts as empty bytes.
             */
            private ByteString ogImage_ = ByteString.EMPTY;
            
            private Object favIconUrl_ = "";
            
            private ByteString faviconImage_ = ByteString.EMPTY;
            
            public static final Descriptors.Descriptor getDescriptor()
            {
                return LinkProto.internal_static_LinkImageDataItem_descriptor;
            }
            
            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return LinkProto.internal_static_LinkImageDataItem_fieldAccessorTable.ensureFieldAccessorsInitialized(LinkProto.LinkImageDataItem.class,
                                LinkProto.LinkImageDataItem.Builder.class);
            }
            
            /**
             * No nested message fields here, so maybeForceBuilderInitialization creates nothing.
             */
            private Builder()
            {
                this.maybeForceBuilderInitialization();
            }
            
            /**
             * Child builder reporting changes to a parent such as LinkImageData's list field
             * builder.
             */
            private Builder(GeneratedMessageV3.BuilderParent parent)
            {
                super(parent);
                this.maybeForceBuilderInitialization();
            }
            
            /**
             * The flag is read but no field builder exists for this type.
             */
            private void maybeForceBuilderInitialization()
            {
                if (LinkProto.LinkImageDataItem.alwaysUseFieldBuilders)
                {
                }
                
            }
            
            /**
             * Resets all four fields and clears their bits with masks -2, -3, -5 and -9.
             */
            @Override
            public LinkProto.LinkImageDataItem.Builder clear()
            {
                super.clear();
                this.imageUrl_ = "";
                this.bitField0_ &= -2;
                this.ogImage_ = ByteString.EMPTY;
                this.bitField0_ = this.bitField0_ & -3;
                this.favIconUrl_ = "";
                this.bitField0_ = this.bitField0_ & -5;
                this.faviconImage_ = ByteString.EMPTY;
                this.bitField0_ = this.bitField0_ & -9;
                return this;
            }
            
            @Override
            public Descriptors.Descriptor getDescriptorForType()
            {
                return LinkProto.internal_static_LinkImageDataItem_descriptor;
            }
            
            @Override
            public LinkProto.LinkImageDataItem getDefaultInstanceForType()
            {
                return LinkProto.LinkImageDataItem.getDefaultInstance();
            }
            
            /**
             * Nothing can fail the check, so build behaves like buildPartial.
             */
            @Override
            public LinkProto.LinkImageDataItem build()
            {
                LinkProto.LinkImageDataItem result = this.buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                else
                {
                    return result;
                }
            }
            
            /**
             * Copies presence bits one by one and shares the immutable values with the result; the
             * builder replaces its fields on later edits, so the built message is unaffected.
             */
            @Override
            public LinkProto.LinkImageDataItem buildPartial()
            {
                LinkProto.LinkImageDataItem result = new LinkProto.LinkImageDataItem(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1)
                {
                    to_bitField0_ |= 1;
                }
                
                result.imageUrl_ = this.imageUrl_;
                if ((from_bitField0_ & 2) == 2)
                {
                    to_bitField0_ |= 2;
                }
                
                result.ogImage_ = this.ogImage_;
                if ((from_bitField0_ & 4) == 4)
                {
                    to_bitField0_ |= 4;
                }
                
                result.favIconUrl_ = this.favIconUrl_;
                if ((from_bitField0_ & 8) == 8)
                {
                    to_bitField0_ |= 8;
                }
                
                result.faviconImage_ = this.faviconImage_;
                // Presence bits are assigned after all values.
                result.bitField0_ = to_bitField0_;
                // Marks the builder clean so the next change notifies a parent again.
                this.onBuilt();
                return result;
            }
            
            /**
             * Independent copy built by the library from a partial build of this builder.
             */
            @Override
            public LinkProto.LinkImageDataItem.Builder clone()
            {
                return (LinkProto.LinkImageDataItem.Builder)super.clone();
            }
            
            /**
             * Reflective setter; return type narrowed for chaining.
             */
            @Override
            public LinkProto.LinkImageDataItem.Builder setField(Descriptors.FieldDescriptor field, Object value)
            {
                return (LinkProto.LinkImageDataItem.Builder)super.setField(field, value);
            }
            
            /**
             * Reflective clear; return type narrowed for chaining.
             */
            @Override
            public LinkProto.LinkImageDataItem.Builder clearField(Descriptors.FieldDescriptor field)
            {
                return (LinkProto.LinkImageDataItem.Builder)super.clearField(field);
            }
            
            /**
             * Oneof clear passed to the library; return type narrowed.
             */
            @Override
            public LinkProto.LinkImageDataItem.Builder clearOneof(Descriptors.OneofDescriptor oneof)
            {
                return (LinkProto.LinkImageDataItem.Builder)super.clearOneof(oneof);
            }
            
            /**
             * Repeated-field setter passed to the library; return type narrowed.
             */
            @Override
            public LinkProto.LinkImageDataItem.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
            {
                return (LinkProto.LinkImageDataItem.Builder)super.setRepeatedField(field, index, value);
            }
            
            /**
             * Repeated-field adder passed to the library; return type narrowed.
             */
            @Override
            public LinkProto.LinkImageDataItem.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
            {
                return (LinkProto.LinkImageDataItem.Builder)super.addRepeatedField(field, value);
            }
            
            /**
             * Typed merge for LinkImageDataItem, reflective merge for any other message.
             */
            @Override
            public LinkProto.LinkImageDataItem.Builder mergeFrom(Message other)
            {
                if (other instanceof LinkProto.LinkImageDataItem)
                {
                    return this.mergeFrom((LinkProto.LinkImageDataItem)other);
                }
                else
                {
                    super.mergeFrom(other);
                    return this;
                }
            }
            
            /**
             * Overwrites only fields present in other; text fields copy the stored Object, so
             * undecoded bytes stay undecoded. Example: builder {imageUrl:"a", favIconUrl:"f"}
             * merged with {imageUrl:"b"} gives {imageUrl:"b", favIconUrl:"f"}.
             */
            public LinkProto.LinkImageDataItem.Builder mergeFrom(LinkProto.LinkImageDataItem other)
            {
                // Merging the default instance changes nothing, so it returns early.
                if (other == LinkProto.LinkImageDataItem.getDefaultInstance())
                {
                    return this;
                }
                else
                {
                    if (other.hasImageUrl())
                    {
                        this.bitField0_ |= 1;
                        this.imageUrl_ = other.imageUrl_;
                        this.onChanged();
                    }
                    
                    if (other.hasOgImage())
                    {
                        // Goes through setOgImage, which sets bit 2 and calls onChanged.
                        this.setOgImage(other.getOgImage());
                    }
                    
                    if (other.hasFavIconUrl())
                    {
                        this.bitField0_ |= 4;
                        this.favIconUrl_ = other.favIconUrl_;
                        this.onChanged();
                    }
                    
                    if (other.hasFaviconImage())
                    {
                        // Goes through setFaviconImage, which sets bit 8 and calls onChanged.
                        this.setFaviconImage(other.getFaviconImage());
                    }
                    
                    // Unknown fields from other are added to this builder's.
                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Always initialized.
             */
            @Override
            public final boolean isInitialized()
            {
                return true;
            }
            
            /**
             * Parses one LinkImageDataItem and merges it; on a parse error the partial result is
             * merged in the finally block before the error propagates.
             */
            @Override
            public LinkProto.LinkImageDataItem.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                LinkImageDataItem parsedMessage = null;
                try
                {
                    parsedMessage = LinkProto.LinkImageDataItem.PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (LinkImageDataItem)e.getUnfinishedMessage();
                    // Rethrows the underlying IOException when the parser wrapped one.
                    throw e.unwrapIOException();
                }
                finally
                {
                    if (parsedMessage != null)
                    {
                        this.mergeFrom(parsedMessage);
                    }
                    
                }
                
                return this;
            }
            
            /**
             * Bit 1 of this builder.
             */
            @Override
            public boolean hasImageUrl()
            {
                return (this.bitField0_ & 1) == 1;
            }
            
            /**
             * Lazy decode of imageUrl; caches only valid UTF-8.
             */
            @Override
            public String getImageUrl()
            {
                Object ref = this.imageUrl_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.imageUrl_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes imageUrl once and keeps the bytes form.
             */
            @Override
            public ByteString getImageUrlBytes()
            {
                Object ref = this.imageUrl_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.imageUrl_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 1 and stores the String; null is rejected.
             */
            public LinkProto.LinkImageDataItem.Builder setImageUrl(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 1;
                    this.imageUrl_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -2 clears bit 1; imageUrl returns to the empty string.
             */
            public LinkProto.LinkImageDataItem.Builder clearImageUrl()
            {
                this.bitField0_ &= -2;
                this.imageUrl_ = LinkProto.LinkImageDataItem.getDefaultInstance().getImageUrl();
                this.onChanged();
                return this;
            }
            
            /**
             * Stores raw bytes without UTF-8 validation.
             */
            public LinkProto.LinkImageDataItem.Builder setImageUrlBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 1;
                    this.imageUrl_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 2 of this builder.
             */
            @Override
            public boolean hasOgImage()
            {
                return (this.bitField0_ & 2) == 2;
            }
            
            /**
             * Returns the immutable bytes as stored.
             */
            @Override
            public ByteString getOgImage()
            {
                return this.ogImage_;
            }
            
            /**
             * Sets bit 2 even for empty bytes; null is rejected.
             */
            public LinkProto.LinkImageDataItem.Builder setOgImage(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 2;
                    this.ogImage_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -3 clears bit 2; ogImage returns to ByteString.EMPTY.
             */
            public LinkProto.LinkImageDataItem.Builder clearOgImage()
            {
                this.bitField0_ &= -3;
                this.ogImage_ = LinkProto.LinkImageDataItem.getDefaultInstance().getOgImage();
                this.onChanged();
                return this;
            }
            
            /**
             * Bit 4.
             */
            @Override
            public boolean hasFavIconUrl()
            {
                return (this.bitField0_ & 4) == 4;
            }
            
            /**
             * Lazy decode of favIconUrl; caches only valid UTF-8.
             */
            @Override
            public String getFavIconUrl()
            {
                Object ref = this.favIconUrl_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8())
                    {
                        this.favIconUrl_ = s;
                    }
                    
                    return s;
                }
                else
                {
                    return (String)ref;
                }
            }
            
            /**
             * Encodes favIconUrl once and keeps the bytes form.
             */
            @Override
            public ByteString getFavIconUrlBytes()
            {
                Object ref = this.favIconUrl_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.favIconUrl_ = b;
                    return b;
                }
                else
                {
                    return (ByteString)ref;
                }
            }
            
            /**
             * Sets bit 4 and stores the String; null is rejected.
             */
            public LinkProto.LinkImageDataItem.Builder setFavIconUrl(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 4;
                    this.favIconUrl_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -5 clears bit 4; favIconUrl returns to the empty string.
             */
            public LinkProto.LinkImageDataItem.Builder clearFavIconUrl()
            {
                this.bitField0_ &= -5;
                this.favIconUrl_ = LinkProto.LinkImageDataItem.getDefaultInstance().getFavIconUrl();
                this.onChanged();
                return this;
            }
            
            /**
             * Stores raw bytes without UTF-8 validation.
             */
            public LinkProto.LinkImageDataItem.Builder setFavIconUrlBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 4;
                    this.favIconUrl_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Bit 8.
             */
            @Override
            public boolean hasFaviconImage()
            {
                return (this.bitField0_ & 8) == 8;
            }
            
            /**
             * Returns the immutable bytes as stored.
             */
            @Override
            public ByteString getFaviconImage()
            {
                return this.faviconImage_;
            }
            
            /**
             * Sets bit 8 even for empty bytes; null is rejected.
             */
            public LinkProto.LinkImageDataItem.Builder setFaviconImage(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                else
                {
                    this.bitField0_ |= 8;
                    this.faviconImage_ = value;
                    this.onChanged();
                    return this;
                }
            }
            
            /**
             * Mask -9 clears bit 8; faviconImage returns to ByteString.EMPTY.
             */
            public LinkProto.LinkImageDataItem.Builder clearFaviconImage()
            {
                this.bitField0_ &= -9;
                this.faviconImage_ = LinkProto.LinkImageDataItem.getDefaultInstance().getFaviconImage();
                this.onChanged();
                return this;
            }
            
            /**
             * Replaces the unknown-field set; return type narrowed.
             */
            @Override
            public final LinkProto.LinkImageDataItem.Builder setUnknownFields(final UnknownFieldSet unknownFields)
            {
                return (LinkProto.LinkImageDataItem.Builder)super.setUnknownFields(unknownFields);
            }
            
            /**
             * Adds to the unknown-field set; return type narrowed.
             */
            @Override
            public final LinkProto.LinkImageDataItem.Builder mergeUnknownFields(final UnknownFieldSet unknownFields)
            {
                return (LinkProto.LinkImageDataItem.Builder)super.mergeUnknownFields(unknownFields);
            }
            
        }
        
    }
    
    /**
     * Read-only view shared by LinkImageDataItem and its Builder.
     */
    public interface LinkImageDataItemOrBuilder
            extends MessageOrBuilder
    {
        boolean hasImageUrl();
        
        String getImageUrl();
        
        ByteString getImageUrlBytes();
        
        /**
         * ogImage and faviconImage are bytes fields, so they have no String accessors.
         */
        boolean hasOgImage();
        
        ByteString getOgImage();
        
        boolean hasFavIconUrl();
        
        String getFavIconUrl();
        
        ByteString getFavIconUrlBytes();
        
        boolean hasFaviconImage();
        
        ByteString getFaviconImage();
    }
}
