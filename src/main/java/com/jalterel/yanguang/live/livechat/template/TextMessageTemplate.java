/*
 * Renders a chat text message as one TextView line plus a sender avatar, reusing an inflated
 * layout through a ViewHolder kept as the view's tag. The text is the sender name, a " : "
 * separator and the message body, and the body is colored by message direction. The avatar first
 * shows a default image, then loads the sender's portrait URI when there is one. The click,
 * long-click and recycle callbacks do nothing.
 */
package com.jalterel.yanguang.live.livechat.template;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.facebook.drawee.view.SimpleDraweeView;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * 文本消息.
 */
@TemplateTag(messageContent = TextMessage.class)
public class TextMessageTemplate implements BaseMessageTemplate<TextMessage> {

    private static final String TAG = "TextMessageTemplate";


    /**
     * 消息气泡显示方法
     */
    @Override
    public View getView(View convertView, int position, ViewGroup group,UIMessage data) {
        ViewHolder viewHolder;
        // A null convertView means there is nothing to reuse, so the layout is inflated and its
        // child lookups are cached in a ViewHolder tag; otherwise the holder from the earlier
        // inflate is read back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(group.getContext()).inflate(R.layout.rc_text_message,null);
            viewHolder.iv_head = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            viewHolder.content = (TextView) convertView.findViewById(R.id.rc_content);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ForegroundColorSpan contentFColorSpan;
        Message message = data.getMessage();
        // Sender info comes from the message content, and either may be null; when the content is
        // null the text view is not updated.
        UserInfo senderUserInfo = message.getContent() != null ? message.getContent().getUserInfo() : null;
        if(message.getContent() != null) {
            TextMessage tvMsg = (TextMessage) message.getContent();

            // Sent messages color the body red and received ones use the dialog text color; any
            // other direction leaves the span null.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                //显示发送的消息
                contentFColorSpan = new ForegroundColorSpan(group.getContext().getResources().getColor(R.color.red));
            } else if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                contentFColorSpan = new ForegroundColorSpan(group.getContext().getResources().getColor(R.color.colorDialogText));
            }else {
                contentFColorSpan = null;
            }
            if (senderUserInfo != null && senderUserInfo.getName() != null) {
                // Names longer than five characters are cut to five plus two dots, e.g. "abcdefg"
                // becomes "abcde..".
                String mName = senderUserInfo.getName().length()>5?senderUserInfo.getName().substring(0,5)+"..":senderUserInfo.getName();
                SpannableStringBuilder spanStr = new SpannableStringBuilder(mName + " : " + tvMsg.getContent());
                // The span starts at cIndex+2, the space after the colon, so the name stays
                // uncolored; e.g. for "Tom : hi", cIndex is 3 and coloring starts at index 5.
                final int cIndex = spanStr.toString().indexOf(" : ");
                spanStr.setSpan(contentFColorSpan, cIndex+2, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.content.setText(spanStr);
            } else {
                viewHolder.content.setText(tvMsg.getContent());
            }
        }
        // The portrait URI is stored as the avatar's tag, or cleared to null when there is none,
        // so a reused view does not keep the previous sender's URI.
        if (senderUserInfo != null && senderUserInfo.getPortraitUri() != null){
            viewHolder.iv_head.setTag(senderUserInfo.getPortraitUri());
        }else
            viewHolder.iv_head.setTag(null);

        // The default face is set first so a reused avatar drops the previous image; the portrait
        // is then loaded only when it matches the tag set just above.
        viewHolder.iv_head.setImageResource(R.mipmap.default_face_url);
        if (senderUserInfo != null&& senderUserInfo.getPortraitUri() != null) {
            if(viewHolder.iv_head.getTag() != null && viewHolder.iv_head.getTag().equals(senderUserInfo.getPortraitUri())) {
                viewHolder.iv_head.setImageURI(senderUserInfo.getPortraitUri());
            }
        }
        return convertView;
    }

    /**
     * 消息气泡的点击回调的方法
     */
    @Override
    public void onItemClick(View view, int position, UIMessage UIdata) {

    }

    /**
     * 消息气泡的长按回调的方法
     */
    @Override
    public void onItemLongClick(View view, int position, UIMessage data) {

    }

    /**
     * 消息气泡回收的方法.
     */
    @Override
    public void destroyItem(ViewGroup group, Object template) {

    }




    /**
     * 消息气泡的ViewHolder
     */
    private class ViewHolder{
        private SimpleDraweeView iv_head;
        private TextView content;
    }

}
