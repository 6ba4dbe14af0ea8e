package com.jalterel.yanguang.player;

/**
 * 埋点
 */
public interface BuriedPointStandard extends BuriedPoint {

    /**
     * 点击开始的缩略图
     */
    void onClickStartThumb(String url, Object... objects);

    /**
     * 点击空白区域
     */
    void onClickBlank(String url, Object... objects);

    /**
     * 全屏时点击空白区域
     */
    void onClickBlankFullscreen(String url, Object... objects);
}
