package com.jalterel.yanguang.live.livechat.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * 礼物消息: count gifts of a type (the gift's place in the room's list plus 1), with the sender.
 */
@MessageTag(value = "YG:GiftMsg", flag = MessageTag.ISPERSISTED)
public class GiftMessage extends MessageContent {

    private int type;
    private int count;

    public GiftMessage(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public GiftMessage(byte[] data) {
        JSONObject json = decodeJson(data);
        type = json.optInt("type");
        count = json.optInt("count");
    }

    @Override
    public byte[] encode() {
        return encodeJson("type", type, "count", count);
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
