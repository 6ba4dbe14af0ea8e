/*
 * Message content holding one kept text notice, decoded from the JSON key content and encoded back
 * under the same key.
 */
package com.jalterel.yanguang.live.livechat.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 存储消息: a text notice the room keeps.
 */
@MessageTag(value = "YG:PersistMsg", flag = MessageTag.ISPERSISTED)
public class PersistMessage extends MessageContent {

    private String content;

    public PersistMessage(byte[] data) {
        // optString gives an empty string when the key is absent.
        content = decodeJson(data).optString("content");
    }

    @Override
    public byte[] encode() {
        return encodeJson("content", content);
    }

    public String getContent() {
        return content;
    }
}
