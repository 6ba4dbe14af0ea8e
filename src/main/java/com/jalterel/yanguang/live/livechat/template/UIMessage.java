package com.jalterel.yanguang.live.livechat.template;

import io.rong.imlib.model.Message;

/**
 * A message as a row of the chat list.
 */
public class UIMessage {

    private final Message message;

    public UIMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
