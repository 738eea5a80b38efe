/*
 * Static helpers that forward to an AbstractSerialPort: opening, closing with the loop sender
 * paused first, sending hex strings, and setting the loop data, the delay and the auto-send state.
 * The two send helpers skip a null or closed port; the open and setter helpers do not check for
 * null.
 */
package com.dortario.control.serialport;

import android.content.Context;

public class SerialPortOpt {

    public static void openComPort(Context context, AbstractSerialPort serialPort) {
        serialPort.open();
    }

    public static void closeComPort(AbstractSerialPort serialPort) {
        if (null != serialPort) {
            // Pausing before close() stops the loop from writing while the device is being closed.
            serialPort.stopSend();
            serialPort.close();
        }
    }
    public static void sendPortData(AbstractSerialPort serialPort, String szTxt) {
        if (null != serialPort && serialPort.isOpen()) {
            serialPort.sendHex(szTxt);
        }
    }

    public static void sendData(AbstractSerialPort serialPort, String data) {
        if (null != serialPort && serialPort.isOpen()) {
            serialPort.sendHex(data);
        }
    }


    /**
     * Resuming has an effect only after open(), because the send thread is created there.
     */
    public static void setAutoSend(AbstractSerialPort serialPort, boolean isAutoSend) {
        if (isAutoSend) {
            serialPort.startSend();
        } else {
            serialPort.stopSend();
        }
    }

    public static void setSendData(AbstractSerialPort serialPort, String data) {
        serialPort.setHexLoopData(data);
    }

    public static void setDelayTime(AbstractSerialPort serialPort, int iDelay) {
        serialPort.setiDelay(iDelay);
    }



}
