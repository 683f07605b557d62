package com.elraro.system.listener;

import com.elraro.system.define.SkyConfigDefs;

/**
 * @class OnAodConfigListener.
 * @ingroup system_listener_group.
 * @brief Aod config listener base class.
 */

public abstract class OnAodConfigListener {

    /**
     * @brief Is called when user switch aod show mode.
     * @param mode switched show mode.
     */
    public void onAodShowModeSwitched(SkyConfigDefs.SKY_CFG_TV_AOD_STANDBY_MODE_ENUM mode) {

    }

    /**
     * @brief Is called when user switch AI Standby.
     * @param state switched state.
     */
    public void onAIStandbySwitched(final boolean state) {

    }

    /**
     * @brief Is called when user switch AOD pictrue show scene.
     * @param is_image switched show scene.
     */
    public void onAodShowSceneSwitched(final boolean is_image) {
        // to be overrided by sub saler
    }
}
