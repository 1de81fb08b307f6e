/*
 * Holds device node paths for serial ports, keyed by hardware model, for passing to the TtyDevice
 * constructor. Several constants share the same path, so different model names can open one node.
 */
package com.cydaza.tty;

public class TtyUtil {
    /**
     *SE955 Device Name
     */
    public static final String SE955_TTY_DEV = "/dev/ttyMSM2";

    /**
     *E11 printer's device name
     */
    public static final String E11_PRINTER_TTY_DEV = "/dev/ttyMSM2";
    /**
     * This holds the same path as the constant above it; each is a separate literal, so editing
     * one leaves the other as it was.
     */
    public static final String E11_PRINTER_TTY_DEV_SPRT = "/dev/ttyMSM2";

    /**
     *E11_pos Device Name
     */
    public static final String E11_POS_TTY_DEV = "/dev/ttyHS1";

    /**
     *E11 rfid's Device Name
     */
    public static final String E11_RFID_TTY_DEV = "/dev/ttyHS0";

    /**
     *E6 series rfid device name
     */
    public static final String E6S_RFID_TTY_DEV = "/dev/ttyHSL0";
    
    /**
     * This path is shared with the constants above and below that also name /dev/ttyHSL0.
     */
    public static final String SNOW_RFID_TTY_DEV = "/dev/ttyHSL0";
    
    public static final String E9_RFID_TTY_DEV = "/dev/ttyHSL2";
    
    public static final String A4_RFID_RDM_TTY_DEV = "/dev/ttyHS1";
    
    public static final String E11_AS60x_TTY_DEV = "/dev/ttyMSM0";
    
    /**
     * This path matches other constants, although the similar constants for other models use
     * /dev/ttyMSM0 or /dev/ttyHSL1.
     */
    public static final String E9_AS60x_TTY_DEV = "/dev/ttyHSL0";

    /**
     *E6 AS60x Device
     */
    public static final String E6F_AS60x_TTY_DEV = "/dev/ttyHSL1";

    public static final String E8_RFID_TTY_DEV = "/dev/ttyHSL0";
  
    public static final String E8_AS60x_TTY_DEV = "/dev/ttyMSM0";

    /**
     *EM1300 device name
     */
    public static final String EM1300_TTY_DEV = "/dev/ttyMSM2";

    /**
     * M3CCD
     */
    public static final String M3CCD_TTY_DEV = "/dev/ttyMSM2";
    
    /**
     * UE966
     */
    public static final String UE966_TTY_DEV = "/dev/ttyMSM2";
    
    /**
     * FM1930
     */
    public static final String MC207_FM1930_TTY_DEV = "/dev/ttyHS1";
    
    /**
     * EM3000
     */
    public static final String EM3000_TTY_DEV = "/dev/ttyMSM2";
    
    /**
     * EM3900
     */
    public static final String EM3900_TTY_DEV = "/dev/ttyMSM2";
}
