/*
 * Checks ControlAPI frame strings against hand-computed hex. Each frame is BC BC BC, a command
 * byte, a two-byte length, the payload and a two-byte sum of all earlier bytes. The event test
 * changes the static fields in Constants and resets them to 0 in a finally block, because every
 * getEvent call reads them.
 */
package com.dortario.control.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortario.control.Constants;

import org.junit.Test;

public class ControlAPITest {

    @Test
    public void queryFramesHaveNoPayload() {
        // With no payload the checksum is 3 * 0xBC = 0x234 plus the command byte, so 0x234 + 0x01
        // = 0x0235.
        assertEquals("BCBCBC0100000235", ControlAPI.getSysId());
        assertEquals("BCBCBC0200000236", ControlAPI.getCheckSum());
        assertEquals("BCBCBC0400000238", ControlAPI.getSysTime());
        assertEquals("BCBCBC1000000244", ControlAPI.getOffSetStatu());
    }

    @Test
    public void eventQuerySendsLowBytesOnceBothConstantsAreSet() {
        try {
            Constants.CONTROL_EVENT_PACKET_ID = 0x105;
            // With only the ID set, the payload stays 0000. Once both are set it carries their low
            // bytes: 0x105 gives 05 and 0x207 gives 07, so the sum rises by 0x0C from 0x247 to
            // 0x253. Clearing the ID brings back 0000.
            assertEquals("BCBCBC11000200000247", ControlAPI.getEvent());
            Constants.CONTROL_EVENT_PACKET_NUMBER = 0x207;
            assertEquals("BCBCBC11000205070253", ControlAPI.getEvent());
            Constants.CONTROL_EVENT_PACKET_ID = 0;
            assertEquals("BCBCBC11000200000247", ControlAPI.getEvent());
        } finally {
            Constants.CONTROL_EVENT_PACKET_ID = 0;
            Constants.CONTROL_EVENT_PACKET_NUMBER = 0;
        }
    }

    @Test
    public void clearAlarm() {
        assertEquals("BCBCBC120001010248", ControlAPI.getSysCmdClearAlarm());
    }

    @Test
    public void setSysTimeCarriesNow() {
        String frame = ControlAPI.setSysTime();
        assertEquals(24, frame.length());
        assertEquals("BCBCBC240004", frame.substring(0, 12));
        long sent = Long.parseLong(frame.substring(12, 20), 16);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sent) <= 5);
        int sum = 0;
        for (int i = 0; i < 20; i += 2) {
            sum += Integer.parseInt(frame.substring(i, i + 2), 16);
        }
        assertEquals(String.format("%04X", sum & 0xFFFF), frame.substring(20));
    }

    @Test
    public void outputs() {
        StringBuilder allOpen = new StringBuilder("BCBCBC300020");
        StringBuilder allClose = new StringBuilder("BCBCBC300020");
        for (int i = 0; i < 32; i++) {
            allOpen.append("FF");
            allClose.append("00");
        }
        // 0x284 for the header, plus 32 * 0xFF for the payload
        assertEquals(allOpen + "2264", ControlAPI.ctrOffSetAllOpen());
        assertEquals(allClose + "0284", ControlAPI.ctrOffSetAllClose());
        assertEquals("BCBCBC400001030278", ControlAPI.ctrOffSetOpen(3));
        assertEquals("BCBCBC41000104027A", ControlAPI.ctrOffSetClose(4));
    }
}
