package com.dortario.control;

import com.dortario.control.codec.ByteUtil;

/**
 * Builds a command frame: BC BC BC, cmd, len (2 bytes, big-endian), the payload, then the sum of
 * all bytes before it (low 16 bits, big-endian).
 */
public class FrameBuilder {

    /**
     * len is written as given and is not taken from data, so callers keep the two equal. Null data
     * gives an empty payload.
     */
    public static String buildFrame(int cmd, int len, byte[] data) {
        int dataLen = data == null ? 0 : data.length;
        byte[] frame = new byte[6 + dataLen + 2];
        frame[0] = (byte) 0xBC;
        frame[1] = (byte) 0xBC;
        frame[2] = (byte) 0xBC;
        frame[3] = (byte) cmd;
        // Only the low 16 bits of len are kept.
        frame[4] = (byte) (len >> 8);
        frame[5] = (byte) len;
        if (data != null) {
            System.arraycopy(data, 0, frame, 6, dataLen);
        }
        int sum = 0;
        // The sum covers header and payload. The three BC bytes give 0x234, so cmd 0x01 with no
        // payload ends 0235.
        for (int i = 0; i < frame.length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 2] = (byte) (sum >> 8);
        frame[frame.length - 1] = (byte) sum;
        return ByteUtil.bytesToHex(frame);
    }
}
