package com.obbetia.framework.skysdk.plugins;

/**
 * Stand-in for the vendor plugin framework's config value (skysdk SkyPluginParam); Modual only
 * hands it between its functions and callers.
 */
public class SkyPluginParam {
}
