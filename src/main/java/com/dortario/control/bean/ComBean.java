/*
 * Holds one received frame: a copy of its first size bytes, the name of the port it came from, and
 * the local receive time formatted as HH:mm:ss.
 */
package com.dortario.control.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ComBean {
    public byte[] bRec = null;
    public String sRecTime = "";
    public String sComPort = "";

    public ComBean(String sPort, byte[] buffer, int size) {
        sComPort = sPort;
        bRec = new byte[size];
        for (int i = 0; i < size; i++) {
            bRec[i] = buffer[i];
        }
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
        sRecTime = sDateFormat.format(new Date());
    }
}
