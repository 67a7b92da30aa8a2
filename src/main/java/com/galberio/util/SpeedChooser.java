package com.galberio.util;

/**
 * The baud rate that a PRTK code names: after the five letters of the protocol
 * and the version digit come the first digits of the speed, as in
 * "IRSER11201RU" (1200) or "SISER19601RU" (9600).
 */
public class SpeedChooser {

    static final int[] speeds = {1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};

    public static int chooseSpeed(String prtk) {
        if (prtk != null && prtk.length() >= 9) {
            String digits = prtk.substring(6, 9);
            for (int speed : speeds)
                if (String.valueOf(speed).startsWith(digits))
                    return speed;
        }
        return 1200;
    }
}
