package com.dortario.control.codec;

public class TimeUtil {

    /**
     * The current time in Unix seconds as 8 uppercase hex digits (4 bytes).
     */
    public static String nowHex() {
        // Pads to 8 digits with leading zeros. Past 0xFFFFFFFF seconds the string grows longer.
        return String.format("%08X", System.currentTimeMillis() / 1000);
    }
}
