/*
 * Draws a gift message as a chat row: the sender's portrait, or a default face, beside a line
 * naming the sender, the count and the gift looked up by the message's type.
 */
package com.jalterel.yanguang.live.livechat.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.live.LiveInfoManager;
import com.jalterel.yanguang.live.gift.Gift;
import com.jalterel.yanguang.live.livechat.template.BaseMessageTemplate;
import com.jalterel.yanguang.live.livechat.template.TemplateTag;
import com.jalterel.yanguang.live.livechat.template.UIMessage;

import io.rong.imlib.model.UserInfo;

/**
 * 礼物消息: the sender's head and "name 送出 N 个 gift".
 */
@TemplateTag(messageContent = GiftMessage.class)
public class GiftMessageTemplate implements BaseMessageTemplate<GiftMessage> {

    @Override
    public View getView(View convertView, int position, ViewGroup group, UIMessage data) {
        if (convertView == null) {
            // Inflated only for a new row. A reused row keeps its views and has every field set
            // again below.
            convertView = LayoutInflater.from(group.getContext()).inflate(R.layout.rc_text_message, null);
        }
        GiftMessage content = (GiftMessage) data.getMessage().getContent();
        UserInfo user = content.getUserInfo();
        // Missing parts fall back: with no sender the name is dropped, and with no gift for the
        // type the line reads 礼物. Count 3 with neither gives "送出 3 个礼物".
        Gift gift = LiveInfoManager.getInstance().getGiftByType(content.getType());
        ((TextView) convertView.findViewById(R.id.rc_content)).setText((user == null ? "" : user.getName() + " ")
                + "送出 " + content.getCount() + " 个" + (gift == null ? "礼物" : gift.getGift_name()));
        SimpleDraweeView head = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
        // The head is set on every call, so a recycled row never keeps the previous sender's face.
        if (user != null && user.getPortraitUri() != null) {
            head.setImageURI(user.getPortraitUri());
        } else {
            head.setImageResource(R.mipmap.default_face_url);
        }
        return convertView;
    }

    @Override
    public void onItemClick(View view, int position, UIMessage data) {
    }

    @Override
    public void onItemLongClick(View view, int position, UIMessage data) {
    }

    @Override
    public void destroyItem(ViewGroup group, Object template) {
    }
}
