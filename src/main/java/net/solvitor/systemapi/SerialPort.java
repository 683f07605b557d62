/*
 * Wraps a Linux serial device node. open() checks that the file can be read and written, has the
 * native side open it with a baud rate and open flags, and wraps the returned descriptor in one
 * input stream and one output stream. The four termios flag words live in int fields that the
 * native code reads and writes. The setters only stage values in Java; configure() pushes them
 * with _configure() and then calls getAttr(), and open() also calls getAttr() once the port is
 * open. close() closes both streams, then the native handle, and returns the object to its
 * unopened state.
 */
package net.solvitor.systemapi;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private static final String TAG = "SerialPort";

    // The flag values are Linux termios bits; a leading 0 makes a literal octal, as termios.h
    // writes them.
    /*
	** C_IFLAGS
	*/
	public static final int IFLAGS_IGNBRK = 1;
	public static final int IFLAGS_BRKINT = 2;
	public static final int IFLAGS_IGNPAR = 4;
	public static final int IFLAGS_PARMRK = 0000010;
	public static final int IFLAGS_INPCK = 0000020;
	public static final int IFLAGS_ISTRIP = 0000040;
	public static final int IFLAGS_INLCR = 0000100;
	public static final int IFLAGS_IGNCR = 0000200;
	public static final int IFLAGS_ICRNL = 0000400;
	public static final int IFLAGS_IUCLC = 0001000;
	public static final int IFLAGS_IXON = 0002000;
	public static final int IFLAGS_IXANY = 0004000;
	public static final int IFLAGS_IXOFF = 0010000;
	public static final int IFLAGS_IMAXBEL = 0020000;
	public static final int IFLAGS_IUTF8 = 0040000;
    /*
	** C_OFLAGS
	*/
	public static final int OFLAGS_OPOST = 1;
	public static final int OFLAGS_OLCUC = 2;
	public static final int OFLAGS_ONLCR = 4;
	public static final int OFLAGS_OCRNL = 0000010;
	public static final int OFLAGS_ONOCR = 0000020;
	public static final int OFLAGS_ONLRET = 0000040;
	public static final int OFLAGS_OFILL = 0000100;
	public static final int OFLAGS_OFDEL = 0000200;
	/**
	 * NLDLY, CRDLY, TABDLY, BSDLY, VTDLY and FFDLY are field masks. Mask the oflag word with one
	 * of them and compare the result with that field's listed values, e.g. (oflags & OFLAGS_CRDLY)
	 * == OFLAGS_CR2.
	 */
	public static final int OFLAGS_NLDLY = 0000400;
	public static final int OFLAGS_NL0 = 0x00;
	/**
	 * NL1 is written in decimal: 256 is the same bit as octal 0000400, the NLDLY mask.
	 */
	public static final int OFLAGS_NL1 = 256;
	public static final int OFLAGS_CRDLY = 0003000;
	public static final int OFLAGS_CR0 = 0x00;
	public static final int OFLAGS_CR1 = 0001000;
	public static final int OFLAGS_CR2 = 0002000;
	/**
	 * CR3 fills the whole CRDLY field, so its value equals the mask itself.
	 */
	public static final int OFLAGS_CR3 = 0003000;
	public static final int OFLAGS_TABDLY = 0014000;
	public static final int OFLAGS_TAB0 = 0x00000000;
	public static final int OFLAGS_TAB1 = 0004000;
	public static final int OFLAGS_TAB2 = 0010000;
	public static final int OFLAGS_TAB3 = 0014000;
	/**
	 * XTABS has the same value as TAB3, and both equal the whole TABDLY field, so the two cannot
	 * be told apart in a read-back oflag word.
	 */
	public static final int OFLAGS_XTABS = 0014000;
	public static final int OFLAGS_BSDLY = 0020000;
	public static final int OFLAGS_BS0 = 0x00000000;
	public static final int OFLAGS_BS1 = 0020000;
	public static final int OFLAGS_VTDLY = 0040000;
	public static final int OFLAGS_VT0 = 0x00000000;
	public static final int OFLAGS_VT1 = 0040000;
	public static final int OFLAGS_FFDLY = 0100000;
	public static final int OFLAGS_FF0 = 0x00000000;
	public static final int OFLAGS_FF1 = 0100000;
    /*
	** C_CFLAGS
	*/
	public static final int CFLAG_CSTOPB = 0000100;
	public static final int CFLAG_CREAD = 0000200;
	public static final int CFLAG_PARENB = 0000400;
	public static final int CFLAG_PARODD = 0001000;
	public static final int CFLAG_HUPCL = 0002000;
	public static final int CFLAG_CLOCAL = 0004000;
	/*
	** C_LFLAGS
	*/
	public static final int LFLAG_ISIG = 1;
	public static final int LFLAG_ICANON = 2;
	public static final int LFLAG_XCASE = 4;
	public static final int LFLAG_ECHO = 0000010;
	public static final int LFLAG_ECHOE = 0000020;
	public static final int LFLAG_ECHOK = 0000040;
	public static final int LFLAG_ECHONL = 0000100;
	public static final int LFLAG_NOFLSH = 0000200;
	public static final int LFLAG_TOSTOP = 0000400;
	public static final int LFLAG_ECHOCTL = 0001000;	/* Not POSIX.  */
	public static final int LFLAG_ECHOPRT = 0002000;	/* Not POSIX.  */
	public static final int LFLAG_ECHOKE = 0004000;	/* Not POSIX.  */
	public static final int LFLAG_FLUSHO = 0010000;	/* Not POSIX.  */
	public static final int LFLAG_PENDIN = 0040000;	/* Not POSIX.  */
	public static final int LFLAG_IEXTEN = 0100000;	/* Not POSIX.  */
	public static final int LFLAG_EXTPROC = 0200000;/* External processing.  */


    // Field names are read and written by the native code.
    private int mOFlags;
    private int mIFlags;
    private int mCFlags;
    private int mLFlags;

    /**
     * Descriptor from native open(). It is null until open() succeeds and null again after
     * close(); both stream fields are built on it.
     */
    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    private File mDevice;
    /**
     * Only the setter and getter here touch this field; open() takes its baud rate as an argument
     * instead of reading it.
     */
    private int mBaudRate;

    public SerialPort(File device) {
        mDevice = device;
    }

    public SerialPort(String path) {
    	this(new File(path));
    }

    public void open() throws SecurityException, IOException {
        // Forwards baud rate -1 and flags 0 unchanged to open(int, int); how -1 is treated is
        // decided on the native side.
        open(-1, 0);
    }

    public void open(int baudrate, int flags) throws SecurityException,IOException {
        
        // Check access permission
        if (!mDevice.canRead() || !mDevice.canWrite()) {
            throw new SecurityException();
        }

        mFd = open(mDevice.getAbsolutePath(), baudrate, flags);

        // A null descriptor is the only failure signal from native open(). It becomes an
        // IOException and the stream fields stay unset, so getInputStream() and getOutputStream()
        // keep throwing.
        if (mFd == null) {
            Log.e(TAG, "native open returns null");
            throw new IOException();
        }

        // The streams are built from the descriptor, not the path, so reads and writes go to the
        // handle the native open configured.
        mFileInputStream  = new FileInputStream (mFd);
        mFileOutputStream = new FileOutputStream (mFd);
        
        // 初始化串口基本信息.
        getAttr();
    }

    public InputStream getInputStream() throws IOException {
        // Null both before open() and after close(), so callers get an IOException instead of a
        // stale stream.
        if (mFileInputStream == null) {
            throw new IOException("This SerialPort in not open yet.");
        }
        
        return mFileInputStream;
    }

    public OutputStream getOutputStream() throws IOException {
        if (mFileOutputStream == null) {
            throw new IOException("This SerialPort in not open yet.");
        }
        return mFileOutputStream;
    }

    // Getters and setters.
    public int getBaudRate() {
        return mBaudRate;
    }

    public void setBaudRate(int baudRate) {
        mBaudRate = baudRate;
    }

    public int getIFlags() {
        return mIFlags;
    }

    public void setIFlags(int iflags) {
        // Like the other flag setters, this only changes the Java field; the device keeps its
        // previous flags until configure() runs.
        mIFlags = iflags;
    }

    public int getOFlags() {
        return mOFlags;
    }

    public void setOFlags(int oflags) {
        mOFlags = oflags;
    }

    public long getCFlags() {
        // The int field is widened to long here, while the matching setter still takes an int.
        return mCFlags;
    }

    public void setCFlags(int cflags) {
        mCFlags = cflags;
    }

    public int getLFlags() {
        return mLFlags;
    }

    public void setLFlags(int lflags) {
        mLFlags = lflags;
    }

    public void configure() {
        // _configure() must run first, because it sends the staged flag fields to the device. The
        // getAttr() call after it lets the native side rewrite those same fields.
        _configure();
        getAttr();
    }

    public File getFile() {
        return mDevice;
    }

    /*
     * Close the virtual file and return resources.
     */
    public void close() throws IOException {
        // Only valid on an open port: both stream fields are dereferenced without a null check, so
        // calling close() before open(), or a second time, throws NullPointerException.
        mFileInputStream.close();
        mFileOutputStream.close();

        // The native handle is released only after both Java streams are closed. The fields are
        // cleared last, so the stream getters report the port as not open.
        _close();

        mFileInputStream = null;
        mFileOutputStream = null;
        mFd = null;
    }

    // JNI
    private native void getAttr();
    private native void _configure();
    /**
     * Static, unlike the other natives: it only returns the descriptor, and open(int, int) stores
     * it in mFd.
     */
    private static native FileDescriptor open(String path, int baudrate, int flags);
    private native void _close ();
}
