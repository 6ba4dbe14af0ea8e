package com.jalterel.yanguang.live.livechat.model;

import io.rong.imlib.model.Message;

/**
 * Events RongIM posts on its bus.
 */
public class BusEvent {

    /** A message that arrived; left is how many more are still on their way. */
    public static class MessageReceived {
        public final Message message;
        public final int left;

        public MessageReceived(Message message, int left) {
            this.message = message;
            this.left = left;
        }
    }

    /** The outcome of sending a message: code 0 is success, anything else the IM error code. */
    public static class MessageSent {
        public final Message message;
        public final int code;

        public MessageSent(Message message, int code) {
            this.message = message;
            this.code = code;
        }
    }
}
