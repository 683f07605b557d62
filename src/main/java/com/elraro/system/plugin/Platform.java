package com.elraro.system.plugin;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @class Platform.
 * @ingroup plugin_group.
 * @brief <b>extends Modual</b>, platform inferface
 */

public abstract class Platform extends Modual {
    
	/**
     * @var String model
     *      Model of the Modual
     */
    protected String model = null;
    /**
	 * @var HashMap modualList
	 *      List of registered Modual instances, keyed by type name.
	 */
	protected HashMap<String, Modual> modualList = new HashMap<String, Modual>();
    
	/**
	 * @brief Construct function
	 */
	public Platform(String model, String type, Context context) {
		// The platform is its own platform, so getPlatform on it returns this.
		super(context);
		this.model = model;
		setType(type);
		setPlatform(this);
	}

    /**
     * get model name
     *
     */
    public String getModelName() {
        return model;
    }

    /**
	 * @brief Register a modual to platform
	 */
	protected void regModual(Modual m) {
		// Copies the modual's current functions into this platform. A tag that already exists is
		// overwritten. Functions registered to m later are not copied.
		for (Iterator<Map.Entry<String, ModualFunction>> it = m.getList().entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, ModualFunction> entry = it.next();
			functionList.put(entry.getKey(), entry.getValue());
		}

		// Keyed by type name, so a modual of the same type replaces the earlier one.
		modualList.put(m.getTypeName(), m);
        m.setPlatform(this);
	}

	/**
	 * Functions copied by regModual stay in functionList.
	 */
	protected void removeModual(String type) {
        modualList.remove(type);
	}

	/**
	 * @brief Returns a set of config names by the tag
	 */
	public ArrayList<String> getConfigNames(String tag) {
		ArrayList<String> nameList = new ArrayList<String>();
		// "SHOWUI,net,video" gives showUI true and types net and video. The part before the first
		// comma is always dropped. Without a comma, indexOf returns -1, so the whole tag is one
		// type.
		boolean showUI = tag.startsWith("SHOWUI");
		String[] tags = tag.substring(tag.indexOf(',') + 1).split(",");

		for (int i = 0; i < tags.length; i++) {
			Modual m = modualList.get(tags[i]);
			if (m != null) {
				if (showUI) { // add UI actions to list
					for (int ii = 0; ii < m.getUiList().size(); ii++) {
						nameList.add(m.getUiList().get(ii));
					}
				} else { // add config actions to list
					// Order within one modual follows HashMap iteration, which is unspecified.
					for (Iterator<Map.Entry<String, ModualFunction>> it = m.getList().entrySet().iterator(); it.hasNext();) {
						Map.Entry<String, ModualFunction> entry = it.next();
						nameList.add(entry.getKey());
					}
				}
			}
		}

		return nameList;
	}
}
