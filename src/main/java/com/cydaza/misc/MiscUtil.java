/*
 * Holds constants only: pin state values, and for each device a node path, an IO number and pin
 * ids, which are passed together as the devName, miscIo and pin arguments of MiscDevice. Several
 * groups share a node path and IO number and differ only in which pin ids they name.
 */
package com.cydaza.misc;

public class MiscUtil {

	
	/**
	 * IO_STATE_LOW and IO_STATE_HIGH are the states that setPinLow and setPinHigh send.
	 * IO_STATE_UNKNOW has the same value, -1, that MiscDevice returns for rejected arguments.
	 */
	public static final int IO_STATE_UNKNOW = -1;
	public static final int IO_STATE_LOW = 0;
	public static final int IO_STATE_HIGH = 1;	
	
	/**
	 * The ids of this group start at 1, while most other groups start at 0.
	 */
	public static final String POS_MISC_DEV = "/dev/poss";
	public static final int POS_MISC_IO = 0x50;
	public static final int POS_PIN_PWR = 1;
	public static final int POS_PIN_PWD = 2;
	public static final int POS_PIN_RST = 3;

	public static final String RFID_MISC_DEV = "/dev/rfidctl";
	/**
	 * The RFID, RDM, AS60x and FM1930 groups all use 0x4d but each names its own node path, so the
	 * path is what tells them apart.
	 */
	public static final int RFID_MISC_IO = 0x4d;
	
	public static final int RFID_PID_RS232_EN = 0x0;
	public static final int RFID_PID_POWER_EN = 0x1;
	public static final int RFID_PID_RESET = 0x2;
	public static final int RFID_PID_PRGM_EN = 0x3;	
	
	public static final String JPTC_MISC_DEV = "/dev/ltpd02";
	public static final int JPTC_MISC_IO = 0x54;
	public static final int JPTC_SET_PVDD = 0;
	
	public static final String RFID_RDM_MISC_DEV = "/dev/rdm";
	public static final int RFID_RDM_MISC_IO = 0x4d;
	public static final int RFID_RDM_SET_PVDD = 0;

	public static final String AS60x_MISC_DEV = "/dev/as602ctl";
	public static final int AS60x_MISC_IO = 0x4d;
	public static final int AS60x_PID_RESET = 0;
	public static final int AS60x_PID_POWER = 1;

	public static final String FM1930_MISC_DEV = "/dev/fm1930";
	public static final int FM1930_MISC_IO = 0x4d;
	public static final int FM1930_SET_PVDD = 0;
	public static final int FM1930_SET_RESET = 1;
	
	/**
	 * This group's ids are 10 and 11 rather than starting at 0.
	 */
	public static final String BD1_MISC_DEV = "/dev/extgps_bd_1";
	public static final int BD1_MISC_IO = 0x47;
	public static final int BD1_PID_POWER = 0xa;	
	public static final int BD1_PID_GET_STATE = 0xb;

	public static final String SE955_MISC_DEV = "/dev/SE955_MISC";
	/**
	 * The SE955 group uses pin ids 0 through 7, each once.
	 */
	public static final int SE955_MISC_IO = 0xa3;
	public static final int SE955_PID_AP_1D_TRIG = 0x4;
	public static final int SE955_PID_AP_SW_CTS = 0x7;
	public static final int SE955_PID_AP_SW_RTS = 0x6;
	public static final int SE955_PID_BP_POWER_EN = 0x1;
	public static final int SE955_PID_AP_1D_PD_EN = 0x0;	
	public static final int SE955_PID_AP_1D_FLASH = 0x2;
	public static final int SE955_PID_AP_1D_AIM = 0x5;
	public static final int SE955_PID_AP_1D_BEEPER = 0x3;	
	
	/**
	 * UE966, M3CCD, EM1300, EM3000 and EM3900 reuse this same node path and 0xa3. Wherever they
	 * share a pin name with SE955, they also share its value; TRIG is 4, POWER_EN is 1 and PD_EN
	 * is 0 in every group.
	 */
	public static final String UE966_MISC_DEV = "/dev/SE955_MISC";
	public static final int UE966_MISC_IO = 0xa3;
	
	public static final int UE966_PID_AP_1D_TRIG = 0x4;
	public static final int UE966_PID_AP_SW_CTS = 0x7;
	public static final int UE966_PID_AP_SW_RTS = 0x6;
	public static final int UE966_PID_BP_POWER_EN = 0x1;
	public static final int UE966_PID_AP_1D_PD_EN = 0x0;	
	public static final int UE966_PID_AP_1D_FLASH = 0x2;
	public static final int UE966_PID_AP_1D_AIM = 0x5;
	public static final int UE966_PID_AP_1D_BEEPER = 0x3;	
	
	public static final String M3CCD_MISC_DEV = "/dev/SE955_MISC";
	public static final int M3CCD_MISC_IO = 0xa3;
	
	public static final int M3CCD_PID_AP_1D_TRIG = 0x4;
	public static final int M3CCD_PID_AP_SW_CTS = 0x7;
	public static final int M3CCD_PID_AP_SW_RTS = 0x6;
	public static final int M3CCD_PID_BP_POWER_EN = 0x1;
	public static final int M3CCD_PID_AP_1D_PD_EN = 0x0;	
	public static final int M3CCD_PID_AP_1D_FLASH = 0x2;
	public static final int M3CCD_PID_AP_1D_AIM = 0x5;
	public static final int M3CCD_PID_AP_1D_BEEPER = 0x3;	
	
	public static final String EM1300_MISC_DEV = "/dev/SE955_MISC";
	public static final int EM1300_MISC_IO = 0xa3;
	
	public static final int EM1300_PID_AP_1D_TRIG = 0x4;
	public static final int EM1300_PID_BP_POWER_EN = 0x1;
	public static final int EM1300_PID_AP_1D_PD_EN = 0x0;
	/**
	 * On the shared node path, 0x8 is the only pin id above 7.
	 */
	public static final int EM1300_PID_AP_1D_RU = 0x8;
	
	public static final String EM3000_MISC_DEV = "/dev/SE955_MISC";
	public static final int EM3000_MISC_IO = 0xa3;
	
	public static final int EM3000_PID_AP_1D_TRIG = 0x4;
	public static final int EM3000_PID_BP_POWER_EN = 0x1;
	public static final int EM3000_PID_AP_1D_PD_EN = 0x0;
	
	public static final String EM3900_MISC_DEV = "/dev/SE955_MISC";
	public static final int EM3900_MISC_IO = 0xa3;
	
	public static final int EM3900_PID_AP_1D_TRIG = 0x4;
	public static final int EM3900_PID_BP_POWER_EN = 0x1;
	public static final int EM3900_PID_AP_1D_PD_EN = 0x0;
	public static final int EM3900_PID_AP_1D_BEEPER = 0x3;	
	
}
