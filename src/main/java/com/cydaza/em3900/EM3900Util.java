/*
 * Holds register addresses, field masks and pre-shifted field values for the device's decoding and
 * symbology settings, along with static helpers that frame, checksum and unpack the packets
 * exchanged with it. getCmdPacket lays out prefix, type, length, address and data, then calls
 * fillChecksum to write a CRC over everything from the type byte on. Incoming bytes go through
 * isChecksumValid, either directly or through isValidPacket, getPacketPrefixCode and
 * getPacketTypeCode, which report prefix and type only once the CRC matches. parseDecodeData uses
 * those two getters to pull a reply payload out as a hex string. parseData merges one field value
 * into a register byte using an address-and-mask pair from the constants, and no method keeps
 * state between calls.
 */
package com.cydaza.em3900;

import com.cydaza.OdmUtil;

/**
 * Every member is static and the constants never change; the only writes are into byte arrays that
 * fillChecksum receives or getCmdPacket creates.
 */
public class EM3900Util {
    private static final String TAG = "EM3900Util";
    private static final boolean DEBUG = true;
    
    /**
     * Setting uses the full-byte mask 0xFF, so parseData(x, Setting_BP,
     * Setting_Restore_Factory_Settings) ignores x: (x & 0) + 0x80 = 0x80.
     */
    public final static int Setting                         = 0xD9;  // 217
        public final static int Setting_BP                      = 0xFF;  //The bit position
        public final static int Setting_Restore_Factory_Settings = 0x80;  //128
    
    
    /**
     * HomingON, Mute, Vibration, TiggerMode and LaserMode share address 0x00. Their masks 0x30,
     * 0x40, 0x80, 0x03 and 0x0C are disjoint and together cover all eight bits, so changing one
     * field with parseData leaves the other four as they were.
     */
    public final static int HomingON                        = 0x00;
    /**
     * The _BP values here and throughout act as masks, not bit indexes: parseData clears every bit
     * set in them before adding the new value.
     */
    public final static int HomingON_BP                     = 0x30;  //The bit position
    
    /**
     * Values are already shifted into the mask's place: HomingOn_Continuous is 0x30 and fills both
     * bits of HomingON_BP, while HomingOn_Common is 0x10.
     */
    public final static int HomingOn_None                   = 0x00;
    public final static int HomingOn_Common                 = 0x01 << 4;
    public final static int HomingOn_Continuous             = 0x03 << 4;
    
    public final static int Mute                            = 0x00;
    public final static int Mute_BP                         = 0x40;  //The bit position
    
    /**
     * Here the cleared bit is the Enable value and the set bit 0x40 is Disable, which is the
     * reverse of the Vibration pair.
     */
    public final static int Mute_Enable                     = 0x00;
    public final static int Mute_Disable                    = 0x01 << 6; //64
    
    public final static int Vibration                       = 0x00;
    public final static int Vibration_BP                    = 0x80;  //The bit position
    
    public final static int Vibration_Enable                = 0x01 << 7; //128
    public final static int Vibration_Disable               = 0x00;
    
    /**
     * TiggerMode holds the low two bits. For example, parseData(0xB5, TiggerMode_BP,
     * TiggerMode_Continuous) gives 0xB5 & 0xFC = 0xB4, plus 2 = 0xB6.
     */
    public final static int TiggerMode                      = 0x00;
    public final static int TiggerMode_BP                   = 0x03;  //The bit position
    
    public final static int TiggerMode_Manual               = 0x00;
    public final static int TiggerMode_Command              = 0x01;
    public final static int TiggerMode_Continuous           = 0x02;
    public final static int TiggerMode_Induction            = 0x03;  // 3    
    
    /**
     * These are whole-byte values 0x81 to 0x86 with no mask of their own, and they follow
     * Setting_Restore_Factory_Settings (0x80) in value.
     */
    public final static int Setting_DecodeMode_ALL_Enable      = 0X81;
    public final static int Setting_DecodeMode_ALL_Disable     = 0X82;
    public final static int Setting_DecodeMode_1D_Enable       = 0X83;
    public final static int Setting_DecodeMode_1D_Disable      = 0X84;
    public final static int Setting_DecodeMode_2D_Enable       = 0X85;
    public final static int Setting_DecodeMode_2D_Disable      = 0X86;
    
    /**
     * LaserMode covers bits 2 and 3 (mask 0x0C); Continuous sets both bits (0x0C) and Common sets
     * only the lower one (0x04).
     */
    public final static int LaserMode                       = 0x00;
    public final static int LaserMode_BP                    = 0x0C;  //The bit position   
    
    public final static int LaserMode_None                  = 0x00;
    public final static int LaserMode_Common                = 0x01 << 2;
    public final static int LaserMode_Continuous            = 0x03 << 2;
     
    /**
     * The Setting_Restore_* values are plain decimal bytes, each between 144 and 178, with no mask
     * or shift applied.
     */
    public static final int Setting_Restore_Code39                    = 162;
    public static final int Setting_Restore_Codabar                   = 163;
    public static final int Setting_Restore_Coda93                    = 164;
    public static final int Setting_Restore_Coda11                    = 165;
    public static final int Setting_Restore_Interleaved_2_Of_5        = 154;
    public static final int Setting_Restore_Matrix_2_Of_5             = 159;
    public static final int Setting_Restore_Standard25                = 161;
    public static final int Setting_Restore_Industrial25              = 160;
    public static final int Setting_Restore_Code128                   = 144;
    public static final int Setting_Restore_UCC_EAN_128               = 145;
    public static final int Setting_Restore_AIM128                    = 146;
    public static final int Setting_Restore_ISSN                      = 150;
    public static final int Setting_Restore_ISBN                      = 151;
    public static final int Setting_Restore_PDF417                    = 176;
    public static final int Setting_Restore_Data_Matrix               = 177;
    public static final int Setting_Restore_QR_Code                   = 178;
    public static final int Setting_Restore_EAN8                      = 148;
    public static final int Setting_Restore_EAN13                     = 149;
    public static final int Setting_Restore_UPC_E                     = 152;
    public static final int Setting_Restore_UPC_A                     = 153;
    public static final int Setting_Restore_ITF_6                     = 155;
    public static final int Setting_Restore_ITF_14                    = 156;
    public static final int Setting_Restore_MSI_Plessey               = 167;
    public static final int Setting_Restore_Plessey                   = 166;
    public static final int Setting_Restore_RSS_14                    = 168;
    public static final int Setting_Restore_RSS_Limited               = 169;
    public static final int Setting_Restore_RSS_Expand                = 170;
    /**
     * Beep sits at address 14 with the single-bit mask 0x04, and Beep_Enable equals that mask.
     */
    public static final int Beep                            = 14;
    public static final int Beep_BP                         = 0x4;  //The bit position
    
    public final static int Beep_Enable                     = 0x01 << 2;
    public final static int Beep_Disable                    = 0x00;
       
    /**
     * BeepTone and BeepTime use mask 0xFF, so each of their values replaces the whole byte at its
     * address, as Setting does.
     */
    public final static int BeepTone                        = 9;
    public final static int BeepTone_BP                     = 0xFF;  //The bit position    
        public final static int BeepTone_Low                        = 0xDA;
        public final static int BeepTone_Medium                     = 0x4B;
        public final static int BeepTone_High                       = 0x25;
        
    public final static int BeepTime                        = 10;
    public final static int BeepTime_BP                     = 0xFF;  //The bit position
        public final static int BeepTime_120                        = 0x5D;
        public final static int BeepTime_80                         = 0x3E;
        public final static int BeepTime_40                         = 0X1F;
         
    /**
     * Start_Decode and MirrorImage share address 2 and use the disjoint bits 0x01 and 0x10.
     */
    public final static int Start_Decode                    = 2;
    public final static int Start_Decode_BP                 = 0x1;  //The bit position
    
    public final static int Start_Decode_Enable             = 0x01;
    public final static int Start_Decode_Disable            = 0x00;
    
    public final static int MirrorImage                    = 2;
    public final static int MirrorImage_BP                 = 0x10;  //The bit position
    
    public final static int MirrorImage_Disable            = 0x00;
    public final static int MirrorImage_Enable             = 0x01 << 4; //Reverse the image 
              
    /**
     * Packet offsets are as follows. Byte 0 is the prefix, byte 1 is written as 0 by getCmdPacket,
     * byte 2 is the type, byte 3 is the payload length, bytes 4 and 5 are the address, and command
     * data starts at byte 6. Replies are read from byte 4, and the last two bytes are always the
     * checksum.
     */
    public final static int PcktIdLength                    = 3;
    public final static int PcktIdPerfix                    = 0;
    public final static int PcktIdType                      = 2;
    public final static int PcktIdAddr                      = 4;
    public final static int PcktIdRetDataStart              = 4;
    public final static int PcktIdDataStart                 = 6;
    public final static int PACKET_CHECKSUM_LENGTH          = 2;
            
    /**
     * getPacketPrefixCode returns PREFIX_UNKNOW (0) when the packet is null or its checksum fails.
     */
    public final static int PREFIX_UNKNOW       = 0x00000000;
    /**
     * getCmdPacket writes PREFIX_1 into every command, and PREFIX_2 is the only prefix that
     * parseDecodeData accepts.
     */
    public final static int PREFIX_1            = 0X7E;
    public final static int PREFIX_2            = 0X02;
    
    /**
     * getPacketTypeCode returns TYPE_UNKNOW (3) on a null packet or a bad checksum; 3 is not among
     * the other type codes, which all go in byte 2.
     */
    public final static int TYPE_UNKNOW         = 0x00000003;
    public final static int TYPE_SUCCESS        = 0x00000000;
    public final static int TYPE_FAILED         = 0x00000001;    
    public final static int TYPE_READ           = 0x00000007;
    public final static int TYPE_WRITE          = 0x00000008;
    public final static int TYPE_SAVE_EEPROM    = 0x00000009;
    
    public final static int RET_SUCCESS         = 0x00000000;
    /**
     * Written as 0xFFFFFFFF, this int has all bits set and equals -1.
     */
    public final static int RET_FAILED          = 0xFFFFFFFF; //-1
    public final static int POWER_ON_WAIT       = 3000;
    public final static int NORMAL_CMD_ACK_WAIT = 100;
    public final static int GET_PARAM_ACK_WAIT  = 100;
    public final static int GET_ALL_PARAM_ACK_WAIT = 300;
    public final static int MAX_CMD_ACK_WAIT    = 1000;
    
    /**
     * MAX_PACKET_LENGTH (258) is MAX_COMMAND_LENGTH (256) plus the two checksum bytes, and
     * MIN_PACKET_LENGTH (8) is MIN_COMMAND_LENGTH (6) plus two. The packet getCmdPacket builds for
     * empty data is exactly MIN_PACKET_LENGTH long.
     */
    public final static int MAX_COMMAND_LENGTH          = 256;
    public final static int MIN_COMMAND_LENGTH          = 6;

    public final static int MAX_PACKET_LENGTH           = 258;
    public final static int MIN_PACKET_LENGTH           = 8;
    /**
     * CMD_ACK_LENGTH is the shortest len that isChecksumValid will check; anything shorter is
     * rejected outright.
     */
    public final static int CMD_ACK_LENGTH          = 7;    
    /**
     * Sized to MAX_PACKET_LENGTH, so one buffer of READ_BUF_LENGTH holds the longest packet.
     */
    public final static int READ_BUF_LENGTH = MAX_PACKET_LENGTH;
    
    /**
     * PDF417 and Data_Matrix both use address 0x0C and are kept apart by disjoint bits, 0x01 for
     * PDF417 and 0x08 for Data_Matrix.
     */
    public final static int PDF417            = 0x0C; // PDF417 bar code decoding settings
        public final static int PDF417_BP            = 0x01;
            /**
             * 0x00 shifted by any amount is still 0, so Disable just clears the bit and Enable
             * equals the mask.
             */
            public final static int PDF417_Disable        = 0x00 << PDF417_BP;
            public final static int PDF417_Enable         = 0x01;
            
    /**
     * QR_Code's setting is the top bit (0x80) of address 0x0D.
     */
    public final static int QR_Code          = 0x0D; // QR Code bar code decoding settings   
        public final static int QR_Code_BP           = 0x80;                                   //  7bit 
            public final static int QR_Code_Disable       = 0x00 << 7;
            public final static int QR_Code_Enable       = 0x01 << 7;  //128
            
    
    
    /**
     * Address 0x1C holds four Code39 fields in disjoint bits: enable 0x01, prefix 0x04, check
     * digit 0x18 and full ASCII 0x20.
     */
    public static final int Code39                    = 0x1C;
        public final static int Code39_BP                 = 0x01;  //The bit position
        public final static int Code39_Disable            = 0x00;
        public final static int Code39_Enable             = 0x01;
        
        /**
         * The two-bit check-digit field works like this: 0 is disabled, 0x08 (low bit only) is
         * Not_Output and 0x18 (both bits) is Output. The same pattern repeats for Codabar, Code93,
         * the 2-of-5 variants and Plessey at their own shifts.
         */
        public final static int Code39_Check_Digit_BP     = 0x03 << 3;
        public final static int Code39_Check_Digit_Disable    = 0x00;
        public final static int Code39_Check_Digit_Output     = 0x03 << 3;   
            public final static int Code39_Check_Digit_Not_Output = 0x01 << 3;
            
        public final static int Code39_Prefix_BP          = 0x01 << 2;
            public final static int Code39_Prefix_Disable     = 0x00;
            public final static int Code39_Prefix_Enable      = 0x01 << 2;
          
        public final static int Code39_Full_ASCII_BP          = 0x01 << 5;
            public final static int Code39_Full_ASCII_Disable     = 0x00 << 5;
            public final static int Code39_Full_ASCII_Enable      = 0x01 << 5;
            
    /**
     * Address 0x1E holds the Codabar fields in disjoint bits: enable 0x01, prefix 0x02, prefix
     * format 0x0C and check digit 0x30.
     */
    public static final int Codabar               = 0x1E; // Codabar bar code decoding settings
        public final static int Codabar_BP             = 1;
            public final static int Codabar_Disable        = 0x00;
            public final static int Codabar_Enable         = 0x01;
        public final static int Codabar_Prefix_BP      = 0x01 << 1;
            public final static int Codabar_Prefix_Disable    = 0x00;
            /**
             * 0x01 << Codabar_BP is 0x01 << 1 = 0x02, which is the same bit as Codabar_Prefix_BP.
             */
            public final static int Codabar_Prefix_Enable     = 0x01 << Codabar_BP;
        public final static int Codabar_Check_Digit_BP                      = 0x03 << 4;    
            public final static int Codabar_Check_Digit_Disable              = 0x00;
            public final static int Codabar_Check_Digit_Output               = 0x03 << 4;
            public final static int Codabar_Check_Digit_Not_Output           = 0x01 << 4;
        public final static int Codabar_Prefix_Format_BP     = 0x03 << 2;                           
            public final static int  Codabar_Prefix_Format_ABCD_ABCD = 0x00;                           
            /**
             * 0x01 << Codabar_Prefix_BP is 0x01 << 2 = 0x04, so the four formats come out as 0x00,
             * 0x04, 0x08 and 0x0C, all inside the mask 0x0C.
             */
            public final static int  Codabar_Prefix_Format_ABCD_TN_E = 0x01 << Codabar_Prefix_BP;                  
            public final static int  Codabar_Prefix_Format_abcd_abcd = 0x02 << 2;                           
            public final static int  Codabar_Prefix_Format_abcd_tn_e = 0x03 << 2;
        
    /**
     * Code128 and AIM128 share address 0x16 and are kept apart by the bits 0x01 and 0x10.
     */
    public static final int Code128                       = 0x16; // Code 128 bar code decoding settings
        
    public final static int Code128_BP                    = 0x01;    //The bit position
        public final static int Code128_Disable                = 0x00<< Code128_BP;
        public final static int Code128_Enable                 = 0x01; //1        
    /**
     * UCC_EAN_128 has its own address 0x17, with its enable flag in bit 0x01.
     */
    public final static int UCC_EAN_128                            = 0x17;
        public final static int UCC_EAN_128_BP                         = 0x01;//The bit position
        public final static int UCC_EAN_128_Disable                        = 0x00<< UCC_EAN_128_BP;
        public final static int UCC_EAN_128_Enable                         = 0x01; //1
        
        
    public final static int AIM128                         = 0x16;
        public final static int AIM128_BP                          = 0x01 << 4;//The bit position
        public final static int AIM128_Disable                      = 0x00;
        public final static int AIM128_Enable                       = 0x01 << 4; //16   
        
    /**
     * Address 0x12 is shared with ISBN: Code93 uses bits 0x08 and 0x60, and ISBN uses 0x01 and
     * 0x04.
     */
    public final static int Code93                            = 0x12;
        public final static int Code93_BP                        = 0x08;//The bit position
        public final static int Code93_Disable                    = 0x00;
        public final static int Code93_Enable                    = 0x01 << 3; //8  
        
        /**
         * The check-digit field is bits 5 and 6: 0x60 is Output and 0x20 is Not_Output.
         */
        public final static int Code93_Check_Digit_BP                    = 0x03 << 5;
        public final static int Code93_Check_Digit_Disable                 = 0x00<< 5;
        public final static int Code93_Check_Digit_Output                 = 0x03 << 5; //96
            public final static int Code93_Check_Digit_Not_Output              = 0x01 << 5;
        
    public static final int Data_Matrix              = 0x0C;
        
        
    public final static int Data_Matrix_BP                    = 0x08;// The bit position
        public final static int Data_Matrix_Disable                = 0x00;
        public final static int Data_Matrix_Enable                 = 0x01 << 3; // 8    
    
    
    /**
     * The mirror field at 0x4A is the two bits 0x0C, with values 0x00, 0x04 and 0x0C.
     */
    public final static int Data_Matrix_Mirror                 = 0x4A;
    
    // The bit position
    public final static int Data_Matrix_Mirror_BP                     = 0X03<< 2; 
    
    public final static int Data_Matrix_Mirror_Only_Positive          = 0X00;
    public final static int Data_Matrix_Mirror_Only_Mirror         = 0X01<< 2;
    public final static int Data_Matrix_Mirror_All        = 0X03<< 2;
    
    /**
     * The rectangular-code field at 0x4B is the low two bits, and Enable sets both of them.
     */
    public static final int Data_Matrix_Rectangular_Code              = 0x4B;
    // The bit position
    public final static int Data_Matrix_Rectangular_Code_BP                     = 0X03; 
    
    public final static int Data_Matrix_Rectangular_Code_Disable          = 0X00;
    public final static int Data_Matrix_Rectangular_Code_Enable          = 0X03;
    
    /**
     * Address 0x99 carries the Micro_QR enable flag in 0x04 and its mirror flag in 0x08.
     */
    public static final int Micro_QR           = 0x99;
        
    
    public final static int Micro_QR_BP                     = 0X04;
        public final static int Micro_QR_Disable                = 0X00;
        public final static int Micro_QR_Enable             = 0X01<< 2;

        // The bit position            
    public final static int Micro_QR_Mirror_BP                     = 0X01<< 3; 
    public final static int Micro_QR_Mirror_Disable          = 0X00;
    public final static int Micro_QR_Mirror_Enable          = 0X01<< 3;
    
    
    /**
     * Address 0x13 gives each EAN8 option its own bit: 0x01, 0x04, 0x08, 0x10, 0x20 and 0x40; in
     * each case Enable equals the mask and Disable is 0.
     */
    public static final int EAN8                      = 0x13;
    
    // The bit position
    public final static int EAN8_BP                   = 0x01;
        public final static int EAN8_Disable               = 0x00 << EAN8_BP;
        public final static int EAN8_Enable                = 0x01; //1  
                
        public final static int EAN8_Check_Digit_BP           = 0x01 << 2;
        public final static int EAN8_Check_Digit_Disable      = 0x00 << 2;
        public final static int EAN8_Check_Digit_Enable       = 0x01 << 2;
        
        public final static int EAN8_Must_Have_Extended_Code_BP  = 0x01 << 3;
        public final static int EAN8_Must_Have_Extended_Code_Disable     = 0x00 << 3;
        public final static int EAN8_Must_Have_Extended_Code_Enable     = 0x01 << 3;
                
        public final static int EAN8_Extended_Code_2_BP        = 0x01 << 4;
        public final static int EAN8_Extended_Code_2_Disable    = 0x00 << 4;
        public final static int EAN8_Extended_Code_2_Enable     = 0x01 << 4;
        
        public final static int EAN8_Extended_Code_5_BP        = 0x01 << 5;
        public final static int EAN8_Extended_Code_5_Disable    = 0x00 << 5;
        public final static int EAN8_Extended_Code_5_Enable     = 0x01 << 5;
                
        public final static int EAN8_CONVERT_To_EAN13_BP           = 0x01 << 6;
        public final static int EAN8_CONVERT_To_EAN13_Disable      = 0x00 << 6;
        public final static int EAN8_CONVERT_To_EAN13_Enable       = 0x01 << 6;  //64  
    
    /**
     * Address 0x11 uses bits 0x01 through 0x20 for EAN13 options, and ISSN takes bit 0x40 of the
     * same byte.
     */
    public static final int EAN13                     = 0x11;
    
    // The bit position
    public final static int EAN13_BP                  = 0x01;
        public final static int EAN13_Disable              = 0x00 << EAN13_BP;
        public final static int EAN13_Enable               = 0x01; //1  
        
        public final static int EAN13_Check_Digit_BP           = 0x01 << 2;
        public final static int EAN13_Check_Digit_Disable      = 0x00 << 2;
        public final static int EAN13_Check_Digit_Enable       = 0x01 << 2;
                
        public final static int EAN13_Must_Have_Extended_Code_BP  = 0x01 << 3;
        public final static int EAN13_Must_Have_Extended_Code_Disable     = 0x00 << 3;
        public final static int EAN13_Must_Have_Extended_Code_Enable     = 0x01 << 3;
                                
        public final static int EAN13_Extended_Code_2_BP        = 0x01 << 4;
        public final static int EAN13_Extended_Code_2_Disable    = 0x00 << 4;
        public final static int EAN13_Extended_Code_2_Enable     = 0x01 << 4;
        
        public final static int EAN13_Extended_Code_5_BP        = 0x01 << 5;
        public final static int EAN13_Extended_Code_5_Disable    = 0x00 << 5;
        public final static int EAN13_Extended_Code_5_Enable     = 0x01 << 5;
    
        
    /**
     * ISBN_Format has a single bit 0x04: clear selects ISBN_Format_13 and set selects
     * ISBN_Format_10.
     */
    public static final int ISBN                     = 0x12;
    
    // The bit position
    public final static int ISBN_BP                    = 0x01;
        public final static int ISBN_Disable                = 0x00 << ISBN_BP;
        public final static int ISBN_Enable                 = 0x01; //1  
        
        public final static int ISBN_Format_BP        = 0x01 << 2;
        public final static int ISBN_Format_13            = 0x00 << 2;
        public final static int ISBN_Format_10        = 0x01 << 2;    
    
    /**
     * ISSN is bit 0x40 at address 0x11, alongside the EAN13 bits.
     */
    public static final int ISSN                   = 0x11;
    
        public final static int ISSN_BP               = 0x1 << 6;
        public final static int ISSN_Disable                                = 0x0 << 6;
        public final static int ISSN_Enable             = 0x1 << 6;
    
    /**
     * Address 0x15 uses one bit per UPC_E option: 0x01, 0x04, 0x08, 0x10, 0x20, 0x40 and 0x80.
     * Together these masks cover 0xFD, leaving bit 0x02 unassigned.
     */
    public static final int UPC_E = 0x15;
    
    // The bit position
    public final static int UPC_E_BP               = 0x01;
        public final static int UPC_E_Disable               = 0x00 << UPC_E_BP;
        public final static int UPC_E_Enable                = 0x01; //1  
        
        public final static int UPC_E_Check_Digit_BP          = 0x01 << 2;
        public final static int UPC_E_Check_Digit_Disable     = 0x00 << 2;
        public final static int UPC_E_Check_Digit_Enable      = 0x01 << 2;
                
        public final static int UPC_E_Must_Have_Extended_Code_BP = 0x01 << 4;
        public final static int UPC_E_Must_Have_Extended_Code_Disable    = 0x00 << 4;
        public final static int UPC_E_Must_Have_Extended_Code_Enable     = 0x01 << 4;
        
        public final static int UPC_E_System_Character_BP           = 0x01 << 3;
        public final static int UPC_E_System_Character_Disable      = 0x00 << 3;
        public final static int UPC_E_System_Character_Enable       = 0x01 << 3;
        
        public final static int UPC_E_CONVERT_To_UPC_A_BP              = 0x01 << 7;
        public final static int UPC_E_CONVERT_To_UPC_A_Disable           = 0x00 << 7;
        public final static int UPC_E_CONVERT_To_UPC_A_Enable               = 0x01 << 7;
        
        public final static int UPC_E_Extended_Code_2_BP      = 0x01 << 5;
        public final static int UPC_E_Extended_Code_2_Disable = 0x00 << 5;
        public final static int UPC_E_Extended_Code_2_Enable  = 0x01 << 5;
        
        public final static int UPC_E_Extended_Code_5_BP        = 0x01 << 6;
        public final static int UPC_E_Extended_Code_5_Disable    = 0x00 << 6;
        public final static int UPC_E_Extended_Code_5_Enable     = 0x01 << 6;
    
    /**
     * UPC_A at 0x14 follows the UPC_E layout without the conversion bit, so its masks together
     * cover 0x7D.
     */
    public static final int UPC_A                     = 0x14;
    
    // The bit position
    public final static int UPC_A_BP               = 0x01;
        public final static int UPC_A_Disable               = 0x00 << UPC_A_BP;
        public final static int UPC_A_Enable                = 0x01; //1  
        
        public final static int UPC_A_Check_Digit_BP           = 0x01 << 2;
        public final static int UPC_A_Check_Digit_Disable      = 0x00 << 2;
        public final static int UPC_A_Check_Digit_Enable       = 0x01 << 2;
                
        public final static int UPC_A_Must_Have_Extended_Code_BP  = 0x01 << 4;
        public final static int UPC_A_Must_Have_Extended_Code_Disable     = 0x00 << 4;
        public final static int UPC_A_Must_Have_Extended_Code_Enable     = 0x01 << 4;
        
        public final static int UPC_A_System_Character_BP         = 0x01 << 3;
        public final static int UPC_A_System_Character_Disable    = 0x00 << 3;
        public final static int UPC_A_System_Character_Enable = 0x01 << 3;

                                
        public final static int UPC_A_Extended_Code_2_BP        = 0x01 << 5;
        public final static int UPC_A_Extended_Code_2_Disable    = 0x00 << 5;
        public final static int UPC_A_Extended_Code_2_Enable     = 0x01 << 5;
        
        public final static int UPC_A_Extended_Code_5_BP        = 0x01 << 6;
        public final static int UPC_A_Extended_Code_5_Disable    = 0x00 << 6;
        public final static int UPC_A_Extended_Code_5_Enable     = 0x01 << 6;
        
    /**
     * Address 0x19 is shared with ITF_6: Industrial25 uses bit 0x08 for enable and bits 0x60 for
     * its check digit.
     */
    public static final int Industrial25                      = 0x19;
    
    // The bit position   
    public final static int Industrial25_BP                    = 0x01 << 3;    
        public final static int Industrial25_Disable                = 0x00;
        public final static int Industrial25_Enable                 = 0x01 << 3;

        public final static int Industrial25_Check_Digit_BP                    = 0x03 << 5;                
        public final static int Industrial25_Check_Digit_Disable                 = 0x00;
        public final static int Industrial25_Check_Digit_Not_Output              = 0x01 << 5;
        public final static int Industrial25_Check_Digit_Output                 = 0x03 << 5;    
        
        
    /**
     * Address 0x18 holds Interleaved_2_Of_5 enable in 0x01, check digit in 0x0C and prepose in
     * 0x10, and ITF_14 also uses this address.
     */
    public static final int Interleaved_2_Of_5                   = 0x18;
    
    // The bit position
    public final static int Interleaved_2_Of_5_BP                 = 0x01;
        public final static int Interleaved_2_Of_5_Disable             = 0x00 << Interleaved_2_Of_5_BP;
        public final static int Interleaved_2_Of_5_Enable              = 0x01; //1  
            
        public final static int Interleaved_2_Of_5_Check_Digit_BP                    = 0x03 << 2;
        public final static int Interleaved_2_Of_5_Check_Digit_Disable              = 0x00;
        public final static int Interleaved_2_Of_5_Check_Digit_Output               = 0x03 << 2;
            public final static int Interleaved_2_Of_5_Check_Digit_Not_Output        = 0x01 << 2;    
                
        public final static int Interleaved_2_Of_5_Prepose_0_BP                        = 0x01 << 4; 
            /**
             * For prepose the set bit 0x10 is the Disable value and 0 is Enable.
             */
            public final static int Interleaved_2_Of_5_Prepose_0_Enable                    = 0x00 << 4;
            public final static int Interleaved_2_Of_5_Prepose_0_Disable                 = 0x01 << 4;    
        
    /**
     * Standard25 and Matrix_2_Of_5 share address 0x1A: Standard25 uses 0x10 and 0xC0, and
     * Matrix_2_Of_5 uses 0x01 and 0x0C.
     */
    public static final int Standard25                      = 0x1A;
    
    // The bit position   
    public final static int Standard25_BP                    = 0x01 << 4;    
        public final static int Standard25_Disable                = 0x00;
        public final static int Standard25_Enable                 = 0x01 << 4;

        public final static int Standard25_Check_Digit_BP                    = 0x03 << 6;              
        public final static int Standard25_Check_Digit_Disable                 = 0x00;
        public final static int Standard25_Check_Digit_Output                 = 0x03 << 6;  
            public final static int Standard25_Check_Digit_Not_Output                 = 0x01 << 6;
        
        
    public static final int Matrix_2_Of_5  = 0x1A;
    
    // The bit position
    public final static int Matrix_2_Of_5_BP                 = 0x01;
        public final static int Matrix_2_Of_5_Disable             = 0x00 << Matrix_2_Of_5_BP;   
        public final static int Matrix_2_Of_5_Enable              = 0x01;   
            
        public final static int Matrix_2_Of_5_Check_Digit_BP                    = 0x03 << 2;
        public final static int Matrix_2_Of_5_Check_Digit_Disable              = 0x00;
        public final static int Matrix_2_Of_5_Check_Digit_Output               = 0x03 << 2;
        public final static int Matrix_2_Of_5_Check_Digit_Not_Output                = 0x01 << 2;    
                
    
    /**
     * Code11 at 0x1D has a three-bit check-digit field (0x1C) holding the values 0 to 5 shifted
     * left by 2, plus an output flag in 0x20.
     */
    public static final int Code11  = 0x1D;
    
    // The bit position
    public final static int Code11_BP                 = 0x01;
        public final static int Code11_Disable             = 0x00 << Code11_BP;
        public final static int Code11_Enable              = 0x01;  //1  
            
        public final static int Code11_Check_Digit_BP                    = 0x07 << 2;   
            public final static int Code11_Check_Digit_Disable                = 0x00;         
            public final static int Code11_Check_Digit_MOD11                    = 0x01 << 2;    
            public final static int Code11_Check_Digit_MOD11_MOD11                = 0x02 << 2;
            public final static int Code11_Check_Digit_MOD11_MOD9                = 0x03 << 2;                
            /**
             * 0x04 << 2 = 0x10, which lands inside the field mask 0x1C.
             */
            public final static int Code11_Check_Digit_Len11_MOD11_MOD11        = 0x04 << 2;
            public final static int Code11_Check_Digit_Len11_MOD11_MOD9            = 0x05 << 2;
        
        public final static int Code11_Check_Digit_Output_BP                    = 0x01 << 5;
        public final static int Code11_Check_Digit_Output_Disable                 = 0x00;         
        public final static int Code11_Check_Digit_Output_Enable                = 0x01 << 5;
            
    
    /**
     * Address 0x1F is shared with Plessey: MSI_Plessey uses 0x08, 0x30 and 0x40, and Plessey uses
     * 0x01 and 0x06.
     */
    public static final int MSI_Plessey  = 0x1F;
    
    // The bit position
    public final static int MSI_Plessey_BP                 = 0x01 << 3;
        public final static int MSI_Plessey_Disable             = 0x00;     
        public final static int MSI_Plessey_Enable              = 0x01 << 3;    
            
        public final static int MSI_Plessey_Check_Digit_BP                    = 0x03 << 4;
        public final static int MSI_Plessey_Check_Digit_Disable                = 0x00;
        public final static int MSI_Plessey_Check_Digit_MOD10                = 0x01 << 4;
        public final static int MSI_Plessey_Check_Digit_MOD10_MOD10            = 0x02 << 4;
        /**
         * 0x03 << 4 = 0x30 sets both bits of the check-digit mask.
         */
        public final static int MSI_Plessey_Check_Digit_MOD10_MOD11                = 0x03 << 4;
    
        public final static int MSI_Plessey_Check_Digit_Output_BP                    = 0x01 << 6;
        public final static int MSI_Plessey_Check_Digit_Output_Disable                = 0x00;
        public final static int MSI_Plessey_Check_Digit_Output_Enable                = 0x01 << 6;
        
    
    /**
     * ITF_14 also uses address 0x18. Its check-digit mask 0x05 << 5 = 0xA0 covers bits 0x20 and
     * 0x80, and Output sets both while Not_Output sets only 0x20.
     */
    public static final int ITF_14   = 0x18;
    
    // The bit position
    public final static int ITF_14_BP                 = 0x01 << 5;
        public final static int ITF_14_Disable             = 0x00;     
        
        public final static int ITF_14_Check_Digit_BP                    = 0x05 << 5;       
            public final static int ITF_14_Check_Digit_Not_Output       = 0x01 << 5;
            public final static int ITF_14_Check_Digit_Output            = 0x05 << 5;
        
    /**
     * ITF_6 at 0x19 works with mask 0x05, which is bits 0x01 and 0x04; Output sets both and
     * Not_Output sets only 0x01.
     */
    public static final int ITF_6   = 0x19;
    
    // The bit position
    public final static int ITF_6_BP                 = 0x01;
        public final static int ITF_6_Disable             = 0x00;     
        
        public final static int ITF_6_Check_Digit_BP                    = 0x05;       
            public final static int ITF_6_Check_Digit_Not_Output           = 0x01;
            public final static int ITF_6_Check_Digit_Output                = 0x05;
        
    public static final int Plessey   = 0x1F;
        
    // The bit position
    public final static int Plessey_BP                 = 0x01;
        public final static int Plessey_Disable             = 0x00;     
        public final static int Plessey_Enable              = 0x01;
                
        public final static int Plessey_Check_Digit_BP                    = 0x03 << 1;       
            public final static int Plessey_Check_Digit_Disable              = 0x00;
            public final static int Plessey_Check_Digit_Not_Output           = 0x01 << 1;
            public final static int Plessey_Check_Digit_Output                = 0x03 << 1;
            
            
    /**
     * Address 0x1B packs five fields into disjoint bits: RSS14 at 0x01 with its AI flag at 0x04,
     * RSS_Limited at 0x08 and 0x20, and RSS_Expand at 0x40.
     */
    public static final int RSS14   = 0x1B;
            
    // The bit position
    public final static int RSS14_BP                 = 0x01;
        public final static int RSS14_Disable             = 0x00;     
        public final static int RSS14_Enable              = 0x01;
                    
        public final static int RSS14_Output_AI_BP                    = 0x01 << 2;       
            public final static int RSS14_Output_AI_Disable           = 0x00 << 2;
            public final static int RSS14_Output_AI_Enable                = 0x01 << 2;
    
    
    public static final int RSS_Limited   = 0x1B;   
    // The bit position
    public final static int RSS_Limited_BP                 = 0x01 << 3;
        public final static int RSS_Limited_Disable             = 0x00;     
        public final static int RSS_Limited_Enable              = 0x01 << 3;
                    
        public final static int RSS_Limited_Output_AI_BP                    = 0x01 << 5;       
                public final static int RSS_Limited_Output_AI_Disable           = 0x00 << 5;
                public final static int RSS_Limited_Output_AI_Enable                = 0x01 << 5;
                
                
    public static final int RSS_Expand   = 0x1B; 
                    
    // The bit position
    public final static int RSS_Expand_BP                 = 0x01 << 6;
            public final static int RSS_Expand_Disable             = 0x00;     
            public final static int RSS_Expand_Enable              = 0x01 << 6;
                        
            
    /**
     * Each check-data array holds two bytes, low byte first: {0xC4, 0x09} reads as 0x09C4 = 2500,
     * which matches its comment. Multiplying a value by its rate stays near 3,000,000 (2500 × 1200
     * = 3,000,000 and 26 × 115200 = 2,995,200), so the value falls as the rate rises.
     */
    public static final int BaudRate_CheckData_Length       = 2;
    
    public static final byte[] BaudRate_CheckData_1200        ={(byte)0xC4,0x09};//2500
    public static final byte[] BaudRate_CheckData_2400        ={(byte)0xE2,0x04};//1250
    public static final byte[] BaudRate_CheckData_4800        ={(byte)0x71,0x02};//625
    public static final byte[] BaudRate_CheckData_9600        ={(byte)0x39,0x01};//313
    public static final byte[] BaudRate_CheckData_14400       ={(byte)0xD0,0x00};//208
    public static final byte[] BaudRate_CheckData_19200       ={(byte)0x9C,0x00};//156
    public static final byte[] BaudRate_CheckData_38400       ={(byte)0x4E,0x00};//78
    public static final byte[] BaudRate_CheckData_57600       ={(byte)0x34,0x00};//52
    public static final byte[] BaudRate_CheckData_115200      ={(byte)0x1A,0x00};//26
                        
    /**
     * The plain rates line up in the same order as the check-data arrays and the
     * Setting_BaudRate_* values.
     */
    public static final int B1200           = 1200;
    public static final int B2400           = 2400;
    public static final int B4800           = 4800;
    public static final int B9600           = 9600;
    public static final int B14400          = 14400;
    public static final int B19200          = 19200;
    public static final int B38400          = 38400;
    public static final int B57600          = 57600;
    public static final int B115200         = 115200;
    
    /**
     * The Setting_BaudRate_* values run consecutively from 208 to 216 in rising rate order, 1200
     * up to 115200.
     */
    public static final int BaudRate_CheckData  = 0X2A;
    public static final int Setting_BaudRate_1200   = 208;
    public static final int Setting_BaudRate_2400   = 209;
    public static final int Setting_BaudRate_4800   = 210;
    public static final int Setting_BaudRate_9600   = 211;
    public static final int Setting_BaudRate_14400   = 212;
    public static final int Setting_BaudRate_19200   = 213;
    public static final int Setting_BaudRate_38400   = 214;
    public static final int Setting_BaudRate_57600   = 215;
    public static final int Setting_BaudRate_115200   = 216;
            
    // CRC over everything between the two prefix bytes and the trailing checksum
    public static boolean isChecksumValid( byte[] src, int len )
    {
        // Rejecting packets shorter than 7 bytes also keeps cData at a length of at least 3. For
        // len 7 or more with a null src, System.arraycopy throws NullPointerException, so
        // isValidPacket tests for null first.
        if(len < CMD_ACK_LENGTH)  return false;
        
        // The CRC is a bitwise one with polynomial 0x1021, starting at 0 and taking each byte most
        // significant bit first.
        int CRC = 0x0000;
        int i,j;
        // For len 8, cData covers bytes 2 to 5 (type, length and address); the prefix bytes 0 and
        // 1 and the checksum in bytes 6 and 7 are left out.
        byte[] cData = new byte[len - PcktIdType - PACKET_CHECKSUM_LENGTH];
        System.arraycopy(src, PcktIdType, cData, 0, len - PcktIdType - PACKET_CHECKSUM_LENGTH);
        for (i=0;i<cData.length;i++)
        {
            // j steps through 0x80, 0x40 and down to 0x01, picking out each bit of the byte from
            // the top; dividing 0x01 by 2 gives 0 and ends the loop after eight steps.
            for (j=0x80;j!=0;j/=2)
            {
                // When doubling carries into bit 16, the 0x10000 part of 0x11021 clears that bit
                // while 0x1021 is XORed in, so CRC stays below 0x10000 after every step.
                CRC*=2;
                if ((CRC&0x10000)!=0)
                    CRC = (CRC ^ 0x11021);
                // Each data bit is folded in after the shift. cData[i] is a signed byte, but
                // masking with j (at most 0x80) reads only the chosen bit.
                if ((cData[i]&j)!=0)
                    CRC = (CRC ^ 0x1021);
            }
        }
        // Indexes 2 and 3 of OdmUtil's four-byte result are compared with the two checksum bytes
        // in that order. In a big-endian array those indexes are the high and low bytes of the
        // 16-bit CRC.
        byte[] tempCRC = OdmUtil.intToBytesBe(CRC);
        return (src[len - PACKET_CHECKSUM_LENGTH] == tempCRC[2]) && (src[len - PACKET_CHECKSUM_LENGTH + 1] == tempCRC[3]) ? true : false;
    }   
    
    /**
     * This overload treats the whole array as the packet, and a null src throws
     * NullPointerException on src.length.
     */
    public static boolean isChecksumValid( byte[] src )
    {
        return isChecksumValid(src, src.length);
    }

    /**
     * Computes the same CRC as isChecksumValid over bytes 2 to len-3 and writes it into the last
     * two bytes in place, so the returned array is src itself. There is no length guard: a len
     * below 4 makes the copy size negative and throws NegativeArraySizeException, while
     * getCmdPacket always passes at least 8.
     */
    public static byte[] fillChecksum( byte[] src, int len )
    {    
        int CRC = 0x0000;
        int i,j;
        byte[] cData = new byte[len - PcktIdType - PACKET_CHECKSUM_LENGTH];
        System.arraycopy(src, PcktIdType, cData, 0, len - PcktIdType - PACKET_CHECKSUM_LENGTH);
        for (i=0;i<cData.length;i++)
        {
            for (j=0x80;j!=0;j/=2)
            {
                CRC*=2;
                if ((CRC&0x10000)!=0)
                    CRC = (CRC ^ 0x11021);
                if ((cData[i]&j)!=0)
                    CRC = (CRC ^ 0x1021);
            }
        }
        byte[] tempCRC = OdmUtil.intToBytesBe(CRC);
        // The checksum bytes lie outside the CRC range, so whatever they held before has no effect
        // on the result, and isChecksumValid accepts the array once they are written in this byte
        // order.
        System.arraycopy(tempCRC, 2, src, len - PACKET_CHECKSUM_LENGTH, PACKET_CHECKSUM_LENGTH);
        return src;
    }

    /**
     * This overload fills the checksum into the last two bytes of the whole array.
     */
    public static byte[] fillChecksum( byte[] src )
    {    
        return fillChecksum(src, src.length);
    }
        
    /**
     * Testing null before the checksum makes a null src give false instead of an exception, though
     * a src shorter than len still fails inside the copy.
     */
    public static boolean isValidPacket( byte[] src, int len )
    {
        return (src != null && isChecksumValid( src, len ));
    }
    
    /**
     * src.length is read before the null test in the two-argument form, so this overload needs a
     * non-null array.
     */
    public static boolean isValidPacket( byte[] src )
    {
        return isValidPacket(src, src.length);
    }
    
    /**
     * Builds a complete command frame. For example, addr {0x00, 0x0A}, type TYPE_WRITE and data
     * {0x01} produce nine bytes, 7E 00 08 01 00 0A 01, followed by the two CRC bytes.
     */
    public static byte[] getCmdPacket(byte[] addr, int type, byte[] data)
    {
        byte[] buf;
        // Null or empty data still gets an 8-byte frame, made of the six header bytes and the
        // checksum, with length byte 0.
        if((data != null) && (data.length > 0))
            buf = new byte[PcktIdDataStart + data.length + PACKET_CHECKSUM_LENGTH];
        else
            buf = new byte[MIN_PACKET_LENGTH];

        buf[PcktIdPerfix] = PREFIX_1;
        // Byte 1 is written as 0 in every command and is left out of the CRC.
        buf[PcktIdPerfix+1] = 0;
        buf[PcktIdType] = (byte)type;
        // The cast keeps only the low eight bits of data.length, so lengths 0 to 255 round-trip
        // and 256 would be stored as 0.
        buf[PcktIdLength] = (byte)(data != null ? data.length : 0);
    
        // addr is copied at offset 4 with its own length, and data is then copied from offset 6,
        // so the address field holds two bytes. A null or empty addr leaves bytes 4 and 5 at the
        // zero they got when the array was created.
        if(addr != null && addr.length > 0)
            System.arraycopy(addr, 0, buf, PcktIdAddr, addr.length);
    
        if(data != null && data.length > 0)
            System.arraycopy(data, 0, buf, PcktIdDataStart, data.length);
        
        // The checksum is written last, once every covered byte from offset 2 onward is in place;
        // writing it any earlier would leave out the type, length, address or data.
        fillChecksum(buf,buf.length);
        return buf;
    }

    /**
     * Returns the first byte only when the CRC over size bytes passes. Otherwise, including when
     * the array is null or shorter than 7, it returns PREFIX_UNKNOW.
     */
    public static int getPacketPrefixCode(byte[] packet, int size)
    {
        if (null == packet)
        {
            return PREFIX_UNKNOW;
        }

        if (isChecksumValid(packet, size))
        {
            // Masking with 0xff turns the signed byte into a value from 0 to 255, so it can equal
            // PREFIX_1 (0x7E) or PREFIX_2 (0x02).
            return (packet[PcktIdPerfix]&0xff);
        }
        else
        {
            return PREFIX_UNKNOW;
        }
    }

    /**
     * A null packet throws NullPointerException on packet.length before the null test in the
     * two-argument form runs.
     */
    public static int getPacketPrefixCode(byte[] packet)
    {
        return getPacketPrefixCode(packet, packet.length);
    }

    /**
     * Follows the same rules as getPacketPrefixCode but reads byte 2, returning TYPE_UNKNOW (3)
     * when the packet is null or its CRC fails.
     */
    public static int getPacketTypeCode(byte[] packet, int size)
    {
        if (null == packet)
        {
            return TYPE_UNKNOW;
        }

        if (isChecksumValid(packet, size))
        {
            // Masking with 0xff keeps the type between 0 and 255, so it compares directly with
            // TYPE_SUCCESS, TYPE_READ and the other type codes.
            return (packet[PcktIdType]&0xff);
        }
        else
        {
            return TYPE_UNKNOW;
        }
    }

    /**
     * This overload has the same null behaviour as the single-argument getPacketPrefixCode.
     */
    public static int getPacketTypeCode(byte[] packet)
    {
        return getPacketTypeCode(packet, packet.length);
    }

    /**
     * Accepts a packet only when its prefix is PREFIX_2 and its type is TYPE_SUCCESS (0); the CRC
     * is computed once in each getter. A null packet, a bad checksum or any other prefix or type
     * returns null.
     */
    public static String parseDecodeData(byte[] packet, int size)
    {
        int nPrefix = getPacketPrefixCode(packet, size);
        
        if ((nPrefix == PREFIX_2) && (getPacketTypeCode(packet, size) == TYPE_SUCCESS))
        {
            // The payload runs from offset 4 up to the checksum. For size 10 that is 10 - 4 - 2 =
            // 4 bytes at offsets 4 to 7, and OdmUtil.bytesToHexString renders them as text.
            return OdmUtil.bytesToHexString(packet, PcktIdRetDataStart, size - PcktIdRetDataStart - PACKET_CHECKSUM_LENGTH);
        }
        else
        {
            return null;
        }
    }

    /**
     * This overload uses the whole array, and a null packet throws on packet.length.
     */
    public static String parseDecodeData(byte[] packet)
    {
        return parseDecodeData(packet, packet.length);
    }
    
    /**
     * Clears the bits of bp in the value passed as addr, then adds data. When bp is between 0 and
     * 255, 255 - bp is its complement within one byte, so bits of addr above the low byte are
     * dropped. data should lie within bp, in which case the addition acts like a bitwise OR. For
     * example, parseData(0x5A, Code39_Check_Digit_BP 0x18, Code39_Check_Digit_Not_Output 0x08)
     * gives 0x5A & 0xE7 = 0x42, plus 0x08 = 0x4A.
     */
    public static int parseData(int addr, int bp, int data){
        return (addr & (255 - bp)) + data;
    }
}
