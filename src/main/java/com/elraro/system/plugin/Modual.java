package com.elraro.system.plugin;

import android.content.Context;
import android.util.Log;

import com.obbetia.framework.skysdk.plugins.SkyPluginParam;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @class Modual.
 * @ingroup plugin_group.
 * @brief Plugin modual base class.
 */

public abstract class Modual {
	private final static String TAG = "PluginModual";

	/**
	 * Field initializers run before this body, so the null default of mContext does not overwrite
	 * the given context.
	 */
	public Modual(Context context) {
		mContext = context;
	}

	/**
	 * @brief class ModualFunction is a abstract class for user-defined funcitons.
	 */
	public static abstract class ModualFunction {
		/**
		 * @var boolean showUI
		 *      Default value is false, set to true while the functions need to use UI procedure
		 */
		public boolean showUI = false;

		/**
		 * @brief constructor function, does not show UI
		 */
		public ModualFunction() {
			showUI = false;
		}

		/**
		 * @brief constructor function, shows UI if show is true
		 */
		public ModualFunction(boolean show) {
			showUI = show;
		}

		/**
		 * @brief becalled when the plugin API getConfig is called.
		 */
		public abstract SkyPluginParam getConfig();

		/**
		 * @brief becalled when the plugin API setConfig is called.
		 */
		public abstract SkyPluginParam setConfig(SkyPluginParam val);
	}

	/**
	 * @brief Initilize modual.
	 */
	public abstract void init();
	/**
	 * @var Context mContext
	 *      context of the plugin, it will be initlized while constructs class Modual.
	 */
	protected Context mContext = null;
    /**
     * @var String type
     *      Type of the modual, could be set while class constructing.
     */
    protected String type = null;
	/**
	 * @var HashMap functionList
	 *      List of implemented functions in Modual.
	 */
	protected HashMap<String, ModualFunction> functionList = new HashMap<String, ModualFunction>();
	/**
	 * @var ArrayList uiList
	 *      List of implemented UI procedure names in Modual.
	 */
	protected ArrayList<String> uiList = new ArrayList<String>();

	private Platform platform = null;

	/**
	 * @brief getList.
	 */
	public HashMap<String, ModualFunction> getList() {
		// Returns the live map, not a copy; Platform.regModual reads it to copy functions.
		return functionList;
	}

	/**
	 * @brief getUiList.
	 */
	public ArrayList<String> getUiList() {
		// Returns the live list; names appear in registration order.
		return uiList;
	}

	/**
	 * @brief Clear modual.
	 */
	public void clear() {
		// Only functionList is emptied; uiList keeps its names.
		functionList.clear();
	}

	/**
	 * @brief Sets type of the Modual.
	 */
    protected void setType(String s) {
        type = s;
    }

    public String getTypeName() {
        return type;
    }
	/**
	 * @brief Register functions in Modual, while implement function in a Modual subclass, the register interface will be called.
	 */
	public void regFunction(String tag, ModualFunction f) {
        // A tag that is already registered is replaced by the new function.
        removeFunction(tag);
		uiList.remove(tag);
		functionList.put(tag, f);
		// Tags whose function shows UI are also appended to uiList. f must not be null here.
		if (f.showUI)
			uiList.add(tag);
	}
	
	/**
	 * @brief Remove function from Modual by tag.
	 */
	public void removeFunction(String tag) {
		ModualFunction mf = functionList.get(tag);
		if (mf != null) {
            functionList.remove(tag);
		}
	}

	/**
	 * @brief interface for other plugins to get config from Modual.
	 */
	public SkyPluginParam getConfig(String item) {
		SkyPluginParam res = null;
		ModualFunction f = functionList.get(item);
		if (f != null) {
			// Logs the elapsed wall-clock milliseconds. An unknown item returns null without
			// logging.
			long t = System.currentTimeMillis();
			res = f.getConfig();
			t = System.currentTimeMillis() - t;
			Log.i(TAG, item + ".getConfig spend:" + t);
		}
		return res;
	}

	/**
	 * @brief interface for other plugins to set config to Modual.
	 */
	public SkyPluginParam setConfig(String item, SkyPluginParam val) {
		SkyPluginParam res = null;
		ModualFunction f = functionList.get(item);
		// Both an unknown item and a null val give a null result and an error log.
		if (f != null && val != null) {
			long t = System.currentTimeMillis();
			res = f.setConfig(val);
			t = System.currentTimeMillis() - t;
			Log.i(TAG, item + ".setconfig spend:" + t);
		} else {
			Log.e(TAG, "no implement function or val is null" + item);
		}
		return res;
	}

	/**
	 * @brief Returns true if the functionList has the item, else the function returns false.
	 */
	public boolean hasConfig(String item) {
		boolean hasfunction = false;
		if (functionList.get(item) != null)
			hasfunction =true;
		return hasfunction;
	}

    public void setPlatform(Platform p) {
        platform = p;
    }

    public Platform getPlatform() {
        return platform;
    }
}
