/*
 * Concrete serial port that passes each received frame to a dispatch thread, which hands frames
 * one at a time to the registered OnDispRecDataListener. The read thread only adds frames to a
 * concurrent queue, so the listener's work runs on the dispatch thread, not the read thread. The
 * dispatch thread is created in the constructors, replaced on each open(), and interrupted by
 * close().
 */
package com.dortario.control.serialport;

import com.dortario.control.bean.ComBean;
import com.dortario.control.impl.OnDispRecDataListener;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SerialPortInstance extends AbstractSerialPort {

    DispatchThread DispQueue;

    public SerialPortInstance(String sPort, int iBaudRate) {
        super(sPort, iBaudRate);
        // The dispatch thread starts here, before the port is opened; close() stops it.
        DispQueue = new DispatchThread();
        DispQueue.start();
    }

    /**
     * Uses the base class defaults for port and baud rate.
     */
    public SerialPortInstance() {
        DispQueue = new DispatchThread();
        DispQueue.start();
    }

    /**
     * Read on the dispatch thread each time a frame is taken; while it is null, polled frames are
     * discarded.
     */
    public OnDispRecDataListener onDispRecDataListener = null;

    @Override
    public void open() {
        // close() stops the dispatch thread, so each open starts a new one.
        DispQueue.interrupt();
        DispQueue = new DispatchThread();
        DispQueue.start();
        super.open();
    }

    @Override
    public void close() {
        super.close();
        DispQueue.interrupt();
    }

    @Override
    protected void onDataReceived(ComBean comBean) {
        DispQueue.enqueue(comBean);
    }

    public void setOnDataReceiveListener(OnDispRecDataListener onDispRecDataListener) {
        this.onDispRecDataListener = onDispRecDataListener;
    }

    /**
     * 线程：单开一个线程，依次分发接收到的数据
     */
    private class DispatchThread extends Thread {

        private Queue<ComBean> queue = new ConcurrentLinkedQueue<ComBean>();

        @Override
        public void run() {
            super.run();
            ComBean ComData;
            while (!isInterrupted()) {
                // Takes at most one frame per outer pass and then sleeps 100 ms, so it dispatches
                // about ten frames per second at most. When the queue is empty, it polls again at
                // once.
                while ((ComData = queue.poll()) != null) {

                    if (null != onDispRecDataListener){
                        onDispRecDataListener.onDispRecData(ComData);
                    }

                    try {
                        // An interrupt during the sleep ends the dispatch thread.
                        Thread.sleep(100);
                    } catch (Exception e) {
                        return;
                    }
                    break;
                }
            }
        }

        public synchronized void enqueue(ComBean pComData) {
            queue.add(pComData);
        }

    }
}
