/*
 * Acts as a client proxy for a system service reached over the Sky IPC layer. Each call appends a
 * command name to a fixed URI prefix, serializes its arguments to bytes and dispatches them.
 * execCommand is used where a reply is decoded; sendCommand is used where none is read.
 * Configuration items are read through getSetData or getConfigData and written back through
 * setData. The picture and sound helpers chain these as read, change the current value, write
 * back, then optionally send a tip command. All calls share the one listener field, and a lazily
 * created static instance is offered as a shared entry point.
 */
package com.elraro.system.api;

import static com.elraro.loader.SkyLoaderServiceDefs.SkyLoaderServiceCmdEnum.LOADERSERVICE_CMD_REG_UPGRADE_PACKAGE;
import static com.elraro.system.command.TCSystemCmd.*;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyApplication.SkyCmdConnectorListener;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI.SkyCmdPathErrorException;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.properties.SkySystemProperties;
import com.obbetia.framework.skysdk.util.SkyData;
import com.obbetia.framework.skysdk.util.SkyDataComposer;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.loader.SkyLoaderServiceDefs.LoaderKeys;
import com.elraro.loader.SkyLoaderServiceDefs.LoaderModule;
import com.elraro.system.command.TCSystemCmd;
import com.elraro.system.data.LanguageData;
import com.elraro.system.data.OneKeyActionData;
import com.elraro.system.data.OneKeyData;
import com.elraro.system.data.PowerTimeEvent;
import com.elraro.system.data.ScreenshotData;
import com.elraro.system.data.SkyUsageEvent;
import com.elraro.system.data.SpecialAppStartInfo;
import com.elraro.system.data.TCEnumSetData;
import com.elraro.system.data.TCInfoSetData;
import com.elraro.system.data.TCRetData;
import com.elraro.system.data.TCSetData;
import com.elraro.system.data.TCSetDataFactory;
import com.elraro.system.data.TCSwitchSetData;
import com.elraro.system.define.SkyConfigDefs.SKY_CFG_TV_AIPQ_MODE_ENUM_TYPE;
import com.elraro.system.define.SkyConfigDefs.SKY_CFG_TV_AI_PICTURE_MODE_ENUM_TYPE;
import com.elraro.system.define.SkyConfigDefs.SKY_CFG_TV_AI_SOUND_MODE_ENUM_TYPE;
import com.elraro.system.define.SkyConfigDefs.SKY_CFG_TV_PICTURE_MODE_ENUM_TYPE;
import com.elraro.system.define.SkyConfigDefs.SKY_CFG_TV_SOUND_MODE_ENUM_TYPE;
import com.elraro.system.utils.SysLog;
import com.elraro.system.utils.SystemTools;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

/**
 * This is a client-side facade. Each method turns a call into a elraro command URI and sends it
 * through SkyApplication with the stored listener. Most failures are caught and turned into null,
 * false, or an empty result instead of exceptions.
 */
public class TCSystemService {
	/**
	 * Listener handed to every execCommand and sendCommand call; it is set only by the
	 * one-argument constructor and stays null after the no-argument one.
	 */
	SkyCmdConnectorListener mListener = null;

	/**
	 * Prefix that routes to the SystemService component; the command enum's name is appended after
	 * "cmd=". Methods aimed at SimplyUIService build their own literal prefix instead.
	 */
	private static final String cmdHeader = "elraro://com.elraro.system/com.elraro.system.SystemService?cmd=";
	/**
	 * Public and mutable, so it can be read or replaced directly; getInstance(listener) fills it
	 * only while it is still null.
	 */
	public static TCSystemService instance = null;
	
	/**
	 * The listener is used only on the first call that creates the instance. Later calls return
	 * the existing object and ignore their argument. The class lock keeps two threads from each
	 * creating one.
	 */
	public static TCSystemService getInstance(SkyCmdConnectorListener listener){
		synchronized (TCSystemService.class) {
			if(instance==null){
				instance = new TCSystemService(listener);
			}
			return instance;
		}
	}
	/**
	 * Never creates anything, so it returns null until getInstance(listener) has run at least
	 * once.
	 */
	public static TCSystemService getInstance(){
		return instance;
	}
	/**
	 * 无参数构造方法
	 */
	public TCSystemService() {
	}

	/**
	 * Public, so callers may build extra instances outside the shared singleton, each with its own
	 * listener.
	 */
	public TCSystemService(SkyCmdConnectorListener listener) {
		mListener = listener;
	}


	/**
	 * 通过配置名（key）获取配置对象。
	 * 
	 * @param cfgKey
	 *            方法代表指定的设备配置项。
	 * @return 返回TCSetData对象。
	 */
	public TCSetData getSetData(String cfgKey) {
		
		// 数据初始化
		SkyCmdURI cmdUrl;
		// The key string's bytes, in the default charset, are the whole payload. A null cfgKey
		// throws NullPointerException at getBytes, and only URI and path errors are caught here. A
		// null reply or a caught error yields null.
		try {
			cmdUrl = new SkyCmdURI(cmdHeader
					+ TC_SYSTEM_CMD_GET_CONFIG.toString());

			byte[] ackData = SkyApplication.getApplication().execCommand(mListener,
					cmdUrl, cfgKey.getBytes());
			if (ackData != null) {
				// The factory decides the concrete subclass from the reply bytes. Callers such as
				// the mode helpers cast the result to TCEnumSetData or TCSwitchSetData.
				return TCSetDataFactory.createSetData(ackData);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdPathErrorException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 设置配置对象。
	 * 
	 * @param setData
	 *            要设置的配置对象。
	 * @return 返回TCRetData对象。
	 */
	public TCRetData setData(TCSetData setData) {

		// 数据初始化
		SkyCmdURI cmdUrl;
		// Returns TCRetData(true) once execCommand returns without throwing, and the reply bytes
		// are never inspected. On a URI or path error it returns null rather than TCRetData.FALSE.
		// The helper methods below ignore this result entirely.
		try {
			cmdUrl = new SkyCmdURI(cmdHeader
					+ TC_SYSTEM_CMD_SET_CONFIG.toString());

			SkyApplication.getApplication().execCommand(mListener, cmdUrl,
					setData.toBytes());
			return new TCRetData(true);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdPathErrorException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 设置当前系统语言。
	 * 
	 * @param language
	 * @param country
	 * @return
	 */
	public TCRetData setLanguage(String language, String country) {
		// A null or empty language is rejected before any IPC; country is passed on unchecked and
		// may be null.
		if (language == null || language.equals("")) {
			SysLog.info("language == null || language.equals('')");
			return TCRetData.FALSE;
		}

		try {
			LanguageData languageData = new LanguageData(language, country);
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + 
					TC_SYSTEM_CMD_SET_LANGUAGE_BY_LANGUAGE_AND_COUNTRY.toString());
			byte[] ackData = SkyApplication.getApplication().execCommand(mListener, cmdUrl, SkyObjectByteSerialzie.toBytes(languageData));
			if(ackData != null){
				// Only a reply whose text is exactly "true" counts as success; "false", "TRUE" or
				// any other text gives false.
				return new TCRetData(new String(ackData).equals("true"));
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdPathErrorException e) {
			e.printStackTrace();
		}

		return TCRetData.FALSE;
	}

	/**
	 * 重启系统。
	 * 
	 * @param context
	 * @return
	 */
	public TCRetData rebootSystem(Context context) {
		// Callers that are not system apps get false and nothing is sent.
		if (!SystemTools.isSystemApp(context)) {
			return new TCRetData(false);
		}

		SkyCmdURI cmdUrl;
		try {
			cmdUrl = new SkyCmdURI(cmdHeader
					+ TC_SYSTEM_CMD_REBOOT_SYSTEM.toString());

			// sendCommand does not wait for a reply, so the result below cannot reflect whether
			// the reboot happened.
			SkyApplication.getApplication().sendCommand(mListener, cmdUrl,
					new String().getBytes());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdPathErrorException e) {
			e.printStackTrace();
		}

		// Reached after the catch blocks as well, so true is returned even when the command URI
		// could not be built.
		return new TCRetData(true);
	}

	/**
	 * 重启wip-userdata。
	 * 
	 * @return
	 */
	public TCRetData rebootWipUserdata(Context context) {
		// Same system-app gate and fire-and-forget pattern as rebootSystem, using the
		// userdata-wipe command.
		if (!SystemTools.isSystemApp(context)) {
			return new TCRetData(false);
		}

		SkyCmdURI cmdUrl;
		try {
			cmdUrl = new SkyCmdURI(cmdHeader
					+ TC_SYSTEM_CMD_REBOOT_WIP_USERDATA.toString());

			SkyApplication.getApplication().sendCommand(mListener, cmdUrl,
					new String().getBytes());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdPathErrorException e) {
			e.printStackTrace();
		}

		return new TCRetData(true);
	}

	/**
	 * 注册升级包
	 * 
	 * @param module
	 * @param pakcageName
	 * @param version
	 * @return
	 */
	public TCRetData registerUpgradeModule(LoaderModule module,
			String pakcageName, int version) {

		// Module type, name and version go as string entries in one SkyData, with the version as
		// decimal text, for example 3 becomes "3". The command name comes from the loader's enum
		// but is still routed through cmdHeader. Any reply other than "true", a null reply or a
		// caught error gives false.
		try {
			SkyData data = new SkyData();
			data.add(LoaderKeys.MODULE_TYPE.toString(), module.toString());
			data.add(LoaderKeys.MODULE_NAME.toString(), pakcageName);
			data.add(LoaderKeys.MODULE_VERSION.toString(),
					String.valueOf(version));

			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader +
					LOADERSERVICE_CMD_REG_UPGRADE_PACKAGE.toString());
			byte[] ackData = SkyApplication.getApplication().execCommand(mListener, cmdUrl, data.toBytes());
			if (ackData != null) {
				return new TCRetData(new String(ackData).equals("true"));
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
		return new TCRetData(false);
	}
	// 调用该方法，传入需要设置的key值和value值即可
	public void setEnv(String key, String value) {

		try {
			// Key and value are packed under the fixed field names "key" and "value". The reply is
			// discarded and failures only print a stack trace.
			SkyDataComposer data = new SkyDataComposer();
			data.addValue("key", key);
			data.addValue("value", value);

			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader
					+ TCSystemCmd.TC_SYSTEM_CMD_SET_ENV_CONFIG.toString());
			SkyApplication.getApplication().execCommand(mListener, cmdUrl,
					data.toByteArray());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
	}
	// 调用该方法，传入需要获取的key值可以得到value值
	public String getEnv(String value) {
		// The parameter is the lookup key, sent as raw bytes. Every Exception is caught, including
		// a NullPointerException from a null argument, so all failures return null.
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(
					cmdHeader
							+ TCSystemCmd.TC_SYSTEM_CMD_GET_ENV_CONFIG
									.toString());
			byte ackData[] = SkyApplication.getApplication().execCommand(
					mListener, cmdUrl, value.getBytes());
			if (ackData != null) {
				return new String(ackData);
			} else {
			    Log.d("getenv", "ackdata=null");
			}
		} catch (Exception e) {
			Log.d("getenv", "get ackdata exception。");
			e.printStackTrace();
		}
		return null;
	}
	public TCRetData setOneKeyAction(int keyIndex, String keyActionValue){
		// Defaults to FALSE, so a negative index or a failed call both report false. Index 0 is
		// accepted.
		TCRetData ret = TCRetData.FALSE;
		if(keyIndex<0){
			SysLog.info("set OneKeyAction keyIndex<0");
		}else{
			try {
				// The index and action value travel together as one serialized OneKeyActionData
				// object.
				OneKeyActionData data = new OneKeyActionData(keyIndex, keyActionValue);
				SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader +
						TC_SYSTEM_CMD_SET_ONE_KEY_ACTION_PROGRAM.toString());
				byte[] ackData = SkyApplication.getApplication().execCommand(mListener, cmdUrl, 
						SkyObjectByteSerialzie.toBytes(data));
				if(ackData != null){
					ret = new TCRetData(new String(ackData).equals("true"));
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (SkyCmdPathErrorException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	public String getOneKeyAction(int keyIndex){
		String keyAction = null;
		if(keyIndex<0){
			SysLog.info("set OneKeyAction keyIndex< 0");
		}else{
			try {
				SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader +
						TC_SYSTEM_CMD_GET_ONE_KEY_ACTION_PROGRAM.toString());
				byte[] ackData = SkyApplication.getApplication().execCommand(mListener, cmdUrl, 
						SkyObjectByteSerialzie.toBytes(String.valueOf(keyIndex)));
				if(ackData != null){
					keyAction = new String(ackData);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (SkyCmdPathErrorException e) {
				e.printStackTrace();
			}
		}
		return keyAction;
	}

	@SuppressWarnings("unchecked")
	public List<OneKeyData> getOneKeyActionList(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader +
					TC_SYSTEM_CMD_GET_ONE_KEY_ACTION_LIST.toString());
			// Sends no payload. The reply is decoded as a raw List and handed back unchecked, so
			// element types are not verified here and a mismatch surfaces only when the caller
			// reads an element.
			byte[] ackData = SkyApplication.getApplication().execCommand(mListener, cmdUrl, null);
			if(ackData != null){
				return SystemTools.toObject(ackData, List.class);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
		return null;
	}			
	/**
	 * 注册电源关机时间
	 */
	public void regPowerTimeEvent(PowerTimeEvent data) {

		// Uses execCommand but drops the reply, so the caller learns nothing about success. Any
		// exception is logged and swallowed.
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader
					+ TCSystemCmd.TC_SYSTEM_CMD_REG_POWER_TIME_EVENT
							.toString());
			SkyApplication.getApplication().execCommand(mListener, cmdUrl,
					SkyObjectByteSerialzie.toBytes(data));
		} catch (Exception e) {
			Log.d("PowerTime", "get ackdata exception。");
			e.printStackTrace();
		}
	}

	/**
	 * 取消注册电源关机时间
	 */
	public void unRegPowerTimeEvent(PowerTimeEvent data) {

		// Mirror of regPowerTimeEvent with the unregister command; the same PowerTimeEvent form is
		// serialized.
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader
					+ TC_SYSTEM_CMD_UN_REG_POWER_TIME_EVENT.toString());
			SkyApplication.getApplication().execCommand(mListener, cmdUrl,
					SkyObjectByteSerialzie.toBytes(data));
		} catch (Exception e) {
			Log.d("PowerTime", "get ackdata exception。");
			e.printStackTrace();
		}
	}

	public String getSystemSessionId() {
		// Starts as an empty string, so a failed call returns "" rather than null. The one-byte
		// array is only a placeholder payload.
		String ssId = "";
		try {
			byte buff[] = new byte[1];
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader
					+ TCSystemCmd.TC_SYSTEM_CMD_GET_SYSTEM_SESSION_ID
							.toString());
			byte ackData[] = SkyApplication.getApplication().execCommand(
					mListener, cmdUrl, buff);
			if (ackData != null) {
				return new String(ackData);
			}
		} catch (Exception e) {
			Log.d("ssid", "get ackdata exception。");
			e.printStackTrace();
		}
		return ssId;
	}

	/**
	 * 重新截屏接口。
	 * 
	 * @param width
	 * @param height
	 * @return If the configuration item was set successfully, it returns ture;
	 *         if the setting work failed, it returns false.
	 */
	public boolean getScreenshotCustomSize(int width, int height) {

		// The reply is deserialized as a boolean. A null reply and any exception both return
		// false, so the caller cannot tell "refused" from "not delivered".
		try {
			ScreenshotData data = new ScreenshotData(width, height);
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader
					+ TC_SYSTEM_CMD_GET_SCREENSHOT_CUSTOM_SIZE.toString());
			byte ackData[] = SkyApplication.getApplication().execCommand(
					mListener, cmdUrl, SkyObjectByteSerialzie.toBytes(data));
			if (ackData != null) {
				return SkyObjectByteSerialzie.toObject(ackData, boolean.class);
			} else {
				Log.d("getScreenshotCustomSize", "ackdata=null");
			}
		} catch (Exception e) {
			Log.d("getScreenshotCustomSize", "get ackdata exception。");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * This method has been deprecated, please do not use it.
	 * 
	 * @return
	 */
	@Deprecated
	public boolean requestScreenshot() {
		// Performs no IPC and returns true unconditionally.
		return true;
	}

	/**
	 * This method has been deprecated, please do not use it.
	 * 
	 * @return
	 */
	@Deprecated
	public boolean releaseScreenshot() {
		// Performs no IPC and returns true unconditionally.
		return true;
	}

	/**
	 * Performs no IPC and returns null for every key.
	 */
	@Deprecated
	public String getBackdoorValue(String key) {
		return null;
	};
	/**
	 * Addressed to SimplyUIService rather than SystemService. Volume and the show-UI flag go as
	 * typed SkyData entries, and no reply is read.
	 */
	public void setVolume(int volume,boolean shouldShowUI){
		try {
			SkyData params = new SkyData();
			params.add("volume", volume);
			params.add("showui", shouldShowUI);
			SkyCmdURI cmdUrl = new SkyCmdURI(
		               "elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd=SYSTEM_CMD_SET_VOLUME");
			SkyApplication.getApplication().sendCommand(mListener, cmdUrl, params.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The step size and the isAdd flag go as separate SkyData entries to the UI service, with no
	 * reply read.
	 */
	public void changeVolume(int stepVolume,boolean isAdd){
		try {
			SkyData params = new SkyData();
			params.add("isAdd", isAdd);
			params.add("step",stepVolume);
			SkyCmdURI cmdUrl = new SkyCmdURI(
		               "elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd=SYSTEM_CMD_CHANGE_VOLUME");
			SkyApplication.getApplication().sendCommand(mListener, cmdUrl, params.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null setData is ignored without any IPC. Otherwise it is serialized the same way as
	 * setData but sent to the UI service command.
	 */
	public void setConfigWithMinitoast(TCSetData setData){
		if(setData != null){
			try{
				SkyCmdURI cmdUrl = new SkyCmdURI(
		               "elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd=SYSTEM_CMD_SET_CONFIG_WITH_MINITTOAST");
				SkyApplication.getApplication().sendCommand(mListener, cmdUrl, setData.toBytes());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The flag is sent as the text "true" or "false".
	 */
	public void setMute(boolean isMuted){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(
		               "elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd=SYSTEM_CMD_SET_MUTE");
			SkyApplication.getApplication().sendCommand(mListener, cmdUrl, String.valueOf(isMuted).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply is deserialized as a Boolean and auto-unboxed. A null Boolean would throw at
	 * unboxing and be caught, so every failure path, including a null data argument, ends as
	 * false.
	 */
	public boolean setAudioOnlyMode(SkyData data){
		try{
			SkyCmdURI cmdURI = new SkyCmdURI(
		               "elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd="
		                  +TC_SYSTEM_CMD_SET_AUDIO_ONLY_MODE.toString());
			byte[] ackdata = SkyApplication.getApplication().execCommand(mListener, cmdURI,data.toBytes());
			if(ackdata != null){
				return SkyObjectByteSerialzie.toObject(ackdata, Boolean.class);
			}else{
				Log.e("AudioOnly", "setAudioOnlyMode ackdata=null");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * 截屏接口。是system版的接口
	 * 
	 * If the configuration item was set successfully, it returns ture; if the
	 * setting work failed, it returns false.
	 */
	public boolean getScreenshot(int width, int height) {

		// Same request and decoding as getScreenshotCustomSize, with a different command name.
		try {
			ScreenshotData data = new ScreenshotData(width, height);
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader
					+ TC_SYSTEM_CMD_GET_SCREENSHOT.toString());
			byte ackData[] = SkyApplication.getApplication().execCommand(
					mListener, cmdUrl, SkyObjectByteSerialzie.toBytes(data));
			if (ackData != null) {
				return SkyObjectByteSerialzie.toObject(ackData, boolean.class);
			} else {
				Log.d("getScreenshotCustomSize", "ackdata=null");
			}
		} catch (Exception e) {
			Log.d("getScreenshotCustomSize", "get ackdata exception。");
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * A null package name is ignored. Otherwise its bytes are sent to the UI service with no reply
	 * read.
	 */
	public void onReleaseFinishBeforeSuspend(String pkgName){
		if(pkgName != null){
			try{
				SkyCmdURI cmdUrl = new SkyCmdURI(
		               "elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd=SYSTEM_CMD_ON_RELEASE_FINISH_BEFORE_SUSPEND");
				SkyApplication.getApplication().sendCommand(mListener, cmdUrl, pkgName.getBytes());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The payload is whatever SkyObjectByteSerialzie produces for null. The result is false unless
	 * a non-null reply decodes to true.
	 */
	public boolean isSupportScreenshot(){
		try{
				SkyCmdURI cmdURI  = new SkyCmdURI(cmdHeader
						+ TC_SYSTEM_CMD_IS_SUPPORT_SCREENSHOT.toString());
				byte ackData[] = SkyApplication.getApplication().execCommand(mListener, cmdURI, SkyObjectByteSerialzie.toBytes(null));
				if(ackData != null){
					return SkyObjectByteSerialzie.toObject(ackData, boolean.class); 
				}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The reply is decoded as Long and unboxed into the long return, and failures return 0. Only
	 * URI and path errors are caught, so other runtime exceptions reach the caller.
	 */
	public long getNearlyEndTime(Long time){
			try {
				SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader
						+ TC_SYSTEM_CMD_RETURN_NEARLY_TIME.toString());
				byte ackData[] = SkyApplication.getApplication().execCommand(mListener, cmdUrl, SkyObjectByteSerialzie.toBytes(time));
				if(ackData !=null){
					return SkyObjectByteSerialzie.toObject(ackData, Long.class);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (SkyCmdPathErrorException e) {
				e.printStackTrace();
			}
		return 0;
	}
	/**
	 * All three arguments are bundled into one serialized SpecialAppStartInfo. A null reply or any
	 * exception gives false.
	 */
	public boolean collectSpecialpAppStart(String packageName,String business_type,HashMap<String, String> map){
		try{
				SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader
						+ TC_SYSTEM_CMD_COLLECT_APP_START.toString());
				byte ackData[] = SkyApplication.getApplication().execCommand(mListener, cmdUrl, SkyObjectByteSerialzie.toBytes(new SpecialAppStartInfo(packageName,business_type,map)));
				if (ackData != null) {
					return SkyObjectByteSerialzie.toObject(ackData, boolean.class);					
				}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 添加开始screenservice
	 */
	@Deprecated
	public void startDream(){
		// Fire-and-forget; the payload is the serialized form of an empty byte array.
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader
					+ TC_SYSTEM_CMD_START_DREAM.toString());
			SkyApplication.getApplication().sendCommand(mListener,cmdUrl,SkyObjectByteSerialzie.toBytes("".getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The package name is serialized as an object, not sent as raw bytes. The result is null on a
	 * null reply or any exception.
	 */
	public SkyUsageEvent getSkyUsageEvent(String pkg){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader
					+ TC_SYSTEM_CMD_GET_SKY_USAGE_EVENT.toString());
			byte[] ackData = SkyApplication.getApplication().execCommand(mListener, cmdUrl, SkyObjectByteSerialzie.toBytes(pkg));
			if(ackData !=null){
				return SkyObjectByteSerialzie.toObject(ackData, SkyUsageEvent.class);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Code and MAC go under the keys "code" and "mac". The Boolean reply is unboxed, and a null
	 * reply or any exception gives false.
	 */
	public boolean isCheckCodeAndMacInLocal(String code,String mac){
		Log.i("test_mikan", "isCheckCodeAndMacInLocal code = "+code+",mac = "+mac);
		try{
			SkyData data = new SkyData();
			data.add("code", code);
			data.add("mac", mac);
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader+TC_SYSTEM_CMD_CHECK_CODE_MAC_LOCAL.toString());
			byte[] res = SkyApplication.getApplication().execCommand(mListener, cmdUrl, data.toBytes());
			if(res!=null){
				return SkyObjectByteSerialzie.toObject(res, Boolean.class);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 软截屏接口
	 * @param width
	 * @param height
	 * @return
	 */
	public boolean getScreenshotWithUI(int width, int height) {

		// Same flow as the other screenshot calls, using the with-UI command; false covers a
		// refusal, a null reply and exceptions.
		try {
			ScreenshotData data = new ScreenshotData(width, height);
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader+TC_SYSTEM_CMD_GET_SCREENSHOT_WITH_UI.toString());
			byte ackData[] = SkyApplication.getApplication().execCommand(
					mListener, cmdUrl, SkyObjectByteSerialzie.toBytes(data));
			if (ackData != null) {
				return SkyObjectByteSerialzie.toObject(ackData, boolean.class);
			} else {
				Log.d("getScreenshotWithUI", "ackdata=null");
			}
		} catch (Exception e) {
			Log.d("getScreenshotWithUI", "get ackdata exception。");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds an info config item whose current value is the SkyData string form. The point index
	 * is doubled before sending, for example index 3 becomes point 6. isEightPoint is fixed to
	 * false. Writing through setData drops its result.
	 */
	public void setKeyStoneCorrection(int index, int dx, int dy){
		Log.d("KeyStone","setKeyStoneCorrection: pointId = "+index+",offsetX = "+dx+",offsetY = "+dy);
		TCInfoSetData data = new TCInfoSetData();
		data.setName("SKY_CFG_TV_KEYSTONE_CORRECTION");
		SkyData skyData = new SkyData();
		skyData.add("isEightPoint",false);
		skyData.add("OffsetX",dx);
		skyData.add("OffsetY",dy);
		skyData.add("point",index*2);
		data.setCurrent(skyData.toString());
		setData(data);
	}

	public void SendInfraredCode(byte[] code){
		// A null code throws NullPointerException here before anything is sent, since toString is
		// called on it.
		Log.d("WJ","SendInfraredCode = "+code.toString());
		TCInfoSetData data = new TCInfoSetData();
		data.setName("SKY_GFG_TV_INFRARED_LEARNING");
		SkyData skyData = new SkyData();
		skyData.add("infraredCode",code);
		data.setCurrent(skyData.toString());
		setData(data);
	}


	/**
	 * Writes a config item whose current value is an empty SkyData's string form. It returns
	 * nothing and drops setData's result.
	 */
	public void getLearnInfraredCallBack(){
		SkyData skyData = new SkyData();
		TCInfoSetData data = new TCInfoSetData();
		data.setName("SKY_GFC_TV_INFRARED_LEARNING_LISTENER");
		data.setCurrent(skyData.toString());
		setData(data);
	}

	/**
	 * 通过设置配置名（key）对TV不同的图像模式进行设置
	 * @param picturemode TV图像模式
	 * @param mode 模式下发方式
	 */
	public void setAIPictureMode(SKY_CFG_TV_AI_PICTURE_MODE_ENUM_TYPE picturemode ,SKY_CFG_TV_AIPQ_MODE_ENUM_TYPE mode){
		// Read-modify-write: fetch the enum item, replace its current value, write it back, then
		// send the tip. A null config read skips both the write and the tip. A non-enum item or a
		// null picturemode throws inside the try, is caught, and nothing is written.
		TCSetData setData;
		try {
			setData = getConfigData("SKY_CFG_TV_AI_PICTURE_MODE");
			if (setData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) setData;
				Log.d("AIPQ","setAIPictureMode setMode : "+picturemode.toString()+",tipMode ="+mode);
				enumSetData.setCurrent(picturemode.toString());
				setData(enumSetData);
				SkyCmdURI cmdURI = new SkyCmdURI(
						"elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd="
								+ TC_SYSTEM_CMD_PICTURE_AIPQ_TIPS.toString());

				// The tip goes only after the write, and only when a tip mode is given. It is sent
				// as the mode's name to the UI service, and its reply is ignored.
				if (mode != null) {
						SkyApplication.getApplication().execCommand(mListener, cmdURI, mode.toString().getBytes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same read-modify-write and tip order as setAIPictureMode, for the AI sound item and the
	 * sound tip command.
	 */
	public void setAISoundMode(SKY_CFG_TV_AI_SOUND_MODE_ENUM_TYPE soundmode ,SKY_CFG_TV_AIPQ_MODE_ENUM_TYPE mode){
		TCSetData setData;
		try {
			setData = getConfigData("SKY_CFG_TV_AI_SOUND_MODE");
			if (setData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) setData;
				Log.d("AIPQ","setAISoundMode setMode : "+soundmode.toString()+",tipMode ="+mode);
				enumSetData.setCurrent(soundmode.toString());
				setData(enumSetData);
				SkyCmdURI cmdURI = new SkyCmdURI(
						"elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd="
							+ TC_SYSTEM_CMD_SOUND_AIPQ_TIPS.toString());

				if (mode != null) {
						SkyApplication.getApplication().execCommand(mListener, cmdURI, mode.toString().getBytes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both items are read before either is written. Each is written only if it was found. The
	 * combined tip is sent whenever mode is non-null, even if neither item was found. A failure in
	 * the first write skips the second one.
	 */
	public void setAIPictureSoundMode(SKY_CFG_TV_AI_PICTURE_MODE_ENUM_TYPE picturemode ,SKY_CFG_TV_AI_SOUND_MODE_ENUM_TYPE soundmode ,SKY_CFG_TV_AIPQ_MODE_ENUM_TYPE mode){
		TCSetData pictureData, soundData;
		try {
			pictureData = getConfigData("SKY_CFG_TV_AI_PICTURE_MODE");
			soundData = getConfigData("SKY_CFG_TV_AI_SOUND_MODE");
			if (pictureData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) pictureData;
				Log.d("AIPQ","setAIPictureMode: "+ picturemode.toString());
				enumSetData.setCurrent(picturemode.toString());
				setData(enumSetData);
			}
			if (soundData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) soundData;
				Log.d("AIPQ","setAISoundMode: "+ soundmode.toString());
				enumSetData.setCurrent(soundmode.toString());
				setData(enumSetData);
			}
			SkyCmdURI cmdURI = new SkyCmdURI(
					"elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd="
							+ TC_SYSTEM_CMD_PICTURE_SOUND_AIPQ_TIPS.toString());
			if (mode != null) {
				SkyApplication.getApplication().execCommand(mListener, cmdURI, mode.toString().getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否支持AI识别
	 *
	 */
	public boolean isAIRecognitionSupported(){
		// True only when the support item exists, is a switch and is on. A missing item or a cast
		// failure gives false.
		boolean value = false;
		try {
			TCSetData setData = getConfigData("SKY_CFG_TV_IS_SUPPORT_AIPQ");
			if (setData != null) {
				TCSwitchSetData switchSetData = (TCSwitchSetData) setData;
				value = switchSetData.isOn();
			}
			SysLog.info("TCSystemService isAIRecognitionSupported value = " + value);
		}catch (Exception e){
			e.printStackTrace();
			value = false;
		}
		return value;
	}

	/**
	 * The scene is wrapped in SkyData under "scene" and written as a new info item, without
	 * reading the current value first.
	 */
	public void setAIRecognizingScene(String scene){
		try {
			TCInfoSetData setData = new TCInfoSetData();
			setData.setName("SKY_CFG_TV_SET_AI_RECOGNIZING_SCENE");
			SkyData skyData = new SkyData();
			skyData.add("scene", scene);
			setData.setCurrent(skyData.toString());
			setData(setData);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Scene and confidence go as two SkyData entries in a single write, so both arrive together.
	 */
	public void setAISceneAndConfidence(String scene, int confidence){
		try {
			TCInfoSetData setData = new TCInfoSetData();
			setData.setName("SKY_CFG_TV_SET_AI_SCENE_CONFIDENCE");
			SkyData skyData = new SkyData();
			skyData.add("scene", scene);
			skyData.add("confidence", confidence);
			setData.setCurrent(skyData.toString());
			setData(setData);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 获取声音效果选项配置
	 *
	 */
	public String getSoundMode() {
		// Starts as "", so a missing item or a failed cast returns the empty string rather than
		// null.
		String value = "";
		try {
			TCSetData setData = getConfigData("SKY_CFG_TV_SOUND_MODE");
			if (setData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) setData;
				value = enumSetData.getCurrent();

				SysLog.info("TCSystemService getSoundMode = " + value);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 获取图像效果选项配置
	 *
	 */
	public String getPictureMode() {
		// Same as getSoundMode, for the picture mode item.
		String value = "";
		try {
			TCSetData setData = getConfigData("SKY_CFG_TV_PICTURE_MODE");
			if (setData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) setData;
				value = enumSetData.getCurrent();

				SysLog.info("TCSystemService getPictureMode = " + value);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * 通过获取配置名（key）获取可变AI下的声音模式
	 *
	 */
	public List<String> getAISoundModeList() {
		// Returns the enum's allowed values; a missing item or any exception gives null.
		List<String> value = null;
		try {
			TCSetData setData = getConfigData("SKY_CFG_TV_AI_SOUND_MODE");
			if (setData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) setData;
				value = enumSetData.getEnumList();
			}
			SysLog.info("TCSystemService getAISoundModeList = " + value);

		}catch (Exception e){
			e.printStackTrace();
			value = null;
		}
		return value;
	}

	/**
	 * 通过获取配置名（key）获取可变AI下的图像模式
	 *
	 */
	public List<String> getAIPicModeList() {
		// Same as getAISoundModeList, for the AI picture item.
		List<String> value = null;
		try {
			TCSetData setData = getConfigData("SKY_CFG_TV_AI_PICTURE_MODE");
			if (setData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) setData;
				value = enumSetData.getEnumList();
			}
			SysLog.info("TCSystemService getAIPicModeList = " + value);

		}catch (Exception e){
			e.printStackTrace();
			value = null;
		}
		return value;
	}

	/**
	 * 通过设置配置名（key）对TV不同的声音模式进行设置
	 * @param soundmode TV声音模式
	 * @param mode 模式下发方式
	 */
	public void setSoundMode(SKY_CFG_TV_SOUND_MODE_ENUM_TYPE soundmode ,SKY_CFG_TV_AIPQ_MODE_ENUM_TYPE mode){
		// Same flow as setAISoundMode, but the tip goes through sendCommand, so no reply is
		// awaited.
		TCSetData setData;
		try {
			setData = getConfigData("SKY_CFG_TV_SOUND_MODE");
			if (setData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) setData;
				Log.d("AIPQ","setSoundMode setMode : "+soundmode.toString()+",tipMode ="+mode);
				enumSetData.setCurrent(soundmode.toString());
				setData(enumSetData);
				SkyCmdURI cmdURI = new SkyCmdURI(
						"elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd="
							+ TC_SYSTEM_CMD_SOUND_AIPQ_TIPS.toString());

				if (mode != null) {
						SkyApplication.getApplication().sendCommand(mListener, cmdURI, mode.toString().getBytes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 通过设置配置名（key）对TV不同的图像模式进行设置
	 * @param picturemode TV图像模式
	 * @param mode 模式下发方式
	 */
	public void setPictureMode(SKY_CFG_TV_PICTURE_MODE_ENUM_TYPE picturemode ,SKY_CFG_TV_AIPQ_MODE_ENUM_TYPE mode){
		// Same flow as setAIPictureMode, but on the non-AI picture item, with the tip sent through
		// sendCommand.
		TCSetData setData;
		try {
			setData = getConfigData("SKY_CFG_TV_PICTURE_MODE");
			if (setData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) setData;
				Log.d("AIPQ","setPictureMode setMode : "+picturemode.toString()+",tipMode ="+mode);
				enumSetData.setCurrent(picturemode.toString());
				setData(enumSetData);
				SkyCmdURI cmdURI = new SkyCmdURI(
						"elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd="
							+ TC_SYSTEM_CMD_PICTURE_AIPQ_TIPS.toString());

				if (mode != null) {
						SkyApplication.getApplication().sendCommand(mListener, cmdURI, mode.toString().getBytes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Non-AI counterpart of setAIPictureSoundMode. Both items are read first, and the combined tip
	 * goes through sendCommand whenever mode is non-null.
	 */
	public void setPictureSoundMode(SKY_CFG_TV_PICTURE_MODE_ENUM_TYPE picturemode ,SKY_CFG_TV_SOUND_MODE_ENUM_TYPE soundmode ,SKY_CFG_TV_AIPQ_MODE_ENUM_TYPE mode){
		TCSetData pictureData ,soundData;
		try {
			pictureData = getConfigData("SKY_CFG_TV_PICTURE_MODE");
			soundData = getConfigData("SKY_CFG_TV_SOUND_MODE");
			if (pictureData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) pictureData;
				Log.d("ccSystem", "setPictureMode: "+ picturemode.toString());
				enumSetData.setCurrent(picturemode.toString());
				setData(enumSetData);
			}
			if (soundData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) soundData;
				Log.d("ccSystem", "setSoundMode: "+ soundmode.toString());
				enumSetData.setCurrent(soundmode.toString());
				setData(enumSetData);
			}
			SkyCmdURI cmdURI = new SkyCmdURI(
					"elraro://com.elraro.system/com.elraro.uiservice.SimplyUIService?cmd="
							+ TC_SYSTEM_CMD_PICTURE_SOUND_AIPQ_TIPS.toString());
			if (mode != null) {
				SkyApplication.getApplication().sendCommand(mListener, cmdURI, mode.toString().getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 通过获取配置名（key）获取声音模式列表
	 *
	 */
	public List<String> getSoundModeList() {
		// Allowed sound mode values. isThirdAPPRecognitionSupported relies on this, and a null
		// here makes that check false.
		List<String> value = null;
		try {
			TCSetData setData = getConfigData("SKY_CFG_TV_SOUND_MODE");
			if (setData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) setData;
				value = enumSetData.getEnumList();
			}
			SysLog.info("TCSystemService getSoundModeList = " + value);

		}catch (Exception e){
			e.printStackTrace();
			value = null;
		}
		return value;
	}

	/**
	 * 通过获取配置名（key）获取图像模式列表
	 *
	 */
	public List<String> getPicModeList() {
		// Allowed picture mode values, used the same way as getSoundModeList by
		// isThirdAPPRecognitionSupported.
		List<String> value = null;
		try {
			TCSetData setData = getConfigData("SKY_CFG_TV_PICTURE_MODE");
			if (setData != null) {
				TCEnumSetData enumSetData = (TCEnumSetData) setData;
				value = enumSetData.getEnumList();
			}
			SysLog.info("TCSystemService getPicModeList = " + value);

		}catch (Exception e){
			e.printStackTrace();
			value = null;
		}
		return value;
	}
	/**
	*关闭AI关屏开关
	 */
	public void setAIStandbySwitchClose() {
		// Writes a fresh switch carrying only the name and off; the stored item is not read first.
		SysLog.info("setAIStandbyClose from xiaowei");
		TCSwitchSetData switchData = new TCSwitchSetData();
		switchData.setName("SKY_CFG_TV_AI_CLOSE_SCREEN_SWITCH");
		switchData.setOn(false);
		setData(switchData);
	}

	/**
	*第三方软件 是否支持AI识别
	 */
	public boolean isThirdAPPRecognitionSupported(){
		// Evaluated only when native AI recognition is unsupported; if it is supported, the result
		// stays false. Otherwise all four modes must be offered. For example, a picture list with
		// GAME and SPORT plus a sound list with only MUSIC gives false. A null list throws, is
		// caught, and gives false.
		boolean value = false;
		try{
			boolean isSkySupported = isAIRecognitionSupported();
			if(!isSkySupported){
				boolean isGameMode = false, isSportMode = false,
					isSportsMode = false, isMusicMode = false;
				List<String> picList = getPicModeList();
				List<String> soundList = getSoundModeList();
				isGameMode = picList
						.contains(SKY_CFG_TV_PICTURE_MODE_ENUM_TYPE.SKY_CFG_TV_PICTURE_MODE_GAME.toString());
				isSportMode = picList
						.contains(SKY_CFG_TV_PICTURE_MODE_ENUM_TYPE.SKY_CFG_TV_PICTURE_MODE_SPORT.toString());
				isSportsMode = soundList
						.contains(SKY_CFG_TV_SOUND_MODE_ENUM_TYPE.SKY_CFG_TV_SOUND_MODE_SPORT.toString());
				isMusicMode = soundList
						.contains(SKY_CFG_TV_SOUND_MODE_ENUM_TYPE.SKY_CFG_TV_SOUND_MODE_MUSIC.toString());
				value = isGameMode && isSportMode && isSportsMode && isMusicMode;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return value;
	}

    /**
     * The rotation is sent as serialized decimal text. The homepage launchers below pass 1 and 0.
     */
    public void setMeshForRotate(int rotate){
        try {
          SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader+TC_SYSTEM_CMD_MESH_FOR_ROTATE.toString());
          SkyApplication.getApplication().execCommand(
              mListener, cmdUrl, SkyObjectByteSerialzie.toBytes(String.valueOf(rotate)));
        } catch (URISyntaxException e) {
          e.printStackTrace();
        } catch (SkyCmdPathErrorException e) {
          e.printStackTrace();
        }
    }
	/**
	 * The literal prefix targets the same SystemService component as cmdHeader. The flag is sent
	 * as "true" or "false" text, and the reply is ignored.
	 */
	public void setAIScreenMode(boolean isAd){
		try {
			SkyCmdURI cmdURI = new SkyCmdURI(
					"elraro://com.elraro.system/com.elraro.system.SystemService?cmd="
							+ TC_SYSTEM_CMD_SET_AI_SCREEN_MODE.toString());
			SkyApplication.getApplication().execCommand(mListener, cmdURI, String.valueOf(isAd).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mode and argument go as integer SkyData entries, with no reply read.
	 */
	public void setVoiceLogoControl(int mode, int arg){
		try {
			SkyData data = new SkyData();
			data.add("mode", mode);
			data.add("arg", arg);
			SkyCmdURI cmdURI = new SkyCmdURI(cmdHeader
					+ TC_SYSTEM_CMD_SET_VOICE_CONTROL_LOGO.toString());
			SkyApplication.getApplication().sendCommand(mListener, cmdURI, data.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the microphone switch directly, without reading it first; setData's result is
	 * dropped.
	 */
	public void setMircophoneSwitch(boolean mode){
		TCSwitchSetData data = new TCSwitchSetData();
		data.setName("SKY_CFG_MICROPHONE_SWITCH");
		data.setOn(mode);
		setData(data);
	}

	/**
	 * Sends the standby command with a null payload and no reply.
	 */
	public void adServiceSetStandby(){
		try {
			Log.d("MM", "adServiceSetStandby: ");
			SkyCmdURI cmdURI = new SkyCmdURI(cmdHeader
					+ TC_SYSTEM_CMD_SET_AD_TO_STANDBY.toString());
			SkyApplication.getApplication().sendCommand(mListener, cmdURI, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses getSetData rather than getConfigData, so the item's name is not filled in. A non-switch
	 * reply throws ClassCastException, which is not caught here. It returns true only when the
	 * switch is on.
	 */
	public boolean isSuperSoundMounted(){
		TCSetData stateData = getSetData("SKY_CFG_TV_SUPER_SOUND_MOUNTED_STATE");
		if (stateData != null) {
			TCSwitchSetData switchData = (TCSwitchSetData) stateData;
			if (switchData.isOn()) {
				return true;
			}
		}
		return false;
	}

	public void startHomepageActivity(){
		// The property is set to "tv" before the launch, so it is already changed even if
		// startActivity throws. The rotation to 1 happens only after a successful start.
		SkySystemProperties.setProperty("persist.sys.aod_tv_phone","tv");
		Intent mIntent = new Intent();
		mIntent.setClassName("com.elraro.movieplatform","com.coocaa.homepage.vast.HomePageActivity");
		try {
			// FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on a non-activity
			// context held in SkyContext.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.d("WJ","startHomepageActivity: ");
			SkyContext.context.startActivity(mIntent);
			setMeshForRotate(1);
		}catch (Exception e){
			Log.d("WJ","startHomepageActivity: "+e.toString());
			e.printStackTrace();
		}
	}
	public void startPhoneHomepageActivity(){
		try {
			// getLaunchIntentForPackage returns null when the package has no launcher entry.
			// setFlags then throws and the catch runs. In that case the rotation still resets to
			// 0, but the property is not set to "phone".
			Intent mIntent = SkyContext.context.getPackageManager().getLaunchIntentForPackage("com.sky.newlauncher");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.d("WJ","startPhoneHomepageActivity: ");
			SkyContext.context.startActivity(mIntent);
			setMeshForRotate(0);
			// Set last, so it is written only when the launch and rotation both succeeded.
			SkySystemProperties.setProperty("persist.sys.aod_tv_phone","phone");
		}catch (Exception e){
			Log.d("WJ","startPhoneHomepageActivity: "+e.toString());
			setMeshForRotate(0);
			e.printStackTrace();
		}
	}


	/**
	 * Fills in the requested key when the reply's name is null or empty, so a later setData on the
	 * same object addresses that item. For example, reading "SKY_CFG_TV_SOUND_MODE" with a blank
	 * name stores that key before the mode helpers write it back.
	 */
	private TCSetData getConfigData(String configName){
		TCSetData setData = getSetData(configName);
		if(setData != null && TextUtils.isEmpty(setData.getName())){
			setData.setName(configName);
		}
		return setData;
	}
}
