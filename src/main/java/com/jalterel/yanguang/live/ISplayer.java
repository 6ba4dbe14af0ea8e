package com.jalterel.yanguang.live;

/**
 * 直播播放器接口: the calls a host activity makes on a live player through its own lifecycle.
 */
public interface ISplayer {

    void preparePlay();

    void changePlayLayout(int screenOrientation);

    void setPalyerState(int state);

    void start(String videoPath, Object... objects);

    void initLayoutParams(int defaultWidth, int defaultHeight);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestory();
}
