// Stand-in for PLDroidPlayer's PLOnPreparedListener; the argument is how long preparing took, in ms.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int elapsedMs);
}
