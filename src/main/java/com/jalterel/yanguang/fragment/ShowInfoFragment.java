/*
 * Shows a show's text with inline images. uiUpdate puts the base text in tv_time, then parses the
 * HTML description on a background thread, where each image is downloaded and scaled to the screen
 * width. The parsed result goes back through a Handler made on the calling thread, which sets it
 * on tv_content.
 */
package com.jalterel.yanguang.fragment;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.JsonShowInfo;
import com.jalterel.yanguang.common.DensityUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * show的信息（图文混排）
 */
public class ShowInfoFragment extends BaseFragment {
    private ScrollView scrollView;
    private TextView tv_time;
    private TextView tv_content;
    private String show_id;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {

        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        // Needs arguments carrying show_id; without any arguments this line throws.
        show_id = getArguments().getString("show_id");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void getData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_showinfo;
    }

    public void uiUpdate(JsonShowInfo response) {
        tv_time.setText(response.base_content);
        info = response.show_desc;
        // The Handler is created on the thread that calls uiUpdate and bound to its Looper, so
        // tv_content is set there and not on the worker thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only a successful parse sets what to 0x101. Any other message leaves the text
                // unchanged.
                if (msg.what == 0x101) {
                    tv_content.setText((CharSequence) msg.obj);
                }
                super.handleMessage(msg);
            }
        };

        Thread t = new Thread(new Runnable() {
            // Obtained once per thread. Its what field stays at the default 0 unless parsing
            // succeeds.
            android.os.Message msg = android.os.Message.obtain();

            @Override
            public void run() {
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        URL url;
                        try {
                            url = new URL(source);
                            // Downloads synchronously, which is why the whole parse runs off the
                            // calling thread.
                            drawable = Drawable.createFromStream(url.openStream(), null);// 获取网路图片
                            // An image that cannot be decoded gives null; Html then shows its
                            // placeholder instead.
                            if (drawable == null) {
                                return null;
                            }
                            float bili = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                            // The width is the screen width less 32 dp, and the height keeps the
                            // aspect ratio. For example, a 600×400 image on a 1080 px screen at 3x
                            // density becomes 984 px wide and 656 px high.
                            int imgWidth = ((AppContext) context.getApplicationContext()).phoneInfo.getScreenWidth() - DensityUtils.dp2px(context, 32);
                            int imgHeight = (int) (imgWidth / bili);
                            drawable.setBounds(0, 0, imgWidth, imgHeight); // 设置图片显示的大小
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A malformed URL or a failed read also ends here with null, after the
                        // error is logged.
                        return drawable;
                    }
                };
                try {
                    CharSequence data = Html.fromHtml(info, imageGetter, null);// 解析html
                    msg.what = 0x101;
                    msg.obj = data;
                } catch (Exception e) {

                }
                handler.sendMessage(msg);
            }
        });
        t.start();
    }

    /**
     * Holds the HTML from the latest uiUpdate call; the worker thread reads this field when it
     * runs.
     */
    private String info;


}
