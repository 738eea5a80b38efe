/*
 * Drives a serial device with two background threads. One thread reads bytes into a buffer, splits
 * them into frames that begin with three 0xBC bytes, and hands each frame to the subclass's
 * onDataReceived. The other thread repeatedly writes the loop data at a fixed delay while it is
 * resumed. Port and baud rate can be changed only before open(). open() creates the streams and
 * starts both threads, with the sender paused until startSend(). close() interrupts both threads
 * and closes the device.
 */
package com.dortario.control.serialport;

import com.dortario.control.bean.ComBean;
import com.dortario.control.codec.ByteUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class AbstractSerialPort {

    /**
     * 串口设备
     */
    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadThread mReadThread;
    private SendThread mSendThread;

    private String sPort = "/dev/ttyHSL1";
    private int iBaudRate = 9600;
    private boolean _isOpen = false;
    /**
     * Bytes the send thread writes on each cycle; the setters can replace them at any time.
     */
    private byte[] _bLoopData = new byte[]{0x30};

    /**
     * Milliseconds the send thread sleeps between loop writes.
     */
    private int iDelay = 500;


    public AbstractSerialPort(String sPort, int iBaudRate) {
        this.sPort = sPort;
        this.iBaudRate = iBaudRate;
    }

    public AbstractSerialPort() {
        this("/dev/ttyHSL1", 9600);
    }

    public AbstractSerialPort(String sPort) {
        this(sPort, 9600);
    }

    /**
     * Integer.parseInt throws NumberFormatException if the text is not a valid integer.
     */
    public AbstractSerialPort(String sPort, String sBaudRate) {
        this(sPort, Integer.parseInt(sBaudRate));
    }

    /**
     * 打开串口
     */
    public void open() {
        mSerialPort = new SerialPort(new File(sPort), iBaudRate, 0);
        mOutputStream = mSerialPort.getOutputStream();
        mInputStream = mSerialPort.getInputStream();

        // 开启接收线程
        mReadThread = new ReadThread();
        mReadThread.start();
        // 开启发送线程
        mSendThread = new SendThread();
        // The send thread starts paused, so nothing is written until startSend() resumes it.
        mSendThread.pause();
        mSendThread.start();
        _isOpen = true;
    }

    /**
     * 关闭串口
     */
    public void close() {
        // Interrupting only asks the threads to stop; the read thread exits at its next loop
        // check.
        if (null != mReadThread) {
            mReadThread.interrupt();// 终止线程
        }
        if (null != mSendThread) {
            mSendThread.interrupt();
        }
        if (null != mSerialPort) {
            mSerialPort.close();// 关闭串口
            mSerialPort = null;
        }
        _isOpen = false;
    }


    /**
     * 发送字节数据
     *
     * @param b 需要发送的字节数据
     */
    public void send(byte[] b) {
        try {
            // Writes on the caller's thread and needs open() first, because the stream is only set
            // there. An IOException is printed and not rethrown.
            mOutputStream.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向串口发送16进制字符串数据
     *
     * @param szTxt 需发送的字符串
     */
    public void sendHex(String szTxt) {
        send(ByteUtil.hexToBytes(szTxt));
    }

    /**
     * 向串口发送txt字符串
     *
     * @param szTxt 需要发送的字符串
     */
    public void sendTxt(String szTxt) {
        // getBytes() uses the platform default charset.
        send(szTxt.getBytes());
    }

    /**
     * 获取串口波特率
     *
     * @return 当前波特率
     */
    public int getBaudRate() {
        return iBaudRate;
    }

    /**
     * 设置串口波特率
     *
     * @param iBaudRate 需要设置的波特率
     */
    public boolean setBaudRate(int iBaudRate) {
        // While open, returns false and leaves the rate unchanged; a new rate takes effect at the
        // next open().
        if (_isOpen) {
            return false;
        } else {
            this.iBaudRate = iBaudRate;
            return true;
        }
    }

    /**
     * 设置串口波特率
     *
     * @param sBaudRate 需要设置的波特率
     */
    public boolean setBaudRate(String sBaudRate) {
        return setBaudRate(Integer.parseInt(sBaudRate));
    }

    /**
     * 获取串口端口号
     *
     * @return 当前端口号
     */
    public String getPort() {
        return sPort;
    }

    /**
     * 设置串口端口号
     *
     * @param sPort 需要设置的端口号
     */
    public boolean setPort(String sPort) {
        if (_isOpen) {
            return false;
        } else {
            this.sPort = sPort;
            return true;
        }
    }

    /**
     * 串口是否已经打开
     */
    public boolean isOpen() {
        return _isOpen;
    }

    // 回显数据
    protected abstract void onDataReceived(ComBean ComRecData);

    /**
     * 获取串口循环发送数据
     */
    public byte[] getbLoopData() {
        return _bLoopData;
    }

    /**
     * 设置串口循环发送数据
     */
    public void setbLoopData(byte[] bLoopData) {
        // The array is stored by reference, so later changes the caller makes to it are seen by
        // the send thread.
        this._bLoopData = bLoopData;
    }

    /**
     * 设置串口循环发送数据
     */
    public void setTxtLoopData(String szTxt) {
        this._bLoopData = szTxt.getBytes();
    }

    /**
     * 设置串口循环发送16进制字符
     */
    public void setHexLoopData(String szTxt) {
        this._bLoopData = ByteUtil.hexToBytes(szTxt);
    }

    /**
     * 获取循环发送间隔时间
     */
    public int getiDelay() {
        return iDelay;
    }

    /**
     * 设置循环发送间隔时间
     */
    public void setiDelay(int iDelay) {
        this.iDelay = iDelay;
    }

    /**
     * 开始向串口发送数据
     */
    public void startSend() {
        // Does nothing before the first open(), since the send thread is created there.
        if (null != mSendThread) {
            mSendThread.resumeSend();
        }
    }

    /**
     * 停止向串口发送数据
     */
    public void stopSend() {
        if (null != mSendThread) {
            mSendThread.pause();
        }
    }

    /**
     * 线程 1：不断接收串口数据
     */
    private class ReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            // A frame starts with these three values; nMinLen = 6 is the fewest bytes needed to
            // read the length at offsets 4 and 5.
            byte[] bCompByte = new byte[]{(byte) 0xBC, (byte) 0xBC, (byte) 0xBC};
            int nMinLen = 6;
            // size counts the unconsumed bytes held from nStart onward; the 2048-byte buffer
            // bounds the largest frame that can be held.
            int size = 0; //当前缓冲区数据字节数
            int nStart = 0; //起始指针
            byte[] buffer = new byte[2048];

            while (!isInterrupted()) {
                try {
                    // Each read is capped to the free space after size, so the buffer never
                    // overflows. When the buffer is full, the cap is 0 and nothing is read.
                    int length = mInputStream.available();
                    if (length > 0) {
                        if (length > buffer.length - size) {
                            length = buffer.length - size;
                        }

                        int nRead = mInputStream.read(buffer, size, length);

                        if (nRead > 0) {
                            size += nRead;
                        }
                    }
                } catch (Exception e) {
                    // Read errors are printed and the loop keeps going.
                    e.printStackTrace();
                }

                int nRecLen = 0; //数据包长度
                // nStart restarts at 0 because leftover bytes were shifted to the front at the end
                // of the previous pass.
                nStart = 0;

                while (size >= nMinLen) {
                    // Scans for three consecutive 0xBC bytes inside the held bytes. On a match,
                    // the bytes before it are dropped by shrinking size and moving nStart to the
                    // match.
                    for (int i = nStart; i + 2 < nStart + size; i++) {
                        if (buffer[i] == bCompByte[0] && buffer[i + 1] == bCompByte[1] && buffer[i + 2] == bCompByte[2]) {
                            size -= i - nStart;
                            nStart = i;
                            break;
                        }
                    }

                    if (size < nMinLen) {
                        //数据长度不够，下次继续接收
                        break;
                    }

                    // The payload length comes from bytes 4 and 5 of the frame.
                    nRecLen = parseLen(buffer, nStart);

                    // A whole frame is nRecLen + 8 bytes, and a length of zero or above 2040
                    // discards everything held. For example, nRecLen 10 needs 18 held bytes; with
                    // only 15, the loop waits for more data.
                    if (nRecLen > 0 && nRecLen <= buffer.length - 8) {// 判断校验长度，丢掉不合法数据
                        if (size >= nRecLen + 8) {
                            int nReceiveLength = nRecLen + 8;

                            if (size > 0) {
                                // Copies exactly one frame's bytes, then advances past them so the
                                // next frame can be parsed in the same pass.
                                ComBean ComRecData = new ComBean(sPort, Arrays.copyOfRange(buffer, nStart, nStart + nReceiveLength), nReceiveLength);
                                onDataReceived(ComRecData);
                            }

                            size -= nReceiveLength; //缓冲区中剩余字节数
                            nStart += nReceiveLength; //下一条数据开始
                        } else {
                            //数据长度不够，下次继续接收
                            break;
                        }
                    } else {
                        // 如果合法数据长度不满足，则清空缓冲区
                        size = 0;
                        break;
                    }
                }

                // Moves the leftover bytes to the front so the next read appends after them. For
                // example, 5 bytes left at nStart 18 end up at indexes 0 to 4.
                if (size > 0 && nStart > 0) {
                    // 将BUFF前移
                    System.arraycopy(buffer, nStart, buffer, 0, size);
                }
            }
        }

    }

    /**
     * 线程 2：不断向串口发送数据
     */
    private class SendThread extends Thread {
        /**
         * Starts true; run() checks it under this thread's own monitor.
         */
        public boolean paused = true;
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                synchronized (this) {
                    // Waits on this thread's monitor until resumeSend() clears the flag and calls
                    // notify. An interrupt while waiting ends the thread.
                    while (paused) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }

                // Each cycle writes the current loop data and then sleeps iDelay ms; an interrupt
                // during the sleep ends the thread.
                send(getbLoopData());

                try {
                    Thread.sleep(iDelay);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /**
         * A pause takes effect before the next write, once the current sleep finishes.
         */
        public void pause() {
            paused = true;
        }

        public synchronized void resumeSend() {
            paused = false;
            this.notify();
        }
    }

    /**
     * 解析数据包的长度字节
     *
     * @param packets 数据包
     * @param offset  起始偏移地址
     * @return 数据长度
     */
    public int parseLen(byte[] packets, int offset) {
        // Returns 0 when packets is null, offset is negative, or offset + 5 is not inside the
        // array. Otherwise it returns bytes 4 and 5 read as a big-endian value with bit 15
        // ignored, so the range is 0 to 32767. In the first branch, 0x81 0x02 has its top bit
        // cleared and gives 0x0102 = 258. In the second branch, 0x01 0x02 is formatted as the
        // four-digit hex text "0102", which also parses to 258.
        StringBuffer sb = new StringBuffer();

        int len = 0;
        if (packets == null || offset < 0 || offset + 5 >= packets.length) {
            return len;
        }
        byte l_h = packets[offset + 4];
        byte l_l = packets[offset + 5];

        // 判断最高位是否为1
        if (((l_h >> 7) & 1) == 1) {
            l_h = (byte) (l_h & 0x7F);
            len = (l_h << 8) | (l_l & 0xFF);
        } else {
            String h_s = Integer.toHexString(l_h & 0xFF);
            String l_s = Integer.toHexString(l_l & 0xFF);

            if (h_s.length() < 2) {
                sb.append(0);
            }
            sb.append(h_s.toUpperCase());
            if (l_s.length() < 2) {
                sb.append(0);
            }
            sb.append(l_s.toUpperCase());

            len = Integer.parseInt(sb.toString(), 16);
        }

        return len;// 字节数
    }
}
