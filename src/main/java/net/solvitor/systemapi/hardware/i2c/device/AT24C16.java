/*
 * Reads from a device at fixed address 0x50 by sending a one-byte register address and then
 * reading len bytes, both in a single ioctl call.
 */
package net.solvitor.systemapi.hardware.i2c.device;

import java.io.IOException;

import net.solvitor.systemapi.hardware.i2c.I2CBus;
import net.solvitor.systemapi.hardware.i2c.I2CDevice;
import net.solvitor.systemapi.hardware.i2c.I2CMessage;

public class AT24C16 extends I2CDevice {
    public static final int DEVICE_ADDRESS = 0x50;

    public AT24C16(int bus) throws IOException {
        super(bus, DEVICE_ADDRESS);
    }

    public byte[] readRandom(int address, int len) throws Exception {
        I2CMessage.Builder builder = new I2CMessage.Builder();
        // The cast keeps only the low eight bits of address, so 0x1A3 goes out as 0xA3; the method
        // returns the buffer of the read message that was handed to ioctl.
        builder.generateWriteMessage(mAddress, new byte[] { (byte) address }).generateReadMessage(mAddress, len);
        I2CMessage[] messages = builder.toArray();
        I2CBus.ioctl(mFD, messages);
        return messages[1].getData();
    }
}
