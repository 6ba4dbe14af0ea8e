/*
 * Seven priority levels; ordinal order runs from UI_TOP first to BG_LOW last.
 */
package com.jalterel.yanguang.download;

public enum Priority {

    UI_TOP,
    UI_NORMAL,
    UI_LOW,

    DEFAULT,

    BG_TOP,
    BG_NORMAL,
    BG_LOW,
}
