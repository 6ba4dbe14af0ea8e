// Part of the small working replacement for RongCloud IM, written for this app: a text message,
// carried as JSON {"content", "user"}.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {

    private String content;

    private TextMessage() {
    }

    public TextMessage(byte[] data) {
        content = decodeJson(data).optString("content");
    }

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.content = text;
        return message;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        return encodeJson("content", content);
    }
}
