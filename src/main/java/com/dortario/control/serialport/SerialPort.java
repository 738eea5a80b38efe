package com.dortario.control.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The serial device file: stty puts the tty in raw mode at the baud rate, then the file is opened
 * for reading and for writing. Failures throw an unchecked exception that names the path.
 */
public class SerialPort {

    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, int flags) {
        String path = device.getPath();
        try {
            // stty runs before the file is opened so reads see raw bytes at this speed. -echo
            // stops the tty echoing input back.
            Process stty = new ProcessBuilder("stty", "-F", path, String.valueOf(baudrate), "raw", "-echo")
                    .inheritIO().start();
            // A non-zero exit, such as for a missing device, fails before any stream is opened.
            if (stty.waitFor() != 0) {
                throw new IllegalStateException("stty failed on " + path);
            }
            // Two streams on the same device file, one per direction; close shuts both.
            mFileInputStream = new FileInputStream(device);
            mFileOutputStream = new FileOutputStream(device);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot open " + path, e);
        }
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFileInputStream.close();
            mFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
