/*
 * Drives a PCA9685-register PWM controller. Construction and reset write 0x1 to MODE1, setPWMFreq
 * computes and loads the prescaler, and setPin maps a 0 to 4095 level onto setPWM's on/off counts
 * for one channel.
 */
package net.solvitor.systemapi.hardware.i2c.device;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import net.solvitor.systemapi.hardware.i2c.I2CDevice;

public class PmwServo extends I2CDevice {
    private static final String TAG = "PmwServo";

    private static final int PCA9685_MODE1 = 0x0;
    private static final int PCA9685_PRESCALE = 0xFE;
    private static final int PCA9685_SUBADR1 = 0x2;
    private static final int PCA9685_SUBADR2 = 0x3;
    private static final int PCA9685_SUBADR3 = 0x4;
    private static final int LED0_ON_L = 0x6;
    private static final int LED0_ON_H = 0x7;
    private static final int LED0_OFF_L = 0x8;
    private static final int LED0_OFF_H = 0x9;
    private static final int ALLLED_ON_L = 0xFA;
    private static final int ALLLED_ON_H = 0xFB;
    private static final int ALLLED_OFF_L = 0xFC;
    private static final int ALLLED_OFF_H = 0xFD;

    public PmwServo(int bus, int address) throws IOException {
        super(bus, address);
        reset();
    }

    public void begin() throws IOException {
        reset();
    }

    public void reset() throws IOException {
        write8(PCA9685_MODE1, 0x1);
    }

    public void setPWMFreq(float freq) throws IOException {
        float prescaleval = 25000000;
        prescaleval /= 4096;
        // Prescale is 25 MHz / 4096 / (0.9 * freq) - 1, rounded to the nearest integer; freq 50
        // gives 6103.5 / 45 - 1 = 134.63, which is written as 135.
        prescaleval /= (float) (freq * 0.9);
        prescaleval -= 1;
        Log.v(TAG, "Estimated pre-scale: " + prescaleval);
        int prescale = (int) Math.floor(prescaleval + 0.5);
        Log.v(TAG, "Final pre-scale: " + prescale);

        int oldmode = read8(PCA9685_MODE1);
        // Clears bit 7 and sets bit 4 of the old mode. The prescaler is written only while this
        // mode is set; the old mode is then restored, and after a 5 ms wait the bits 0xA1 are ORed
        // in.
        int newmode = (oldmode & 0x7F) | 0x10;
        write8(PCA9685_MODE1, newmode);
        write8(PCA9685_PRESCALE, prescale);
        write8(PCA9685_MODE1, oldmode);
        SystemClock.sleep(5);
        write8(PCA9685_MODE1, oldmode | 0xA1);
    }

    public void setPWM(int num, int on, int off) throws IOException {
        // Each channel's four registers (ON low, ON high, OFF low, OFF high) start at 0x6 + 4 *
        // num, so channel 2 starts at 0xE.
        write(LED0_ON_L + 4 * num, new int[] { on, on >> 8, off, off >> 8 });
    }

    public void setPin(int num, int val, boolean invert) throws IOException {
        // Levels above 4095 are clamped. The two end levels put 4096 in the on or off slot instead
        // of a count, and invert mirrors the level, so val 1000 inverted gives off 3095.
        val = Math.min(val, 4095);
        if (invert) {
            if (val == 0) {
                setPWM(num, 4096, 0);
            } else if (val == 4095) {
                setPWM(num, 0, 4096);
            } else {
                setPWM(num, 0, 4095 - val);
            }
        } else {
            if (val == 4095) {
                setPWM(num, 4096, 0);
            } else if (val == 0) {
                setPWM(num, 0, 4096);
            } else {
                setPWM(num, 0, val);
            }
        }
    }

    @Override
    public String toString() {
        return "PmwServo{" +
                "mAddress=" + mAddress +
                ", mBus=" + mBus +
                ", mFD=" + mFD +
                '}';
    }
}
