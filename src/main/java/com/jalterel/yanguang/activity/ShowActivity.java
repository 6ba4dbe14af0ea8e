/*
 * Shows the detail screen of one show, identified by the "show_id" intent extra: a coloured info
 * header with poster, a buy bar, three tabs (news, info, tips) held as fragments, and a two-column
 * image "waterfall" hidden behind the scroll view. initView binds the views and creates the
 * fragments, setListener installs the pull-down drag and the scroll-driven toolbar fading, and
 * getData fetches the show, fills the views, picks the buy mode, starts a countdown and builds the
 * waterfall. setListener and getData read views that initView binds, so initView has to run first.
 * canScrollWaterFall, set only once the waterfall is built, gates the drag gesture and image
 * clicks, while isOpenWaterFall decides whether Back closes the waterfall or leaves the screen.
 * Leaving goes through back(), which posts EventBus events carrying the follow count and show
 * status before finishing.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.adapter.BaseRecyclerAdapter;
import com.jalterel.yanguang.adapter.FallRecyclerAdapter;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.EventHomeStatus;
import com.jalterel.yanguang.bean.EventHomeUpdate;
import com.jalterel.yanguang.bean.EventUpdateNum;
import com.jalterel.yanguang.bean.JsonShowInfo;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.SystemBarHelper;
import com.jalterel.yanguang.fragment.ShowInfoFragment;
import com.jalterel.yanguang.fragment.ShowNewsFragment;
import com.jalterel.yanguang.fragment.ShowTipsFragment;
import com.jalterel.yanguang.view.ListeningScrollView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import io.rong.imlib.RongIMClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShowActivity extends BaseActivity {

    private TextView tv_back;
    private TextView tv_title;
    private CheckBox tv_info_fvorite;
    private CheckBox cb_fovrite;
    private ImageView iv_back;
    private ImageView iv_share;
    private ImageView iv_live;
    private SimpleDraweeView iv_poster;
    private SimpleDraweeView iv_poster_header;
    private TextView tv_info_name;
    private TextView tv_info_time;
    private TextView tv_info_address;
    private TextView tv_info_show;
    private Button btn_buy;
    private Button btn_live;
    private Button btn_fast_buy;
    private Button btn_seatSelection_buy;
    private LinearLayout ll_buyMode;

    private RecyclerView recycler;
    private FallRecyclerAdapter mfallAdapter;

    private RadioGroup rg;
    private RadioGroup rg_top;
    /**
     * Index 0 is news, 1 is info and 2 is tips, in all three arrays; the top row is a pinned copy
     * of the in-page row, and onClick keeps the two rows checked on the same index.
     */
    private RadioButton[] radioButtons = new RadioButton[3];
    private RadioButton[] radioButtons_top = new RadioButton[3];
    private Fragment[] fragments = new Fragment[3];

    private RelativeLayout rl_buy;
    private FrameLayout fl_waterfall;
    private RelativeLayout rl_info;
    private RelativeLayout rl_topbar;
    private ListeningScrollView scrollview;
    private LinearLayout ll_canscroll;

    private String show_id;
    private String showname;
    private String weekofdate;
    private String imgurl;
    private String time;
    /**
     * Filled from venue_url_ratio in getData and passed only to the fast-buy screen together with
     * imgurl.
     */
    private float tick_ratio;
    /**
     * Cached in setListener and used as the drag release threshold in the touch listener.
     */
    private int screenHeight;
    private String is_live;
    /**
     * Set from the response, overwritten with "1" when the countdown finishes, and posted in an
     * EventHomeStatus by back(); it is still null if the user leaves before the response arrives.
     */
    String show_status;
    /**
     * Follow state as loaded; back() compares the checkbox against it to decide which update event
     * to post.
     */
    private boolean isFollow;

    /**
     * Static, so the value from the most recently loaded show is visible to every other class,
     * whatever show is open.
     */
    public static int quota;

    /**
     * The dragged view moves by 65% of the finger movement; a 40 px finger move becomes a 26 px
     * shift after the int conversion.
     */
    private static final float SCROLL_RATIO = 0.65f;// 阻尼系数

    /**
     * The merged list is all; sendImageUrl holds the first top image followed by all, so list
     * index 0 is the header picture and grid item p sits at index p + 1.
     */
    private JsonShowInfo.ShowImgResp jsonWaterFall;
    private List<JsonShowInfo.ShowImgResp.Data> left;
    private List<JsonShowInfo.ShowImgResp.Data> right;
    private List<JsonShowInfo.ShowImgResp.Data> top;
    private List<JsonShowInfo.ShowImgResp.Data> all;
    private List<String> sendImageUrl;

    /**
     * Comes from the intent or from the EventBus subscriber and is forwarded unchanged to the live
     * room.
     */
    public RongIMClient.ConnectionStatusListener.ConnectionStatus mConnectionStatus;
    /**
     * 瀑布流是否可以滚动
     */
    private boolean canScrollWaterFall = false;

    /**
     * 瀑布流是否停留
     */
    public boolean isOpenWaterFall = false;

    /**
     * Both stay null until getData succeeds, so a share started earlier sends null text and image.
     */
    String shareImageUrl = null;
    String shareText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for the @Subscribe method to receive connection status events; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_show, false);
        SystemBarHelper.immersiveStatusBar(this, 0f);
        isOpenWaterFall = false;
    }

    @Override
    protected void initHeaderView(View header) {

    }

    @Override
    protected void initView() {
        //get showid
        Intent intent = getIntent();
        // Used for every API call, in the fragments' arguments and in the buy and live intents.
        show_id = intent.getStringExtra("show_id");

        is_live = intent.getStringExtra("is_live");

        // Optional extra; when absent mConnectionStatus stays null until an EventBus event sets
        // it.
        Serializable seri = getIntent().getSerializableExtra("connectionStatus");
        if (seri != null) {
            mConnectionStatus = (RongIMClient.ConnectionStatusListener.ConnectionStatus) seri;
        }

        fl_waterfall = (FrameLayout) findViewById(R.id.fl_waterfall);
        ll_canscroll = (LinearLayout) findViewById(R.id.ll_canscroll);
        scrollview = (ListeningScrollView) findViewById(R.id.scrollview);
        iv_live = (ImageView) findViewById(R.id.iv_live);
        // Only the exact string "1" shows the live badge; null and every other value hide it.
        if (is_live != null) {
            if (is_live.equals("1")) {
                iv_live.setVisibility(View.VISIBLE);
            } else {
                iv_live.setVisibility(View.GONE);
            }
        } else {
            iv_live.setVisibility(View.GONE);
        }
        // Only binds the RecyclerView; the layout manager and adapter are attached later by
        // loadFallData, and only when the response has both columns.
        initFallView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        SystemBarHelper.setHeightAndPadding(this, iv_back);
        tv_back = (TextView) findViewById(R.id.tv_back);
        //设置按钮的图片
        Drawable drawableLeft = getResources().getDrawable(R.mipmap.ic_arrow_left_white);
        // setCompoundDrawables draws the drawable using its own bounds, so they must be set first,
        // here to a 26 dp square.
        drawableLeft.setBounds(0, 0, DensityUtils.dp2px(mAppContext, 26), DensityUtils.dp2px(mAppContext, 26));
        tv_back.setCompoundDrawables(drawableLeft, null, null, null);

        rl_info = (RelativeLayout) findViewById(R.id.rl_info);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_info.getLayoutParams();
        // The header keeps a fixed aspect ratio of the screen width; a 1080 px wide screen gives a
        // height of 1080 / 1.87 = 577 px after truncation.
        params.height = (int) (mAppContext.phoneInfo.getScreenWidth() / 1.87);
        params.width = mAppContext.phoneInfo.getScreenWidth();
        rl_info.setLayoutParams(params);
        rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        ll_buyMode = (LinearLayout) findViewById(R.id.ll_buyMode);
        btn_fast_buy = (Button) findViewById(R.id.btn_fast_buy);
        btn_seatSelection_buy = (Button) findViewById(R.id.btn_seatSelection_buy);
        // The buy area starts grey, disabled and with the mode row hidden; getData later changes
        // its text and which buttons are visible.
        ll_buyMode.setVisibility(View.GONE);
        btn_buy.setBackgroundResource(R.color.colorGrayCommon);
        btn_buy.setTextColor(Color.WHITE);
        btn_buy.setEnabled(false);
        btn_live = (Button) findViewById(R.id.btn_live);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Bold.otf");
        tv_info_time = (TextView) findViewById(R.id.tv_info_time);
        tv_info_time.setTypeface(typeFace);
        tv_info_name = (TextView) findViewById(R.id.tv_info_name);
        tv_info_name.setTypeface(typeFace);
        tv_info_show = (TextView) findViewById(R.id.tv_info_show);
        tv_info_show.setTypeface(typeFace);
        tv_info_address = (TextView) findViewById(R.id.tv_info_address);
        tv_info_address.setTypeface(typeFace);
        tv_info_fvorite = (CheckBox) findViewById(R.id.tv_info_fvorite);
        tv_info_fvorite.setTypeface(typeFace);
        iv_poster = (SimpleDraweeView) findViewById(R.id.iv_poster);
        rg = (RadioGroup) findViewById(R.id.rg);
        // The pinned tab row stays hidden until the scroll listener finds the in-page row has
        // scrolled under the toolbar.
        rg_top = (RadioGroup) findViewById(R.id.rb_top);
        rg_top.setVisibility(View.GONE);
        radioButtons[0] = (RadioButton) findViewById(R.id.rb_news);
        radioButtons[1] = (RadioButton) findViewById(R.id.rb_info);
        radioButtons[2] = (RadioButton) findViewById(R.id.rb_tips);
        radioButtons_top[0] = (RadioButton) findViewById(R.id.rb_news_top);
        radioButtons_top[1] = (RadioButton) findViewById(R.id.rb_info_top);
        radioButtons_top[2] = (RadioButton) findViewById(R.id.rb_tips_top);

        rl_topbar = (RelativeLayout) findViewById(R.id.rl_topbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_title.setTypeface(typeFace);
        cb_fovrite = (CheckBox) findViewById(R.id.cb_fovrite);
        Drawable drawableFvorite = getResources().getDrawable(R.drawable.ic_fvorite);
        // Each checkbox gets its own drawable instance because the two need different bounds,
        // 18x15 dp and 14x12 dp.
        drawableFvorite.setBounds(0, 0, DensityUtils.dp2px(mAppContext, 18), DensityUtils.dp2px(mAppContext, 15));
        cb_fovrite.setCompoundDrawables(drawableFvorite, null, null, null);
        drawableFvorite = getResources().getDrawable(R.drawable.ic_fvorite);
        drawableFvorite.setBounds(0, 0, DensityUtils.dp2px(mAppContext, 14), DensityUtils.dp2px(mAppContext, 12));
        tv_info_fvorite.setCompoundDrawables(drawableFvorite, null, null, null);

        iv_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        cb_fovrite.setOnClickListener(this);
        iv_share.setOnClickListener(this);


        FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
        // The tab container is at least one screen tall whatever the fragment content, which
        // affects how far the scroll view can scroll and so when the pinned tabs and toolbar
        // appear.
        frame.setMinimumHeight(mAppContext.phoneInfo.getScreenHight());
        //加载Fragment
        fragments[0] = new ShowNewsFragment();
        fragments[1] = new ShowInfoFragment();
        fragments[2] = new ShowTipsFragment();
        // One Bundle instance, holding only show_id, is shared as the arguments of all three
        // fragments.
        Bundle bundle = new Bundle();
        bundle.putString("show_id", show_id);
        fragments[0].setArguments(bundle);
        fragments[1].setArguments(bundle);
        fragments[2].setArguments(bundle);
        //判断页面切换
        selectTab(0);

        scrollview.scrollTo(0, 0);//控制滚动视图初始位置在顶部，而不是底部
        SystemBarHelper.setHeightAndPadding(this, rl_topbar);

    }

    private void initFallView() {
        recycler = (RecyclerView) findViewById(R.id.recycler);
    }

    @Override
    protected void setListener() {

        screenHeight = mAppContext.phoneInfo.getScreenHight();

        // Implements the pull-down: while the scroll view rests at the top it is moved by hand
        // with layout(), revealing the waterfall frame behind it, and on release it either opens
        // the waterfall or snaps back.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            int lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false hands the event to the ScrollView, so dragging only happens once
                // the waterfall is built and the content is at scroll position zero.
                if (!canScrollWaterFall || (scrollview.getScrollY() != 0)) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    // Release decides open or close from how far the view was pulled; with a 1920
                    // px screen and a 577 px poster the threshold is (1920 - 577) / 3 = 447, so a
                    // top of 447 px or more opens the waterfall.
                    case MotionEvent.ACTION_UP:
                        lastX = lastY = 0;
                        if (scrollview.getScrollY() == 0) {
                            final int top = v.getTop();
                            if (top >= (screenHeight - iv_poster.getHeight()) / 3) {
                                openWaterfall();
                            } else {
                                closeWaterfall();
                            }
                        }

                        break;
                    // lastY == 0 means tracking was reset, so the first move only records the
                    // position and yields dy = 0; after that dy is the raw Y change since the
                    // previous move.
                    case MotionEvent.ACTION_MOVE:
                        int dy = 0;
                        if (lastY != 0) {
                            dy = (int) event.getRawY() - lastY;
                        } else {
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                        }
                        dy *= SCROLL_RATIO;
                        final int left = v.getLeft();
                        final int bottom = v.getBottom() + dy;
                        final int right = v.getRight();
                        final int top = v.getTop() + dy;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        // The new top lies below the resting position: the waterfall frame is
                        // shown and the poster hidden while the view follows the finger by the
                        // damped dy.
                        if (top > 0) {
                            if (scrollview.getScrollY() == 0) {
                                if (v.getTop() >= 0) {
                                    fl_waterfall.setVisibility(View.VISIBLE);
                                    iv_poster.setAlpha(0);
                                    iv_poster.setVisibility(View.GONE);
                                    scrollview.layout(left, top, right, bottom);

                                } else if (v.getTop() < 0) {
                                    iv_poster.setAlpha(255);
                                    iv_poster.setVisibility(View.VISIBLE);
                                    fl_waterfall.setVisibility(View.GONE);
                                    scrollview.layout(0, 0, v.getWidth(), v.getHeight());

                                }

                            } else {
                                iv_poster.setAlpha(255);
                                iv_poster.setVisibility(View.VISIBLE);
                                fl_waterfall.setVisibility(View.GONE);

                            }

                        } else if (top < 0) {
                            if (scrollview.getScrollY() == 0) {
                                if (v.getTop() <= 0) {
                                    iv_poster.setAlpha(255);
                                    iv_poster.setVisibility(View.VISIBLE);
                                    fl_waterfall.setVisibility(View.GONE);
                                    scrollview.layout(0, 0, v.getWidth(), v.getHeight());

                                    // Exactly at rest, tracking is reset and false returned so the
                                    // ScrollView takes over and scrolls the content normally.
                                    if (v.getTop() == 0) {
                                        lastY = 0;
                                        lastX = 0;
                                        return false;
                                    }

                                } else if (v.getTop() > 0) {
                                    fl_waterfall.setVisibility(View.VISIBLE);

                                    scrollview.layout(left, top, right, bottom);
                                }

                            } else {
                                if (v.getTop() > 0) {
                                    fl_waterfall.setVisibility(View.VISIBLE);
                                    scrollview.layout(left, top, right, bottom);
                                } else {
                                    fl_waterfall.setVisibility(View.GONE);
                                    scrollview.layout(left, top, right, bottom);
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }
                // Consuming the event keeps the ScrollView from scrolling its content while the
                // view itself is being dragged; a computed top of exactly 0 moves nothing.
                return true;
            }
        });


        scrollview.setOnScrollListener(new ListeningScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldxX, int oldY) {
                // The toolbar appears once the scroll passes the info header's top, and its alpha
                // grows with the scroll. With a 1080 px width, 48 dp = 144 px and a 72 px status
                // bar, the divisor is 577.5 - 144 - 72 = 361.5; at y = 1000, newy = 1000 - 857 =
                // 143 and the alpha is about 0.40.
                if (y > rl_info.getTop()) {
                    rl_topbar.setVisibility(View.VISIBLE);
                    int newy = y - (int) (mAppContext.phoneInfo.getScreenWidth() / 1.26);
                    rl_topbar.setAlpha((float) (newy
                            / (mAppContext.phoneInfo.getScreenWidth() / 1.87 - DensityUtils.dp2px(mAppContext, 48) - SystemBarHelper.getColorStatusBarHeight(mAppContext))));

                } else {
                    rl_topbar.setVisibility(View.GONE);
                }
                // The pinned tabs show once the in-page tab row would pass under the toolbar and
                // status bar.
                if (y > rg.getTop() + iv_poster.getHeight() - DensityUtils.dp2px(mAppContext, 48) - SystemBarHelper.getColorStatusBarHeight(mAppContext)) {
                    rg_top.setVisibility(View.VISIBLE);
                } else {
                    rg_top.setVisibility(View.GONE);
                }
                // The floating back arrow is only shown near the top, where the toolbar and its
                // own back control are hidden.
                if (y <= rl_info.getTop() + DensityUtils.dp2px(mAppContext, 48) + SystemBarHelper.getColorStatusBarHeight(mAppContext)) {
                    iv_back.setVisibility(View.VISIBLE);
                } else {
                    iv_back.setVisibility(View.GONE);
                }
                // 滚动到底部时加载更多资讯
                if (scrollview.getScrollY() + scrollview.getHeight() >= scrollview.computeVerticalScrollRange()) {
                    if (radioButtons[0].isChecked()) {
                        ((ShowNewsFragment) fragments[0]).loadData();
                    }

                }
            }
        });
    }


    @Override
    protected void getData() {

        // Fetches the show for the current user; the callback fills every view, the buy mode and
        // the waterfall, and hands the response to the info and tips fragments.
        ApiStart.showInfo(mAppContext.userInfo.getUuid(), show_id, new RestCallback<JsonShowInfo>(this) {
            @Override
            public void onSuccessCallback(JsonShowInfo response, boolean isFromCache) {
                // A finishing activity skips all view updates.
                if (ShowActivity.this == null || ShowActivity.this.isFinishing()) {
                    return;
                }
                super.onSuccessCallback(response, isFromCache);

                quota = response.quota;

                shareImageUrl = response.share_img;
                shareText = response.share_text;
                //判断购票方式
                if (response.seat_sel_mode.equals("1")) {
                    btn_seatSelection_buy.setVisibility(View.GONE);
                } else if (response.seat_sel_mode.equals("2")) {
                    btn_fast_buy.setVisibility(View.GONE);
                }

                //设置data

                imgurl = response.venue_url;
                tick_ratio = response.venue_url_ratio;
                time = response.show_time;
                weekofdate = response.show_time_week;
                showname = response.show_name;

                Uri uri = Uri.parse(response.show_pic);
                iv_poster.setImageURI(uri);

                tv_info_time.setText(response.show_time);
                tv_info_address.setText(response.show_place);
                tv_info_fvorite.setText(response.vote_count);
                tv_info_name.setText(response.show_people);
                tv_info_show.setText(response.show_name);
                // Color.parseColor throws IllegalArgumentException on a string it cannot read, so
                // bk_color must be a valid colour string.
                rl_info.setBackgroundColor(Color.parseColor(response.bk_color));
                rl_topbar.setBackgroundColor(Color.parseColor(response.bk_color));
                tv_title.setText(response.show_people + " - " + response.show_place);
                // 0 means not followed and any other value followed; isFollow records this
                // starting state for back().
                if (response.user_attention == 0) {
                    tv_info_fvorite.setChecked(false);
                    cb_fovrite.setChecked(false);
                    isFollow = false;
                } else {
                    tv_info_fvorite.setChecked(true);
                    cb_fovrite.setChecked(true);
                    isFollow = true;
                }
                show_status = response.show_status;
                // "0", "2" and "3" show the single buy button with their own text, "10" shows the
                // live button, and any other status shows the fast and seat buy row instead.
                if (response.show_status.equals("0")) {
                    ll_buyMode.setVisibility(View.GONE);
                    btn_buy.setVisibility(View.VISIBLE);
                    btn_buy.setText(R.string.buy_status_1);
                } else if (response.show_status.equals("2")) {
                    ll_buyMode.setVisibility(View.GONE);
                    btn_buy.setVisibility(View.VISIBLE);
                    btn_buy.setText(R.string.buy_status_2);
                } else if (response.show_status.equals("3")) {
                    ll_buyMode.setVisibility(View.GONE);
                    btn_buy.setVisibility(View.VISIBLE);
                    btn_buy.setText(R.string.buy_status_3);
                } else if (response.show_status.equals("10")) {
                    btn_live.setVisibility(View.VISIBLE);
                } else {
                    ll_buyMode.setVisibility(View.VISIBLE);
                    btn_buy.setVisibility(View.GONE);
                }

                // count_time is read as milliseconds for CountDownTimer; "60000" hides the buy row
                // for 60 s, ticking each second, and a non-numeric value makes parseLong throw.
                if (response.count_time != null) {
                    ll_buyMode.setVisibility(View.GONE);
                    TimeCount timeCount = new TimeCount(Long.parseLong(response.count_time), 1000);
                    timeCount.start();
                }

                //如果响应成功解析图片数据
                jsonWaterFall = response.cascades;
                // The waterfall is only built when both columns have items; loadFallData and
                // setHeader also read top.get(0), so top needs at least one item as well.
                if (jsonWaterFall != null && jsonWaterFall.left != null && jsonWaterFall.left.size() > 0 && jsonWaterFall.right != null && jsonWaterFall.right.size() > 0) {
                    loadFallData(jsonWaterFall);
                }
                ((ShowInfoFragment) fragments[1]).uiUpdate(response);//给ShowInfoFragment里的view赋值
                ((ShowTipsFragment) fragments[2]).uiUpdate(response);

            }
        });
    }

    /**
     * Builds the waterfall: merges the two columns, builds the URL list for the full-screen
     * viewer, attaches a two-column grid with a header, and enables the drag gesture.
     */
    private void loadFallData(JsonShowInfo.ShowImgResp jsonWaterFall) {
        all = new ArrayList<>();
        left = jsonWaterFall.left;
        right = jsonWaterFall.right;
        top = jsonWaterFall.top;
        // Merges the two columns by alternating them: even slots come from left and odd slots from
        // right. With left [L0, L1, L2] and right [R0, R1] the result is L0 R0 L1 R1 L2. Once one
        // column runs out, the rest of the other follows in order.
        for (int i = 0, curLeft = 0, curRight = 0; curLeft < left.size() || curRight < right.size(); i++) {
            if ((i & 1) != 0) {
                if (curRight < right.size()) {
                    all.add(right.get(curRight));
                    curRight++;
                }
            } else {
                if (curLeft < left.size()) {
                    all.add(left.get(curLeft));
                    curLeft++;
                }
            }
        }

        // Index 0 is the header image, so the item click below passes position + 1 to land on the
        // same picture in the viewer.
        sendImageUrl = new ArrayList<>();
        sendImageUrl.add(top.get(0).url);
        for (int i = 0; i < all.size(); i++) {
            JsonShowInfo.ShowImgResp.Data data = all.get(i);
            sendImageUrl.add(data.url);
        }

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager
                .VERTICAL);
        recycler.setLayoutManager(layoutManager);
        mfallAdapter = new FallRecyclerAdapter();
        recycler.setAdapter(mfallAdapter);
        // The data goes in before the header; setHeader needs mfallAdapter and the jsonWaterFall
        // field to be set already.
        mfallAdapter.addDatas(all);
        setHeader(recycler);

        // From here on the touch listener accepts drags and the click handlers open the viewer.
        canScrollWaterFall = true;

        mfallAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {//所有item
                if (canScrollWaterFall && sendImageUrl != null && sendImageUrl.size() > 0) {
                    Intent intent = new Intent(ShowActivity.this, BigImageListActivity.class);
                    intent.putExtra("imageUrlList", (Serializable) sendImageUrl);
                    Log.e("position", position + "");
                    intent.putExtra("currentItem", position + 1);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Inflates the grid header showing the first top image; tapping it opens the viewer at index
     * 0.
     */
    private void setHeader(RecyclerView view) {
        View header = LayoutInflater.from(this).inflate(R.layout.item_fall_header, view, false);
        iv_poster_header = (SimpleDraweeView) header.findViewById(R.id.iv_poster_header);
        iv_poster_header.setImageURI(Uri.parse(jsonWaterFall.top.get(0).url));
        iv_poster_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canScrollWaterFall && sendImageUrl != null && sendImageUrl.size() > 0) {
                    Intent intent = new Intent(ShowActivity.this, BigImageListActivity.class);
                    intent.putExtra("imageUrlList", (Serializable) sendImageUrl);
                    intent.putExtra("currentItem", 0);
                    startActivity(intent);
                }
            }
        });
        mfallAdapter.setHeaderView(header);
    }

    /**
     * Hides the scroll view, buy bar and poster so the waterfall frame the drag made visible fills
     * the screen; the flag lets Back and iv_back close it again.
     */
    public void openWaterfall() {
        rl_buy.setVisibility(View.GONE);
        scrollview.setVisibility(View.GONE);
        iv_poster.setVisibility(View.GONE);
        isOpenWaterFall = true;
    }

    /**
     * Reverses the open state: scrolls the grid to its first item, restores the poster, hides the
     * waterfall frame, and lays the scroll view out at 0,0 because the drag moved it with layout()
     * rather than by scrolling.
     */
    public void closeWaterfall() {
        recycler.smoothScrollToPosition(0);
        iv_poster.setAlpha(255);
        iv_poster.setVisibility(View.VISIBLE);
        fl_waterfall.setVisibility(View.GONE);
        scrollview.layout(0, 0, scrollview.getWidth(), scrollview.getHeight());
        scrollview.smoothScrollTo(0, 0);
        scrollview.setVisibility(View.VISIBLE);
        rl_buy.setVisibility(View.VISIBLE);
        isOpenWaterFall = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Checked before key dispatch, so while the waterfall is open Back closes it instead of
        // leaving; the action is not checked, so both the down and the up event call
        // closeWaterfall.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isOpenWaterFall) {
            closeWaterfall();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The image back arrow closes an open waterfall first, while the text back control
                // always leaves.
                if (isOpenWaterFall) {
                    closeWaterfall();
                } else {
                    back();
                }
                break;
            case R.id.tv_back:
                back();
                break;
            case R.id.iv_share:
                showShare();
                break;
            // Fast buy also passes the venue image URL and its ratio, which seat selection does
            // not receive.
            case R.id.btn_fast_buy:
                //快速购票
                Intent intent_fast_buy = new Intent();
                intent_fast_buy.setClass(this, SelectTickActivity.class);
                intent_fast_buy.putExtra("time", time);
                intent_fast_buy.putExtra("show_id", show_id);
                intent_fast_buy.putExtra("showname", showname);
                intent_fast_buy.putExtra("weekofdate", weekofdate);
                intent_fast_buy.putExtra("imgurl", imgurl);
                intent_fast_buy.putExtra("tick_ratio", tick_ratio);
                openActivity(SelectTickActivity.class, intent_fast_buy);
                break;
            case R.id.btn_seatSelection_buy:
                //选座购票
                Intent intent_seatSelection_buy = new Intent();
                intent_seatSelection_buy.setClass(this, RegionSelectionSeatActivity.class);
                intent_seatSelection_buy.putExtra("time", time);
                intent_seatSelection_buy.putExtra("show_id", show_id);
                intent_seatSelection_buy.putExtra("showname", showname);
                intent_seatSelection_buy.putExtra("weekofdate", weekofdate);
                openActivity(RegionSelectionSeatActivity.class, intent_seatSelection_buy);
                break;
            // Forwards the latest IM connection status so the live room can use it.
            case R.id.btn_live:
                Intent intent_live = new Intent();
                intent_live.putExtra("connectionStatus", mConnectionStatus);
                intent_live.putExtra("show_id", show_id);
                intent_live.putExtra("live_title", showname);
                openActivity(LiveRoomActivity.class, intent_live);
                break;
            case R.id.tv_info_fvorite:
                fovrite(tv_info_fvorite);
                break;
            // Each tab button checks its twin in the other row before switching, keeping the
            // pinned row and the in-page row in step.
            case R.id.rb_news:
                radioButtons_top[0].setChecked(true);
                selectTab(0);
                break;
            case R.id.rb_info:
                radioButtons_top[1].setChecked(true);
                selectTab(1);
                break;
            case R.id.rb_tips:
                radioButtons_top[2].setChecked(true);
                selectTab(2);
                break;
            case R.id.rb_news_top:
                radioButtons[0].setChecked(true);
                selectTab(0);
                break;
            case R.id.rb_info_top:
                radioButtons[1].setChecked(true);
                selectTab(1);
                break;
            case R.id.rb_tips_top:
                radioButtons[2].setChecked(true);
                selectTab(2);
                break;
            case R.id.cb_fovrite:
                fovrite(cb_fovrite);
                break;
        }
    }

    /**
     * Opens the share panel with the image from the response for every listed platform; Weibo also
     * sends shareText, QZone and WeChat send empty text, and WeChat Moments also clears the title.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Platforms are compared by identity with the instances ShareSDK returns for each
                // name.
                if (platform == ShareSDK.getPlatform("SinaWeibo")) {
                    paramsToShare.setText(shareText);
                    paramsToShare.setImageUrl(shareImageUrl);
                    paramsToShare.setShareType(Platform.SHARE_IMAGE);
                } else if (platform == ShareSDK.getPlatform("QQ")) {
                    paramsToShare.setImageUrl(shareImageUrl);
                    paramsToShare.setShareType(Platform.SHARE_IMAGE);
                } else if (platform == ShareSDK.getPlatform("QZone")) {
                    paramsToShare.setText("");
                    paramsToShare.setImageUrl(shareImageUrl);
                    paramsToShare.setShareType(Platform.SHARE_IMAGE);
                } else if (platform == ShareSDK.getPlatform("Wechat")) {
                    paramsToShare.setText("");
                    paramsToShare.setImageUrl(shareImageUrl);
                    paramsToShare.setShareType(Platform.SHARE_IMAGE);
                } else if (platform == ShareSDK.getPlatform("WechatMoments")) {//朋友圈
                    paramsToShare.setTitle("");
                    paramsToShare.setText("");
                    paramsToShare.setImageUrl(shareImageUrl);
                    paramsToShare.setShareType(Platform.SHARE_IMAGE);
                }
            }
        });
        // Success is silent; only errors and cancels show a toast.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(ShowActivity.this, "分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(ShowActivity.this, "分享已取消", Toast.LENGTH_SHORT).show();
            }
        });

// 启动分享GUI
        oks.show(this);
    }

    /**
     * Adds any fragment not yet in the container and, in one transaction, shows the chosen index
     * and hides the others, so fragment state survives tab switches.
     */
    private void selectTab(int postion) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        //判断页面加载
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (fragment == null) {
                if (i == 0) {
                    fragment = new ShowNewsFragment();
                } else if (i == 1) {
                    fragment = new ShowInfoFragment();
                } else {
                    fragment = new ShowTipsFragment();
                }
            }
            if (!fragment.isAdded()) {
                ft.add(R.id.frame, fragment);//将fragment覆盖到FrameLayout上
            }

            if (i == postion) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
        }
        ft.commit();
    }

    /**
     * The click has already toggled the checkbox, so isChecked() is the requested state: checked
     * sends follow, unchecked sends unfollow.
     */
    private void fovrite(final CheckBox cb) {
        if (cb.isChecked()) {
            ApiStart.follow("1", show_id, mAppContext.userInfo.getUuid(), new RestCallback(this) {
                @Override
                public void onSuccessCallback(Object response, boolean isFromCache) {
                    super.onSuccessCallback(response, isFromCache);
                    showToast(R.string.follow_succeed);
                    // The count is parsed from the label and adjusted by one, so the label has to
                    // hold a plain integer; both checkboxes are then set to the same state.
                    tv_info_fvorite.setText(String.valueOf(Integer.parseInt(tv_info_fvorite.getText().toString()) + 1));
                    tv_info_fvorite.setChecked(true);
                    cb_fovrite.setChecked(true);
                }
            });
        } else {
            ApiStart.unfollow("1", show_id, mAppContext.userInfo.getUuid(), new RestCallback(this) {
                @Override
                public void onSuccessCallback(Object response, boolean isFromCache) {
                    super.onSuccessCallback(response, isFromCache);

                    showToast(R.string.unfollow_succeed);

                    tv_info_fvorite.setText(String.valueOf(Integer.parseInt(tv_info_fvorite.getText().toString()) - 1));
                    tv_info_fvorite.setChecked(false);
                    cb_fovrite.setChecked(false);
                }
            });
        }
    }

    /**
     * Keeps the newest connection status posted on EventBus, for use when the live room is opened.
     */
    @Subscribe
    public void onEvent(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        mConnectionStatus = connectionStatus;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the waterfall is open, dispatchKeyEvent has already consumed Back, so this only
        // runs with it closed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tells other screens what changed: a changed follow state posts EventHomeUpdate and an
     * unchanged one EventUpdateNum, both with the current count, then the show status is posted,
     * Fresco's memory caches are cleared and the activity finishes.
     */
    private void back() {
        if (tv_info_fvorite.isChecked() != isFollow) {
            EventBus.getDefault().post(new EventHomeUpdate(show_id, tv_info_fvorite.getText().toString()));
        } else {
            EventBus.getDefault().post(new EventUpdateNum(show_id, tv_info_fvorite.getText().toString()));
        }
        EventBus.getDefault().post(new EventHomeStatus(show_status));

        Fresco.getImagePipeline().clearMemoryCaches();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate so the bus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Countdown until sales open: when it finishes the buy mode row appears and show_status
     * becomes "1", which back() then reports; ticks do nothing.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕
            ll_buyMode.setVisibility(View.VISIBLE);
            show_status = "1";
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
        }
    }

}
