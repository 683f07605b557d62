/*
 * Turns each player operation into a command sent to a movie service through the SkyApplication
 * IPC layer. Every method builds a SkyCmdURI by appending one SkyPlayerCmd constant to a fixed
 * service prefix. Any arguments are packed into a SkyData, usually under the key "value" and for
 * paging under "page" and "pageCount". Controls and setters go through sendCommand and read no
 * reply, while queries use execCommand and decode the returned bytes with SkyData or a player data
 * class. URI errors are printed and replaced by a fallback result chosen per method, so those
 * checked exceptions never reach callers. Every call carries the listener fixed at construction,
 * and the shared instance is created by the first getInstance call that passes a listener.
 */
package com.elraro.framework.player.api.external;

import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.util.SkyData;
import com.elraro.framework.player.data.SkyPlayerItem;
import com.elraro.framework.player.data.SkyPlayerListData;
import com.elraro.framework.player.data.SkyPlayerListItem;
import com.elraro.framework.player.define.SkyPlayerCmd;
import com.elraro.framework.player.kernel.parameter.SkyPlayerParameter;
import com.elraro.framework.player.utils.SkyPlayerUtils;

import java.net.URISyntaxException;
import java.util.List;

public class SkyPlayerApi {
    /**
     * Every method targets this prefix. The query string ends with "cmd=", so each method appends
     * only a command name, the toString form of a SkyPlayerCmd constant, to get the full URI.
     */
    private final static String cmdHeader = "elraro://com.elraro.movieplatform/com.elraro.movieplatform.service.MovieService?cmd=";
    /**
     * The shared instance is set once by getInstance(listener) and returned unchanged by
     * getInstance(), which yields null until that first call has happened.
     */
    private static SkyPlayerApi instance = null;
    /**
     * This listener is passed to every sendCommand and execCommand call made by this object and
     * never changes after construction.
     */
    private SkyApplication.SkyCmdConnectorListener listener = null;

    /**
     * The constructor is public, so code can also build separate instances with their own
     * listener, apart from the shared one.
     */
    public SkyPlayerApi(SkyApplication.SkyCmdConnectorListener l) {
        listener = l;
    }

    /**
     * Only the first call creates the instance, and the class lock stops two concurrent first
     * calls from each building one. Later calls return the existing instance and ignore the
     * listener they pass, so a different listener given later has no effect.
     */
    public static SkyPlayerApi getInstance(SkyApplication.SkyCmdConnectorListener l) {
        synchronized (SkyPlayerApi.class) {
            if (instance == null) {
                instance = new SkyPlayerApi(l);
            }
        }
        return instance;
    }

    public static SkyPlayerApi getInstance() {
        // Creates nothing. Code that may run before getInstance(listener) has been called must
        // handle a null result.
        return instance;
    }

    public void playNext(){
        try {
            // This command takes no arguments, so the payload is null and no reply is read.
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.play_next.toString());
            SkyApplication.getApplication().sendCommand(listener, cmdUrl, null);
        } catch (URISyntaxException e) {
            // If the URI cannot be built, the error is only printed and the command is never sent,
            // so the caller gets no sign that anything failed.
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    public void playIndex(int index){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.play_index.toString());
            SkyData data = new SkyData();
            // The index is sent as an int under "value", the key every single-argument setter in
            // this class uses. For example, playIndex(3) sends the toBytes form of a SkyData
            // holding value=3.
            data.add("value", index);
            SkyApplication.getApplication().sendCommand(listener, cmdUrl, data.toBytes());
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

    public void seek(int pos){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.seek.toString());
            SkyData data = new SkyData();
            // The position is sent as a raw int with no range check here, so any bound must come
            // from the receiving service.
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
            // Same no-payload shape as playNext.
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
            // Same no-payload shape as start. Whether the service treats a repeated pause as a
            // no-op is not decided here.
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
            // Sends one toggle command, so the caller does not need to know the current state.
            // isPlaying lets a caller query that state when it matters.
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.switch_start_pause.toString());
            SkyApplication.getApplication().sendCommand(listener, cmdUrl, null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    public int getCurrentPosition(){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_current_position.toString());
            // Unlike sendCommand, execCommand returns the service's reply bytes, and this method
            // decodes them.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            // A null or empty reply skips decoding and falls through to the 0 below. A result of 0
            // can therefore mean a real position of 0 or no answer at all, and callers cannot tell
            // the two apart.
            if (data != null && data.length > 0) {
                return new SkyData(data).getInt("value");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        // This line is also reached when the URI cannot be built.
        return 0;
    }

    public int getDuration(){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_duration.toString());
            // Handles the reply the same way as getCurrentPosition: the int under "value" is
            // decoded, and 0 is returned for a null or empty reply or a URI failure.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            if (data != null && data.length > 0) {
                return new SkyData(data).getInt("value");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getVideoWidth(){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_video_width.toString());
            // Handles the reply the same way as getCurrentPosition, so a width of 0 may also mean
            // there was no reply.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            if (data != null && data.length > 0) {
                return new SkyData(data).getInt("value");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getVideoHeight(){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_video_height.toString());
            // Handles the reply the same way as getVideoWidth.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            if (data != null && data.length > 0) {
                return new SkyData(data).getInt("value");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setDisplayMode(SkyPlayerParameter.SKY_CFG_TV_DISPLAY_MODE_ENUM_TYPE mode) {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.SetFunctionEnum.set_display_mode.toString());
            SkyData data = new SkyData();
            // The enum is sent by its string form, so the receiver must map the same names back. A
            // null mode throws NullPointerException here, and neither catch clause handles it.
            data.add("value", mode.toString());
            SkyApplication.getApplication().sendCommand(listener, cmdUrl, data.toBytes());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    public SkyPlayerListData getDisplayModeList() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_display_mode_list.toString());
            // The whole reply goes to SkyPlayerListData, which does its own decoding. The method
            // returns null when the reply is null or empty or when the URI fails.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            if (data != null && data.length > 0) {
                return new SkyPlayerListData(data);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SkyPlayerItem getCurrentPlayerItem(){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_current_player_item.toString());
            // The reply is decoded by the SkyPlayerItem constructor, with the same null or empty
            // guard and null fallback as getDisplayModeList.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            if (data != null && data.length > 0) {
                return new SkyPlayerItem(data);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SkyPlayerListData getPlayModeList(){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_play_mode_list.toString());
            // Handles the reply the same way as getDisplayModeList.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            if (data != null && data.length > 0) {
                return new SkyPlayerListData(data);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCurrentPlayMode(SkyPlayerUtils.SkyPlayMode mode) {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.SetFunctionEnum.set_current_play_mode.toString());
            SkyData data = new SkyData();
            // Sends the enum's string form, the same as setDisplayMode, and a null mode throws
            // here in the same way.
            data.add("value", mode.toString());
            SkyApplication.getApplication().sendCommand(listener, cmdUrl, data.toBytes());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    public boolean release() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.release.toString());
            // The service's reply carries the boolean result of the release.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
            // Unlike the int and list getters, this method passes the reply to SkyData with no
            // null or empty check, so how a missing reply turns out depends only on SkyData.
            SkyData skydata = new SkyData(data);
            return skydata.getBoolean("value");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        // False is also returned when the URI fails, so callers cannot tell a refused release from
        // a command that was never sent.
        return false;
    }

    public boolean stop() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.ControlEnum.stop.toString());
            // Same request and decoding as release, with the same unguarded SkyData construction.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
            SkyData skydata = new SkyData(data);
            return skydata.getBoolean("value");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * The reply string is mapped through Enum.valueOf, so it must match a SkyPlayerState constant
     * name exactly. A missing reply, a null string or an unknown name yields null, as does a
     * failure to build the command URI.
     */
    public SkyPlayerParameter.SkyPlayerState getPlayerState(){
        SkyPlayerParameter.SkyPlayerState state = null;
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_player_state.toString());
            // The reply is read only for its "value" string, which then goes through the enum
            // lookup below.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
            // The reply gets the same null or empty check used by the int getters.
            if (data != null && data.length > 0) {
                String name = new SkyData(data).getString("value");
                if (name != null) {
                    state = SkyPlayerParameter.SkyPlayerState.valueOf(name);
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return state;
    }

    public boolean isPlaying(){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.is_Playing.toString());
            // Same unguarded boolean decoding as release. A URI failure reports not playing.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
            SkyData skydata = new SkyData(data);
            return skydata.getBoolean("value");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isPlayingAD(){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.is_playing_ad.toString());
            // Same shape as isPlaying, and it also falls back to false when the URI fails.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
            SkyData skydata = new SkyData(data);
            return skydata.getBoolean("value");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setPlayerResolution(int quality) {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.SetFunctionEnum.set_player_resolution.toString());
            SkyData data = new SkyData();
            // The quality number is sent as an int under "value". This class does not check it
            // against getPlayerResolutionList.
            data.add("value", quality);
            SkyApplication.getApplication().sendCommand(listener, cmdUrl, data.toBytes());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    public SkyPlayerListData getPlayerResolutionList() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_player_resolution_list.toString());
            // Handles the reply the same way as getDisplayModeList.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            if (data != null && data.length > 0) {
                return new SkyPlayerListData(data);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setPlayerSource(int type) {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.SetFunctionEnum.set_player_source.toString());
            SkyData data = new SkyData();
            // The source type is sent as an int under "value", with no check against
            // getPlayerSourceList here.
            data.add("value", type);
            SkyApplication.getApplication().sendCommand(listener, cmdUrl, data.toBytes());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    public SkyPlayerListData getPlayerSourceList() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_player_source_list.toString());
            // Handles the reply the same way as getDisplayModeList.
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            if (data != null && data.length > 0) {
                return new SkyPlayerListData(data);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean getJumpMovieStartEnd(){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_jump_start_end.toString());
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            // The reply goes to SkyData with no null or empty check, the same as release.
            return new SkyData(data).getBoolean("value");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }

        // The fallback here is true, unlike the false that the other boolean queries return, so a
        // URI failure reads as the option being on.
        return true;
    }

    private int getDownloadSpeed(){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_download_speed.toString());
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
            // The speed is decoded as a raw int under "value", without the null or empty guard the
            // public int getters use.
            return new SkyData(data).getInt("value");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private int getPlayerBufferPercentage() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_player_buffer_percentage.toString());
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
            // Same unguarded int decoding as getDownloadSpeed.
            return new SkyData(data).getInt("value");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        // A URI failure reports 0 percent.
        return 0;
    }

    private void switchBreakpointResumePlay(boolean isOn){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.SetFunctionEnum.switch_breakpoint_resume_play.toString());
            SkyData data = new SkyData();
            // The flag is sent as a boolean under "value".
            data.add("value", isOn);
            SkyApplication.getApplication().sendCommand(listener, cmdUrl, data.toBytes());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    private void switchJumpMovieStartEnd(boolean isOn) {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.SetFunctionEnum.switch_jump_movie_start_end.toString());
            SkyData data = new SkyData();
            // Same boolean payload shape as switchBreakpointResumePlay.
            data.add("value", isOn);
            SkyApplication.getApplication().sendCommand(listener, cmdUrl, data.toBytes());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    private void setPlayListItem(int index){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.SetFunctionEnum.set_play_list_item.toString());
            SkyData data = new SkyData();
            // The index is sent as an int under "value", the same payload as playIndex but under a
            // different command name.
            data.add("value", index);
            SkyApplication.getApplication().sendCommand(listener, cmdUrl, data.toBytes());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    private List<SkyPlayerItem> getPlayList() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_play_list.toString());
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            if (data != null && data.length > 0) {
                // Only the list field of the decoded SkyPlayerListItem is returned, and the method
                // returns null when there is no reply.
                return new SkyPlayerListItem(data).list;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<SkyPlayerItem> getPagePlayList(int page, int pageCount) {
        try {
            SkyData data = new SkyData();
            // The paging arguments use their own keys instead of "value" and become the
            // execCommand payload. The payload is built before the URI, so a URI failure simply
            // drops it.
            data.add("page", page);
            data.add("pageCount", pageCount);

            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_page_play_list.toString());
            byte recvData[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, data.toBytes());

            if (recvData != null && recvData.length > 0) {
                // Handles the reply the same way as getPlayList: only the list field is returned.
                return new SkyPlayerListItem(recvData).list;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return null;
    }

    private SkyPlayerListItem getShowPlayListData(int size){
        try {
            SkyData data = new SkyData();
            data.add("value", size);

            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_show_play_list_data.toString());
            // Here sendData holds the reply returned by execCommand, not the payload. The
            // requested size goes out under "value".
            byte sendData[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, data.toBytes());

            if (sendData != null && sendData.length > 0) {
                // Returns the whole SkyPlayerListItem rather than only its list, unlike
                // getPlayList and getPagePlayList.
                return new SkyPlayerListItem(sendData);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return null;
    }

    private int getPlayListTotalCount(){
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.get_play_list_total_count.toString());
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            if(data != null && data.length > 0) {
                // This getter uses the same null or empty guard as getCurrentPosition, so a count
                // of 0 may also mean there was no reply.
                return new SkyData(data).getInt("value");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isFullScreen() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.is_full_screen.toString());
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);

            // Same unguarded boolean decoding as release. A URI failure reports false.
            SkyData cmdData = new SkyData(data);
            return cmdData.getBoolean("value");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getPlayModel() {
        try {
            SkyCmdURI cmdUrl = new SkyCmdURI(cmdHeader + SkyPlayerCmd.GetFunctionEnum.play_model.toString());
            byte data[] = SkyApplication.getApplication().execCommand(listener, cmdUrl, null);
            SkyData rdata = new SkyData(data);
            // Whatever getString returns is passed through unchecked, unlike in getPlayerState,
            // which tests it for null.
            return rdata.getString("value");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        // The empty string is returned only when the URI cannot be built.
        return "";
    }
}
