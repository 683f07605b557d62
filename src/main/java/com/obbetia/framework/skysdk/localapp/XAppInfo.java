/*
 * Mutable record of an installed package, filled in through setters. Only the package name and the
 * launch component list can be read back. getLaunchComponents hands out the live list, which
 * starts empty, so callers add components to it directly.
 */
package com.obbetia.framework.skysdk.localapp;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed package as XAppService lists it.
 */
public class XAppInfo {
	private String packageName;
	private String versionName;
	private int versionCode;
	private int flags;
	private long firstInstallTime;
	private int installLocation;
	private boolean systemUserId;
	private String label;
	/**
	 * Initialised here and never replaced, since there is no setter, so the list is never null.
	 */
	private List<XLaunchComponent> launchComponents = new ArrayList<XLaunchComponent>();

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setFirstInstallTime(long firstInstallTime) {
		this.firstInstallTime = firstInstallTime;
	}

	public void setInstallLocation(int installLocation) {
		this.installLocation = installLocation;
	}

	public void setSystemUserId(boolean systemUserId) {
		this.systemUserId = systemUserId;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<XLaunchComponent> getLaunchComponents() {
		return launchComponents;
	}
}
