/*
 * Declares the abstract plugin that concrete config plugins extend: it fixes the plugin category
 * and leaves network-system access, config-name lookup and listener registration to subclasses.
 */
package com.elraro.system.plugin;

import com.obbetia.framework.skysdk.plugins.SkyPlugin;
import com.elraro.net.define.NetworkDefs;
import com.elraro.net.interfaces.NetPluginListener;
import com.elraro.net.netnode.TCNetNode;
import com.elraro.net.netnode.TCNetSystem;
import com.elraro.system.interfaces.SystemPluginListener;

import java.util.List;

/**
 * @brief handle/deal with the request of selected menu
 * @ingroup plugin_group
 */
public abstract class TCConfigPlugin extends SkyPlugin {

	public static String MENU_SELECT_INDEX_KEY = "MENU_SELECT_INDEX_KEY";

	@Override
	public String getCategorie() {
		// Every subclass reports this category unless it overrides the method.
		return "SKY_PLUGIN_CONFIG";
	}

	public abstract TCNetSystem getTcNetSystem();

	/**
	 * The tag format is left to implementations; no parsing happens here.
	 */
	public abstract List<String> getConfigNames(String tag);

	public abstract boolean hasConfig(String tag);

	protected NetPluginListener mNetEthListener;

	abstract public void startPluginSystemListener(SystemPluginListener listener);
	abstract public void startPluginNetListener(NetPluginListener listener);

	abstract public TCNetNode getNetNode(NetworkDefs.NetworkDevices net_detail_type);
}
