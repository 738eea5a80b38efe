package com.dortario.control.codec;

public class ByteUtil {

    /**
     * "BC0A" gives {0xBC, 0x0A}: two hex digits a byte, upper or lower case.
     */
    public static byte[] hexToBytes(String hex) {
        // A trailing odd digit is ignored. A non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Uppercase hex without spaces.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives 0 to 255, so every byte prints as exactly two digits.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
