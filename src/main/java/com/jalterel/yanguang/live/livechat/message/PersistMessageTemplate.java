/*
 * Draws a kept notice as a chat row holding only its text, reusing the text message layout with
 * the portrait hidden.
 */
package com.jalterel.yanguang.live.livechat.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.live.livechat.template.BaseMessageTemplate;
import com.jalterel.yanguang.live.livechat.template.TemplateTag;
import com.jalterel.yanguang.live.livechat.template.UIMessage;

/**
 * 存储消息: the notice's text alone.
 */
@TemplateTag(messageContent = PersistMessage.class)
public class PersistMessageTemplate implements BaseMessageTemplate<PersistMessage> {

    @Override
    public View getView(View convertView, int position, ViewGroup group, UIMessage data) {
        // Inflating and hiding the head happen only for new rows. The notice text below is set on
        // every call, so a reused row shows its current message.
        if (convertView == null) {
            convertView = LayoutInflater.from(group.getContext()).inflate(R.layout.rc_text_message, null);
            // Hidden once, at inflation, so a row handed back for reuse stays hidden.
            convertView.findViewById(R.id.iv_head).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.rc_content)).setText(((PersistMessage) data.getMessage().getContent()).getContent());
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
