/*
 * Gives a client a remote control for a music player service over the Sky command channel: each
 * method appends one command name from SkyPlayerCmd to a fixed URI header and hands the resulting
 * SkyCmdURI, together with the listener held by this instance, to the application object. Playback
 * controls go through sendCommand and ignore any reply. Queries, release and stop go through
 * execCommand and decode the returned bytes, either by reading the "value" entry of a SkyData or
 * by rebuilding a SkyPlayerItem. A malformed URI is printed and turned into a default result of 0,
 * false or null, so callers cannot tell a failure from a real zero or false. The one-argument
 * getInstance must run before the no-argument one, which otherwise returns null.
 */
package com.elraro.framework.player.api.external;

import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.util.SkyData;
import com.elraro.framework.player.data.SkyPlayerItem;
import com.elraro.framework.player.define.SkyPlayerCmd;

import java.net.URISyntaxException;

/**
 * 幕后播放器API 1、支持音乐播放和控制
 */

public class SkyMusicPlayerApi {
	
	/**
	 * Ends with "cmd=" so a command name can be concatenated directly; changing it changes the
	 * target of every call in this class.
	 */
	private static final String cmdHeader = "elraro://com.elraro.localmedia/com.elraro.musicplayer.Player?cmd=";
	private static SkyMusicPlayerApi instance = null;
	/**
	 * Set once at construction and passed unchanged to every sendCommand and execCommand call.
	 */
	private SkyApplication.SkyCmdConnectorListener listener = null;
	
	public SkyMusicPlayerApi(SkyApplication.SkyCmdConnectorListener l){
		listener = l;
	}
	
	/**
	 * Creates the shared instance on the first call only; later calls return that instance and
	 * ignore their listener argument.
	 */
	public static SkyMusicPlayerApi getInstance(SkyApplication.SkyCmdConnectorListener listener){
		synchronized (SkyMusicPlayerApi.class) {
			if(instance == null){
				instance = new SkyMusicPlayerApi(listener);
			}
		}
		return instance;
	}
	
	/**
	 * Returns null until the one-argument getInstance has run.
	 */
	public static SkyMusicPlayerApi getInstance(){
		return instance;
	}
	
	public void playNext(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.play_next.toString());
			SkyApplication.getApplication().sendCommand(listener, cmdUrl, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
	}
	
	public void playLast(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.play_last.toString());
			SkyApplication.getApplication().sendCommand(listener, cmdUrl, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The position travels in the payload under the "value" key, the same key the query methods
	 * read back, while the URI only names the command.
	 */
	public void seek(int pos){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.seek.toString());
			SkyData data = new SkyData();
			data.add("value", pos);
			SkyApplication.getApplication().sendCommand(listener, cmdUrl, data.toBytes());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
	}
	
	public void start(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.start.toString());
			SkyApplication.getApplication().sendCommand(listener, cmdUrl, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
	}
	
	public void pause(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.pause.toString());
			SkyApplication.getApplication().sendCommand(listener, cmdUrl, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
	}
	
	public void switchStartPause(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.switch_start_pause.toString());
			SkyApplication.getApplication().sendCommand(listener, cmdUrl, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Waits on execCommand and returns the int stored under "value" in the reply; returns 0 when
	 * the URI cannot be built.
	 */
	public int getCurrentPosition(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_current_position.toString());
			byte[] res = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
			return new SkyData(res).getInt("value");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int getDuration(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_duration.toString());
			byte[] res = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
			return new SkyData(res).getInt("value");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Unlike the other controls, this uses execCommand and reports the service's boolean answer;
	 * it also returns false when the URI cannot be built.
	 */
	public boolean release(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.release.toString());
			byte[] res = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
			return new SkyData(res).getBoolean("value");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same pattern as release: waits for the reply and returns its boolean, or false on a URI
	 * error.
	 */
	public boolean stop(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.stop.toString());
			byte[] res = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
			return new SkyData(res).getBoolean("value");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean isPlaying(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.is_Playing.toString());
			byte[] res = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
			return new SkyData(res).getBoolean("value");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null both for a URI error and for a null or empty reply; only a non-empty reply
	 * reaches the SkyPlayerItem byte constructor.
	 */
	public SkyPlayerItem getCurrentPlayerItem(){
		try {
			SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_current_player_item.toString());
			byte[] res = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
			if(res != null && res.length > 0){
				return new SkyPlayerItem(res);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
		return null;
	}

}
