/*
 * Setup starts the echo stub and takes the device path from the first line it prints. It then
 * builds the shared port at 9600 with a listener that pushes each ComBean into a queue. Tests wait
 * on that queue through next with timeouts, so a missing reply shows up as null rather than a
 * hang. After each test the port is closed and the queue emptied, so one test's beans cannot
 * satisfy another.
 */
package com.dortario.control.serialport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dortario.control.api.ControlAPI;
import com.dortario.control.bean.ComBean;
import com.dortario.control.codec.ByteUtil;
import com.dortario.control.impl.OnDispRecDataListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against stubs/device.py, which echoes every byte back. One SerialPortInstance serves the
 * class: each test opens it and closeComPort ends it, so reopening is tried too.
 */
public class SerialPortInstanceTest {

    private static Process device;
    private static String path;
    private static SerialPortInstance port;
    private static final BlockingQueue<ComBean> received = new LinkedBlockingQueue<ComBean>();

    @BeforeClass
    public static void startDevice() throws Exception {
        // The relative script path means the tests must run from the project root with python3 on
        // the PATH.
        device = new ProcessBuilder("python3", "stubs/device.py").start();
        path = firstLine(device);
        port = new SerialPortInstance(path, 9600);
        port.setOnDataReceiveListener(new OnDispRecDataListener() {
            @Override
            public void onDispRecData(ComBean comBean) {
                received.add(comBean);
            }
        });
    }

    @AfterClass
    public static void stopDevice() {
        device.destroy();
    }

    @After
    public void closePort() {
        // openAndClose already leaves the port closed, so this also expects closeComPort to accept
        // a closed port without failing.
        SerialPortOpt.closeComPort(port);
        received.clear();
    }

    private static String firstLine(Process process) throws Exception {
        return new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    }

    private static String next(long millis) throws InterruptedException {
        ComBean comBean = received.poll(millis, TimeUnit.MILLISECONDS);
        return comBean == null ? null : ByteUtil.bytesToHex(comBean.bRec);
    }

    @Test
    public void openAndClose() throws Exception {
        // Baud rate and port can change only while the port is closed. Both setters return true
        // before opening and after closing, and false while open.
        assertTrue(port.setBaudRate(19200));
        SerialPortOpt.openComPort(null, port);
        assertTrue(port.isOpen());
        // stty prints the tty's current speed, which shows that the 19200 set before opening
        // reached the device.
        assertEquals("19200", firstLine(new ProcessBuilder("stty", "-F", path, "speed").start()));
        assertFalse(port.setBaudRate(9600));
        assertFalse(port.setPort("/dev/null"));

        SerialPortOpt.closeComPort(port);
        assertFalse(port.isOpen());
        // Closing must end the dispatch thread within two seconds, and a later send on the closed
        // port must not throw.
        Thread dispatch = port.DispQueue;
        dispatch.join(2000);
        assertFalse(dispatch.isAlive());
        SerialPortOpt.sendPortData(port, ControlAPI.getSysCmdClearAlarm());
        assertTrue(port.setBaudRate(9600));
        assertTrue(port.setPort("/dev/no-such-tty"));
        // Opening a missing device must throw with the path in its message, as both of
        // SerialPort's failure messages include it. The finally block restores the stub path so
        // later tests can open again.
        try {
            SerialPortOpt.openComPort(null, port);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("/dev/no-such-tty"));
        } finally {
            port.setPort(path);
        }
        assertFalse(port.isOpen());
    }

    @Test
    public void framesComeBackOneComBeanEach() throws Exception {
        SerialPortOpt.openComPort(null, port);
        // Two frames sent in one write must come back as two ComBeans, in order.
        SerialPortOpt.sendPortData(port, ControlAPI.ctrOffSetOpen(3) + ControlAPI.ctrOffSetClose(4));
        ComBean first = received.poll(2, TimeUnit.SECONDS);
        assertEquals(path, first.sComPort);
        assertEquals("BCBCBC400001030278", ByteUtil.bytesToHex(first.bRec));
        assertEquals("BCBCBC41000104027A", next(2000));

        // The leading bytes 01 02 are not a frame header and must be skipped before the
        // clear-alarm frame.
        SerialPortOpt.sendPortData(port, "0102" + ControlAPI.getSysCmdClearAlarm());
        assertEquals("BCBCBC120001010248", next(2000));

        // A length field of 0 is dropped; the next good frame still arrives.
        SerialPortOpt.sendPortData(port, ControlAPI.getSysId());
        // The pause lets the zero-length echo be handled first. The final empty poll shows it
        // never becomes a bean.
        Thread.sleep(300);
        SerialPortOpt.sendPortData(port, ControlAPI.ctrOffSetOpen(5));
        assertEquals(ControlAPI.ctrOffSetOpen(5), next(2000));
        assertNull(next(300));
    }

    @Test
    public void loopFrameRepeatsUntilStopped() throws Exception {
        SerialPortOpt.openComPort(null, port);
        SerialPortOpt.setSendData(port, ControlAPI.ctrOffSetOpen(7));
        SerialPortOpt.setDelayTime(port, 100);
        SerialPortOpt.setAutoSend(port, true);
        for (int i = 0; i < 3; i++) {
            assertEquals(ControlAPI.ctrOffSetOpen(7), next(2000));
        }
        SerialPortOpt.setAutoSend(port, false);
        // Waiting a second lets frames sent before stopping arrive, so the clear and the empty
        // poll test only what comes after.
        Thread.sleep(1000);
        received.clear();
        assertNull(next(1000));
    }

    @Test
    public void parseLen() {
        assertEquals(300, port.parseLen(ByteUtil.hexToBytes("BCBCBC40012C"), 0));
        // The top bit of the high length byte is expected to be ignored, so 0x80 0x90 gives 0x0090
        // = 144 while 0x01 0x2C gives 300. Starting at offset 1 in this six-byte buffer is
        // expected to give 0.
        assertEquals(144, port.parseLen(ByteUtil.hexToBytes("BCBCBC408090"), 0));
        assertEquals(0, port.parseLen(ByteUtil.hexToBytes("BCBCBC40012C"), 1));
    }
}
