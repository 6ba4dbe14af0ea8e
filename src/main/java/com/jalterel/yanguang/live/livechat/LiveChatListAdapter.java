/*
 * Adapter for the live chat list. addMessage wraps each IM message in a UIMessage and appends it.
 * getView picks a row template by the class of the message's content and fills a reused
 * BaseContainerView. addMessage does not notify the list, so callers call notifyDataSetChanged
 * after adding.
 */
package com.jalterel.yanguang.live.livechat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalterel.yanguang.live.livechat.template.BaseContainerView;
import com.jalterel.yanguang.live.livechat.template.BaseMessageTemplate;
import com.jalterel.yanguang.live.livechat.template.UIMessage;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播聊天列表: each row is drawn by the template RongIM keeps for the message's content.
 */
public class LiveChatListAdapter extends BaseAdapter {

    private final List<UIMessage> messages = new ArrayList<UIMessage>();

    public void addMessage(Message message) {
        messages.add(new UIMessage(message));
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever rows are inserted before others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns BaseContainerView rows, and those
        // are what the list hands back for reuse.
        BaseContainerView container = convertView == null ? new BaseContainerView(parent.getContext()) : (BaseContainerView) convertView;
        UIMessage data = messages.get(position);
        BaseMessageTemplate template = RongIM.getInstance().getMessageTemplate(data.getMessage().getContent().getClass());
        // For a content class without a template, inflate is skipped and the container is returned
        // as it was given.
        if (template != null) {
            container.inflate(template, position, template.getClass().getName(), data);
        }
        return container;
    }
}
