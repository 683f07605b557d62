package com.elraro.system.define;

public class SkyConfigDefs {
    /**
     * AOD standby show modes; the TV system service reports the mode as the ordinal.
     */
    public enum SKY_CFG_TV_AOD_STANDBY_MODE_ENUM {
    }
}
