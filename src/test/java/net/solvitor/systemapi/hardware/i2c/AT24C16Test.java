/*
 * Writes 0xAB and 0x05 at EEPROM address 0x10 of an AT24C16 built with 1, then reads two bytes
 * back; the comparison uses signed Java bytes, so 0xAB is expected as (byte) 0xAB, which is -85.
 */
package net.solvitor.systemapi.hardware.i2c;

import static org.junit.Assert.assertArrayEquals;

import net.solvitor.systemapi.SystemApi;
import net.solvitor.systemapi.hardware.i2c.device.AT24C16;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AT24C16Test {
    @Test
    public void bytesWrittenReachTheBusAndReadBack() throws Exception {
        Class.forName(SystemApi.class.getName()); // loads systemapi_jni, the board's stand-in
        AT24C16 eeprom = new AT24C16(1);
        eeprom.write(0x10, new int[] { 0xAB, 0x05 });
        assertArrayEquals(new byte[] { (byte) 0xAB, 0x05 }, eeprom.readRandom(0x10, 2));
    }
}
