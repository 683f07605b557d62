/*
 * Describes one I2C transfer as a slave address, flag bits and a byte buffer; Builder collects
 * messages in call order into an array for a combined transfer. Read messages carry I2C_M_RD and
 * an empty buffer of the wanted length, while write messages carry flags 0 and the caller's bytes.
 */
package net.solvitor.systemapi.hardware.i2c;

import java.util.ArrayList;

public class I2CMessage {
    /**
     * Bit values for the flags field; Builder sets only I2C_M_RD.
     */
    public static final int I2C_M_TEN = 0x0010;
    public static final int I2C_M_RD = 0x0001;
    public static final int I2C_M_IGNORE_NAK = 0x1000;
    public static final int I2C_M_NO_RD_ACK = 0x0800;
    public static final int I2C_M_RECV_LEN = 0x0400;
    public static final int I2C_M_REV_DIR_ADDR = 0x2000;
    public static final int I2C_M_NOSTART = 0x4000;

    private int slaveAddress;
    private int flags;
    private byte[] data;
    /**
     * The constructor and setData keep this equal to data.length; data must not be null, because
     * its length is read.
     */
    private int len;

    public I2CMessage(int slaveAddress, int flags, byte[] data) {
        this.slaveAddress = slaveAddress;
        this.flags = flags;
        this.data = data;
        this.len = this.data.length;
    }

    public I2CMessage(int slaveAddress, int len) {
        this(slaveAddress, 0, new byte[len]);
    }

    public int getSlaveAddress() {
        return slaveAddress;
    }

    public void setSlaveAddress(int slaveAddress) {
        this.slaveAddress = slaveAddress;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getLength() {
        return len;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // Stores the given array itself, so later changes by the caller show through getData.
        this.len = data.length;
        this.data = data;
    }

    public static class Builder {
        ArrayList<I2CMessage> list = new ArrayList<>();

        public Builder generateReadMessage(int slaveAddress, int len) {
            list.add(new I2CMessage(slaveAddress, I2C_M_RD, new byte[len]));
            return this;
        }

        public Builder generateWriteMessage(int slaveAddress, byte[] data) {
            list.add(new I2CMessage(slaveAddress, 0, data));
            return this;
        }

        public Builder add(I2CMessage message) {
            list.add(message);
            return this;
        }

        /**
         * Messages come out in the order they were added; a write followed by a read ends up at
         * index 0 and index 1.
         */
        public I2CMessage[] toArray() {
            return list.toArray(new I2CMessage[list.size()]);
        }
    }
}
