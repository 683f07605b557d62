/*
 * Serializable pair of a text color and an action name, both set at construction.
 */
package com.elraro.system.data;

import java.io.Serializable;

/**
 * 一键开机Data
 */
public class OneKeyData implements Serializable {
    /**
     * 字体颜色
     */
    public String color = "";

    /**APP IconName Tag*/
    public String actionName = "";

    public OneKeyData(String color, String actionName) {
        this.color = color;
        this.actionName = actionName;
    }
}
