package com.jalterel.yanguang.live.livechat.template;

import android.view.View;
import android.view.ViewGroup;

/**
 * 消息气泡模板
 */

public interface BaseMessageTemplate<MessageContent> {

    /**
     * 消息气泡显示方法
     */
    View getView(View convertView, int position, ViewGroup group, UIMessage data);

    /**
     * 消息气泡的点击回调的方法
     */
    void onItemClick(View view, int position, UIMessage data);

    /**
     * 消息气泡的长按回调的方法
     */
    void onItemLongClick(View view, int position, UIMessage data);

    /**
     * 消息气泡回收的方法.
     */
    void destroyItem(ViewGroup group, Object template);
}
