package com.jalterel.yanguang.player;

/**
 * 埋点: the video player's events, each with the url and the extras it was opened with.
 */
public interface BuriedPoint {

    /**
     * 点击开始按钮
     */
    void onClickStartIcon(String url, Object... objects);

    /**
     * 出错后点击开始按钮重试
     */
    void onClickStartError(String url, Object... objects);

    /**
     * 点击暂停
     */
    void onClickStop(String url, Object... objects);

    /**
     * 点击继续播放
     */
    void onClickResume(String url, Object... objects);

    /**
     * 拖动进度条
     */
    void onClickSeekbar(String url, Object... objects);

    /**
     * 播放完成
     */
    void onAutoComplete(String url, Object... objects);

    /**
     * 退出全屏播放
     */
    void onQuitFullscreen(String url, Object... objects);
}
