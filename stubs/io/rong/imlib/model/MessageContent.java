// Part of the small working replacement for RongCloud IM, written for this app: the content of a
// message. The service carries it as the bytes of encode(); the receiving side rebuilds it with
// the content class's public constructor taking those bytes. encodeJson/decodeJson give
// subclasses JSON bytes that also carry the sender's UserInfo (under "user").
package io.rong.imlib.model;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

public abstract class MessageContent {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** JSON bytes of the given key/value pairs plus the sender's user. */
    protected byte[] encodeJson(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            if (userInfo != null) {
                json.put("user", new JSONObject().put("id", userInfo.getUserId()).putOpt("name", userInfo.getName())
                        .putOpt("portrait", userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString().getBytes(UTF_8);
    }

    /** Reads bytes made by encodeJson: sets the sender's user and returns the JSON for the other fields. */
    protected JSONObject decodeJson(byte[] data) {
        JSONObject json;
        try {
            json = new JSONObject(new String(data, UTF_8));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            String portrait = user.optString("portrait", null);
            userInfo = new UserInfo(user.optString("id", null), user.optString("name", null), portrait == null ? null : Uri.parse(portrait));
        }
        return json;
    }
}
