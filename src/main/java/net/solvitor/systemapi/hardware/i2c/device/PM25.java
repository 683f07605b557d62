/*
 * Wraps a device at address 0x33, or at an address the caller gives, and reads registers with a
 * write-then-read pair of messages sent in a single ioctl call.
 */
package net.solvitor.systemapi.hardware.i2c.device;

import java.io.IOException;

import net.solvitor.systemapi.hardware.i2c.I2CBus;
import net.solvitor.systemapi.hardware.i2c.I2CDevice;
import net.solvitor.systemapi.hardware.i2c.I2CMessage;

public class PM25 extends I2CDevice {
    private static final int PM25_ADDRESS = 0x33;

    public PM25(int bus, int address) throws IOException {
        super(bus, address);
    }

    public PM25(int bus) throws IOException {
        super(bus, PM25_ADDRESS);
    }

    /**
     * Overloads the inherited read(int, int[]) rather than overriding it: that method makes two
     * bus calls, while this one passes both messages in one call. Only the low byte of address is
     * sent, and the result is the buffer of messages[1].
     */
    public byte[] read(int address, int len) throws Exception {
        I2CMessage.Builder builder = new I2CMessage.Builder();
        builder.generateWriteMessage(mAddress, new byte[] { (byte) address }).generateReadMessage(mAddress, len);
        I2CMessage[] messages = builder.toArray();
        I2CBus.ioctl(mFD, messages);
        return messages[1].getData();
    }
}
