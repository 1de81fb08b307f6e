/*
 * Builds, checks and takes apart the byte packets exchanged with an AS60x module, and turns its
 * raw image and flash info page into Android objects. Each packet begins with a nine-byte header
 * and ends with a two-byte checksum. The header holds a two-byte start token, a four-byte chip
 * address, a one-byte type and a two-byte length that counts the bytes after the header. Builders
 * such as getCmdPacket and getDataPacket write the header, copy the payload and fill the checksum
 * last. Field readers such as getPacketType and getParaDataLength first pass isValidHeader, and
 * return -1 or null when it fails. The outer class's methods are static and keep no state; the
 * nested classes hold parsed system parameters, info-page fields and command results.
 */
package com.cydaza.as60x;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cydaza.OdmUtil;

import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;

/**
 * AS60x utility functions.
 */
public class AS60xUtil {
    
    /** debug flag */
    private static final boolean DEBUG = true;
    
    /** log tag */
    private static final String TAG = "AS60xUtil";
    
    /** The default packet token.*/
    public static final byte[] PACKET_HEADER_TOKEN = new byte[] {(byte) 0xef, (byte) 0x01};
    
    /** The default factory IC address */
    public static final int Default_DeviceAddress  = 0xffffffff;
    
    /** Packet header length */
    public static final int PACKET_HEADER_TOKEN_LENGTH    = 2;
    /**
     * Header fields in wire order are the start token, the chip address, the type byte and the
     * length field. That gives PACKET_HEADER_LENGTH = 2 + 4 + 1 + 2 = 9.
     */
    public static final int PACKET_IC_ADDR_LENGTH         = 4;
    public static final int PACKET_TYPE_TOKEN_LENGTH      = 1;
    public static final int PACKET_LENGTH_TOKEN_LENGTH    = 2;
    public static final int PACKET_HEADER_LENGTH          = (PACKET_HEADER_TOKEN_LENGTH + PACKET_IC_ADDR_LENGTH
                                                             + PACKET_TYPE_TOKEN_LENGTH + PACKET_LENGTH_TOKEN_LENGTH);
    /** Packet header fill offset */    
    public static final int PacketOffset_Header     = 0;
    /**
     * Each offset is the previous offset plus the previous field's length, so the address sits at
     * 2, the type at 6 and the length field at 7. Changing any field length shifts every later
     * offset, and also the start of the summed range in calcuChecksum, which begins at the type
     * offset.
     */
    public static final int PacketOffset_IcAddr     = PacketOffset_Header + PACKET_HEADER_TOKEN_LENGTH;
    public static final int PacketOffset_TypeToken  = PacketOffset_IcAddr + PACKET_IC_ADDR_LENGTH;
    public static final int PacketOffset_LengthToken    = PacketOffset_TypeToken + PACKET_TYPE_TOKEN_LENGTH;
    
    /** Packet checksum length */
    public static final int PACKET_CHECKSUM_LENGTH = 2;
    
    /** Packet type byte length */
    public static final int PACKET_RESULT_CODE_LENGTH = 1;
    /**
     * Command and ack packets carry one byte right after the header: the command code in a command
     * packet and the result code in an ack.
     */
    public static final int PACKET_CMD_TYPE_LENGTH    = 1;

    /** Packet type define */
    public static final int PACKET_TYPE_CMD         = 0x01;
    /**
     * These are the values of the type byte at offset 6. PACKET_TYPE_UNKNOW is only a return value
     * for packets whose header fails validation; reading the byte masks it to 0..255, so it can
     * never yield -1.
     */
    public static final int PACKET_TYPE_DATA        = 0x02;
    public static final int PACKET_TYPE_ACK         = 0x07;
    public static final int PACKET_TYPE_LAST_DATA   = 0x08;
    public static final int PACKET_TYPE_UNKNOW      = -1;
    
    /** packet total min length */
    public static final int PACKET_MIN_LENGTH = (PACKET_HEADER_LENGTH + PACKET_CMD_TYPE_LENGTH
                                                 + PACKET_CHECKSUM_LENGTH);
    /**
     * PACKET_MIN_LENGTH is 9 + 1 + 2 = 12 bytes, a command or ack with no parameters.
     * PACKET_DATA_TOKEN_SIZE is 3, the length-field value such a packet carries.
     */
    public static final int PACKET_DATA_TOKEN_SIZE = (PACKET_CMD_TYPE_LENGTH + PACKET_CHECKSUM_LENGTH);
    
    /** packet PARA DATA fill offset */
    public static final int PacketOffset_ResultCode = PACKET_HEADER_LENGTH;
    /**
     * Result code and command code share offset 9, so getCmdType and getResultCode read the same
     * byte and only the packet type tells which it is. Parameters follow at offset 10. Data
     * packets have no code byte, so their payload starts at offset 9 instead.
     */
    public static final int PacketOffset_CmdToken   = PACKET_HEADER_LENGTH;
    public static final int PacketOffset_ParaData   = PacketOffset_CmdToken + PACKET_CMD_TYPE_LENGTH;
    
    /** Packet data fill offset */
    public static final int DataPacketOffset_ParaData  = PACKET_HEADER_LENGTH;
    
    /** Packet max data size */
    public static final int PACKET_MIN_DATA_SIZE = PACKET_DATA_TOKEN_SIZE; 
    /**
     * PACKET_MAX_LENGTH is 9 + 256 = 265. READ_BUF_LENGTH picks the larger of the header length
     * and that value, which is 265.
     */
    public static final int PACKET_MAX_DATA_SIZE = 256;
    public static final int PACKET_MAX_LENGTH    = (PACKET_HEADER_LENGTH + PACKET_MAX_DATA_SIZE);
    
    /** Read data buffer length */
    public static final int READ_BUF_LENGTH = ((PACKET_HEADER_LENGTH > PACKET_MAX_LENGTH) 
                                               ? PACKET_HEADER_LENGTH : PACKET_MAX_LENGTH); 
    
    /**
     * 比对等级
     */
    public static final int CmpLevel_1 = 0x01;
    public static final int CmpLevel_2 = 0x02;
    public static final int CmpLevel_3 = 0x03;
    public static final int CmpLevel_4 = 0x04;
    public static final int CmpLevel_5 = 0x05;
    
    /**
     * 系统参数索引
     */
    public static final int SysPara_DataSize32      = 0x00;
    /**
     * Indexes 0 to 3 stand for data packets of 32, 64, 128 and 256 bytes; convertPacketDataSize
     * applies this mapping when system parameters are read.
     */
    public static final int SysPara_DataSize64      = 0x01;
    public static final int SysPara_DataSize128     = 0x02;
    public static final int SysPara_DataSize256     = 0x03;
    
    /**
     * 基本波特率
     * 真正的设置是多少倍
     */
    public static final int Base_BaudRate = 9600;
    
    /** 支持的波特率 */
    public static final int Default_BaudRate = 57600;
    /**
     * Each rate is a whole multiple of Base_BaudRate: 57600 is 6 × 9600, 115200 is 12 × 9600 and
     * 921600 is 96 × 9600. This matches SysPara.parseFromParaData, which multiplies the stored
     * factor by 9600.
     */
    public static final int Normal_BaudRate  = 115200;
    public static final int Max_BaudRate     = 921600;
    
    /**
     * Default password
     */
    public static final int Default_PassWord = 0x00;
    
    /**
     * flash 信息页指令
     */
    public static final int Flash_Info_Page_Size = 512;
    
    /**
     * 字库表指令
     */
    public static final int IndexTable_Id_0  = 0x00;
    public static final int IndexTable_Id_1  = 0x01;
    public static final int IndexTable_Id_2  = 0x02;
    public static final int IndexTable_Id_3  = 0x03;
    
    public static final int TableFlag_Part1Init  = 0x0204;   /** 前三字库已初始化 */
    public static final int TableFlag_TotalInit  = 0x1234;   /** 4个字库都初始化 */

    /**
     * 记事本
     */
    public static final int Notepad_Total_Size = 512;
    /**
     * Sixteen notepad pages of 32 bytes fill the 512-byte Notepad_Total_Size. A ReadNotepad ack
     * carries one page, so AckParaDataLen_ReadNotepad equals Notepad_File_Size.
     */
    public static final int Notepad_File_Size  = 32;
    public static final int Notepad_File_Count = 16;
    
    /**
     * BIN图像缓冲区类型
     */
    public static final int BinImgType_0 = 0x00;
    public static final int BinImgType_1 = 0x01;
    public static final int BinImgType_2 = 0x02;
    
    /**
     * 模板缓冲区
     */
    public static final int FP_Char_Size = 512;
    public static final int FP_Template_Size = 512;
    
    /**
     * 图像缓冲区大小
     */
    public static final int ImageBuffer_Size = 73728;
    
    /**
     * 寄存器写入
     */
    public static final int WriteReg_RegCmpLevel    = 0x05;
    public static final int WriteReg_RegDataSize    = 0x06;
    public static final int WriteReg_RegBaudRate    = 0x04;
    
    /**
     * 烧写模式
     */
    public static final int BurnCode_Mode_UpdateInfo = 0x00;
    public static final int BurnCode_Mode_UpdateAll  = 0x01;
    
    /**
     * 返回值
     */
    public static final int RetCode_Unknow          = -1;
    /**
     * Codes 0x00 through 0x1f fit in the one-byte result field that getResultCode reads.
     * RetCode_Unknow equals the -1 that getResultCode returns when the header check fails, so
     * getResultCodeStr gives that failure a name of its own.
     */
    public static final int RetCode_OK              = 0x00;
    public static final int RetCode_ReceiveError    = 0x01;
    public static final int RetCode_NoFinger        = 0x02;
    public static final int RetCode_GetFailed       = 0x03;
    public static final int RetCode_TooDry          = 0x04;
    public static final int RetCode_TooDamp         = 0x05;
    public static final int RetCode_TooRandom       = 0x06;
    public static final int RetCode_TooLittleChar   = 0x07;
    public static final int RetCode_NotMatch        = 0x08;
    public static final int RetCode_SearchFailed    = 0x09;
    public static final int RetCode_MergeFailed     = 0x0a;
    public static final int RetCode_PageIDInvalid   = 0x0b;
    public static final int RetCode_ReadFailed      = 0x0c;
    public static final int RetCode_UpCharFailed    = 0x0d;
    public static final int RetCode_DownFailed      = 0x0e;
    public static final int RetCode_UpImageFailed   = 0x0f;
    public static final int RetCode_DeleteFailed    = 0x10;
    public static final int RetCode_EmptyFailed     = 0x11;
    public static final int RetCode_SleepFailed     = 0x12;
    public static final int RetCode_PasswdInvalid   = 0x13;
    public static final int RetCode_ResetFailed     = 0x14;
    public static final int RetCode_GinFailed       = 0x15;
    public static final int RetCode_UpdateFailed    = 0x16;
    public static final int RetCode_TheSameChar     = 0x17;
    public static final int RetCode_FlashIOError    = 0x18;
    public static final int RetCode_GenericError    = 0x19;
    public static final int RetCode_InvalidRegId    = 0x1a;  /** 用户寄存器号错误 */
    public static final int RetCode_InvalidRegValue = 0x1b;  /** 用户寄存器所写值错误 */
    public static final int RetCode_InvalidNotepadId = 0x1c; /** 记事本页码错误 */
    public static final int RetCode_PortControlFailed = 0x1d;
    public static final int RetCode_EnrollFailed    = 0x1e;
    public static final int RetCode_DatabaseFull    = 0x1f;
    
    /* 通用回应定义 */
    public static final int RetCode_ParamInvalid    = 0x103;
    
    /* 数据包回应定义 */
    public static final int RetCode_AckTimeout      = 0x100;
    /**
     * RetCode_AckTimeout (0x100), RetCode_SendFailed (0x101) and RetCode_ParamInvalid (0x103) are
     * above 255. They can never come out of the masked result byte and only reach getResultCodeStr
     * from code that produces them directly. The 0xf0 to 0xf6 codes below do fit in one byte.
     */
    public static final int RetCode_SendFailed      = 0x101;
    public static final int RetCode_DataReceived    = 0xf0;    /** 数据包收取错误 */
    public static final int RetCode_CmdDataReceived = 0xf1;    /** CMD数据包收取错误 */
    public static final int RetCode_ChecksumInvalid = 0xf2;    /** Checksum错误 */
    public static final int RetCode_HeaderInvalid   = 0xf3;    /** 包头错误 */
    public static final int RetCode_PacketLenInvalid = 0xf4;   /** 数据包长度错误 */
    public static final int RetCode_CodeLenInvalid  = 0xf5;    /** Code长度错误 */
    public static final int RetCode_WriteFailed     = 0xf6;    /** 写 Flash 或者 EEPROM 失败 */
    
    /** 命令（指令）码 */
    public static final int PS_CmdTypeUnknow        = -1;
    /**
     * Command codes run without gaps from 0x01 to 0x1f, and getCmdName has a case for each one.
     * The -1 value stands for a command byte that could not be read because the header was
     * invalid.
     */
    public static final int PS_GetImage             = 0x01;
    public static final int PS_GenChar              = 0x02;
    public static final int PS_Match                = 0x03;
    public static final int PS_Search               = 0x04;
    public static final int PS_RegModel             = 0x05;
    public static final int PS_StoreChar            = 0x06;
    public static final int PS_LoadChar             = 0x07;
    public static final int PS_UpChar               = 0x08;
    public static final int PS_DownChar             = 0x09;
    public static final int PS_UpImage              = 0x0a;
    public static final int PS_DownImage            = 0x0b;
    public static final int PS_DeletChar            = 0x0c;
    public static final int PS_Empty                = 0x0d;
    public static final int PS_WriteReg             = 0x0e;
    public static final int PS_ReadSysPara          = 0x0f;
    public static final int PS_Enroll               = 0x10;   /* 注册 */
    public static final int PS_Identify             = 0x11;
    public static final int PS_SetPwd               = 0x12;
    public static final int PS_VfyPwd               = 0x13;
    public static final int PS_GetRandomCode        = 0x14;
    public static final int PS_SetChipAddr          = 0x15;
    public static final int PS_ReadINFpage          = 0x16;
    public static final int PS_PortControl          = 0x17;
    public static final int PS_WriteNotepad         = 0x18;
    public static final int PS_ReadNotepad          = 0x19;
    public static final int PS_BurnCode             = 0x1a;
    public static final int PS_HighSpeedSearch      = 0x1b;
    public static final int PS_GenBinImage          = 0x1c;
    public static final int PS_ValidTempleteNum     = 0x1d;
    public static final int PS_UserGPIOCommand      = 0x1e;
    public static final int PS_ReadIndexTable       = 0x1f;
    
    
    /** 数据包定义 */
    public static final int MaxSysParaDataSize  = 256;
    /**
     * Half of MinSysParaDataSize, 16, is both the ReadSysPara ack parameter length and the exact
     * length SysPara.parseFromParaData accepts.
     */
    public static final int MinSysParaDataSize  = 32;
    public static final int Max_DataSize        = 256;
    public static final int Default_DataSize    = 128;
    
    /** 数据包长度值回应定义 */
    public static final int AckParaDataLen_NoParaData          = 0;
    /**
     * These are the parameter byte counts expected after the result code in each command's ack.
     * isExpectAckPacket compares them with the packet, and getExpectAckPacketLen turns them into
     * whole packet sizes. A Search ack with 4 parameter bytes, for example, is 9 + 1 + 4 + 2 = 16
     * bytes long.
     */
    public static final int AckParaDataLen_Enroll              = 2;
    public static final int AckParaDataLen_Identify            = 4;
    public static final int AckParaDataLen_Match               = 2;
    public static final int AckParaDataLen_Search              = 4;
    public static final int AckParaDataLen_ReadSysPara         = (MinSysParaDataSize / 2);
    public static final int AckParaDataLen_ValidTempleteNum    = 2;
    public static final int AckParaDataLen_ReadIndexTable      = 32;
    public static final int AckParaDataLen_ReadNotepad         = Notepad_File_Size;
    public static final int AckParaDataLen_HighSpeedSearch     = 4;
    public static final int AckParaDataLen_GetRandomCode       = 4;
    public static final int AckParaDataLen_UserGPIOCommand     = 1;
    
    
    /** 内置模拟图像数据 */
    public final static byte GND_COLOR = (byte) 0xfd;
    
    /** BMP图片参数 */
    public static final int HEAD_SIZE = 0x436;
    /**
     * IMG_RAW_SIZE is 0x9000 = 36864 bytes, each holding two 4-bit pixels, so it unpacks to 73728
     * = 256 × 288 pixels, the same as ImageBuffer_Size. HEAD_SIZE 0x436 is 1078 bytes: the 54
     * bytes before the palette plus 256 four-byte palette entries, as getImgBitmap fills them.
     */
    public static final int IMG_RAW_SIZE = 0x9000;
    public static final int IMAGE_X    = 256;
    public static final int IMAGE_Y    = 288;
    
    /** 图片的 bmp 文件头信息 */
    public static final byte[] HEAD_DATA = new byte[] {
        (byte) 0x42, (byte) 0x4D, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0x36,
        (byte) 0x04, (byte) 0, (byte) 0, (byte) 0x28, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0x01, (byte) 0, (byte) 0x08, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
        (byte) 0
    };

    /**
     * Check data packet for checksum.
     *
     * @param packet
     * @return
     */
    public static int getChecksum(byte[] packet, int offset, int length) {
        // Windows shorter than 12 bytes are rejected because they cannot hold a header, a code
        // byte and a checksum. The -1 returned cannot match a real sum, which calcuChecksum keeps
        // in 0..0xffff, so isValidPacket fails on such input.
        if (packet == null || length < PACKET_MIN_LENGTH) {
            Log.w(TAG, "get checksum: input param ivalid!");
            return -1;
        }

        // The checksum is read from the last two bytes of the window, the range offset + length −
        // 2 up to offset + length. The packet's own length field is not consulted, so the window
        // must end exactly where the packet ends.
        return OdmUtil.bytesToIntBe(packet, offset + (length - 2), offset + length);
    }

    /**
     * Get packet checksum.
     *
     * @param packet
     * @return
     */
    public static int getChecksum(byte[] packet) {
        if (packet == null) {
            return -1;
        }
        
        // Treats the whole array as a single packet, so the array must hold exactly one packet
        // with no trailing bytes.
        return getChecksum(packet, 0, packet.length);
    }
    
    /**
     * Calculate packet checksum.
     * <p><b>param packet</b></p>
     * << sum from packet type token to the byte before checksum >>
     *
     * @param packet
     * @return
     */
    public static int calcuChecksum(byte []packet, int offset, int length) {
        int i, sum = 0;
        
        // Index i is relative to offset and starts at the type byte (6), so the start token and
        // chip address are left out; the sum runs up to the byte before the checksum. For example,
        // a command packet for code 0x01 with no parameters sums type 0x01, length bytes 0x00 and
        // 0x03 and command 0x01, giving 0x0005. With length 8 or less the loop body never runs and
        // the result is 0. The packet must be non-null; the single-argument wrapper checks that.
        for(i=PacketOffset_TypeToken; i < (length - PACKET_CHECKSUM_LENGTH); i++) {
            // Masking with 0xff makes each byte count as 0..255; without it a byte such as 0xef
            // would add -17 to the sum.
            sum += (packet[offset + i] & 0xff);
        }
        
        // Keeps only the low 16 bits, the width of the checksum field, so the result is never
        // negative and fits the two checksum bytes.
        return sum & 0xffff;
    }
    
    /**
     * Calculate packet checksum.
     * <p><b>param packet</b></p>
     * << sum from packet type token to the byte before checksum >>
     *
     * @param packet
     * @return
     */
    public static int calcuChecksum(byte[] packet) {
        if (packet == null) {
            return -1;
        }
        
        // A null packet yields -1, which lies outside the 0..0xffff range of any real sum.
        return calcuChecksum(packet, 0, packet.length);
    }
    
    /**
     * Fill data packet for checksum.
     *
     * @param packet
     * @return
     */
    public static int fillChecksum(byte[] packet, int offset, int length) {
        // Uses the same 12-byte minimum as getChecksum, so a buffer too short for a code byte and
        // a checksum is left untouched and -1 is returned.
        if (packet == null || length < PACKET_MIN_LENGTH) {
            Log.w(TAG, "fill checksum: input param ivalid!");
            return -1;
        }

        // The checksum bytes lie outside the summed range, so whatever they held before does not
        // affect the sum, and filling a packet twice writes the same bytes.
        int sum = calcuChecksum(packet, offset, length);
        // Writes the sum into the window's last two bytes, the position getChecksum reads, so a
        // packet filled here passes the comparison in isValidPacket.
        OdmUtil.byteArraySetWordBe(packet, sum, offset + (length - 2));
        
        return 0;
    }

    /**
     * fill packet checksum.
     *
     * @param packet
     * @return
     */
    public static int fillChecksum(byte[] packet) {
        if (packet == null) {
            return -1;
        }
        
        return fillChecksum(packet, 0, packet.length);
    }
    
    /**
     * Fill packet header token.
     *
     * @param packet
     */
    public static void fillPacketHeader(byte[] packet, int icAddr, int packetType, int cmdTokenLength) {
        // Writes always start at index 0 of the array, unlike the readers, which take an offset,
        // so a header must be built at the start of its own array. cmdTokenLength counts every
        // byte after the header, checksum included: 3 for a bare command, or 130 for a 128-byte
        // data packet.
        OdmUtil.byteArraySetBytes(packet, PACKET_HEADER_TOKEN, PacketOffset_Header);
        OdmUtil.byteArraySetIntBe(packet, icAddr, PacketOffset_IcAddr);
        OdmUtil.byteArraySetByte(packet, packetType, PacketOffset_TypeToken);
        OdmUtil.byteArraySetWordBe(packet, cmdTokenLength, PacketOffset_LengthToken);
    }
    
    /**
     * Fill packet header token and commad code.
     *
     * @param packet
     */
    public static void fillPacketHeader(byte[] packet, int icAddr,
                                        int packetType, int cmdTokenLength, int cmdCode) {
        fillPacketHeader(packet, icAddr, packetType, cmdTokenLength);
        // The command code goes at offset 9, after the header and before any parameters that
        // fillParaData places at offset 10.
        OdmUtil.byteArraySetByte(packet, cmdCode, PacketOffset_CmdToken);
    }
    
    /**
     * Fill packet para data.
     *
     * @param packet
     */
    public static void fillParaData(byte[] packet, byte[] paraData, int offset, int paraDataLen) {
        // Copies paraDataLen bytes, starting at paraData[offset], into the packet at offset 10.
        // The packet must have room for them plus the two checksum bytes that follow.
        System.arraycopy(paraData, offset, packet, PacketOffset_ParaData, paraDataLen);
    }
    
    /**
     * Fill packet para data.
     *
     * @param packet
     */
    public static void fillParaData(byte[] packet, byte[] paraData) {
        OdmUtil.byteArraySetBytes(packet, paraData, PacketOffset_ParaData);
    }
    
    /**
     * Fill data packet data.
     *
     * @param packet
     */
    public static void fillDataParaData(byte[] packet, byte[] data, int offset, int dataLen) {
        // Data packets carry no code byte, so the payload is copied straight after the header, at
        // offset 9.
        System.arraycopy(data, offset, packet, DataPacketOffset_ParaData, dataLen);
    }
    
    /**
     * Fill data packet data.
     *
     * @param packet
     */
    public static void fillDataParaData(byte[] packet, byte[] data) {
        OdmUtil.byteArraySetBytes(packet, data, DataPacketOffset_ParaData);
    }
    
    /**
     * Get packet header token(Two byte: 0xef 0x01).
     * @param packet
     * @return the two bytes(0xef, 0x01), return null if failed.
     */
    public static byte[] getPacketHeaderToken(byte[] packet, int offset, int length) {
        if (packet == null || length < PACKET_HEADER_TOKEN_LENGTH) {
            Log.w(TAG, "get header token: input param ivalid!");
            return null;
        }
        
        // Returns a new two-byte array copied from offset, which startWithHeaderToken compares
        // with PACKET_HEADER_TOKEN.
        return Arrays.copyOfRange(packet, offset, offset + PACKET_HEADER_TOKEN_LENGTH);
    }
    
    /**
     * check data packet for header token.
     *
     * @param packet, packet start with packet header token.
     * @return
     */
    public static boolean startWithHeaderToken(byte[] packet, int offset, int length) {
        // Arrays.equals treats a null from getPacketHeaderToken as unequal to the non-null token
        // array. Short or null input therefore yields false instead of throwing.
        boolean hasHeaderToken = Arrays.equals(PACKET_HEADER_TOKEN,
                                               getPacketHeaderToken(packet, offset, length));
        if (!hasHeaderToken) {
            Log.w(TAG, "data not start with header token!");
        }
                                               
        return hasHeaderToken;
    }
    
    /**
     * check data packet for header token.
     *
     * @param packet, packet start with packet header token.
     * @return
     */
    public static boolean startWithHeaderToken(byte[] packet) {
        if (packet == null) {
            return false;
        }
        
        return startWithHeaderToken(packet, 0, packet.length);
    }
    
    /**
     * Check whether data packet has a valid header.
     * @param packet
     * @return
     */
    public static boolean isValidHeader(byte[] packet, int offset, int length) {
        // A null packet stops at the first test. The token test runs before the length test, so
        // input of 2 to 8 bytes with a correct token still fails for lacking the 9 header bytes.
        // When the token is missing, both this method and startWithHeaderToken log a warning.
        boolean isValidHeader = (packet != null && startWithHeaderToken(packet, offset, length)
                                 && length >= PACKET_HEADER_LENGTH);
        if (!isValidHeader) {
            Log.w(TAG, "data not start with packert header!");
        }
        
        return isValidHeader;
    }
    
    /**
     * Check whether data packet has a valid header.
     * @param packet
     * @return
     */
    public static boolean isValidHeader(byte[] packet) {
        if (packet == null) {
            return false;
        }
        
        return isValidHeader(packet, 0, packet.length);
    }
    
    /**
     * Get the packet type.
     * @param packet
     * @return the packet type, return -1 if failed.
     */
    public static int getPacketType(byte[] packet, int offset, int length) {
        int packetType = PACKET_TYPE_UNKNOW;
        
        if (isValidHeader(packet, offset, length)) {
            // The type byte is masked to 0..255 and returned without checking that it is one of
            // the four known types; isValidPacketType makes that check.
            packetType = packet[offset + PacketOffset_TypeToken] & 0xff;
        }
        
        return packetType;
    }
    
    /**
     * 获取数据包的包类型
     * @param packet 
     * @return 包类型, 如果异常则返回负的标识值
     */
    public static int getPacketType(byte[] packet) {
        if (packet == null) {
            return PACKET_TYPE_UNKNOW;
        }
        
        return getPacketType(packet, 0, packet.length);
    }
    
    /**
     * Get the packet CMD type.
     * @param packet
     * @return the CMD type, -1 if failed.
     */
    public static int getCmdType(byte[] packet, int offset, int length) {
        int cmdType = -1;
        
        if (isValidHeader(packet, offset, length)) {
            // Reads offset + 9, just after the header, so the window needs at least 10 bytes. On
            // an ack packet this byte is the result code, not a command.
            cmdType = packet[offset + PacketOffset_CmdToken] & 0xff;
        }
        
        return cmdType;
    }
    
    /**
     * Get the packet CMD type.
     * @param packet
     * @return the CMD type, -1 if failed.
     */
    public static int getCmdType(byte[] packet) {
        if (packet == null) {
            return -1;
        }
        
        return getCmdType(packet, 0, packet.length);
    }
    
    /**
     * Get the packet result code.
     * @param packet
     * @return the the result code, -1 if failed.
     */
    public static int getResultCode(byte[] packet, int offset, int length) {
        int resultCode = -1;
        
        if (isValidHeader(packet, offset, length)) {
            // Reads the same byte as getCmdType. Results are 0..255 for a readable header and -1
            // when the header check fails.
            resultCode = packet[offset + PacketOffset_ResultCode] & 0xff;
        }
        
        return resultCode;
    }
    
    /**
     * Get the packet result code.
     * @param packet
     * @return the the result code, -1 if failed.
     */
    public static int getResultCode(byte[] packet) {
        if (packet == null) {
            return -1;
        }
        
        return getResultCode(packet, 0, packet.length);
    }
    
    /**
     * get packet data length.
     * @param packet
     * @return packet token length, return -1 if input param invalid.
     */
    public static int getPacketDataLength(byte[] packet, int offset, int length) {
        int packetDataLen = -1;
        
        if (isValidHeader(packet, offset, length)) {
            // The length field at offsets 7 and 8 counts the bytes after the header, so a bare
            // command reads 3 and a 128-byte data packet reads 130.
            packetDataLen = OdmUtil.bytesToIntBe(packet, offset + PacketOffset_LengthToken,
                                                 offset + PacketOffset_LengthToken + PACKET_LENGTH_TOKEN_LENGTH);
        }
        
        return packetDataLen;
    }
    
    /**
     * get packet token length.
     * @param packet
     * @return packet token length, return -1 if input param invalid.
     */
    public static int getPacketDataLength(byte[] packet) {
        if (packet == null) {
            return -1;
        }
        
        return getPacketDataLength(packet, 0, packet.length);
    }
    
    /**
     * get packet para data length.
     * @param packet
     * @return packet para data length, return -1 if input param invalid.
     */
    public static int getParaDataLength(byte[] packet, int offset, int length) {
        int packetDataLen = getPacketDataLength(packet, offset, length);
        // A length below 3 cannot hold one code byte and two checksum bytes. The -1 from a failed
        // header check is also caught here.
        if (packetDataLen < PACKET_MIN_DATA_SIZE) {
            Log.e(TAG, "Packet data length invalid!");
            return -1;
        }
        
        // Removes the code byte and the checksum. For example, a ReadSysPara ack with length field
        // 19 has 19 − 3 = 16 parameter bytes, matching AckParaDataLen_ReadSysPara.
        return packetDataLen - (PACKET_CMD_TYPE_LENGTH + PACKET_CHECKSUM_LENGTH);
    }
    
    /**
     * get packet para data length.
     * @param packet
     * @return packet para data length, return -1 if input param invalid.
     */
    public static int getParaDataLength(byte[] packet) {
        if (packet == null) {
            return -1;
        }
        
        return getParaDataLength(packet, 0, packet.length);
    }
    
    /**
     * 检查packet类型是否是有效的包类型
     * @param packetType 
     * @return true-有效，false-无效
     */
    public static boolean isValidPacketType(int packetType) {
        return (packetType == PACKET_TYPE_CMD
            || packetType == PACKET_TYPE_DATA
            || packetType == PACKET_TYPE_ACK
            || packetType == PACKET_TYPE_LAST_DATA);
    }
    
    /**
     * get packet length.
     * @param packet
     * @return packet length, return -1 if failed.
     */
    public static int getPacketLength(byte[] packet) {
        // Works from the header alone, so a 9-byte header is enough to size the whole packet
        // before its body arrives. Both calls validate the header separately, and only index 0 of
        // the array is considered.
        int packetType = getPacketType(packet);
        int dataLength = getPacketDataLength(packet);
        
        if (!isValidPacketType(packetType) || (dataLength < PACKET_MIN_DATA_SIZE)) {
            Log.e(TAG, "get packet length failed. packetHeader: " + OdmUtil.bytesToHexString(packet));
            return -1;
        }
        
        // The total is the 9-byte header plus the length field. For example, an ack with 16
        // parameter bytes has length field 19 and totals 28 bytes. Any length field up to 256
        // stays within READ_BUF_LENGTH of 265.
        return (PACKET_HEADER_LENGTH + dataLength);
    }
    
    /**
     * Check whether data packet is valid packet(check checksum).
     * @param packet
     * @return
     */
    public static boolean isValidPacket(byte[] packet, int offset, int length) {
        if (!isValidHeader(packet, offset, length)) {
            return false;
        }
        
        // The window end is taken as the packet end, not the length field. Extra trailing bytes
        // therefore move the position where the checksum is read and make the comparison fail.
        int calcuSum = calcuChecksum(packet, offset, length);
        int packetSum = getChecksum(packet, offset, length);
        if (calcuSum != packetSum) {
            Log.w(TAG, "packet invalid: calcSum=0x"
                  + Integer.toHexString(calcuSum)
                  + ", paktSum=0x"
                  + Integer.toHexString(packetSum));
            return false;
        }
        
        return true;
    }
    
    /**
     * Check whether data packet is valid packet(check checksum).
     * @param packet
     * @return
     */
    public static boolean isValidPacket(byte[] packet) {
        if (packet == null) {
            return false;
        }
        
        return isValidPacket(packet, 0, packet.length);
    }
    
    /**
     * Check whether data packet is a valid ack packet(check checksum).
     * @param packet
     * @return
     */
    public static boolean isAckPacket(byte[] packet, int offset, int length) {
        // The checksum is verified before the type is compared with 0x07; getPacketType repeats
        // the header validation on the same window.
        return (isValidPacket(packet, offset, length)
                && PACKET_TYPE_ACK == getPacketType(packet, offset, length));
    }
    
    /**
     * Check whether data packet is a valid ack packet(check checksum).
     * @param packet
     * @return
     */
    public static boolean isAckPacket(byte[] packet) {
        return (isValidPacket(packet) && PACKET_TYPE_ACK == getPacketType(packet));
    }
    
    /**
     * Check whether data packet is expect packet with specify ack para datalength.
     * @param packet
     * @param ackParaDataLen
     * @return
     */
    public static boolean isExpectAckPacket(byte[] packet, int offset, int length, int ackParaDataLen) {
        // The parameter count comes from the length field. For example, a PS_Match ack expected
        // with 2 parameters has length field 5 and is 14 bytes long, as getExpectAckPacketLen(2)
        // gives.
        return isAckPacket(packet, offset, length) && ackParaDataLen == getParaDataLength(packet, offset, length);
    }
    
    /**
     * Check whether data packet is expect packet with specify ack para datalength.
     * @param packet
     * @param ackParaDataLen
     * @return
     */
    public static boolean isExpectAckPacket(byte[] packet, int ackParaDataLen) {
        return isAckPacket(packet) && ackParaDataLen == getParaDataLength(packet);
    }
    
    /**
     * get none data packet ack para data.
     * @param packet
     * @return para data
     */
    public static byte[] getParaData(byte[] packet, int offset, int length) {
        int paraDataLen = getParaDataLength(packet, offset, length);
        // Returns null both for an error (-1) and for an ack that carries only its result code
        // (0), so callers cannot tell the two apart from the return value alone.
        if (paraDataLen <= 0) {
            Log.w(TAG, "Packet has no para data.");
            return null;
        }

        // Copies the parameters from offset + 10, past the code byte. The count comes from the
        // length field; if the array ends sooner, Arrays.copyOfRange pads the copy with zero
        // bytes.
        return Arrays.copyOfRange(packet, offset + PacketOffset_ParaData, offset + PacketOffset_ParaData + paraDataLen);
    }
    
    /**
     * get none data packet ack para data.
     * @param packet
     * @return para data
     */
    public static byte[] getParaData(byte[] packet) {
        if (packet == null) {
            return null;
        }
        
        return getParaData(packet, 0, packet.length);
    }
    
    /**
     * get data packe data.
     * @param packet
     * @return data
     */
    public static byte[] getDataPacketData(byte[] packet, int offset, int length) {
        int packetDataLen = getPacketDataLength(packet, offset, length);
        // Subtracting PACKET_MIN_DATA_SIZE − PACKET_CMD_TYPE_LENGTH = 2 removes only the checksum,
        // since data packets have no code byte: a length field of 130 gives 128 data bytes. A
        // failed header gives −1 − 2 = −3, and a length field of 2 gives 0; both return null.
        int dataLen = packetDataLen - (PACKET_MIN_DATA_SIZE - PACKET_CMD_TYPE_LENGTH);
        if (dataLen <= 0) {
            Log.w(TAG, "Invalid data packet.");
            return null;
        }
        
        // Data begins directly after the header at offset + 9, one byte earlier than the
        // parameters of a command or ack.
        return Arrays.copyOfRange(packet, offset + DataPacketOffset_ParaData,
                                  offset + DataPacketOffset_ParaData + dataLen);
    }
    
    /**
     * get data packet data.
     * @param packet
     * @return data
     */
    public static byte[] getDataPacketData(byte[] packet) {
        if (packet == null) {
            return null;
        }
        
        return getDataPacketData(packet, 0, packet.length);
    }
    
    /**
     * Get command packet.
     *
     * @param icAddr
     * @param cmdCode
     * @param paraData
     * @return
     */
    public static byte[] getCmdPacket(int icAddr, int cmdCode, byte[] paraData) {
        int paraDataLen = 0;
        if (paraData != null) {
            paraDataLen = paraData.length;
        }
        
        // The length field covers the command byte, the parameters and the checksum. No parameters
        // give 3 and a 12-byte packet; 4 parameter bytes give 7 and a 16-byte packet.
        int cmdTokenLen = PACKET_CMD_TYPE_LENGTH + paraDataLen + PACKET_CHECKSUM_LENGTH;
        byte[] cmdPacket = new byte[PACKET_HEADER_LENGTH + cmdTokenLen];
        fillPacketHeader(cmdPacket, icAddr, PACKET_TYPE_CMD, cmdTokenLen, cmdCode);
        
        if (paraData != null) {
            fillParaData(cmdPacket, paraData);
        }

        // The checksum is filled last because it sums the type, length field, command and
        // parameters written above; filling it earlier would leave a stale value.
        fillChecksum(cmdPacket);
        
        return cmdPacket;
    }

    /**
     * Get command packet.
     *
     * @param icAddr
     * @param cmdCode
     * @return
     */
    public static byte[] getCmdPacket(int icAddr, int cmdCode) {
        // With no parameters the result is the bare 12-byte command packet, with length field 3.
        return getCmdPacket(icAddr, cmdCode, null);
    }
    
    /**
     * getDataPacket
     * @param icAddr
     * @param data
     * @param offset
     * @param length
     * @param lastPacket true-数据包为最后一包，false-不是最后一包
     * @return
     */
    public static byte[] getDataPacket(int icAddr, byte[] data, int offset, int length, boolean lastPacket) {
        if (data == null) {
            return null;
        }
        
        // The length field counts only the data and the checksum. A 128-byte slice gives 130 and a
        // 139-byte packet.
        int dataTokenLen = length + PACKET_CHECKSUM_LENGTH;
        byte[] dataPacket = new byte[PACKET_HEADER_LENGTH + dataTokenLen];
        // Type 0x08 marks the final packet of a transfer and 0x02 every other one; isDataPacket
        // accepts both.
        int type = lastPacket ? PACKET_TYPE_LAST_DATA : PACKET_TYPE_DATA;
        fillPacketHeader(dataPacket, icAddr, type, dataTokenLen);
        // Copies length bytes starting at data[offset], so data must hold at least offset + length
        // bytes.
        fillDataParaData(dataPacket, data, offset, length);
        fillChecksum(dataPacket);
        
        return dataPacket;
    }
    
    /**
     * getDataPacket
     * @param icAddr
     * @param data
     * @param lastPacket true-数据包为最后一包，false-不是最后一包
     * @return
     */
    public static byte[] getDataPacket(int icAddr, byte[] data, boolean lastPacket) {
        if (data == null) {
            return null;
        }
        
        // Same as the ranged version, with the whole array as payload: a 32-byte array gives
        // length field 34 and a 43-byte packet.
        int dataTokenLen = data.length + PACKET_CHECKSUM_LENGTH;
        byte[] dataPacket = new byte[PACKET_HEADER_LENGTH + dataTokenLen];
        int type = lastPacket ? PACKET_TYPE_LAST_DATA : PACKET_TYPE_DATA;
        fillPacketHeader(dataPacket, icAddr, type, dataTokenLen);
        fillDataParaData(dataPacket, data);
        fillChecksum(dataPacket);
        
        return dataPacket;
    }
    
    /**
     * 数据包单包不能超过256
     * @param packetDataSize
     * @return
     */
    public static int convertPacketDataSize(int packetDataSize) {
        // Maps the stored index to a byte count that doubles from 32. Any other value gives 0,
        // which SysPara stores as mDataSize, so 0 there means an unrecognised setting.
        switch (packetDataSize) {
            case SysPara_DataSize32:
                return 32;
            case SysPara_DataSize64:
                return 64;
            case SysPara_DataSize128:
                return 128;
            case SysPara_DataSize256:
                return 256;
            default:
                return 0;
        }
    }
    
    /**
     * Get AS60x command string.
     * @param cmdType 
     * @return
     */
    public static String getCmdName(int cmdType) {
        // Returns the constant's own name for each known code. Anything else, including the -1
        // from an unreadable command byte, gives "UnknowCmdType".
        switch (cmdType) {
            case PS_GetImage:             return "PS_GetImage";
            case PS_GenChar:              return "PS_GenChar";
            case PS_Match:                return "PS_Match";
            case PS_Search:               return "PS_Search";
            case PS_RegModel:             return "PS_RegModel";
            case PS_StoreChar:            return "PS_StoreChar";
            case PS_LoadChar:             return "PS_LoadChar";
            case PS_UpChar:               return "PS_UpChar";
            case PS_DownChar:             return "PS_DownChar";
            case PS_UpImage:              return "PS_UpImage";
            case PS_DownImage:            return "PS_DownImage";
            case PS_DeletChar:            return "PS_DeletChar";
            case PS_Empty:                return "PS_Empty";
            case PS_WriteReg:             return "PS_WriteReg";
            case PS_ReadSysPara:          return "PS_ReadSysPara";
            case PS_Enroll:               return "PS_Enroll";
            case PS_Identify:             return "PS_Identify";
            case PS_SetPwd:               return "PS_SetPwd";
            case PS_VfyPwd:               return "PS_VfyPwd";
            case PS_GetRandomCode:        return "PS_GetRandomCode";
            case PS_SetChipAddr:          return "PS_SetChipAddr";
            case PS_ReadINFpage:          return "PS_ReadINFpage";
            case PS_PortControl:          return "PS_PortControl";
            case PS_WriteNotepad:         return "PS_WriteNotepad";
            case PS_ReadNotepad:          return "PS_ReadNotepad";
            case PS_BurnCode:             return "PS_BurnCode";
            case PS_HighSpeedSearch:      return "PS_HighSpeedSearch";
            case PS_GenBinImage:          return "PS_GenBinImage";
            case PS_ValidTempleteNum:     return "PS_ValidTempleteNum";
            case PS_UserGPIOCommand:      return "PS_UserGPIOCommand";
            case PS_ReadIndexTable:       return "PS_ReadIndexTable";
            default:                      return "UnknowCmdType";
        }
    }
    
    /**
     * Get AS60x command string.
     * @param data
     * @return
     */
    public static String getCmdName(byte[] data) {
        // getCmdType returns -1 for a null packet or a bad header, which falls through to the
        // default name.
        int cmdType = getCmdType(data);
        return getCmdName(cmdType);
    }
    
    /**
     * Get the packet expect acknowledge packet length.
     * @param ackParaDataLen 
     * @return
     */
    public static int getExpectAckPacketLen(int ackParaDataLen) {
        // Header 9 + code byte 1 + parameters + checksum 2. So 0 gives 12, 4 gives 16, and 16
        // (ReadSysPara) gives 28.
        return (PACKET_HEADER_LENGTH + PACKET_CMD_TYPE_LENGTH + ackParaDataLen +  PACKET_CHECKSUM_LENGTH);
    }
    
    /**
     * Get static string of packet type.
     * @param packetType 
     * @return
     */
    public static String getPacketTypeStr(int packetType) {
        // Only the four types that isValidPacketType accepts get a name; every other value,
        // including -1, maps to "Invalid_PacketType".
        switch (packetType) {
            case PACKET_TYPE_CMD:       return "PacketType_Cmd";
            case PACKET_TYPE_DATA:      return "PacketType_Data";
            case PACKET_TYPE_ACK:       return "PacketType_Ack";
            case PACKET_TYPE_LAST_DATA: return "PacketType_LastData";
            default:                    return "Invalid_PacketType";
        }
    }
    
    /**
     * Get static string of packet result code.
     * @param resultCode 
     * @return
     */
    public static String getResultCodeStr(int resultCode) {
        // Covers the device codes, the one-byte receive and packet errors and the wider local
        // codes. Values not listed map to "Invalid_RetCode".
        switch (resultCode) {
            case RetCode_OK:               return "RetCode_OK";
            case RetCode_ReceiveError:     return "RetCode_ReceiveError";
            case RetCode_NoFinger:         return "RetCode_NoFinger";
            case RetCode_GetFailed:        return "RetCode_GetFailed";
            case RetCode_TooDry:           return "RetCode_TooDry";
            case RetCode_TooDamp:          return "RetCode_TooDamp";
            case RetCode_TooRandom:        return "RetCode_TooRandom";
            case RetCode_TooLittleChar:    return "RetCode_TooLittleChar";
            case RetCode_NotMatch:         return "RetCode_NotMatch";
            case RetCode_SearchFailed:     return "RetCode_SearchFailed";
            case RetCode_MergeFailed:      return "RetCode_MergeFailed";
            case RetCode_PageIDInvalid:    return "RetCode_PageIDInvalid";
            case RetCode_ReadFailed:       return "RetCode_ReadFailed";
            case RetCode_UpCharFailed:     return "RetCode_UpCharFailed";
            case RetCode_DownFailed:       return "RetCode_DownFailed";
            case RetCode_UpImageFailed:    return "RetCode_UpImageFailed";
            case RetCode_DeleteFailed:     return "RetCode_DeleteFailed";
            case RetCode_EmptyFailed:      return "RetCode_EmptyFailed";
            case RetCode_SleepFailed:      return "RetCode_SleepFailed";
            case RetCode_PasswdInvalid:    return "RetCode_PasswdInvalid";
            case RetCode_ResetFailed:      return "RetCode_ResetFailed";
            case RetCode_GinFailed:        return "RetCode_GinFailed";
            case RetCode_UpdateFailed:     return "RetCode_UpdateFailed";
            case RetCode_TheSameChar:      return "RetCode_TheSameChar";
            case RetCode_FlashIOError:     return "RetCode_FlashIOError";
            case RetCode_GenericError:     return "RetCode_GenericError";
            case RetCode_InvalidRegId:     return "RetCode_InvalidRegId";
            case RetCode_InvalidRegValue:  return "RetCode_InvalidRegValue";
            case RetCode_InvalidNotepadId: return "RetCode_InvalidNotepadId";
            case RetCode_PortControlFailed: return "RetCode_PortControlFailed";
            case RetCode_EnrollFailed:     return "RetCode_EnrollFailed";
            case RetCode_DatabaseFull:     return "RetCode_DatabaseFull";
            case RetCode_ParamInvalid:     return "RetCode_ParamInvalid";
            case RetCode_AckTimeout:       return "RetCode_AckTimeout";
            case RetCode_SendFailed:       return "RetCode_SendFailed";
            case RetCode_CmdDataReceived:  return "RetCode_CmdDataReceived";
            case RetCode_DataReceived:     return "RetCode_DataReceived";
            case RetCode_ChecksumInvalid:  return "RetCode_ChecksumInvalid";
            case RetCode_HeaderInvalid:    return "RetCode_HeaderInvalid";
            case RetCode_PacketLenInvalid: return "RetCode_PacketLenInvalid";
            case RetCode_CodeLenInvalid:   return "RetCode_CodeLenInvalid";
            case RetCode_WriteFailed:      return "RetCode_WriteFailed";
            case RetCode_Unknow:           return "RetCode_Unknow";
            default:                       return "Invalid_RetCode";
        }
    }
    
    /**
     * Get static string of packet result code.
     * @param packet 
     * @return
     */
    public static String getResultCodeStr(byte[] packet) {
        // A packet with a bad header yields -1 and so the string "RetCode_Unknow", not
        // "Invalid_RetCode".
        int resultCode = getResultCode(packet);
        return getResultCodeStr(resultCode);
    }
    
    /**
     * 是否是数据包
     * @param packetType 
     * @return
     */
    public static boolean isDataPacket(int packetType) {
        // Counts both regular and final data packets; command and ack types do not qualify.
        return (packetType == PACKET_TYPE_DATA || packetType == PACKET_TYPE_LAST_DATA);
    }
    
    /**
     * get bitmap from bin.
     * @param binImg 
     * @return bitmap (return null if failed)
     */
    public static Bitmap getImgBitmap(byte[] binImg, boolean rotate) {
        Bitmap bitmap = null;
        
        // Only an image of exactly 36864 bytes is accepted, because the header below always
        // declares 256 × 288 pixels; any other size returns null.
        if (binImg == null || binImg.length != IMG_RAW_SIZE) {
            return null;
        }
        
        // Sized to the exact BMP length: 1078 header and palette bytes plus one byte for each of
        // the 73728 pixels.
        ByteArrayBuffer bmpBuffer = new ByteArrayBuffer(HEAD_SIZE + IMG_RAW_SIZE * 2);
        
        byte[] headerData = new byte[HEAD_SIZE];
        // HEAD_DATA's 54 bytes fill the space before the palette. The rest of headerData starts
        // zeroed until the palette loop writes it.
        System.arraycopy(HEAD_DATA, 0, headerData, 0, HEAD_DATA.length);
        
        int i = 0;
        // width, little endian
        long width = IMAGE_X;
        for(i=0; i < 4; i++) {
            // Stores the width at bytes 18 to 21, lowest byte first, so 256 becomes 00 01 00 00.
            headerData[18 + i] = (byte) ((width >> (i * 8)) & 0xff);
        }

        // height, little endian
        long height = IMAGE_Y;
        for(i=0;i < 4; i++) {
            // Stores the height at bytes 22 to 25 the same way, so 288 = 0x120 becomes 20 01 00
            // 00.
            headerData[22 + i] = (byte) ((height >> (i * 8)) & 0xff);
        }
        
        // The palette loop writes 256 entries from byte 54 to byte 1077, each with equal blue,
        // green and red, so palette index n shows grey level n. grey is a byte: after 0x7f it
        // wraps to -128, but the stored bits keep rising up to 0xff.
        byte grey = 0x00; 
        // palate
        for (i = 54; i < HEAD_SIZE; i+=4) {
            headerData[i] = grey; //Blue
            headerData[i + 1] = grey; //Green
            headerData[i + 2] = grey; //Red
            headerData[i + 3] = 0; //Alpha
            grey++;
        }
        
        // header;
        bmpBuffer.append(headerData, 0, headerData.length);
        
        // Holds two output bytes per input byte, one for each pixel, in input order.
        byte[] imgBuffer = new byte[IMG_RAW_SIZE * 2];
        
        // transform IMG to bmp
        for (i = 0; i < binImg.length; i++) {
            // first 4 bit
            byte first4Bit =(byte) ((binImg[i] & 0xf0));
            // The high nibble stays in place, so input 0xA3 gives a first pixel of 0xA0. A nibble
            // of 0xf, which is 0xf0 here, is replaced by GND_COLOR 0xfd.
            if (first4Bit == (byte) 0xf0) {
                first4Bit = GND_COLOR;
            }
            imgBuffer[i * 2] = first4Bit;
            
            // second 4 bit
            byte second4Bit =(byte) (((binImg[i] & 0xf) << 4));
            // The low nibble moves up four bits, so 0xA3 gives a second pixel of 0x30. An input
            // byte of 0xFF therefore yields two 0xfd pixels.
            if (second4Bit == (byte) 0xf0) {
                second4Bit = GND_COLOR;
            }
            imgBuffer[i * 2 + 1] = second4Bit;
        }

        bmpBuffer.append(imgBuffer, 0, imgBuffer.length);
        
        // Decodes from the buffer's backing array up to its filled length. The explicit length
        // keeps any unused capacity out of the decoded data.
        bitmap = BitmapFactory.decodeByteArray(bmpBuffer.buffer(), 0, bmpBuffer.length());
        
        if (rotate) {
            // With rotate set, the decoded image is turned 180 degrees through
            // OdmUtil.bitmapRotate before it is returned.
            bitmap = OdmUtil.bitmapRotate(bitmap, 180);
        }
        
        return bitmap;
    }
    
    /** 系统信息 */
    public static class SysInfo {
        /**
         * Filled from the first 16 bytes of the info page, which are handed to the same parser as
         * a ReadSysPara ack's parameters.
         */
        public SysPara mSysPara;
        
        public int mCFG_VID;
        public int mCFG_PID;
        /**
         * Each text field is read from an 8-byte region of the info page through
         * OdmUtil.bytesToAscii.
         */
        public String mProductSN;
        public String mSoftwareVersion;
        public String mManufacturer;
        public String mSensorName;
        
        public int mPassWord;
        public int mJtagLockFlag;
        
        public int mSensorInitEntry;
        public int mSensorGetImageEntry;
        
        public int mParaTableFlag;
        
        /**
         * get SysInfo from flash info page.
         * @param infPage
         * @return null if failed.
         */
        public static SysInfo parseFromINFPage(byte[] infPage) {
            // Only a page of exactly 512 bytes is parsed; any other size, or null, returns null
            // before any field is set.
            if (infPage == null || infPage.length != Flash_Info_Page_Size) {
                return null;
            }
            
            // parseFromParaData requires exactly 16 bytes, and the copy below always has that
            // length, so mSysPara is never null on this path.
            SysInfo sysInfo = new SysInfo();
            
            // sysPara
            sysInfo.mSysPara = SysPara.parseFromParaData(Arrays.copyOfRange(infPage, 0, 16));
            
            // OTP信息
            sysInfo.mCFG_VID            = OdmUtil.bytesToIntBe(infPage, 0x10, 0x12);
            // The PID follows the VID at 0x12. Bytes 0x14 through 0x1b are skipped before the text
            // fields.
            sysInfo.mCFG_PID            = OdmUtil.bytesToIntBe(infPage, 0x12, 0x14);
            
            // ASCII数据
            sysInfo.mProductSN          = OdmUtil.bytesToAscii(infPage, 0x1c, 8);
            // The four 8-byte text fields sit back to back at 0x1c, 0x24, 0x2c and 0x34, and end
            // at 0x3c, where the password begins.
            sysInfo.mSoftwareVersion    = OdmUtil.bytesToAscii(infPage, 0x24, 8);
            sysInfo.mManufacturer       = OdmUtil.bytesToAscii(infPage, 0x2c, 8);
            sysInfo.mSensorName         = OdmUtil.bytesToAscii(infPage, 0x34, 8);
            
            // Flash信息页信息
            sysInfo.mPassWord          = OdmUtil.bytesToIntBe(infPage, 0x3c, 0x40);
            // The password and the lock flag take four bytes each (0x3c to 0x3f and 0x40 to 0x43).
            // The two entry fields after them take two bytes each.
            sysInfo.mJtagLockFlag      = OdmUtil.bytesToIntBe(infPage, 0x40, 0x44);
            
            sysInfo.mSensorInitEntry      = OdmUtil.bytesToIntBe(infPage, 0x44, 0x46);
            sysInfo.mSensorGetImageEntry  = OdmUtil.bytesToIntBe(infPage, 0x46, 0x48);
            
            // Bytes 0x48 to 0x7d and everything from 0x80 on are not read. The flag sits in 0x7e
            // and 0x7f and can be compared with TableFlag_Part1Init or TableFlag_TotalInit.
            sysInfo.mParaTableFlag     = OdmUtil.bytesToIntBe(infPage, 0x7e, 0x80);
            
            return sysInfo;
            
        }
        
        /**
         * Joins the fields into one string, with a line break before the password and before the
         * nested SysPara. The nested part prints through its own toString, or as "null" if unset.
         */
        @Override
        public String toString() {
            StringBuilder string = new StringBuilder();
            
            string.append("SysInfo: ");
            string.append("mCFG_VID=" + mCFG_VID);
            string.append(", mCFG_PID=" + mCFG_PID);
            string.append(", mProductSN=" + mProductSN);
            string.append(", mSoftwareVersion=" + mSoftwareVersion);
            string.append(", mManufacturer=" + mManufacturer);
            string.append(", mSensorName=" + mSensorName);
            
            string.append("\n, mPassWord=0x" + Integer.toHexString(mPassWord));
            string.append(", mJtagLockFlag=" + mJtagLockFlag);
            string.append(", mSensorInitEntry=0x" + Integer.toHexString(mSensorInitEntry));
            string.append(", mSensorGetImageEntry=0x" + Integer.toHexString(mSensorGetImageEntry));
            string.append(", mParaTableFlag=0x" + Integer.toHexString(mParaTableFlag));
            string.append("\n" + mSysPara);
            
            return string.toString();
        }
    }
    
    /** 系统参数 */
    public static class SysPara {
        
        public int mSysRegister;           /* 状态寄存器 */
        public int mSensorType;            /* Sensor 类型 */
        public int mDatabaseSize;          /* 模板数量*/
        public int mSecurityLevel;
        public int mIcAddr;
        /**
         * mDataSize holds a byte count from convertPacketDataSize (32, 64, 128, 256, or 0 if
         * unrecognised), and mSerialRate holds a rate in baud, not the raw stored values.
         */
        public int mDataSize;
        public int mSerialRate;
        
        /**
         * get SysPara from para data. Return null if failed.
         * @param paraData
         * @return null if failed.
         */
        public static SysPara parseFromParaData(byte[] paraData) {
            if (paraData == null) {
                return null;
            }
            
            // Exactly 16 bytes are required, the ReadSysPara parameter length; shorter or longer
            // input returns null instead of reading out of range.
            if (paraData.length != MinSysParaDataSize / 2) {
                return null;
            }
            
            SysPara sysPara = new SysPara();
            
            // The fields lie end to end: four two-byte values at 0 to 7, a four-byte chip address
            // at 8 to 11, then the two-byte data-size index and the baud multiplier.
            sysPara.mSysRegister      = OdmUtil.bytesToIntBe(paraData, 0x00, 0x02);
            sysPara.mSensorType       = OdmUtil.bytesToIntBe(paraData, 0x02, 0x04);
            sysPara.mDatabaseSize     = OdmUtil.bytesToIntBe(paraData, 0x04, 0x06);
            sysPara.mSecurityLevel    = OdmUtil.bytesToIntBe(paraData, 0x06, 0x08);
            sysPara.mIcAddr           = OdmUtil.bytesToIntBe(paraData, 0x08, 0x0c);
            // The stored index becomes a byte count here, so an index of 2 is kept as 128.
            sysPara.mDataSize         = convertPacketDataSize(OdmUtil.bytesToIntBe(paraData, 0x0c, 0x0e));
            // A multiplier of 6 becomes 57600 (Default_BaudRate), and 12 becomes 115200.
            sysPara.mSerialRate       = Base_BaudRate * OdmUtil.bytesToIntBe(paraData, 0x0e, 0x10);
            
            return sysPara;
        }
        
        /**
         * get SysPara from packet.
         * @param packet
         * @return null if failed.
         */
        public static SysPara parseFromPacket(byte[] packet, int offset, int length) {
            // getParaData returns null for a bad header or an ack without parameters.
            // parseFromParaData turns null, or any length other than 16, into null, so one null
            // check covers every failure. The checksum is not verified here; isValidPacket does
            // that.
            byte[] paraData = getParaData(packet, offset, length);
            
            return parseFromParaData(paraData);
        }
        
        /**
         * get SysPara from packet. Return null if failed.
         * @param packet
         * @return
         */
        public static SysPara parseFromPacket(byte[] packet) {
            byte[] paraData = getParaData(packet);
            
            return parseFromParaData(paraData);
        }
        
        @Override
        public String toString() {
            StringBuilder string = new StringBuilder();
            
            string.append("SysPara: ");
            string.append("mSysRegister=" + mSysRegister);
            string.append(", mSensorType=" + mSensorType);
            string.append(", mDatabaseSize=" + mDatabaseSize);
            string.append(", mSecurityLevel=" + mSecurityLevel);
            string.append(", mIcAddr=0x" + Integer.toHexString(mIcAddr));
            string.append(", mDataSize=" + mDataSize);
            string.append(", mSerialRate=" + mSerialRate);
            
            return string.toString();
        }
    }
    
    /** 注册结果 */
    public static class EnrolRet {
        /**
         * Holds the result code and page id exactly as passed to the constructor, with no range
         * check.
         */
        public int mResultCode;
        public int mPageId;
        
        public EnrolRet(int resultCode, int pageId) {
            this.mResultCode = resultCode;
            this.mPageId = pageId;
        }
    }
    
    /** 搜索结果 */
    public static class SearchRet {
        public int mResultCode;
        public int mPageId;
        /**
         * mMatchScore is stored as passed, alongside the page id, with no range check.
         */
        public int mMatchScore;
        
        public SearchRet(int resultCode, int pageId, int matchScore) {
            this.mResultCode = resultCode;
            this.mPageId     = pageId;
            this.mMatchScore = matchScore;
        }
    }
    
    /** 识别结果 */
    public static class IdentifyRet {
        public int mResultCode;
        public int mPageId;
        public int mMatchScore;
        
        public IdentifyRet(int resultCode, int pageId, int matchScore) {
            this.mResultCode = resultCode;
            this.mPageId     = pageId;
            this.mMatchScore = matchScore;
        }
    }
    
    /** 1:1匹配结果 */
    public static class MatchRet {
        public int mResultCode;
        /**
         * Unlike the search and identify results, a one-to-one match carries no page id, only the
         * result code and the score.
         */
        public int mMatchScore;
        
        public MatchRet(int resultCode, int matchScore) {
            this.mResultCode = resultCode;
            this.mMatchScore = matchScore;
        }
    }
}
