package com.jalterel.yanguang.live.livechat.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 空消息: carries only its sender; neither kept nor shown.
 */
@MessageTag(value = "YG:NoneMsg", flag = MessageTag.NONE)
public class NoneMessage extends MessageContent {

    public NoneMessage(byte[] data) {
        decodeJson(data);
    }

    @Override
    public byte[] encode() {
        return encodeJson();
    }
}
