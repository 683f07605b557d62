/*
 * Holds two single-constant enums, player type and resolution, and no logic.
 */
package com.elraro.framework.player.utils;

public class SkyPlayerUtils {
    public enum SkyPlayerType {
        VIDEO_ONLINE
    }

    public enum SkyResolution {
        DEFAULT
    }
}
