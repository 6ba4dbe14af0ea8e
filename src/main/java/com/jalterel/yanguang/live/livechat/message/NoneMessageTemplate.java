/*
 * Gives the empty message a row with nothing in it and ignores clicks on it.
 */
package com.jalterel.yanguang.live.livechat.message;

import android.view.View;
import android.view.ViewGroup;

import com.jalterel.yanguang.live.livechat.template.BaseMessageTemplate;
import com.jalterel.yanguang.live.livechat.template.TemplateTag;
import com.jalterel.yanguang.live.livechat.template.UIMessage;

/**
 * 空消息: no bubble, an empty row.
 */
@TemplateTag(messageContent = NoneMessage.class)
public class NoneMessageTemplate implements BaseMessageTemplate<NoneMessage> {

    @Override
    public View getView(View convertView, int position, ViewGroup group, UIMessage data) {
        // A reused row comes back untouched. Otherwise a bare View with no content is made, so the
        // message takes a slot in the list but shows nothing.
        return convertView != null ? convertView : new View(group.getContext());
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
