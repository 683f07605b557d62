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

    /*
	** C_IFLAGS
	*/
	public static final int IFLAGS_IGNBRK = 1;
	public static final int IFLAGS_BRKINT = 2;
	public static final int IFLAGS_IGNPAR = 4;
	public static final int IFLAGS_PARMRK = 16;
	public static final int IFLAGS_INPCK = 32;
	public static final int IFLAGS_ISTRIP = 64;
	public static final int IFLAGS_INLCR = 256;
	public static final int IFLAGS_IGNCR = 512;
	public static final int IFLAGS_ICRNL = 1024;
	public static final int IFLAGS_IUCLC = 4096;
	public static final int IFLAGS_IXON = 8192;
	public static final int IFLAGS_IXANY = 16384;
	public static final int IFLAGS_IXOFF = 65536;
	public static final int IFLAGS_IMAXBEL = 131072;
	public static final int IFLAGS_IUTF8 = 262144;
    /*
	** C_OFLAGS
	*/
	public static final int OFLAGS_OPOST = 1;
	public static final int OFLAGS_OLCUC = 2;
	public static final int OFLAGS_ONLCR = 4;
	public static final int OFLAGS_OCRNL = 16;
	public static final int OFLAGS_ONOCR = 32;
	public static final int OFLAGS_ONLRET = 64;
	public static final int OFLAGS_OFILL = 256;
	public static final int OFLAGS_OFDEL = 512;
	public static final int OFLAGS_NLDLY = 1024;
	public static final int OFLAGS_NL0 = 0x00;
	public static final int OFLAGS_NL1 = 256;
	public static final int OFLAGS_CRDLY = 12288;
	public static final int OFLAGS_CR0 = 0x00;
	public static final int OFLAGS_CR1 = 4096;
	public static final int OFLAGS_CR2 = 8192;
	public static final int OFLAGS_CR3 = 12288;
	public static final int OFLAGS_TABDLY = 81920;
	public static final int OFLAGS_TAB0 = 0x00000000;
	public static final int OFLAGS_TAB1 = 0x00004000;
	public static final int OFLAGS_TAB2 = 0x00010000;
	public static final int OFLAGS_TAB3 = 0x00014000;
	public static final int OFLAGS_XTABS = 81920;
	public static final int OFLAGS_BSDLY = 131072;
	public static final int OFLAGS_BS0 = 0x00000000;
	public static final int OFLAGS_BS1 = 0x00020000;
	public static final int OFLAGS_VTDLY = 262144;
	public static final int OFLAGS_VT0 = 0x00000000;
	public static final int OFLAGS_VT1 = 0x00040000;
	public static final int OFLAGS_FFDLY = 1048576;
	public static final int OFLAGS_FF0 = 0x00000000;
	public static final int OFLAGS_FF1 = 0x00100000;
    /*
	** C_CFLAGS
	*/
	public static final int CFLAG_CSTOPB = 256;
	public static final int CFLAG_CREAD = 512;
	public static final int CFLAG_PARENB = 1024;
	public static final int CFLAG_PARODD = 4096;
	public static final int CFLAG_HUPCL = 8192;
	public static final int CFLAG_CLOCAL = 16384;
	/*
	** C_LFLAGS
	*/
	public static final int LFLAG_ISIG = 1;
	public static final int LFLAG_ICANON = 2;
	public static final int LFLAG_XCASE = 4;
	public static final int LFLAG_ECHO = 16;
	public static final int LFLAG_ECHOE = 32;
	public static final int LFLAG_ECHOK = 64;
	public static final int LFLAG_ECHONL = 256;
	public static final int LFLAG_NOFLSH = 512;
	public static final int LFLAG_TOSTOP = 1024;
	public static final int LFLAG_ECHOCTL = 4096;	/* Not POSIX.  */
	public static final int LFLAG_ECHOPRT = 8192;	/* Not POSIX.  */
	public static final int LFLAG_ECHOKE = 16384;	/* Not POSIX.  */
	public static final int LFLAG_FLUSHO = 65536;	/* Not POSIX.  */
	public static final int LFLAG_PENDIN = 262144;	/* Not POSIX.  */
	public static final int LFLAG_IEXTEN = 1048576;	/* Not POSIX.  */
	public static final int LFLAG_EXTPROC = 2097152;/* External processing.  */


    // Field names are read and written by the native code.
    private int mOFlags;
    private int mIFlags;
    private int mCFlags;
    private int mLFlags;

    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    private File mDevice;
    private int mBaudRate;

    public SerialPort(File device) {
        mDevice = device;
    }

    public SerialPort(String path) {
    	this(new File(path));
    }

    public void open() throws SecurityException, IOException {
        open(-1, 0);
    }

    public void open(int baudrate, int flags) throws SecurityException,IOException {
        
        // Check access permission
        if (!mDevice.canRead() || !mDevice.canWrite()) {
            throw new SecurityException();
        }

        mFd = open(mDevice.getAbsolutePath(), baudrate, flags);

        if (mFd == null) {
            Log.e(TAG, "native open returns null");
            throw new IOException();
        }

        mFileInputStream  = new FileInputStream (mFd);
        mFileOutputStream = new FileOutputStream (mFd);
        
        // 初始化串口基本信息.
        getAttr();
    }

    public InputStream getInputStream() throws IOException {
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
        mIFlags = iflags;
    }

    public int getOFlags() {
        return mOFlags;
    }

    public void setOFlags(int oflags) {
        mOFlags = oflags;
    }

    public long getCFlags() {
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
        mFileInputStream.close();
        mFileOutputStream.close();

        _close();

        mFileInputStream = null;
        mFileOutputStream = null;
        mFd = null;
    }

    // JNI
    private native void getAttr();
    private native void _configure();
    private static native FileDescriptor open(String path, int baudrate, int flags);
    private native void _close ();
}
