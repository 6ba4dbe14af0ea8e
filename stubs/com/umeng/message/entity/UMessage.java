// Stand-in for Umeng push, written for this app: reads a push message's JSON; the fields sit in
// its "body" object (or at the top level when there is none). "custom" may be text or an object.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    public String title;
    public String text;
    public String custom;

    public UMessage(JSONObject json) {
        JSONObject body = json.has("body") ? json.optJSONObject("body") : json;
        if (body == null) {
            body = new JSONObject();
        }
        title = body.optString("title", null);
        text = body.optString("text", null);
        custom = body.optString("custom", null);
    }
}
