package io.rong.toolkit;

/**
 * Settings of RongInputBoard's bar.
 */
public class InputBar {

    /** Left-to-right order of the bar's parts: SWITCH (text/audio), CONTAINER (input), EXTENSION (emoticons, plugins, send). */
    public enum Style {
        STYLE_SWITCH_CONTAINER_EXTENSION,
        STYLE_SWITCH_CONTAINER,
        STYLE_CONTAINER,
        STYLE_CONTAINER_EXTENSION,
        STYLE_CONTAINER_EXTENSION_SWITCH,
        STYLE_CONTAINER_SWITCH,
        STYLE_CONTAINER_SWITCH_EXTENSION,
        STYLE_EXTENSION_CONTAINER,
        STYLE_EXTENSION_CONTAINER_SWITCH
    }

    /** Customer service mode: a human, a robot, or one of them first. */
    public enum Type {
        TYPE_CS_HUMAN,
        TYPE_CS_HUMAN_FIRST,
        TYPE_CS_ROBOT,
        TYPE_CS_ROBOT_FIRST
    }
}
