/*
 * Keeps every register in one in-memory map keyed by kind and pin, such as data.PA3; a register
 * never written reads 0, and every setter returns 0.
 */
package com.softwinner;

import net.solvitor.systemapi.IGpioController;

import java.util.HashMap;
import java.util.Map;

/** Stands for the board's system service behind IGpioController: each pin register answers what was last written to it. */
public class GpioService extends IGpioController.Stub {
    private final Map<String, Integer> mRegs = new HashMap<>();

    private int set(String reg, int value) {
        mRegs.put(reg, value);
        return 0;
    }

    private int get(String reg) {
        Integer value = mRegs.get(reg);
        return value == null ? 0 : value;
    }

    public int setNormalLedOn(boolean on) { return set("led.normal", on ? 1 : 0); }
    public int setStandbyLedOn(boolean on) { return set("led.standby", on ? 1 : 0); }
    public int writeGpio(char group, int num, int value) { return set("data.P" + group + num, value); }
    public int readGpio(char group, int num) { return get("data.P" + group + num); }
    public int setPull(char group, int num, int value) { return set("pull.P" + group + num, value); }
    public int getPull(char group, int num) { return get("pull.P" + group + num); }
    public int setDrvLevel(char group, int num, int value) { return set("drv.P" + group + num, value); }
    public int getDrvLevel(char group, int num) { return get("drv.P" + group + num); }
    public int setMulSel(char group, int num, int value) { return set("mul.P" + group + num, value); }
    public int getMulSel(char group, int num) { return get("mul.P" + group + num); }
}
