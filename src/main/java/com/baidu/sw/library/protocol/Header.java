/*
 * Defines the CommonHeader protocol-buffer message: an immutable value with seventeen numbered
 * fields, eight of them required, plus a mutable Builder that assembles it and a static descriptor
 * that drives reflective access. Bytes come in through the static parseFrom methods, which hand a
 * CodedInputStream to PARSER and from there to the private parsing constructor. Bytes go out
 * through writeTo, which is sized beforehand by getSerializedSize. The message and its Builder
 * both track which fields are present in a bitField0_ word, one bit per field in declaration
 * order, and that word decides what is serialized, what is merged and what isInitialized accepts.
 * The outer class's static block must build the file descriptor before any reflective accessor or
 * getDescriptor call can work.
 */
package com.baidu.sw.library.protocol;

/**
 * Holder class whose private constructor prevents instances. It owns the file descriptor and the
 * field accessor table that CommonHeader and its Builder share.
 */
public final class Header {
  private Header() {}
  /**
   * The body is empty, so the given registry is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by the immutable CommonHeader and its Builder, so code can accept either
   * one. Each field has a has method backed by its presence bit and a getter that returns the zero
   * or empty default when that bit is clear.
   */
  public interface CommonHeaderOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

    boolean hasServiceid();
    /**
     * The value is unsigned on the wire but held in a Java int, so a wire value of 4294967295
     * reads back as -1. Callers that need the unsigned number must widen it, for example with &
     * 0xFFFFFFFFL.
     */
    int getServiceid();

    boolean hasProtover();
    int getProtover();

    boolean hasSeq();
    int getSeq();

    boolean hasGuid();
    com.google.protobuf.ByteString getGuid();

    boolean hasSoftver();
    /**
     * The value is unsigned 64-bit on the wire but held in a long, so wire values of 2^63 or more
     * come back negative.
     */
    long getSoftver();

    boolean hasSession();
    com.google.protobuf.ByteString getSession();

    boolean hasSoftid();
    int getSoftid();

    boolean hasErrcode();
    int getErrcode();

    boolean hasOsMajor();
    int getOsMajor();

    boolean hasOsMinor();
    int getOsMinor();

    boolean hasSupplyId();
    int getSupplyId();

    boolean hasCpuBit();
    int getCpuBit();

    boolean hasSig();
    com.google.protobuf.ByteString getSig();

    boolean hasSplitValue();
    /**
     * This is the only signed 32-bit field; every other int field is unsigned on the wire.
     */
    int getSplitValue();

    boolean hasUid();
    long getUid();

    boolean hasCustomId();
    int getCustomId();

    boolean hasSupplyId2();
    /**
     * This getter returns the text decoded as UTF-8, while getSupplyId2Bytes returns the raw
     * encoded bytes.
     */
    java.lang.String getSupplyId2();
    com.google.protobuf.ByteString
        getSupplyId2Bytes();
  }
  /**
   * Protobuf type {@code com.baidu.sw.library.protocol.CommonHeader}
   */
  public static final class CommonHeader extends
      com.google.protobuf.GeneratedMessage
      implements CommonHeaderOrBuilder {
    // Use CommonHeader.newBuilder() to construct.
    private CommonHeader(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Only the unknown fields come from the builder here. buildPartial assigns every declared
      // field and bitField0_ directly right after this constructor returns.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block to create the default instance without a builder. initFields
     * fills in the field values afterwards, and bitField0_ stays zero, so every has method reports
     * false.
     */
    private CommonHeader(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty message assigned in the static block below. Builder.mergeFrom compares against
     * it by reference to skip merging, and the Builder's clear methods read their byte and string
     * defaults from it.
     */
    private static final CommonHeader defaultInstance;
    /**
     * Returns the same instance on every call, so callers may compare against it with ==.
     */
    public static CommonHeader getDefaultInstance() {
      return defaultInstance;
    }

    public CommonHeader getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Holds the fields whose tags this class does not recognise, kept from parsing. writeTo emits
     * them again after the known fields, and getSerializedSize counts them.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor behind PARSER. It reads tags until readTag returns 0 at end of input, or
     * until parseUnknownField returns false on an end-group tag. Each tag is (field number << 3) |
     * wire type: field 1 as a varint is 8, field 4 as length-delimited bytes is 34, and field 70
     * as a varint is 560. If a tag repeats, the later value overwrites the earlier one, so the
     * last occurrence wins. Required fields are not checked here; isInitialized does that.
     */
    private CommonHeader(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Defaults are set first so that absent fields read as zero or empty, not null, for the
      // ByteString and Object fields.
      initFields();
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Unrecognised tags go into the local unknownFields builder instead of being dropped,
            // so they survive a round trip through writeTo.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              // Setting the presence bit next to the value is what makes hasServiceid return true.
              // Each mask here must match the one used by the matching has method, writeTo and
              // getSerializedSize.
              bitField0_ |= 0x00000001;
              serviceid_ = input.readUInt32();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              protover_ = input.readUInt32();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              seq_ = input.readUInt32();
              break;
            }
            case 34: {
              bitField0_ |= 0x00000008;
              guid_ = input.readBytes();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              softver_ = input.readUInt64();
              break;
            }
            case 50: {
              bitField0_ |= 0x00000020;
              session_ = input.readBytes();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              softid_ = input.readUInt32();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              errcode_ = input.readUInt32();
              break;
            }
            case 72: {
              bitField0_ |= 0x00000100;
              osMajor_ = input.readUInt32();
              break;
            }
            case 80: {
              bitField0_ |= 0x00000200;
              osMinor_ = input.readUInt32();
              break;
            }
            case 88: {
              bitField0_ |= 0x00000400;
              supplyId_ = input.readUInt32();
              break;
            }
            case 96: {
              bitField0_ |= 0x00000800;
              cpuBit_ = input.readUInt32();
              break;
            }
            case 106: {
              bitField0_ |= 0x00001000;
              sig_ = input.readBytes();
              break;
            }
            case 112: {
              bitField0_ |= 0x00002000;
              // Unlike its unsigned neighbours, split_value is read as a signed int32. A negative
              // value arrives as a ten-byte sign-extended varint.
              splitValue_ = input.readInt32();
              break;
            }
            case 120: {
              bitField0_ |= 0x00004000;
              uid_ = input.readUInt64();
              break;
            }
            case 560: {
              // Field 70 gets the 0x8000 bit even though its field number is far above 15, because
              // bits follow declaration order, not field numbers.
              bitField0_ |= 0x00008000;
              customId_ = input.readUInt32();
              break;
            }
            case 642: {
              // The string field is kept as raw bytes and not decoded here. getSupplyId2 decodes
              // it on first access, so invalid UTF-8 does not make the parse fail.
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00010000;
              supplyId2_ = bs;
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaching this partly filled message lets Builder.mergeFrom recover the fields that were
        // read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O errors are rewrapped, so callers see one exception type that still carries the
        // partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even a partial message returned through an
        // exception has its unknown fields set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the message descriptor stored by the outer class's static block; reflection-based
     * code reads field metadata from it.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return Header.internal_static_com_baidu_sw_library_protocol_CommonHeader_descriptor;
    }

    /**
     * Binds the shared accessor table to this class and Builder on first use. The table maps each
     * descriptor field to its has, get and set methods by the camel-case names listed in the
     * static block.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Header.internal_static_com_baidu_sw_library_protocol_CommonHeader_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              CommonHeader.class, Builder.class);
    }

    /**
     * Every static parseFrom and parseDelimitedFrom below delegates to this parser.
     * parsePartialFrom skips the required-field check, and the library's parseFrom wrappers run
     * that check after parsing.
     */
    public static com.google.protobuf.Parser<CommonHeader> PARSER =
        new com.google.protobuf.AbstractParser<CommonHeader>() {
      public CommonHeader parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new CommonHeader(input, extensionRegistry);
      }
    };

    /**
     * Lets library code that only holds a Message find the parser for this type.
     */
    @Override
    public com.google.protobuf.Parser<CommonHeader> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits, one per field in declaration order, from 0x1 for serviceid to 0x10000 for
     * supply_id2, seventeen in all. Bits 0x1 through 0x80 cover the eight required fields that
     * isInitialized checks.
     */
    private int bitField0_;
    // required uint32 serviceid = 1;
    public static final int SERVICEID_FIELD_NUMBER = 1;
    private int serviceid_;
    /**
     * <code>required uint32 serviceid = 1;</code>
     */
    public boolean hasServiceid() {
      // A bit set during parsing means the field was on the wire even if its value is zero. This
      // is how a present zero is told apart from an absent field.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required uint32 serviceid = 1;</code>
     */
    public int getServiceid() {
      return serviceid_;
    }

    // required uint32 protover = 2;
    public static final int PROTOVER_FIELD_NUMBER = 2;
    private int protover_;
    /**
     * <code>required uint32 protover = 2;</code>
     */
    public boolean hasProtover() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required uint32 protover = 2;</code>
     */
    public int getProtover() {
      return protover_;
    }

    // required uint32 seq = 3;
    public static final int SEQ_FIELD_NUMBER = 3;
    private int seq_;
    /**
     * <code>required uint32 seq = 3;</code>
     */
    public boolean hasSeq() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required uint32 seq = 3;</code>
     */
    public int getSeq() {
      return seq_;
    }

    // required bytes guid = 4;
    public static final int GUID_FIELD_NUMBER = 4;
    private com.google.protobuf.ByteString guid_;
    /**
     * <code>required bytes guid = 4;</code>
     */
    public boolean hasGuid() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>required bytes guid = 4;</code>
     */
    public com.google.protobuf.ByteString getGuid() {
      return guid_;
    }

    // required uint64 softver = 5;
    public static final int SOFTVER_FIELD_NUMBER = 5;
    private long softver_;
    /**
     * <code>required uint64 softver = 5;</code>
     */
    public boolean hasSoftver() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>required uint64 softver = 5;</code>
     */
    public long getSoftver() {
      return softver_;
    }

    // required bytes session = 6;
    public static final int SESSION_FIELD_NUMBER = 6;
    private com.google.protobuf.ByteString session_;
    /**
     * <code>required bytes session = 6;</code>
     */
    public boolean hasSession() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>required bytes session = 6;</code>
     */
    public com.google.protobuf.ByteString getSession() {
      return session_;
    }

    // required uint32 softid = 7;
    public static final int SOFTID_FIELD_NUMBER = 7;
    private int softid_;
    /**
     * <code>required uint32 softid = 7;</code>
     */
    public boolean hasSoftid() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>required uint32 softid = 7;</code>
     */
    public int getSoftid() {
      return softid_;
    }

    // required uint32 errcode = 8;
    public static final int ERRCODE_FIELD_NUMBER = 8;
    private int errcode_;
    /**
     * <code>required uint32 errcode = 8;</code>
     */
    public boolean hasErrcode() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>required uint32 errcode = 8;</code>
     */
    public int getErrcode() {
      return errcode_;
    }

    // optional uint32 os_major = 9;
    public static final int OS_MAJOR_FIELD_NUMBER = 9;
    private int osMajor_;
    /**
     * <code>optional uint32 os_major = 9;</code>
     */
    public boolean hasOsMajor() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>optional uint32 os_major = 9;</code>
     */
    public int getOsMajor() {
      return osMajor_;
    }

    // optional uint32 os_minor = 10;
    public static final int OS_MINOR_FIELD_NUMBER = 10;
    private int osMinor_;
    /**
     * <code>optional uint32 os_minor = 10;</code>
     */
    public boolean hasOsMinor() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    /**
     * <code>optional uint32 os_minor = 10;</code>
     */
    public int getOsMinor() {
      return osMinor_;
    }

    // optional uint32 supply_id = 11;
    public static final int SUPPLY_ID_FIELD_NUMBER = 11;
    private int supplyId_;
    /**
     * <code>optional uint32 supply_id = 11;</code>
     */
    public boolean hasSupplyId() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    /**
     * <code>optional uint32 supply_id = 11;</code>
     */
    public int getSupplyId() {
      return supplyId_;
    }

    // optional uint32 cpu_bit = 12;
    public static final int CPU_BIT_FIELD_NUMBER = 12;
    private int cpuBit_;
    /**
     * <code>optional uint32 cpu_bit = 12;</code>
     */
    public boolean hasCpuBit() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    /**
     * <code>optional uint32 cpu_bit = 12;</code>
     */
    public int getCpuBit() {
      return cpuBit_;
    }

    // optional bytes sig = 13;
    public static final int SIG_FIELD_NUMBER = 13;
    private com.google.protobuf.ByteString sig_;
    /**
     * <code>optional bytes sig = 13;</code>
     */
    public boolean hasSig() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    /**
     * <code>optional bytes sig = 13;</code>
     */
    public com.google.protobuf.ByteString getSig() {
      return sig_;
    }

    // optional int32 split_value = 14;
    public static final int SPLIT_VALUE_FIELD_NUMBER = 14;
    private int splitValue_;
    /**
     * <code>optional int32 split_value = 14;</code>
     */
    public boolean hasSplitValue() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    /**
     * <code>optional int32 split_value = 14;</code>
     */
    public int getSplitValue() {
      return splitValue_;
    }

    // optional uint64 uid = 15;
    public static final int UID_FIELD_NUMBER = 15;
    private long uid_;
    /**
     * <code>optional uint64 uid = 15;</code>
     */
    public boolean hasUid() {
      return ((bitField0_ & 0x00004000) == 0x00004000);
    }
    /**
     * <code>optional uint64 uid = 15;</code>
     */
    public long getUid() {
      return uid_;
    }

    // optional uint32 custom_id = 70;
    public static final int CUSTOM_ID_FIELD_NUMBER = 70;
    private int customId_;
    /**
     * <code>optional uint32 custom_id = 70;</code>
     */
    public boolean hasCustomId() {
      return ((bitField0_ & 0x00008000) == 0x00008000);
    }
    /**
     * <code>optional uint32 custom_id = 70;</code>
     */
    public int getCustomId() {
      return customId_;
    }

    // optional string supply_id2 = 80;
    public static final int SUPPLY_ID2_FIELD_NUMBER = 80;
    /**
     * Holds either a String or a ByteString. The two getters below swap one form for the other and
     * cache the result, so the stored type can change between reads while the content stays the
     * same.
     */
    private java.lang.Object supplyId2_;
    /**
     * <code>optional string supply_id2 = 80;</code>
     */
    public boolean hasSupplyId2() {
      return ((bitField0_ & 0x00010000) == 0x00010000);
    }
    /**
     * <code>optional string supply_id2 = 80;</code>
     */
    public java.lang.String getSupplyId2() {
      // The decoded String replaces the stored bytes only when they are valid UTF-8. Otherwise
      // every call decodes again and returns text containing replacement characters, while
      // getSupplyId2Bytes still returns the original bytes.
      java.lang.Object ref = supplyId2_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          supplyId2_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string supply_id2 = 80;</code>
     */
    public com.google.protobuf.ByteString
        getSupplyId2Bytes() {
      // A stored String is encoded once and the bytes are kept, so repeated sizing and writing do
      // not encode it again. For example, "ab" is cached as the two bytes 0x61 0x62.
      java.lang.Object ref = supplyId2_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        supplyId2_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    /**
     * Resets every field to its default without touching bitField0_. It is called by the parsing
     * constructor and by the static block for the default instance.
     */
    private void initFields() {
      serviceid_ = 0;
      protover_ = 0;
      seq_ = 0;
      guid_ = com.google.protobuf.ByteString.EMPTY;
      softver_ = 0L;
      session_ = com.google.protobuf.ByteString.EMPTY;
      softid_ = 0;
      errcode_ = 0;
      osMajor_ = 0;
      osMinor_ = 0;
      supplyId_ = 0;
      cpuBit_ = 0;
      sig_ = com.google.protobuf.ByteString.EMPTY;
      splitValue_ = 0;
      uid_ = 0L;
      customId_ = 0;
      supplyId2_ = "";
    }
    /**
     * -1 means not yet checked, 0 means false and 1 means true. The cached answer stays valid
     * because the message does not change after construction.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // Only the eight required fields are checked, and optional fields may be absent. A message
      // missing only serviceid still fails at this first test.
      if (!hasServiceid()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasProtover()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSeq()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasGuid()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSoftver()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSession()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSoftid()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasErrcode()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes each present field with its tag, in ascending field-number order, and then the
     * unknown fields. The parsing constructor therefore reads back the same values and the same
     * unknown fields.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills memoizedSerializedSize before any bytes are written; the returned value is not used
      // here.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt32(1, serviceid_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(2, protover_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3, seq_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, guid_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt64(5, softver_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, session_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt32(7, softid_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeUInt32(8, errcode_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeUInt32(9, osMajor_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeUInt32(10, osMinor_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeUInt32(11, supplyId_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeUInt32(12, cpuBit_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeBytes(13, sig_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeInt32(14, splitValue_);
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        output.writeUInt64(15, uid_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        output.writeUInt32(70, customId_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        // The bytes accessor is used so that a String value is UTF-8 encoded, and the encoding
        // cached, before it is written.
        output.writeBytes(80, getSupplyId2Bytes());
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 marks the size as not yet computed. The cached value is never reset, because the message
     * cannot change once built.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Adds up the tag and value size of each present field. For example, serviceid = 1 costs one
     * tag byte and one value byte, 2 in total. custom_id needs a two-byte tag because 560 is above
     * 127, so custom_id = 1 costs 3 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(1, serviceid_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(2, protover_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(3, seq_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, guid_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(5, softver_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(6, session_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(7, softid_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(8, errcode_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(9, osMajor_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(10, osMinor_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(11, supplyId_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(12, cpuBit_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(13, sig_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        // A negative split_value is counted as ten value bytes, which matches how writeInt32
        // sign-extends it.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(14, splitValue_);
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(15, uid_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(70, customId_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        // The same bytes accessor as in writeTo is used, so the size counted and the bytes written
        // come from one encoding.
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(80, getSupplyId2Bytes());
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Hands Java serialization to the superclass's replacement object instead of writing these
     * fields directly. serialVersionUID is fixed at 0 for that form.
     */
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Each parseFrom overload parses the whole input through PARSER. A result that lacks any
     * required field is rejected with InvalidProtocolBufferException.
     */
    public static com.baidu.sw.library.protocol.Header.CommonHeader parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.baidu.sw.library.protocol.Header.CommonHeader parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.baidu.sw.library.protocol.Header.CommonHeader parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.baidu.sw.library.protocol.Header.CommonHeader parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.baidu.sw.library.protocol.Header.CommonHeader parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.baidu.sw.library.protocol.Header.CommonHeader parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from a single stream. Returns null when the stream is already at its
     * end.
     */
    public static com.baidu.sw.library.protocol.Header.CommonHeader parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static com.baidu.sw.library.protocol.Header.CommonHeader parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static com.baidu.sw.library.protocol.Header.CommonHeader parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.baidu.sw.library.protocol.Header.CommonHeader parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * A new Builder starts empty, with every presence bit clear. newBuilder(prototype) and
     * toBuilder copy only the fields that are present in the source.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.baidu.sw.library.protocol.Header.CommonHeader prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      // Creates a Builder tied to a parent builder, which the superclass notifies when this one is
      // edited.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.baidu.sw.library.protocol.CommonHeader}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements CommonHeaderOrBuilder {
      /**
       * Returns the same descriptor as the message class, so reflection gives the same view of a
       * Builder and of a built message.
       */
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Header.internal_static_com_baidu_sw_library_protocol_CommonHeader_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Header.internal_static_com_baidu_sw_library_protocol_CommonHeader_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                CommonHeader.class, Builder.class);
      }

      // Construct using com.baidu.sw.library.protocol.Header.CommonHeader.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * After the superclass clears the unknown fields, this resets every field and clears every
       * presence bit. A build call right after this fails, because no required field is set.
       */
      public Builder clear() {
        super.clear();
        serviceid_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        protover_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        seq_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        guid_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000008);
        softver_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000010);
        session_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000020);
        softid_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        errcode_ = 0;
        bitField0_ = (bitField0_ & ~0x00000080);
        osMajor_ = 0;
        bitField0_ = (bitField0_ & ~0x00000100);
        osMinor_ = 0;
        bitField0_ = (bitField0_ & ~0x00000200);
        supplyId_ = 0;
        bitField0_ = (bitField0_ & ~0x00000400);
        cpuBit_ = 0;
        bitField0_ = (bitField0_ & ~0x00000800);
        sig_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00001000);
        splitValue_ = 0;
        bitField0_ = (bitField0_ & ~0x00002000);
        uid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00004000);
        customId_ = 0;
        bitField0_ = (bitField0_ & ~0x00008000);
        supplyId2_ = "";
        bitField0_ = (bitField0_ & ~0x00010000);
        return this;
      }

      /**
       * Copies through buildPartial, so an incomplete builder can be cloned without the
       * required-field check throwing.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Header.internal_static_com_baidu_sw_library_protocol_CommonHeader_descriptor;
      }

      public com.baidu.sw.library.protocol.Header.CommonHeader getDefaultInstanceForType() {
        return com.baidu.sw.library.protocol.Header.CommonHeader.getDefaultInstance();
      }

      /**
       * Throws UninitializedMessageException when any of the eight required fields is unset. Use
       * buildPartial to get an incomplete message instead.
       */
      public com.baidu.sw.library.protocol.Header.CommonHeader build() {
        com.baidu.sw.library.protocol.Header.CommonHeader result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value into a new message, but copies only the presence bits that are set, so
       * an unset field arrives with its default and reads as absent. Byte fields and supplyId2_
       * pass the same object references, and ByteString and String objects cannot change.
       */
      public com.baidu.sw.library.protocol.Header.CommonHeader buildPartial() {
        com.baidu.sw.library.protocol.Header.CommonHeader result = new com.baidu.sw.library.protocol.Header.CommonHeader(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.serviceid_ = serviceid_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.protover_ = protover_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.seq_ = seq_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.guid_ = guid_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.softver_ = softver_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.session_ = session_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.softid_ = softid_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.errcode_ = errcode_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.osMajor_ = osMajor_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.osMinor_ = osMinor_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.supplyId_ = supplyId_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.cpuBit_ = cpuBit_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.sig_ = sig_;
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.splitValue_ = splitValue_;
        if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
          to_bitField0_ |= 0x00004000;
        }
        result.uid_ = uid_;
        if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
          to_bitField0_ |= 0x00008000;
        }
        result.customId_ = customId_;
        if (((from_bitField0_ & 0x00010000) == 0x00010000)) {
          to_bitField0_ |= 0x00010000;
        }
        result.supplyId2_ = supplyId2_;
        // The presence bits are assigned last, in one write, so the result's has methods match
        // this builder's state at the time of the call.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * A message of this exact type takes the typed path below. Any other message goes to the
       * superclass's reflective merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.baidu.sw.library.protocol.Header.CommonHeader) {
          return mergeFrom((com.baidu.sw.library.protocol.Header.CommonHeader)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(com.baidu.sw.library.protocol.Header.CommonHeader other) {
        // Merging the shared default instance does nothing and is detected by reference. An equal
        // but separate empty message still runs every check below, with the same result.
        if (other == com.baidu.sw.library.protocol.Header.CommonHeader.getDefaultInstance()) return this;
        // Only present fields overwrite. Merging a message with seq=5 into a builder holding seq=3
        // leaves 5, while a source with no seq keeps 3.
        if (other.hasServiceid()) {
          setServiceid(other.getServiceid());
        }
        if (other.hasProtover()) {
          setProtover(other.getProtover());
        }
        if (other.hasSeq()) {
          setSeq(other.getSeq());
        }
        if (other.hasGuid()) {
          setGuid(other.getGuid());
        }
        if (other.hasSoftver()) {
          setSoftver(other.getSoftver());
        }
        if (other.hasSession()) {
          setSession(other.getSession());
        }
        if (other.hasSoftid()) {
          setSoftid(other.getSoftid());
        }
        if (other.hasErrcode()) {
          setErrcode(other.getErrcode());
        }
        if (other.hasOsMajor()) {
          setOsMajor(other.getOsMajor());
        }
        if (other.hasOsMinor()) {
          setOsMinor(other.getOsMinor());
        }
        if (other.hasSupplyId()) {
          setSupplyId(other.getSupplyId());
        }
        if (other.hasCpuBit()) {
          setCpuBit(other.getCpuBit());
        }
        if (other.hasSig()) {
          setSig(other.getSig());
        }
        if (other.hasSplitValue()) {
          setSplitValue(other.getSplitValue());
        }
        if (other.hasUid()) {
          setUid(other.getUid());
        }
        if (other.hasCustomId()) {
          setCustomId(other.getCustomId());
        }
        // The raw String or ByteString is copied as it is, with no decode or encode step, so
        // invalid UTF-8 bytes pass through unchanged.
        if (other.hasSupplyId2()) {
          bitField0_ |= 0x00010000;
          supplyId2_ = other.supplyId2_;
          onChanged();
        }
        // Unknown fields from the source are added to this builder's own unknown fields.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same required-field check as the message, but not cached, because a builder can change
       * between calls.
       */
      public final boolean isInitialized() {
        if (!hasServiceid()) {
          
          return false;
        }
        if (!hasProtover()) {
          
          return false;
        }
        if (!hasSeq()) {
          
          return false;
        }
        if (!hasGuid()) {
          
          return false;
        }
        if (!hasSoftver()) {
          
          return false;
        }
        if (!hasSession()) {
          
          return false;
        }
        if (!hasSoftid()) {
          
          return false;
        }
        if (!hasErrcode()) {
          
          return false;
        }
        return true;
      }

      /**
       * Parses into a new message first and then merges it. On a parse error, the finally block
       * still merges the partial message taken from the exception before the exception propagates,
       * so this builder keeps the fields read up to the failure.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.baidu.sw.library.protocol.Header.CommonHeader parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (com.baidu.sw.library.protocol.Header.CommonHeader) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Uses the same bit layout as the message's bitField0_. buildPartial copies the bits one
       * mask at a time, so the two layouts must stay in step.
       */
      private int bitField0_;

      // required uint32 serviceid = 1;
      private int serviceid_ ;
      /**
       * <code>required uint32 serviceid = 1;</code>
       */
      public boolean hasServiceid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required uint32 serviceid = 1;</code>
       */
      public int getServiceid() {
        return serviceid_;
      }
      /**
       * <code>required uint32 serviceid = 1;</code>
       */
      public Builder setServiceid(int value) {
        // Setting even 0 marks the field present, so the field is written out and counts toward
        // isInitialized.
        bitField0_ |= 0x00000001;
        serviceid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required uint32 serviceid = 1;</code>
       */
      public Builder clearServiceid() {
        // Resets the value to 0 and drops the presence bit, so the field is left out of the output
        // and a later build fails for this required field.
        bitField0_ = (bitField0_ & ~0x00000001);
        serviceid_ = 0;
        onChanged();
        return this;
      }

      // required uint32 protover = 2;
      private int protover_ ;
      /**
       * <code>required uint32 protover = 2;</code>
       */
      public boolean hasProtover() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>required uint32 protover = 2;</code>
       */
      public int getProtover() {
        return protover_;
      }
      /**
       * <code>required uint32 protover = 2;</code>
       */
      public Builder setProtover(int value) {
        // Like every setter here, this returns the builder so calls can be chained. onChanged lets
        // a parent builder learn of the edit.
        bitField0_ |= 0x00000002;
        protover_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required uint32 protover = 2;</code>
       */
      public Builder clearProtover() {
        bitField0_ = (bitField0_ & ~0x00000002);
        protover_ = 0;
        onChanged();
        return this;
      }

      // required uint32 seq = 3;
      private int seq_ ;
      /**
       * <code>required uint32 seq = 3;</code>
       */
      public boolean hasSeq() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>required uint32 seq = 3;</code>
       */
      public int getSeq() {
        return seq_;
      }
      /**
       * <code>required uint32 seq = 3;</code>
       */
      public Builder setSeq(int value) {
        bitField0_ |= 0x00000004;
        seq_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required uint32 seq = 3;</code>
       */
      public Builder clearSeq() {
        bitField0_ = (bitField0_ & ~0x00000004);
        seq_ = 0;
        onChanged();
        return this;
      }

      // required bytes guid = 4;
      private com.google.protobuf.ByteString guid_ = com.google.protobuf.ByteString.EMPTY;
      /**
       * <code>required bytes guid = 4;</code>
       */
      public boolean hasGuid() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>required bytes guid = 4;</code>
       */
      public com.google.protobuf.ByteString getGuid() {
        return guid_;
      }
      /**
       * <code>required bytes guid = 4;</code>
       */
      public Builder setGuid(com.google.protobuf.ByteString value) {
        // A null value is refused with NullPointerException before the bit is set, so the builder
        // is unchanged on failure. An empty ByteString is accepted and counts as present.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        guid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required bytes guid = 4;</code>
       */
      public Builder clearGuid() {
        bitField0_ = (bitField0_ & ~0x00000008);
        // The default instance's guid is the empty ByteString that initFields sets.
        guid_ = getDefaultInstance().getGuid();
        onChanged();
        return this;
      }

      // required uint64 softver = 5;
      private long softver_ ;
      /**
       * <code>required uint64 softver = 5;</code>
       */
      public boolean hasSoftver() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>required uint64 softver = 5;</code>
       */
      public long getSoftver() {
        return softver_;
      }
      /**
       * <code>required uint64 softver = 5;</code>
       */
      public Builder setSoftver(long value) {
        // Any long is stored. The wire form treats it as unsigned, so -1 is written as the largest
        // uint64 value.
        bitField0_ |= 0x00000010;
        softver_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required uint64 softver = 5;</code>
       */
      public Builder clearSoftver() {
        bitField0_ = (bitField0_ & ~0x00000010);
        softver_ = 0L;
        onChanged();
        return this;
      }

      // required bytes session = 6;
      private com.google.protobuf.ByteString session_ = com.google.protobuf.ByteString.EMPTY;
      /**
       * <code>required bytes session = 6;</code>
       */
      public boolean hasSession() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>required bytes session = 6;</code>
       */
      public com.google.protobuf.ByteString getSession() {
        return session_;
      }
      /**
       * <code>required bytes session = 6;</code>
       */
      public Builder setSession(com.google.protobuf.ByteString value) {
        // A null value is rejected before the presence bit changes, the same as for guid.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        session_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required bytes session = 6;</code>
       */
      public Builder clearSession() {
        bitField0_ = (bitField0_ & ~0x00000020);
        // Resets to the empty ByteString held by the default instance.
        session_ = getDefaultInstance().getSession();
        onChanged();
        return this;
      }

      // required uint32 softid = 7;
      private int softid_ ;
      /**
       * <code>required uint32 softid = 7;</code>
       */
      public boolean hasSoftid() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>required uint32 softid = 7;</code>
       */
      public int getSoftid() {
        return softid_;
      }
      /**
       * <code>required uint32 softid = 7;</code>
       */
      public Builder setSoftid(int value) {
        bitField0_ |= 0x00000040;
        softid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required uint32 softid = 7;</code>
       */
      public Builder clearSoftid() {
        bitField0_ = (bitField0_ & ~0x00000040);
        softid_ = 0;
        onChanged();
        return this;
      }

      // required uint32 errcode = 8;
      private int errcode_ ;
      /**
       * <code>required uint32 errcode = 8;</code>
       */
      public boolean hasErrcode() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>required uint32 errcode = 8;</code>
       */
      public int getErrcode() {
        return errcode_;
      }
      /**
       * <code>required uint32 errcode = 8;</code>
       */
      public Builder setErrcode(int value) {
        // A value of 0 is still a present value here, because required-ness depends on the bit and
        // not on the number.
        bitField0_ |= 0x00000080;
        errcode_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required uint32 errcode = 8;</code>
       */
      public Builder clearErrcode() {
        bitField0_ = (bitField0_ & ~0x00000080);
        errcode_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 os_major = 9;
      private int osMajor_ ;
      /**
       * <code>optional uint32 os_major = 9;</code>
       */
      public boolean hasOsMajor() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      /**
       * <code>optional uint32 os_major = 9;</code>
       */
      public int getOsMajor() {
        return osMajor_;
      }
      /**
       * <code>optional uint32 os_major = 9;</code>
       */
      public Builder setOsMajor(int value) {
        // Optional fields may be left unset. They are then left out of the output, and getOsMajor
        // returns 0.
        bitField0_ |= 0x00000100;
        osMajor_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 os_major = 9;</code>
       */
      public Builder clearOsMajor() {
        bitField0_ = (bitField0_ & ~0x00000100);
        osMajor_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 os_minor = 10;
      private int osMinor_ ;
      /**
       * <code>optional uint32 os_minor = 10;</code>
       */
      public boolean hasOsMinor() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      /**
       * <code>optional uint32 os_minor = 10;</code>
       */
      public int getOsMinor() {
        return osMinor_;
      }
      /**
       * <code>optional uint32 os_minor = 10;</code>
       */
      public Builder setOsMinor(int value) {
        bitField0_ |= 0x00000200;
        osMinor_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 os_minor = 10;</code>
       */
      public Builder clearOsMinor() {
        bitField0_ = (bitField0_ & ~0x00000200);
        osMinor_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 supply_id = 11;
      private int supplyId_ ;
      /**
       * <code>optional uint32 supply_id = 11;</code>
       */
      public boolean hasSupplyId() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      /**
       * <code>optional uint32 supply_id = 11;</code>
       */
      public int getSupplyId() {
        return supplyId_;
      }
      /**
       * <code>optional uint32 supply_id = 11;</code>
       */
      public Builder setSupplyId(int value) {
        bitField0_ |= 0x00000400;
        supplyId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 supply_id = 11;</code>
       */
      public Builder clearSupplyId() {
        bitField0_ = (bitField0_ & ~0x00000400);
        supplyId_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 cpu_bit = 12;
      private int cpuBit_ ;
      /**
       * <code>optional uint32 cpu_bit = 12;</code>
       */
      public boolean hasCpuBit() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      /**
       * <code>optional uint32 cpu_bit = 12;</code>
       */
      public int getCpuBit() {
        return cpuBit_;
      }
      /**
       * <code>optional uint32 cpu_bit = 12;</code>
       */
      public Builder setCpuBit(int value) {
        bitField0_ |= 0x00000800;
        cpuBit_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 cpu_bit = 12;</code>
       */
      public Builder clearCpuBit() {
        bitField0_ = (bitField0_ & ~0x00000800);
        cpuBit_ = 0;
        onChanged();
        return this;
      }

      // optional bytes sig = 13;
      private com.google.protobuf.ByteString sig_ = com.google.protobuf.ByteString.EMPTY;
      /**
       * <code>optional bytes sig = 13;</code>
       */
      public boolean hasSig() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      /**
       * <code>optional bytes sig = 13;</code>
       */
      public com.google.protobuf.ByteString getSig() {
        return sig_;
      }
      /**
       * <code>optional bytes sig = 13;</code>
       */
      public Builder setSig(com.google.protobuf.ByteString value) {
        // A null value is rejected before the presence bit changes. An empty ByteString is
        // accepted and counts as present.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00001000;
        sig_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bytes sig = 13;</code>
       */
      public Builder clearSig() {
        bitField0_ = (bitField0_ & ~0x00001000);
        sig_ = getDefaultInstance().getSig();
        onChanged();
        return this;
      }

      // optional int32 split_value = 14;
      private int splitValue_ ;
      /**
       * <code>optional int32 split_value = 14;</code>
       */
      public boolean hasSplitValue() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      /**
       * <code>optional int32 split_value = 14;</code>
       */
      public int getSplitValue() {
        return splitValue_;
      }
      /**
       * <code>optional int32 split_value = 14;</code>
       */
      public Builder setSplitValue(int value) {
        // Negative values are allowed, and each one costs ten bytes on the wire.
        bitField0_ |= 0x00002000;
        splitValue_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 split_value = 14;</code>
       */
      public Builder clearSplitValue() {
        bitField0_ = (bitField0_ & ~0x00002000);
        splitValue_ = 0;
        onChanged();
        return this;
      }

      // optional uint64 uid = 15;
      private long uid_ ;
      /**
       * <code>optional uint64 uid = 15;</code>
       */
      public boolean hasUid() {
        return ((bitField0_ & 0x00004000) == 0x00004000);
      }
      /**
       * <code>optional uint64 uid = 15;</code>
       */
      public long getUid() {
        return uid_;
      }
      /**
       * <code>optional uint64 uid = 15;</code>
       */
      public Builder setUid(long value) {
        bitField0_ |= 0x00004000;
        uid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 uid = 15;</code>
       */
      public Builder clearUid() {
        bitField0_ = (bitField0_ & ~0x00004000);
        uid_ = 0L;
        onChanged();
        return this;
      }

      // optional uint32 custom_id = 70;
      private int customId_ ;
      /**
       * <code>optional uint32 custom_id = 70;</code>
       */
      public boolean hasCustomId() {
        return ((bitField0_ & 0x00008000) == 0x00008000);
      }
      /**
       * <code>optional uint32 custom_id = 70;</code>
       */
      public int getCustomId() {
        return customId_;
      }
      /**
       * <code>optional uint32 custom_id = 70;</code>
       */
      public Builder setCustomId(int value) {
        // The value is written under field number 70, whose tag takes two bytes on the wire.
        bitField0_ |= 0x00008000;
        customId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 custom_id = 70;</code>
       */
      public Builder clearCustomId() {
        bitField0_ = (bitField0_ & ~0x00008000);
        customId_ = 0;
        onChanged();
        return this;
      }

      // optional string supply_id2 = 80;
      private java.lang.Object supplyId2_ = "";
      /**
       * <code>optional string supply_id2 = 80;</code>
       */
      public boolean hasSupplyId2() {
        return ((bitField0_ & 0x00010000) == 0x00010000);
      }
      /**
       * <code>optional string supply_id2 = 80;</code>
       */
      public java.lang.String getSupplyId2() {
        java.lang.Object ref = supplyId2_;
        // Uses the same caching rule as the message's getter: the decoded String is kept only when
        // the bytes are valid UTF-8.
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            supplyId2_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string supply_id2 = 80;</code>
       */
      public com.google.protobuf.ByteString
          getSupplyId2Bytes() {
        java.lang.Object ref = supplyId2_;
        // Encodes a stored String once and keeps the bytes for later calls.
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          supplyId2_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string supply_id2 = 80;</code>
       */
      public Builder setSupplyId2(
          java.lang.String value) {
        // The String is stored without encoding. Encoding happens later, when the built message is
        // sized or written, or when getSupplyId2Bytes is called.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00010000;
        supplyId2_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string supply_id2 = 80;</code>
       */
      public Builder clearSupplyId2() {
        bitField0_ = (bitField0_ & ~0x00010000);
        // Resets to the empty string that initFields gives the default instance.
        supplyId2_ = getDefaultInstance().getSupplyId2();
        onChanged();
        return this;
      }
      /**
       * <code>optional string supply_id2 = 80;</code>
       */
      public Builder setSupplyId2Bytes(
          com.google.protobuf.ByteString value) {
        // The bytes are stored without UTF-8 validation. getSupplyId2 decodes them later and keeps
        // the String only when they are valid.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00010000;
        supplyId2_ = value;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:com.baidu.sw.library.protocol.CommonHeader)
    }

    static {
      // Builds the default instance without a builder and fills it with defaults. Its bitField0_
      // stays zero, so no field is present and isInitialized reports false for it.
      defaultInstance = new CommonHeader(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:com.baidu.sw.library.protocol.CommonHeader)
  }

  /**
   * Set once by the outer static block. The message and its Builder read it through getDescriptor
   * and internalGetFieldAccessorTable.
   */
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_baidu_sw_library_protocol_CommonHeader_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_baidu_sw_library_protocol_CommonHeader_fieldAccessorTable;

  /**
   * Returns the file descriptor assigned by the callback in the static block below.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor split into string pieces that are joined before parsing. The
    // field numbers, types and labels it holds must agree with the tags and bit masks used in
    // CommonHeader.
    java.lang.String[] descriptorData = {
      "\n\014header.proto\022\035com.baidu.sw.library.pro" +
      "tocol\"\257\002\n\014CommonHeader\022\021\n\tserviceid\030\001 \002" +
      "(\r\022\020\n\010protover\030\002 \002(\r\022\013\n\003seq\030\003 \002(\r\022\014\n\004gu" +
      "id\030\004 \002(\014\022\017\n\007softver\030\005 \002(\004\022\017\n\007session\030\006" +
      " \002(\014\022\016\n\006softid\030\007 \002(\r\022\017\n\007errcode\030\010 \002(\r\022\020" +
      "\n\010os_major\030\t \001(\r\022\020\n\010os_minor\030\n \001(\r\022\021\n\ts" +
      "upply_id\030\013 \001(\r\022\017\n\007cpu_bit\030\014 \001(\r\022\013\n\003sig\030\r" +
      " \001(\014\022\023\n\013split_value\030\016 \001(\005\022\013\n\003uid\030\017 \001(\004\022" +
      "\021\n\tcustom_id\030F \001(\r\022\022\n\nsupply_id2\030P \001(\tB" +
      "\'\n\035com.baidu.sw.library.protocolB\006Header"
    };
    // Callback that receives the built file descriptor and stores it. Returning null means no
    // extension registry is needed to re-read it.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          return null;
        }
      };
    // Builds the descriptor with no dependency files and calls the assigner before returning, so
    // descriptor is already set when the next statement reads it.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
    // Index 0 is the first message type in the file, the one the CommonHeader accessors bind to.
    // It must be read after the file descriptor is built.
    internal_static_com_baidu_sw_library_protocol_CommonHeader_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The camel-case names, in field-number order, let the table find the has, get and set methods
    // by reflection. A name that matches no method breaks reflective access to that field.
    internal_static_com_baidu_sw_library_protocol_CommonHeader_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_baidu_sw_library_protocol_CommonHeader_descriptor,
        new java.lang.String[] { "Serviceid", "Protover", "Seq", "Guid", "Softver", "Session", "Softid", "Errcode", "OsMajor", "OsMinor", "SupplyId", "CpuBit", "Sig", "SplitValue", "Uid", "CustomId", "SupplyId2", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
