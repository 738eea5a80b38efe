/*
 * Runs one session against a real board. A listener prints each received frame's time, port and
 * bytes as hex. Three single frames are sent, then a clear-alarm frame repeats every 200 ms for
 * about a second before the port is closed. Without an argument, args[0] throws before any port is
 * made.
 */
package com.dortario.control.serialport;

import com.dortario.control.api.ControlAPI;
import com.dortario.control.bean.ComBean;
import com.dortario.control.codec.ByteUtil;
import com.dortario.control.impl.OnDispRecDataListener;

/**
 * Example, not a test: drives the board on the serial device given as the only argument and
 * prints what comes back.
 */
public class SerialPortExample {

    public static void main(String[] args) throws InterruptedException {
        SerialPortInstance port = new SerialPortInstance(args[0], 9600);
        port.setOnDataReceiveListener(new OnDispRecDataListener() {
            @Override
            public void onDispRecData(ComBean comBean) {
                System.out.println(comBean.sRecTime + " " + comBean.sComPort + " " + ByteUtil.bytesToHex(comBean.bRec));
            }
        });
        SerialPortOpt.openComPort(null, port); // an app passes its Context
        SerialPortOpt.sendPortData(port, ControlAPI.ctrOffSetOpen(1));
        SerialPortOpt.sendPortData(port, ControlAPI.setSysTime());
        SerialPortOpt.sendPortData(port, ControlAPI.getEvent());
        // Each sleep gives replies time to reach the listener before the next step and before
        // closing.
        Thread.sleep(500);

        SerialPortOpt.setSendData(port, ControlAPI.getSysCmdClearAlarm());
        SerialPortOpt.setDelayTime(port, 200);
        SerialPortOpt.setAutoSend(port, true);
        Thread.sleep(1000);
        SerialPortOpt.setAutoSend(port, false);
        Thread.sleep(1000);

        SerialPortOpt.closeComPort(port);
    }
}
