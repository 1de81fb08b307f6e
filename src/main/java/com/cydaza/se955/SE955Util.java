/*
 * Defines the opcodes, parameter numbers and packet layout for a barcode scanner's serial
 * protocol, plus static helpers that build and check its packets. A packet is a length byte, an
 * opcode, a source byte, a status byte, an optional payload and a two-byte checksum. getCmdPacket
 * lays out an outgoing packet and seals it with fillChecksum. Incoming bytes go through
 * isValidPacket or getPacketOpcode, which verify the checksum before any field is read.
 * parseDecodeData and parseReplyRevision build on getPacketOpcode, and the revision getters read
 * the parsed fields only when exactly four were found. There is no shared state: every method is
 * static and works on arrays the caller owns, some of which it writes into.
 */
package com.cydaza.se955;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.cydaza.OdmUtil;

public class SE955Util {
    /**
     * Tag used by the checksum warning and by the debug lines in the parsers and revision getters.
     */
    private static final String TAG = "SE955Util";
    /**
     * Since this is a constant true, every parse and getter call writes its result to the debug
     * log, including decoded scan text.
     */
    private static final boolean DEBUG = true;

    /***
     * PARAM
     ***/

    // Parameter numbers
    public static final int ParamNumAimDuration = 237;
    /**
     * Single-int parameter numbers, each below 256; the constants that follow each group are the
     * values that parameter accepts.
     */
    public static final int ParamNumSameSymbolTimeOut = 137;
    public static final int ParamNumDecodeDataPacketFormat = 238;
    public static final int ParamNumPowerMode = 128;
    public static final int ParamNumTiggerMode = 138;
    public static final int ParamNumBaudRate = 156;
    public static final int ParamNumLaserOnTime = 136;

    // ParamNumTiggerMode
    public static final int TiggerMode_Level = 0;
    /**
     * Accepted values for ParamNumTiggerMode; 1, 3, 5 and 6 have no constant here.
     */
    public static final int TiggerMode_Pulse = 2;
    public static final int TiggerMode_Continuous = 4;
    public static final int TiggerMode_Blinking = 7;
    public static final int TiggerMode_Host = 8;
    // ParamNumPowerMode
    public static final int PowerMode_Continuous = 0;
    public static final int PowerMode_Low = 1;
    // ParamNumBaudRate
    public static final int BaudRate_300 = 1;
    /**
     * Baud-rate entries are ordinal codes, not rates: selecting 9600 sends the value 6.
     */
    public static final int BaudRate_600 = 2;
    public static final int BaudRate_1200 = 3;
    public static final int BaudRate_2400 = 4;
    public static final int BaudRate_4800 = 5;
    public static final int BaudRate_9600 = 6;
    public static final int BaudRate_19200 = 7;
    public static final int BaudRate_38400 = 8;
    // ParamNumDecodeDataPacketFormat
    public static final int PacketFormat_RawDecodeData = 0;
    public static final int PacketFormat_PacketedDecodeData = 1;

    /***
     * COMMAND
     ***/
    // basic functions e4-
    public static final int START_DECODE = 0xe4;
    /**
     * Command opcodes; getOpcodeString maps each of these back to its name for logging.
     */
    public static final int STOP_DECODE = 0xe5;
    public static final int BEEP = 0xe6;
    public static final int LED_ON = 0xe7;
    public static final int LED_OFF = 0xe8;
    public static final int SCAN_ENABLE = 0xe9;
    public static final int SCAN_DISABLE = 0xea;
    public static final int SLEEP = 0xeb;
    // basic functions c4-
    public static final int PARAM_SEND = 0xc6;
    public static final int PARAM_REQUEST = 0xc7;
    public static final int PARAM_DEFAULTS = 0xc8;
    public static final int AIM_ON = 0xc5;
    public static final int AIM_OFF = 0xc4;

    /***
     * CMD ACK & NAK
     ***/
    public static final int CMD_ACK = 0xd0;
    /**
     * Equals MIN_PACKET_LENGTH, so an ack is header plus checksum with no payload bytes.
     */
    public static final int CMD_ACK_LENGTH = 6;
    /**
     * getPacketOpcode returns this like any other opcode, so callers tell ack from nak by
     * comparing the returned value.
     */
    public static final int CMD_NAK = 0xd1;

    // custom defaults, serial number and revision
    public static final int CUSTOM_DEFAULTS = 0x12;
    public static final int GET_SERIALNUM = 0x80;
    public static final int REQUEST_REVISION = 0xa3;
    /**
     * parseReplyRevision requires this opcode and returns null for any other.
     */
    public static final int REPLY_REVISION = 0xa4;

    /***
     * EVENT
     ***/
    public static final int DECODE_DATA = 0xf3;
    /**
     * parseDecodeData requires this opcode and returns null for any other.
     */
    public static final int EVENT = 0xf6;

    /***
     * Command options
     ***/
    public static final int CODE11_DISABLE = 0;
    public static final int CODE11_ENABLE = 1;

    // Barcodes symbologies
    public static final int CODE39 = 0;
    public static final int TRANSMIT_CODE39_CHECK_DIGIT = 43;
    public static final int CONVERT_CODE39_TO_CODE32 = 86;
    /**
     * Shares the value 0xe7 with LED_ON, so getOpcodeString reports 0xe7 as LED_ON wherever the
     * value came from.
     */
    public static final int CODE32_PREFIX = 0xe7;
    public static final int CODE39_FULL_ASCII_CONVERSION = 17;
    public static final int CODE39_MIN_LENGTH = 18;
    public static final int CODE39_MAX_LENGTH = 19;
    public static final int CODE39_CHECK_DIGIT_VERIFICATION = 48;
    public static final int TRIOPTIC_CODE39 = 13;
    public static final int CODE39_DISABLE = 0;
    public static final int CODE39_ENABLE = 1;
    public static final int TRANSMIT_CODE39_CHECK_DIGIT_DISABLE = 0;
    public static final int TRANSMIT_CODE39_CHECK_DIGIT_ENABLE = 1;
    public static final int CONVERT_CODE39_TO_CODE32_DISABLE = 0;
    public static final int CONVERT_CODE39_TO_CODE32_ENABLE = 1;
    public static final int CODE32_PREFIX_DISABLE = 0;
    public static final int CODE32_PREFIX_ENABLE = 1;
    public static final int CODE39_FULL_ASCII_CONVERSION_DISABLE = 0;
    public static final int CODE39_FULL_ASCII_CONVERSION_ENABLE = 1;
    public static final int TRIOPTIC_CODE39_DISABLE = 0;
    public static final int TRIOPTIC_CODE39_ENABLE = 1;
    public static final int CODE39_MIN_LENGTH_DEF = 2;
    public static final int CODE39_MAX_LENGTH_DEF = 55;
    public static final int CODE39_CHECK_DIGIT_VERIFICATION_DISABLE = 0;
    public static final int CODE39_CHECK_DIGIT_VERIFICATION_ENABLE = 1;

    public static final int UPC_A = 1;
    public static final int TRANSMIT_UPC_A_CHECK_DIGIT = 40;
    public static final int UPC_A_DISABLE = 0;
    public static final int UPC_A_ENABLE = 1;
    public static final int TRANSMIT_UPC_A_CHECK_DIGIT_DISABLE = 0;
    public static final int TRANSMIT_UPC_A_CHECK_DIGIT_ENABLE = 1;

    public static final int UPC_E = 2;
    public static final int TRANSMIT_UPC_E_CHECK_DIGIT = 41;
    public static final int CONVERT_UPC_E_TO_A = 37;
    public static final int UPC_E_DISABLE = 0;
    public static final int UPC_E_ENABLE = 1;
    public static final int TRANSMIT_UPC_E_CHECK_DIGIT_DISABLE = 0;
    public static final int TRANSMIT_UPC_E_CHECK_DIGIT_ENABLE = 1;

    public static final int UPC_E1 = 12;
    public static final int CONVERT_UPC_E1_TO_A = 38;
    public static final int TRANSMIT_UPC_E1_CHECK_DIGIT = 42;
    public static final int UPC_E1_DISABLE = 0;
    public static final int UPC_E1_ENABLE = 1;
    public static final int TRANSMIT_UPC_E1_CHECK_DIGIT_DISABLE = 0;
    public static final int TRANSMIT_UPC_E1_CHECK_DIGIT_ENABLE = 1;

    public static final int CONVERT_UPC_E1_TO_A_DISABLE = 0;
    public static final int CONVERT_UPC_E1_TO_A_ENABLE = 1;

    public static final int CONVERT_UPC_E_TO_A_DISABLE = 0;
    public static final int CONVERT_UPC_E_TO_A_ENABLE = 1;

    public static final int CODE128 = 8;
    public static final int CODE128_DISABLE = 0;
    public static final int CODE128_ENABLE = 1;

    public static final int EAN_13 = 3;
    public static final int CONVERT_EAN_8_TO_EAN_13 = 224;
    public static final int EAN_13_DISABLE = 0;
    public static final int EAN_13_ENABLE = 1;
    public static final int CONVERT_EAN_8_TO_EAN_13_TYPE_IS_EAN_13 = 0;
    public static final int CONVERT_EAN_8_TO_EAN_13_TYPE_IS_EAN_8 = 1;

    public static final int EAN_8 = 4;
    public static final int EAN_8_ZERO_EXTEND = 39;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS = 16;
    public static final int EAN_8_DISABLE = 0;
    public static final int EAN_8_ENABLE = 1;
    public static final int EAN_8_ZERO_EXTEND_DISABLE = 0;
    public static final int EAN_8_ZERO_EXTEND_ENABLE = 1;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_IGNORE = 0;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_DECODE = 1;
    /**
     * The supplemental modes are out of numeric order: 0x0b is 11, sitting between the entries for
     * 10 and 12.
     */
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_SMART_PLUS_USER_1 = 0x0b;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_ENABLE_SMART = 3;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_AUTODISCRIMINATE = 2;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_ENABLE_378_379 = 4;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_ENABLE_978_979 = 5;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_ENABLE_977 = 7;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_USER_PROGRAMMABLE_TYPE_1 = 9;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_USER_PROGRAMMABLE_TYPE_1_AND_2 = 10;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_SMART_PLUS_USER_1_AND_2 = 12;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_ENABLE_414_419_434_439 = 6;
    public static final int DECODE_UPC_EAN_SUPPLEMENTALS_ENABLE_491 = 8;

    /**
     * Written in hex but simply 6, the same style as the decimal symbology numbers around it.
     */
    public static final int INTERLEAVED_2_OF_5 = 0x06;
    public static final int ISBT128 = 84;
    public static final int ISBT128_DISABLE = 0;
    public static final int ISBT128_ENABLE = 1;
    public static final int INTERLEAVED_2_OF_5_DISABLE = 0;
    public static final int INTERLEAVED_2_OF_5_ENABLE = 1;

    public static final int UCC_COUPON_EXTENDED_CODE = 85;
    public static final int INTERLEAVED_2_OF_5_CHECK_DIGIT_VERIFICATION = 49;
    public static final int UCC_COUPON_EXTENDED_CODE_DISABLE = 0;
    public static final int UCC_COUPON_EXTENDED_CODE_ENABLE = 1;
    public static final int INTERLEAVED_2_OF_5_CHECK_DIGIT_VERIFICATION_DISABLE = 0;
    public static final int INTERLEAVED_2_OF_5_CHECK_DIGIT_VERIFICATION_USS_CHECK_DIGIT = 1;
    public static final int INTERLEAVED_2_OF_5_CHECK_DIGIT_VERIFICATION_OPCC_CHECK_DIGIT = 2;

    public static final int TRANSMIT_INTERLEAVED_2_OF_5_CHECK_DIGIT = 44;
    public static final int CONVERT_INTERLEAVED_2_OF_5_TO_EAN = 82;
    public static final int INTERLEAVED_2_OF_5_LOW_BYTE_LENGTH = 22;
    public static final int INTERLEAVED_2_OF_5_HIGH_BYTE_LENGTH = 23;
    public static final int TRANSMIT_INTERLEAVED_2_OF_5_CHECK_DIGIT_DISABLE = 0;
    public static final int TRANSMIT_INTERLEAVED_2_OF_5_CHECK_DIGIT_ENABLE = 1;
    public static final int CONVERT_INTERLEAVED_2_OF_5_TO_EAN_DISABLE = 0;
    public static final int CONVERT_INTERLEAVED_2_OF_5_TO_EAN_ENABLE = 1;
    public static final int INTERLEAVED_2_OF_5_LOW_BYTE_LENGTH_DEF = 14;
    public static final int INTERLEAVED_2_OF_5_HIGH_BYTE_LENGTH_DEF = 0;

    public static final int BOOKLAND_EAN = 83;
    public static final int BOOKLAND_EAN_DISABLE = 0;
    public static final int BOOKLAND_EAN_ENABLE = 1;
    /**
     * These parameter numbers take two bytes, so they are byte arrays rather than ints and get
     * copied into a payload as they are instead of being cast to one byte.
     */
    public static final byte[] BOOKLAND_ISBN_FORMAT = {(byte)0xf1, (byte)0x40};
    public static final int BOOKLAND_ISBN_FORMAT_10 = 0;
    public static final int BOOKLAND_ISBN_FORMAT_13 = 1;

    public static final byte[] CHINESE_2_OF_5 = {(byte)0xf0, (byte)0x98};
    public static final int CHINESE_2_OF_5_DISABLE = 0;
    public static final int CHINESE_2_OF_5_ENABLE = 1;

    public static final int DISCRETE_2_OF_5 = 5;
    public static final int DISCRETE_2_OF_5_DISABLE = 0;
    public static final int DISCRETE_2_OF_5_ENABLE = 1;

    // DISCRETE_2_OF_5 lengths
    public static final int DISCRETE_2_OF_5_LOW_BYTE_LENGTH = 20;
    public static final int DISCRETE_2_OF_5_HIGH_BYTE_LENGTH = 21;
    public static final int DISCRETE_2_OF_5_LOW_BYTE_LENGTH_DEF = 12;
    public static final int DISCRETE_2_OF_5_HIGH_BYTE_LENGTH_DEF = 0;

    public static final int CODE11 = 10;
    public static final int TRANSMIT_CODE11_CHECK_DIGIT = 47;
    public static final int UPC_EAN_SECURITY_LEVEL = 77;
    public static final int CODE11_CHECK_DIGIT_VERIFICATION = 52;
    public static final int CODE11_MIN_LENGTH = 28;
    public static final int CODE11_MAX_LENGTH = 29;
    public static final int UPC_EAN_SECURITY_LEVEL_0 = 0;
    public static final int UPC_EAN_SECURITY_LEVEL_1 = 1;
    public static final int UPC_EAN_SECURITY_LEVEL_2 = 2;
    public static final int UPC_EAN_SECURITY_LEVEL_3 = 3;
    public static final int TRANSMIT_CODE11_CHECK_DIGIT_DISABLE = 0;
    public static final int TRANSMIT_CODE11_CHECK_DIGIT_ENABLE = 1;
    public static final int CODE11_CHECK_DIGIT_VERIFICATION_DISABLE = 0;
    public static final int CODE11_CHECK_DIGIT_VERIFICATION_ENABLE = 1;
    public static final int CODE11_MIN_LENGTH_DEF = 4;
    public static final int CODE11_MAX_LENGTH_DEF = 55;

    public static final int MSI = 11;
    public static final int MSI_DISABLE = 0;
    public static final int MSI_ENABLE = 1;
    public static final int TRANSMIT_MSI_CHECK_DIGIT = 46;
    public static final int TRANSMIT_MSI_CHECK_DIGIT_DISABLE = 0;
    public static final int TRANSMIT_MSI_CHECK_DIGIT_ENABLE = 1;

    public static final int MSI_CHECK_DIGITS = 50;
    public static final int UCC_EAN128 = 14;
    public static final int UCC_EAN128_DISABLE = 0;
    public static final int UCC_EAN128_ENABLE = 1;

    public static final int MSI_CHECK_DIGIT_ALGORITHM = 51;
    public static final int MSI_CHECK_DIGITS_ONE = 0;
    public static final int MSI_CHECK_DIGITS_TWO = 1;

    public static final int CLSI_EDITING = 54;
    public static final int MSI_MIN_LENGTH = 30;
    public static final int MSI_MAX_LENGTH = 31;
    public static final int MSI_CHECK_DIGIT_ALGORITHM_MOD10_MOD11 = 0;
    public static final int MSI_CHECK_DIGIT_ALGORITHM_MOD10_MOD10 = 1;
    public static final int NOTIS_EDITING = 55;
    public static final int MSI_MIN_LENGTH_DEF = 6;
    public static final int MSI_MAX_LENGTH_DEF = 55;
    public static final int CLSI_EDITING_DISABLE = 0;
    public static final int CLSI_EDITING_ENABLE = 1;
    public static final int NOTIS_EDITING_DISABLE = 0;
    public static final int NOTIS_EDITING_ENABLE = 1;

    public static final int CODABAR = 7;
    public static final int CODABAR_DISABLE = 0;
    public static final int CODABAR_ENABLE = 1;
    public static final int CODABAR_MIN_LENGTH_DEF = 5;
    public static final int CODABAR_MAX_LENGTH_DEF = 55;
    public static final int CODABAR_MIN_LENGTH = 24;
    public static final int CODABAR_MAX_LENGTH = 25;

    public static final int CODE93 = 9;
    public static final int CODE93_DISABLE = 0;
    public static final int CODE93_ENABLE = 1;
    public static final int CODE93_MIN_LENGTH_DEF = 4;
    public static final int CODE93_MAX_LENGTH_DEF = 55;
    /**
     * Hex for 26 and 27, the pair after Codabar's 24 and 25.
     */
    public static final int CODE93_MIN_LENGTH = 0x1a;
    public static final int CODE93_MAX_LENGTH = 0x1b;

    public static final int GS1_DATABAR_DISABLE = 0;
    public static final int GS1_DATABAR_ENABLE = 1;
    /**
     * As public static final arrays, these references cannot change, but any caller can still
     * overwrite their bytes.
     */
    public static final byte[] GS1_DATABAR = {(byte)0xf0, (byte)0x52};
    public static final int GS1_DATABAR_LIMITED_DISABLE = 0;
    public static final int GS1_DATABAR_LIMITED_ENABLE = 1;
    public static final byte[] GS1_DATABAR_LIMITED = {(byte)0xf0, (byte)0x53};
    public static final int GS1_DATABAR_EXPANDED_DISABLE = 0;
    public static final int GS1_DATABAR_EXPANDED_ENABLE = 1;
    public static final byte[] GS1_DATABAR_EXPANDED = {(byte)0xf0, (byte)0x54};
    public static final int CONVERT_GS1_DATABAR_TO_UPC_EAN_DISABLE = 0;
    public static final int CONVERT_GS1_DATABAR_TO_UPC_EAN_ENABLE = 1;
    public static final byte[] CONVERT_GS1_DATABAR_TO_UPC_EAN = {(byte)0xf0, (byte)0x8D};

    public static final int TYPE_DECODER = 0;
    public static final int TYPE_HOST    = 4;

    // Decode Message Status
    public static final int STATUS_TEMPORARY = 0;
    /**
     * The two status values differ only in bit 3 (value 8).
     */
    public static final int STATUS_PERMANENT = 8;

    // Decode Message Packet location index
    public static final int PcktIdLength = 0;
    /**
     * Byte offsets within a packet. The header fills indexes 0 to 3 and the payload starts at 4,
     * which is exactly the layout getCmdPacket writes.
     */
    public static final int PcktIdOpcode = 1;
    public static final int PcktIdMsgSource = 2;
    public static final int PcktIdStatus = 3;
    public static final int PcktIdDataStart = 4;
    /**
     * Decode data starts one byte past the usual payload start, so parseDecodeData skips the byte
     * at index 4.
     */
    public static final int PcktIdDecodeDataStart = 5;
    /**
     * Same offset as PcktIdDataStart: the revision text begins right after the four header bytes.
     */
    public static final int PcktIdReplyRvsnStart = 4;

    /**
     * getPacketOpcode returns this whenever the packet is null, shorter than MIN_PACKET_LENGTH or
     * fails its checksum.
     */
    public static final int OPCODE_UNKNOW = 0x00;
    public static final int NO_BEEP_REQUIRED = 0xff;
    /**
     * The revision getters need exactly this many fields in the split reply; any other count makes
     * them return null.
     */
    public static final int ReplyRevisionCount = 4;
    public static final int PACKET_CHECKSUM_LENGTH = 2;
    public static final int MIN_COMMAND_LENGTH = 4;
    public static final int MIN_PACKET_LENGTH = 6; // Length+Opcode+Source+Status+Checksum
    public static final int MIN_GET_PARAM_LENGTH = 9;
    public static final int MAX_COMMAND_LENGTH = 256; // max data length : 256
    public static final int MAX_PACKET_LENGTH = 258; // max packet length : cmd + Length + checksum(2Bytes)
    /**
     * Sized to MAX_PACKET_LENGTH so that one read buffer can hold the largest packet.
     */
    public static final int READ_BUF_LENGTH = MAX_PACKET_LENGTH;

    public static final int RET_SUCCESS = 0;
    public static final int RET_FAILED  = -1;
    public static final int PARAM_NUM_ALL = 0xfe;   // Parameter number - For get all params
    public static final int GET_PARAM_ACK_WAIT = 100;
    public static final int GET_ALL_PARAM_ACK_WAIT = 300;
    public static final int NORMAL_CMD_ACK_WAIT = 100;
    public static final int MAX_CMD_ACK_WAIT = 1000;

    /**
     * Raw byte table that no method in this class interprets. If it is passed to getCmdPacket as
     * data, it is copied with System.arraycopy, so this array stays unchanged. Its length plus 4
     * must also fit the one-byte length field.
     */
    public static final byte[] FACTORY_DEFAULT_PARAMS = {
            (byte)0xff, (byte)0x8c, 1, (byte)0x91, 1, (byte)0xf0,
            (byte)0x91, 0, (byte)0x88, 0x1e, (byte)0xed,
            0,

            (byte)0x80, 1, (byte)0x8a, 0, (byte)0x89, 0x0a, 0x38, 1, 0x5e,
            0,
            (byte)0xec, 1, 0x4e, 1, 0x43, 0, 1, 1, 2, 1, 0x0c, 0,
            0x04, 1, 0x03, 1, 0x53, 0, 0x10, 0, (byte)0xf4, (byte)0xf1, 0x43, (byte)0xff, (byte)0xff, (byte)0xf4, (byte)0xf1, 0x44, (byte)0xff, (byte)0xff,
            0x50, 7, 0x28, 1, 0x29, 1, 0x2a, 1, 0x22, 1, 0x23, 1, 0x24, 1,
            0x25, 0, 0x26, 0, 0x27, 0, (byte)0xf1, 0x40, 0, (byte)0xe0, 0, 0x4d, 0, 0x55, 0, 0x08, 1,
            0x0e, 1, 0x54, 1, 0, 0, 0x0d, 0, 0x56, 0, (byte)0xe7, 0, 0x12, 2, 0x13, 0x37, 0x30, 0,
            0x2b,
            0, 0x11, 0, 0x09, 0, 0x1a, 4, 0x1b, 0x37, 0x0a, 0, 0x1c, 4, 0x1d, 0x37, 0x34, 0, 0x2f,
            0, 6, 1, 0x16, 0x0e, 0x17, 0, 0x31, 0, 0x2c, 0, 0x52, 0, 5, 0, 0x14, 0x0c, 0x15, 0,
            (byte)0xf0, (byte)0x98,
            1, 7, 0, 0x18, 5, 0x19, 0x37, 0x36, 0, 0x37, 0, 0x0b, 0, 0x1e, 6, 0x1f, 0x37, 0x32, 0, 0x2e, 0, 0x33, 1
            , (byte)0xf0, 0x52, 0,
            (byte)0xf0, 0x53, 0,
            (byte)0xf0, 0x54, 0,
            (byte)0xf0, (byte)0x8d, 0, 0x2d, 0,

            0x69, 0, 0x68, 0x0a, 0x6a, 0x0d,

            (byte)0xeb, 0, (byte)0x9c, 6,

            (byte)0x9e, 4,

            (byte)0x9f, 1,

            (byte)0xee, 0, (byte)0x9b, 0x14, (byte)0x9d, 1, 0x6e, 0, (byte)0xef, 0x14, (byte)0xf0, 0, 0, (byte)0xf0, 2, 0, (byte)0xf0, 3, 0,
    };

    /**
     * A second raw byte table. The same getCmdPacket copy behaviour and length limit apply if it
     * is sent as a payload.
     */
    public static final byte[] INIT_PARAMS = {
            (byte)0xff, (byte)0x88, 0x1e, (byte)0xed, 0, (byte)0x80, 0, (byte)0x8a, 8, (byte)0x89, 0x05, 0x38, 1,
            1, 1, 2, 1, 0x0c, 1, 0x04, 1, 0x03, 1, 0x53, 1,
            0x10, 2, 0x08, 1, 0x0e, 1, 0x54, 1, 0, 1, 0x0d,
            1, 0x09, 1, 0x0a, 1, 0x06, 1, 0x05, 1, (byte)0xf0,
            (byte)0x98, 1, 7, 1, 0x0b, 1, (byte)0xf0, 0x52, 1,
            (byte)0x9e, 4, (byte)0x9f, 1, (byte)0xee, 1, (byte)0x9b, 0x14, (byte)0x9d, 1
    };

    /**
     * Valid checksum is summary of the all message bytes that should be two complementary bytes at the
     * end
     *
     * @param packetData
     * @param packetLength
     * @return true-check sum is OK; false-check sum is wrong
     */
    public static boolean isChecksumValid(byte[] packetData, int packetLength) {
        // Preconditions: packetData is non-null and 2 <= packetLength <= packetData.length. Only
        // isValidPacket and getPacketOpcode check the length before calling this.
        boolean succeed = false;

        int iSum = 0;
        int iLength;

        // Sums every byte before the last two as an unsigned value from 0 to 255. The & 0xff keeps
        // Java's negative bytes (0x80 to 0xff) from lowering the sum.
        for (iLength = 0; iLength < (packetLength - PACKET_CHECKSUM_LENGTH); iLength++) {
            iSum += (packetData[iLength] & 0xff);
        }

        // The expected checksum is 65536 minus the sum, so sum plus checksum is 65536. For
        // example, the bytes 04 E4 04 00 sum to 236, which gives 65300, or 0xFF14.
        iSum = (65536 - iSum);
        // The loop left iLength at the first checksum byte. The high byte is compared first, and a
        // mismatch there skips reading the low byte.
        int iByteVal = packetData[iLength++] & 0xff;

        // For 65300, iSum / 256 is 255 (0xFF) and iSum % 256 is 20 (0x14), matching the high and
        // low bytes in that order.
        if (iByteVal == (iSum / 256)) {
            iByteVal = packetData[iLength++] & 0xff;

            if (iByteVal == (iSum % 256)) {
                succeed = true;
            }
        }

        // The warning is logged whether or not DEBUG is set.
        if (!succeed) Log.w(TAG, "Data check sum invalid!");

        return succeed;
    }

    public static boolean isChecksumValid(byte[] packetData) {
        // Checks the whole array; packetData.length is read first, so a null array cannot be
        // handled here.
        return isChecksumValid(packetData, packetData.length);
    }

    /**
     * Calculate the checksum.
     *
     * @param packetData
     * @param packetLength
     * @return fill check sum data
     */
    public static byte[] fillChecksum(byte[] packetData, int packetLength) {
        // Computes the same sum as isChecksumValid and writes the result in place into the last
        // two of the first packetLength bytes. It returns the same array it was given.
        int iSum = 0;
        int iLength;

        for (iLength = 0; iLength < (packetLength - PACKET_CHECKSUM_LENGTH); iLength++) {
            iSum += (packetData[iLength] & 0xff);
        }

        iSum = (65536 - iSum);
        // The (byte) cast keeps the low 8 bits: for 65300 this stores 0xFF, then 0x14.
        packetData[iLength++] = (byte) (iSum / 256);
        packetData[iLength++] = (byte) (iSum % 256);
        return packetData;
    }

    public static byte[] fillChecksum(byte[] packetData) {
        // Uses the full array, so the caller must size it to include the two checksum bytes.
        return fillChecksum(packetData, packetData.length);
    }

    public static boolean isValidPacket(byte[] packetData, int packetLength) {
        // The null and minimum-length tests run before isChecksumValid, which indexes into the
        // array; && stops at the first failure.
        return ((null != packetData) && (MIN_PACKET_LENGTH <= packetLength) && isChecksumValid(packetData, packetLength));
    }

    public static boolean isValidPacket(byte[] packetData) {
        // packetData.length is read before the null test in the two-argument form runs, so this
        // overload needs a non-null array.
        return isValidPacket(packetData, packetData.length);
    }

    /**
     * Build a command packet with length, header, optional data and checksum.
     *
     * @param opcode
     * @param msgSource
     * @param status
     * @param data optional payload, may be null
     * @return the complete packet
     */
    public static byte[] getCmdPacket(int opcode, int msgSource, int status, byte[] data) {
        // Six fixed bytes plus the payload; null or empty data gives a bare six-byte packet.
        int len = MIN_PACKET_LENGTH;
        if(null != data && data.length > 0) len += data.length;

        int i = 0;
        byte[] pktdata = new byte[len];

        // The length byte counts every byte except the checksum: no data gives len 6 and length 4,
        // and 3 data bytes give len 9 and length 7. The cast keeps 8 bits, so data must stay
        // within 253 bytes.
        pktdata[PcktIdLength] = (byte) (len - PACKET_CHECKSUM_LENGTH);
        // i marks the next free index. After the four header writes it equals PcktIdDataStart (4),
        // where the payload goes.
        i++;

        pktdata[PcktIdOpcode] = (byte) opcode;
        i++;

        pktdata[PcktIdMsgSource] = (byte) msgSource;
        i++;

        pktdata[PcktIdStatus] = (byte) status;
        i++;

        if(null != data && data.length > 0) {
            // The payload is copied, so later changes to data do not alter the returned packet.
            System.arraycopy(data, 0, pktdata, i, data.length);
        }

        // Runs last because the checksum is computed from every earlier byte. For example, opcode
        // 0xE4, source 4, status 0 and no data give 04 E4 04 00 FF 14.
        fillChecksum(pktdata, pktdata.length);
        return pktdata;
    }

    public static int getPacketOpcode(byte[] packetData, int packetLength) {
        // Every failure gives this same 0, so the result alone does not show whether the packet
        // was short or had a bad checksum.
        int result = OPCODE_UNKNOW;

        if ((null != packetData) && (MIN_PACKET_LENGTH <= packetLength)) {
            if (isChecksumValid(packetData, packetLength)) {
                // Masked to the range 0 to 255 so it compares equal to the int opcode constants,
                // such as 0xf3 for DECODE_DATA.
                result = packetData[PcktIdOpcode] & 0xff;
            }
        }

        return result;
    }

    public static int getPacketOpcode(byte[] packetData) {
        return getPacketOpcode(packetData, packetData.length);
    }

    public static String parseDecodeData(byte[] packetData, int packetLength) {
        // Stays null unless the packet is valid and carries DECODE_DATA.
        String snStr = null;

        if(getPacketOpcode(packetData,packetLength) == DECODE_DATA){
            int start = PcktIdDecodeDataStart;
            // The data runs from index 5 up to the checksum. For example, a 12-byte packet gives
            // 12 - 5 - 2 = 5 bytes, at indexes 5 to 9.
            int length = packetLength-PcktIdDecodeDataStart-PACKET_CHECKSUM_LENGTH;
            snStr = OdmUtil.bytesToAscii(packetData,start,length);
        }
        // Logs the decoded text, or null, because DEBUG is true.
        if(DEBUG) Log.d(TAG, "parseDecodeData snStr=" + snStr);
        return snStr;
    }

    public static String parseDecodeData(byte[] packetData) {
        return parseDecodeData(packetData,packetData.length);
    }

    /**
     * parse reply_revision and get all revision data
     * @param packetData
     * @param packetLength
     * @return revision fields, or null if the packet is not a valid reply revision
     */
    public static String[] parseReplyRevision(byte[] packetData, int packetLength) {
       /*
        * <swRvsn>20<boardType>20<scannerId>20<pgmChksum>
        */

        String rvsnStr = null;
        // Stays null unless the opcode check passes; the getters treat null as no revision.
        String[] rvsnStrArr = null;

        if(getPacketOpcode(packetData,packetLength) == REPLY_REVISION){
            int start = PcktIdReplyRvsnStart;
            // Everything between the header and the checksum; for example, a 20-byte packet gives
            // 20 - 4 - 2 = 14 payload bytes.
            int length = packetLength-PcktIdReplyRvsnStart-PACKET_CHECKSUM_LENGTH;
            rvsnStr = OdmUtil.bytesToHexString(packetData,start,length);
        }
        if(DEBUG) Log.d(TAG, "parseReplyRevision rvsnStrHex=" + rvsnStr);

        if(null != rvsnStr){
            // The payload is turned into hex text and split on byte-aligned "20", the hex form of a
            // space, to separate the four fields.
            rvsnStrArr = splitHexOnSpace(rvsnStr);
            // Only the first two fields go back to ASCII text, and the third and fourth stay as
            // hex strings. These two lines require the split to yield at least two parts.
            rvsnStrArr[0] = OdmUtil.bytesToAscii(OdmUtil.hexStringToBytes(rvsnStrArr[0]));
            rvsnStrArr[1] = OdmUtil.bytesToAscii(OdmUtil.hexStringToBytes(rvsnStrArr[1]));
        }

        // Callers pass this to the getters below, which accept it only when it has exactly
        // ReplyRevisionCount fields.
        return rvsnStrArr;
    }

    public static String[] parseReplyRevision(byte[] packetData) {
        return parseReplyRevision(packetData,packetData.length);
    }

    /**
     * Steps two hex characters at a time, so a 2 ending one byte and a 0 starting the next never
     * count as a separator. For example, "4142204344" splits into "4142" and "4344".
     */
    private static String[] splitHexOnSpace(String hex) {
        List<String> parts = new ArrayList<String>();
        int from = 0;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            if (hex.charAt(i) == '2' && hex.charAt(i + 1) == '0') {
                parts.add(hex.substring(from, i));
                from = i + 2;
            }
        }
        // Adds the text after the last separator; this is empty when the input ends in 20, as in
        // "41203020", which leaves "41", "30" and "".
        parts.add(hex.substring(from));
        // Drops trailing empty parts but always keeps at least one. Adjacent separators in the
        // middle still yield an empty field: "41202042" gives "41", "" and "42".
        while (parts.size() > 1 && parts.get(parts.size() - 1).isEmpty()) {
            parts.remove(parts.size() - 1);
        }
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * get the software revision from parsed reply_revision fields
     * @param rvsnStrArr
     * @return
     */
    public static String getSwRevision(String[] rvsnStrArr) {
        // <swRvsn>20<boardType>20<scannerId>20<pgmChksum>

        String swRvsn = null;

        // Returns null for a null array or any field count other than four, so a reply with a
        // missing or extra separator yields no revision.
        if(null != rvsnStrArr && ReplyRevisionCount==rvsnStrArr.length)
            swRvsn = rvsnStrArr[0];

        if(DEBUG) Log.d(TAG, "getSwRevision: " + swRvsn);

        return swRvsn;
    }

    /**
     * Returns field 1, which parseReplyRevision already converted to ASCII; it follows the same
     * four-field rule as getSwRevision.
     */
    public static String getBoardType(String[] rvsnStrArr) {
        // <swRvsn>20<boardType>20<scannerId>20<pgmChksum>

        String bdType = null;

        if(null != rvsnStrArr && ReplyRevisionCount==rvsnStrArr.length)
            bdType = rvsnStrArr[1];

        if(DEBUG) Log.d(TAG, "getBoardType: " + bdType);

        return bdType;
    }

    /**
     * Returns field 2, which parseReplyRevision leaves as a hex string; null unless there are
     * exactly four fields.
     */
    public static String getScannerId(String[] rvsnStrArr) {
        // <swRvsn>20<boardType>20<scannerId>20<pgmChksum>

        String scanId = null;

        if(null != rvsnStrArr && ReplyRevisionCount==rvsnStrArr.length)
            scanId = rvsnStrArr[2];

        if(DEBUG) Log.d(TAG, "getScannerId: " + scanId);

        return scanId;
    }

    /**
     * Returns field 3, also left as a hex string; null unless there are exactly four fields.
     */
    public static String getPgmChksum(String[] rvsnStrArr) {
        // <swRvsn>20<boardType>20<scannerId>20<pgmChksum>

        String chksum = null;

        if(null != rvsnStrArr && ReplyRevisionCount==rvsnStrArr.length)
            chksum = rvsnStrArr[3];

        if(DEBUG) Log.d(TAG, "getPgmChksum: " + chksum);

        return chksum;
    }

    /**
     * get Opcode String for debug.
     * @param opcode
     * @return
     */
    public static String getOpcodeString(int opcode) {
       // Names only the opcodes listed below; any other value gets a label with its decimal value,
       // so 0x99 prints as UNKNOW OPCODE: 153.
       String opStr = "";

       switch(opcode) {
            case START_DECODE: opStr = "START_DECODE"; break;
            case STOP_DECODE: opStr = "STOP_DECODE"; break;
            case BEEP: opStr = "BEEP"; break;
            case LED_ON: opStr = "LED_ON"; break;
            case LED_OFF: opStr = "LED_OFF"; break;
            case SCAN_ENABLE: opStr = "SCAN_ENABLE"; break;
            case SCAN_DISABLE: opStr = "SCAN_DISABLE"; break;
            case SLEEP: opStr = "SLEEP"; break;
            case PARAM_SEND: opStr = "PARAM_SEND"; break;
            case PARAM_REQUEST: opStr = "PARAM_REQUEST"; break;
            case PARAM_DEFAULTS: opStr = "PARAM_DEFAULTS"; break;
            case AIM_ON: opStr = "AIM_ON"; break;
            case AIM_OFF: opStr = "AIM_OFF"; break;
            // Ack, nak, decode-data and event opcodes are named here alongside the command
            // opcodes, so received packets can be labelled too.
            case CMD_ACK: opStr = "CMD_ACK"; break;
            case CMD_NAK: opStr = "CMD_NAK"; break;
            case CUSTOM_DEFAULTS: opStr = "CUSTOM_DEFAULTS"; break;
            case REQUEST_REVISION: opStr = "REQUEST_REVISION"; break;
            case REPLY_REVISION: opStr = "REPLY_REVISION"; break;
            case DECODE_DATA: opStr = "DECODE_DATA"; break;
            case GET_SERIALNUM: opStr = "GET_SERIALNUM"; break;
            case EVENT: opStr = "EVENT"; break;
            default: opStr = "UNKNOW OPCODE: "+opcode; break;
        }

        return opStr;
    }
}
