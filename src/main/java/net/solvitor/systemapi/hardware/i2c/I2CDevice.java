/*
 * Base for register-style I2C devices: the constructor opens /dev/i2c-<bus> through I2CBus and
 * binds the slave address. Subclasses then use mFD and mAddress with the protected helpers, each
 * of which sends the register address as the first byte. finalize closes the descriptor.
 */
package net.solvitor.systemapi.hardware.i2c;

import java.io.IOException;

public abstract class I2CDevice {
    protected int mBus;
    protected int mAddress;
    protected int mFD;

    /**
     * Throws on a negative descriptor or a nonzero bind result, so any constructed object has mFD
     * >= 0 and a successful address bind.
     */
    public I2CDevice(int bus, int address) throws IOException {
        mBus = bus;
        mAddress = address;
        mFD = I2CBus.init(String.format("/dev/i2c-%d", mBus));
        if (mFD < 0) {
            throw new IOException("Open I2C bus failed.");
        }
        if (I2CBus.open(mFD, mAddress) != 0) {
            throw new IOException("Set device address failed.");
        }
    }

    /**
     * Uses two separate bus calls: a one-byte write of the register address, then a read that
     * fills all of data; a failed write skips the read.
     */
    protected void read(int address, int[] data) throws IOException {
        if (I2CBus.write(mFD, new int[] { address }, 1) != 0) {
            throw new IOException("read8() write address failed.");
        } else if (I2CBus.read(mFD, data, data.length) != 0) {
            throw new IOException("read8() read value failed.");
        }
    }

    protected int read8(int address) throws IOException {
        int[] data = { 0 };
        read(address, data);
        return data[0];
    }

    protected void write8(int address, int data) throws IOException {
        if (I2CBus.write(mFD, new int[] { address, data }, 2) != 0) {
            throw new IOException("write8() write failed.");
        }
    }

    protected void write(int address, int[] data) throws IOException {
        // The register address is put in front, so data {a, b} goes out as {address, a, b} in one
        // write.
        int[] dataToBeWrite = new int[data.length + 1];
        dataToBeWrite[0] = address;
        for (int i = 0; i < data.length; i++) {
            dataToBeWrite[i + 1] = data[i];
        }
        if (I2CBus.write(mFD, dataToBeWrite, dataToBeWrite.length) != 0) {
            throw new IOException("write array data failed.");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        I2CBus.close(mFD);
    }
}
