package com.jalterel.yanguang.live;

/**
 * Told by the player after it paused or resumed playback for its host.
 */
public interface PlayCallBack {

    void setPlayCallBack();
}
