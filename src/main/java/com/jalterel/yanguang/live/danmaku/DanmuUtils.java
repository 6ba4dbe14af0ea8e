package com.jalterel.yanguang.live.danmaku;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 弹幕工具
 */
public class DanmuUtils {

    /**
     * A live room has no recorded danmaku: they are added one by one as messages arrive, so the
     * parser starts empty and the stream is not read.
     */
    public static BaseDanmakuParser createParser(InputStream stream) {
        return new BaseDanmakuParser();
    }
}
