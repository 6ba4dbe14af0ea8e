package com.jalterel.yanguang.jsbridge;

/**
 * Play state of the background music as the H5 pages read it: "1" while playing, "0" otherwise.
 * PlayMusicService keeps it up to date.
 */
public class MusicState {
    public static String state = "0";
}
