/*
 * Mutable record of one launchable activity. getComponent builds an Android ComponentName from the
 * package and class names. Categories are added through the live list from getCategories and
 * checked with containCategory.
 */
package com.obbetia.framework.skysdk.localapp;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/**
 * One launcher activity of an installed app, with the categories of its intent filter.
 */
public class XLaunchComponent {
	private String packageName;
	private String className;
	private String label;
	private List<String> categories = new ArrayList<String>();

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ComponentName getComponent() {
		// A new ComponentName is built on every call from the current fields, so both names should
		// be set before calling.
		return new ComponentName(packageName, className);
	}

	public List<String> getCategories() {
		return categories;
	}

	public boolean containCategory(String category) {
		// Uses List.contains, so the match is exact and case-sensitive.
		return categories.contains(category);
	}
}
