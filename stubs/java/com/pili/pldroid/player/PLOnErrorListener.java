// Stand-in for PLDroidPlayer's PLOnErrorListener; the code is android.media.MediaPlayer's "what".
// Returning false lets the player go on to completion.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
