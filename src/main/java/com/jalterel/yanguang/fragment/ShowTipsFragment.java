/*
 * Shows the tips tab of a show's details: a venue image, a ticket-type label, refund text and a
 * grid of ticket classes, where each class is a colour swatch beside a name. initView binds the
 * views and reads show_id from the fragment arguments. The caller passes a loaded JsonShowInfo to
 * uiUpdate, which fills those views and turns the ticket classes into rows of three. Tapping the
 * phone text copies it to the clipboard and confirms with a toast.
 */
package com.jalterel.yanguang.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.bean.JsonShowInfo;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 演出详情_小贴士fragment
 */
public class ShowTipsFragment extends BaseFragment {
    /**
     * Read from the fragment arguments in initView.
     */
    private String show_id;

    private TextView tv_phone;
    private TextView tv_tips;
    private SimpleDraweeView iv;
    private LinearLayout ll;
    private TextView tv_ticket_type;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone:
                // The phone number is copied from the view's current text, then a toast confirms
                // the copy.
                copy(tv_phone.getText().toString(), context);
                ((BaseActivity) context).showToast(R.string.show_tips_12);
                break;
        }
    }

    /**
     * 复制电话
     *
     * @param content
     * @param context
     */
    public static void copy(String content, Context context) {
        // This is the text-only clipboard manager from android.text. The content is trimmed first,
        // so any spaces around the shown number are not copied.
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }

    @Override
    public void initView() {
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        iv = (SimpleDraweeView) view.findViewById(R.id.iv);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        // Needs a Bundle set before the view is built. With no arguments, getArguments() returns
        // null and this line throws.
        show_id = getArguments().getString("show_id");
        tv_ticket_type = (TextView) view.findViewById(R.id.tv_ticket_type);
    }

    /**
     * @param response 请求到的数据
     */
    public void uiUpdate(JsonShowInfo response) {

        // 设置图片
        iv.setAspectRatio(response.venue_url_ratio);
        // The aspect ratio is set before the image loads, so the view already has its final shape.
        Uri uri = Uri.parse(response.venue_url);
        iv.setImageURI(uri);

        // 设置文字
        if (response.ticket_category == 1) {
            tv_ticket_type.setText(R.string.show_tips_3_2);
        } else if (response.ticket_category == 0) {
            tv_ticket_type.setText(R.string.show_tips_3_1);
        } else {
            tv_ticket_type.setText(R.string.show_tips_3);
        }
        tv_tips.setText(response.refund_content);

        // 加多余的可以3个3个添加。
        for (int i = response.tickclass.size(); i >= 3; i = i - 3) {
            LinearLayout layout = (LinearLayout)
                    LayoutInflater.from(getActivity()).inflate(R.layout.layout_ticket_type, null);
            TextView tv_1 = (TextView) layout.findViewById(R.id.tv_1);
            TextView tv_2 = (TextView) layout.findViewById(R.id.tv_2);
            TextView tv_3 = (TextView) layout.findViewById(R.id.tv_3);
            ImageView iv_1 = (ImageView) layout.findViewById(R.id.iv_1);
            ImageView iv_2 = (ImageView) layout.findViewById(R.id.iv_2);
            ImageView iv_3 = (ImageView) layout.findViewById(R.id.iv_3);
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse.
            iv_1.setBackgroundColor(Color.parseColor(response.tickclass.get(0).color));
            iv_2.setBackgroundColor(Color.parseColor(response.tickclass.get(1).color));
            iv_3.setBackgroundColor(Color.parseColor(response.tickclass.get(2).color));

            tv_1.setText(response.tickclass.get(0).name);
            tv_2.setText(response.tickclass.get(1).name);
            tv_3.setText(response.tickclass.get(2).name);
            // Three removals at index 0 drop the three entries just shown, because each removal
            // shifts the rest forward.
            response.tickclass.remove(0);
            response.tickclass.remove(0);
            response.tickclass.remove(0);
            ll.addView(layout);
        }

        // 剩余多余的单独添加，不足3个。
        if (response.tickclass.size() > 0) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_ticket_type, null);
            TextView tv_1 = (TextView) layout.findViewById(R.id.tv_1);
            TextView tv_2 = (TextView) layout.findViewById(R.id.tv_2);
            TextView tv_3 = (TextView) layout.findViewById(R.id.tv_3);
            ImageView iv_1 = (ImageView) layout.findViewById(R.id.iv_1);
            ImageView iv_2 = (ImageView) layout.findViewById(R.id.iv_2);
            ImageView iv_3 = (ImageView) layout.findViewById(R.id.iv_3);

            // Only one class is left, so only the first slot gets text and a colour.
            if (response.tickclass.size() == 1) {
                // 只剩1个
                tv_1.setText(response.tickclass.get(0).name);
                iv_1.setBackgroundColor(Color.parseColor(response.tickclass.get(0).color));

                // The text backgrounds of the unused second and third slots are set to
                // transparent.
                tv_2.setBackgroundColor(Color.TRANSPARENT);
                tv_3.setBackgroundColor(Color.TRANSPARENT);

                ll.addView(layout);

            } else {
                // 剩2个
                tv_1.setText(response.tickclass.get(0).name);
                tv_2.setText(response.tickclass.get(1).name);
                iv_1.setBackgroundColor(Color.parseColor(response.tickclass.get(0).color));
                iv_2.setBackgroundColor(Color.parseColor(response.tickclass.get(1).color));
                tv_3.setBackgroundColor(Color.TRANSPARENT);
                ll.addView(layout);
            }
        }
    }

    @Override
    public void setListener() {
        // Only the phone text has a listener here, and onClick handles only that id.
        tv_phone.setOnClickListener(this);
    }

    @Override
    public void getData() {
    }

    @Override
    public int getLayoutId() {
        // This layout must contain every id looked up in initView.
        return R.layout.fragment_showtips;
    }
}
