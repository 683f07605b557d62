/*
 * Holds the Android system property names that the header builder and the system connector read to
 * describe this device: hardware and build identity, region, account, display mode and network
 * values. Only string constants are defined here; nothing reads or caches a value.
 */
package com.elraro.webservice.define;

public class WebConst {
	//devices info property key
	public static final String SKY_DEVICE_PROP_KEY = "ro.build.skydevice";
	public static final String DEVICE_TYPE_PROP_KEY = "ro.build.skyform";
	public static final String CHIP_PROP_KEY = "ro.build.skymodel";
	public static final String MODEL_PROP_KEY = "ro.build.skytype";
	public static final String SW_ID_PROP_KEY = "ro.product.swid";
	public static final String PATTERN_PROP_KEY = "third.get.system.scene";
	public static final String EMMC_CID_KEY = "third.get.cid";
	public static final String MAC_PROP_KEY = "third.get.mac";
	public static final String SF_MODE_PROP_KEY = "persist.sys.sf_mode";
    public static final String SKY_SERVER_ADDRESS = "ro.skyserver.address";
	
	public static final String BASE_MODEL_PROP_KEY = "ro.base.skytype";
	public static final String BASE_CHIP_PROP_KEY = "ro.base.skymodel";
	public static final String BRAND_PROP_KEY = "ro.product.brand";
	public static final String CUSTOM_ID_PROP_KEY = "persist.sys.custom_id";
	
	/**
	 * Names with the "persist." prefix follow Android's convention for properties kept across
	 * reboots, so the values read can change between calls.
	 */
	public static final String PANEL_SIZE_PROP_KEY = "persist.sys.panel_size";
	public static final String UUID_PROP_KEY = "persist.sys.active_id";
	
	public static final String CA_CARD_NUMBER_PROP_KEY = "persist.sys.ca_card_number";
	public static final String AREA_CODE_PROP_KEY = "persist.sys.area_code";
	public static final String OPEN_ID_PROP_KEY = "persist.sys.open_id";
	public static final String COUNTRY_KEY = "persist.sys.selectedCountry";
	public static final String SKY_SECURITY_PROP_KEY = "ro.build.skysecurity";
	public static final String DEVICE_SN_PROP_KEY = "persist.sys.deviceSN";
	public static final String THIRD_AREA_ID_PROP_KEY = "persist.sys.thirdAreaId";
	public static final String THIRD_USER_Info_PROP_KEY = "persist.sys.thirdUserInfo";
}
