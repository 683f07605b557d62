package net.solvitor.systemapi.hardware.i2c;

public class I2CBus {
    // JNI, in systemapi_jni (loaded by SystemApi). Each returns 0 on success; init returns the bus descriptor.
    public static native int init(String path);
    public static native int open(int fd, int address);
    public static native int read(int fd, int[] data, int len);
    public static native int write(int fd, int[] data, int len);
    public static native int ioctl(int fd, I2CMessage[] messages);
    public static native int close(int fd);
}
