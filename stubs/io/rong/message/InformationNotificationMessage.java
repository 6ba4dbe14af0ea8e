// Part of the small working replacement for RongCloud IM, written for this app: a notice shown
// to a conversation (the app sends one on joining a room), carried as JSON {"message", "user"}.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends MessageContent {

    private String message;

    private InformationNotificationMessage() {
    }

    public InformationNotificationMessage(byte[] data) {
        message = decodeJson(data).optString("message");
    }

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage notice = new InformationNotificationMessage();
        notice.message = message;
        return notice;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public byte[] encode() {
        return encodeJson("message", message);
    }
}
