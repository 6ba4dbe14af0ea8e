// Part of the small working replacement for RongCloud IM, written for this app: the app talks only
// in chat rooms.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        CHATROOM
    }
}
