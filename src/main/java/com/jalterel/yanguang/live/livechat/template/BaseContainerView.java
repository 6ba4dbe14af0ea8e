/*
 * Hosts a single message bubble view and reuses it across calls. When the template name matches
 * the previous call, the existing child is passed back to the template to rebind. Otherwise the
 * children are cleared and a new view is built.
 */
package com.jalterel.yanguang.live.livechat.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 消息气泡模板容器
 */
public class BaseContainerView extends LinearLayout {

    private View     convertView = null;
    private String   objectName;

    public BaseContainerView(Context context) {
        super(context);
    }

    public BaseContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View inflate(BaseMessageTemplate template, int position, String name, UIMessage data) {

        if (objectName != null && objectName.equals(name)) {
            convertView = template.getView(convertView, position, this, data);
        } else {
            removeAllViews();
            convertView = template.getView(null, position, this, data);
        }
        // A reused view is still attached here, so only a newly built view is added; Android
        // throws if a view that already has a parent is added again.
        if (convertView.getParent() == null) {
            addView(convertView);
        }
        objectName = name;

        return convertView;
    }

}
