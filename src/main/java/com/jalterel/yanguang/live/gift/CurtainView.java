/*
 * A side panel for sending gifts in a live room, which slides in and out horizontally on a
 * Scroller and is toggled by a handle. The gift grid is filled on the first open, and choosing a
 * gift enables the present button. A tap starts a combo: each further tap takes the price from a
 * locally cached balance, raises clickNum and restarts a roughly 2-second countdown run by a
 * Timer. When the countdown ends, the handler sends one API request for all clickNum gifts and
 * tells the listener. The Timer thread and the main thread share progress, isClick and clickNum.
 */
package com.jalterel.yanguang.live.gift;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.LiveRoomActivity;
import com.jalterel.yanguang.activity.RechargeActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonSendGift;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.NetworkUtils;
import com.jalterel.yanguang.live.LiveInfoManager;
import com.jalterel.yanguang.live.livechat.RongIM;

import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CurtainView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    private static String TAG = "CurtainView";
    public RelativeLayout handle;
    public RelativeLayout content;
    public ImageView iv_handle;
    private RecyclerView recyclerview_gift;
    private Scroller mScroller;
    private List<Gift> giftList;
    /**
     * Read by init, so the boolean constructor assigns it before init runs.
     */
    private boolean hasHandle = true;
    private OnOpenCloseListener onOpenCloseListener;
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    public int curtainHeigh = 0;
    public int curtainWidth = 0;
    public int ropeHeight = 0;
    public int ropeWidth = 0;
    /**
     * Starts true but becomes false as soon as init's posted runnable hides the content.
     */
    public boolean isOpen = true;
    private int upDuration = 500;
    private int downDuration = 500;
    private GiftAdapter giftAdapter;
    private Button btn_present;
    private TextProgressBar dribble_button;
    private TextView tv_current_balance;
    private TextView tv_pay;
    private LinearLayout ll_all;
    /**
     * Kept as the handle's right margin while the panel is closed and cleared to 0 while it is
     * open.
     */
    private int mNavigationBarHeight = 0;
    private int checkedPosition = -1;
    /**
     * -1 means no balance is cached, and the next present tap reads it again from LiveInfoManager.
     */
    private int last_money = -1;  //剩余的演元
    private String show_id;
    private UserInfo myInfo;
    /**
     * Set when a grid item is tapped; a running ProgressTask sees it and ends the combo early.
     */
    private boolean isClick = false;
    private OnSendGiftMessageListener onSendGiftMessageListener;

    /**
     * Runs on the main thread. what 1 redraws the combo progress. what -1 ends the combo: it
     * drops the countdown timer, restores the present button and sends the gift once with the
     * summed clickNum. clickNum is reset only after sendGift has taken its value.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                dribble_button.setProgress(progress);
            } else if (msg.what == -1) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                dribble_button.setVisibility(GONE);
                btn_present.setVisibility(VISIBLE);
                Gift checkedGift = (Gift) msg.obj;
                last_money = -1;
                sendGift(checkedGift, clickNum);
                clickNum = 0;
                checkOutCheckGift();
            }
        }
    };
    private Timer timer;
    /**
     * Combo countdown from 0 to 2000 in steps of 10, changed on the Timer thread.
     */
    private int progress = 0;
    /**
     * Number of gifts in the current combo; a value above 0 stops the present button's style being
     * reset and blocks a new combo.
     */
    private int clickNum = 0;

    public CurtainView(Context context) {
        super(context);
        init();
    }

    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurtainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CurtainView(Context context, boolean hasHandle) {
        super(context);
        this.hasHandle = hasHandle;
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext(), null);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_curtain, this, true);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        content = (RelativeLayout) findViewById(R.id.content);
        handle = (RelativeLayout) findViewById(R.id.handle);
        iv_handle = (ImageView) findViewById(R.id.iv_handle);
        recyclerview_gift = (RecyclerView) findViewById(R.id.recyclerview_gift);
        btn_present = (Button) findViewById(R.id.btn_present);
        dribble_button = (TextProgressBar) findViewById(R.id.dribble_button);
        tv_current_balance = (TextView) findViewById(R.id.tv_current_balance);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        mNavigationBarHeight = getNavigationBarHeight(getContext());
        // With the panel closed, the right margin keeps the handle clear of the system navigation
        // bar.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) handle.getLayoutParams();
        param.setMargins(0, 0, mNavigationBarHeight, 0);
        handle.setLayoutParams(param);
        // Posted so the width is measured after layout; smoothScrollBy gets duration 0, so the
        // panel is hidden at once, for example scrolled to x = -600 when the content is 600 px
        // wide.
        content.post(new Runnable() {
            @Override
            public void run() {
                curtainWidth = content.getWidth();
                smoothScrollTo(-curtainWidth, 0);
                isOpen = false;
            }
        });
        if (!hasHandle) {
            handle.setVisibility(GONE);
        } else {
            handle.setVisibility(VISIBLE);
            handle.post(new Runnable() {
                @Override
                public void run() {
                    ropeWidth = handle.getWidth();
                    ropeHeight = handle.getHeight();
                }
            });
            handle.setOnClickListener(this);
        }
        // onTouch returns true, so touches on the open panel are consumed and do not reach the
        // views underneath.
        content.setOnTouchListener(this);
        btn_present.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        // No gift is chosen yet, so the present button starts greyed out and not clickable.
        checkOutCheckGift();
        setProgressButtonClick();
    }

    /**
     * Runs lazily from openView; offline or with an empty list giftAdapter stays null, so the next
     * open tries again.
     */
    private void initData() {
        tv_current_balance.setText("当前余额：" + LiveInfoManager.getInstance().getYanYuan(getContext()) + "演元");
        if (NetworkUtils.isConnected(getContext())) {
            myInfo = RongIM.getInstance().getCurrentUserInfo();
            giftList = LiveInfoManager.getInstance().getListGiftData();
            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            // Added only once, so repeated calls do not stack extra spacing.
            if (recyclerview_gift.getItemDecorationCount() == 0) {
                recyclerview_gift.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getContext(), 15)));
            }
            recyclerview_gift.setLayoutManager(manager);
            if (giftList != null && giftList.size() != 0) {
                giftAdapter = new GiftAdapter(getContext(), giftList);
                recyclerview_gift.setAdapter(giftAdapter);
                giftAdapter.setView(recyclerview_gift);
                giftAdapter.setOnItemClickListener(new GiftAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, boolean isChecked) {
                        isClick = true;
                        // Unchecking an item clears the selection, which disables the present
                        // button again.
                        if (isChecked) {
                            checkedPosition = position;
                        } else {
                            checkedPosition = -1;
                        }
                        checkOutCheckGift();
                    }
                });
            }
        }
    }

    // 控制礼品的点击选中
    public void checkOutCheckGift() {
        // Undoes the setCanCheck(false) set during a combo, so grid items can be chosen again.
        if (giftAdapter != null) {
            giftAdapter.setCanCheck(true);
        }
        if (clickNum <= 0) {
            if (checkedPosition == -1) {
                btn_present.setBackgroundResource(R.drawable.shape_present_gift);
                btn_present.setTextColor(getResources().getColor(R.color.colorTabline));
                btn_present.setClickable(false);
                if (dribble_button != null) {
                    // Clearing the tag makes later combo-button taps do nothing until a new
                    // present tap sets a gift.
                    dribble_button.setTag(null);
                }
            } else {
                btn_present.setBackgroundResource(R.drawable.shape_present_gift_ed);
                btn_present.setTextColor(getResources().getColor(R.color.white));
                btn_present.setClickable(true);
            }
        }
    }

    /**
     * The delta is taken from the scroller's final position, not the current scroll, so the target
     * stays absolute even during an animation; it moves with duration 0.
     */
    public void smoothScrollTo(int fx, int fy) {
        int dx = fx - mScroller.getFinalX();
        int dy = fy - mScroller.getFinalY();
        smoothScrollBy(dx, dy, 0);
    }

    public void smoothScrollBy(int dx, int dy, int Duration) {
        // Starting from the final position lets a new scroll follow on from an unfinished one
        // without a jump.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, Duration);
        invalidate();
    }

    /**
     * Called on each draw; it keeps moving toward the scroller's target and asks for another frame
     * until the animation ends.
     */
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    public void onRopeClick() {
        if (isOpen) {
            closeView();
        } else {
            openView();
        }
    }

    public void closeView() {
        if (isOpen) {
            if (onOpenCloseListener != null) {
                onOpenCloseListener.onBeforeClickChange(!isOpen);
            }
            // Moves by one content width over 500 ms, for example from x = 0 back to x = -600 for
            // a 600 px panel.
            smoothScrollBy(-curtainWidth, 0, downDuration);
            isOpen = !isOpen;
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) handle.getLayoutParams();
            param.setMargins(0, 0, mNavigationBarHeight, 0);
            handle.setLayoutParams(param);
            if (onOpenCloseListener != null) {
                onOpenCloseListener.onAfterClickChange(isOpen);
            }
            iv_handle.setImageResource(R.mipmap.live_gift_handle_normal);
        }
    }

    /**
     * Opening clears the handle's margin and scrolls back by +curtainWidth, for example from -600
     * to 0.
     */
    public void openView() {
        if (!isOpen) {
            if (onOpenCloseListener != null) {
                onOpenCloseListener.onBeforeClickChange(!isOpen);
            }
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) handle.getLayoutParams();
            param.setMargins(0, 0, 0, 0);
            handle.setLayoutParams(param);
            smoothScrollBy(curtainWidth, 0, upDuration);
            isOpen = !isOpen;
            if (giftAdapter == null) {
                initData();
            }
            if (onOpenCloseListener != null) {
                onOpenCloseListener.onAfterClickChange(isOpen);
            }
            iv_handle.setImageResource(R.mipmap.live_gift_handle_selected);
        }
    }

    private void setProgressButtonClick() {
        dribble_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once clickNum reaches the cap, the combo button is disabled for the rest of this
                // combo.
                if (clickNum >= LiveInfoManager.MAX_HIT_NUM) {
                    dribble_button.setClickable(false);
                    Toast.makeText(getContext(), "「礼物最多连发" + LiveInfoManager.MAX_HIT_NUM + "个哦」", Toast.LENGTH_SHORT).show();
                } else {
                    if (dribble_button.getTag() != null) {
                        Gift checkedGift = (Gift) dribble_button.getTag();
                        // After a combo has ended the handler sets last_money to -1, so a late tap
                        // reaching here does nothing.
                        if (last_money != -1) {   //获取上次剩余的演元  (上次剩余的-当前需要送出的)
                            String price = checkedGift.getPrice();
                            int one_price = Integer.parseInt(price);
                            // Each tap spends from the cached balance, for example 100 becomes 90
                            // and then 80 for a gift priced 10; the server is only charged when
                            // the combo ends.
                            if (last_money - one_price >= 0) {
                                last_money = last_money - one_price;
                                if (tv_current_balance != null) {
                                    tv_current_balance.setText("当前余额：" + last_money + "演元");
                                }
                                // The old countdown is dropped and progress reset, so each tap
                                // gives a full new window; otherwise two tasks would advance the
                                // same progress.
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                    timer = null;
                                }
                                progress = 0;
                                btn_present.setVisibility(GONE);
                                dribble_button.setVisibility(VISIBLE);
                                startProgressButton(checkedGift);
                                if (onSendGiftMessageListener != null) {
                                    SenderGiftNotice giftNotice = LiveInfoManager.getInstance().makeSenderGiftNotice(checkedGift, myInfo);
                                    onSendGiftMessageListener.showSendGift(giftNotice);
                                }
                            } else {
                                LiveInfoManager.getInstance().noticeBalanceNotEnough(getContext());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Charges the whole combo in one request: price 10 with clickNum 3 sends amount "30".
     */
    public void sendGift(final Gift checkedGift, final int clickNum) {
        final int gift_count = clickNum;
        String price = checkedGift.getPrice();
        int gift_price = Integer.parseInt(price);
        int amount = gift_price * gift_count;
        ApiStart.sendGift(gift_count, checkedGift.getGift_id(), amount + "", show_id, new RestCallback<JsonSendGift>(getContext(), false) {
            @Override
            public void onSuccessCallback(BaseJson<JsonSendGift> response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                // The receiver notice and the stored balance change only when rtncode is 1, while
                // the listener's refresh below runs for any successful response.
                if (response.rtncode == 1) {
                    sendGiftMessage(checkedGift, clickNum);
                    String fiment_amount = response.data.getFiment_amount();
                    if (!TextUtils.isEmpty(fiment_amount)) {
                        LiveInfoManager.getInstance().setYanYuan(getContext(), fiment_amount);
                    }
                }
                if (onSendGiftMessageListener != null) {
                    onSendGiftMessageListener.onRefreshYanYuan();
                }
            }
        });
    }

    public void sendGiftMessage(Gift checkedGift, int clickNum) {
        if (onSendGiftMessageListener != null) {
            ReceiverGiftNotice giftNotice = LiveInfoManager.getInstance().makeReceiverGiftNotice(checkedGift, clickNum, myInfo);
            onSendGiftMessageListener.addSendGift(giftNotice);
        }
    }

    public void setShow_id(String show_id) {
        this.show_id = show_id;
    }

    /**
     * Shows the stored balance, which can differ from the combo's local deduction until the server
     * result is stored.
     */
    public void refreshYanYuan() {
        if (tv_current_balance != null) {
            tv_current_balance.setText("当前余额：" + LiveInfoManager.getInstance().getYanYuan(getContext()) + "演元");
        }
        // 充值之后重新设置 last_money 的值
        last_money = -1;
    }

    /**
     * Adds bottom spacing to every cell and left spacing only to the second column of the 2-column
     * grid.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.bottom = space;

            //每行第一列的格子不设左边距
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.left = 0;
            }
        }
    }

    public void startProgressButton(Gift checkedGift) {
        // Works only while the combo button is showing, which both callers set just before
        // calling.
        if (dribble_button.getVisibility() == VISIBLE) {  //当前进度按钮才是显示状态的时候可以点击
            // Clears any earlier grid tap so it does not end this combo at once.
            isClick = false;
            if (giftAdapter != null) {
                // Blocks choosing another gift while the combo is running.
                giftAdapter.setCanCheck(false);
            }
            clickNum++;  //每次点击的时候递增
            dribble_button.setMax(2000);
            dribble_button.setProgress(progress);
            dribble_button.setText("连击");
            dribble_button.invalidate();
            // The handler and the combo tap null the timer before a restart, so a new Timer is
            // made for each countdown.
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new ProgressTask(checkedGift), 0, 10);  //每10毫秒进度加10, 约2秒后结束连击
        }
    }

    /**
     * Runs on the Timer thread. It changes only the counters and cancels itself, and hands the
     * timer and UI work to the handler.
     */
    private class ProgressTask extends TimerTask {
        private Gift mCheckedGift;

        public ProgressTask(Gift checkedGift) {
            this.mCheckedGift = checkedGift;
        }

        @Override
        public void run() {
            progress = progress + 10;
            // The countdown ends after about 200 ticks (2000 / 10) or at once when a grid item was
            // tapped.
            if (progress < 2000 && !isClick) {
                if (progress > 0) {
                    handler.sendEmptyMessage(1);
                }
            } else {
                isClick = false;
                cancel();
                progress = 0;
                android.os.Message message = new android.os.Message();
                message.what = -1;
                // The gift travels with the message so the handler can charge for it.
                message.obj = mCheckedGift;
                handler.sendMessage(message);
            }
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.handle) {
            onRopeClick();
        } else if (v.getId() == R.id.btn_present) {
            // A new combo needs a show id, no combo already running and a chosen gift.
            if (show_id != null && clickNum == 0 && checkedPosition != -1) {
                Gift checkedGift = LiveInfoManager.getInstance().getGiftByPosition(checkedPosition);
                if (checkedGift != null) {
                    if (last_money == -1) {   //未缓存余额时重新读取
                        String money = LiveInfoManager.getInstance().getYanYuan(getContext());
                        // With no stored balance the tap is ignored, and the cache stays at -1.
                        if (money == null) {
                            return;
                        }
                        last_money = Integer.parseInt(money); //剩余的演元
                    }
                    String price = checkedGift.getPrice();
                    int one_price = Integer.parseInt(price);
                    // When the price exceeds the cached balance nothing is deducted and a notice
                    // is shown instead.
                    if (last_money - one_price >= 0) {
                        last_money = last_money - one_price;
                        if (tv_current_balance != null) {
                            tv_current_balance.setText("当前余额：" + last_money + "演元");
                        }
                        btn_present.setVisibility(GONE);
                        dribble_button.setVisibility(VISIBLE);
                        // The tag holds the gift for later combo taps, which read it in
                        // setProgressButtonClick.
                        dribble_button.setTag(checkedGift);
                        dribble_button.setClickable(true);
                        startProgressButton(checkedGift);
                        if (onSendGiftMessageListener != null) {
                            SenderGiftNotice giftNotice = LiveInfoManager.getInstance().makeSenderGiftNotice(checkedGift, myInfo);
                            onSendGiftMessageListener.showSendGift(giftNotice);
                        }
                    } else {
                        LiveInfoManager.getInstance().noticeBalanceNotEnough(getContext());
                    }
                }
            }
        } else if (v.getId() == R.id.tv_pay) {
            // The cast needs the host context to be a LiveRoomActivity, and the recharge result
            // returns to it under request code 1000.
            if (getContext() != null) {
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                ((LiveRoomActivity) getContext()).startActivityForResult(intent, 1000);
            }
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener onOpenCloseListener) {
        this.onOpenCloseListener = onOpenCloseListener;
    }

    public void setOnSendGiftMessageListener(OnSendGiftMessageListener onSendGiftMessageListener) {
        this.onSendGiftMessageListener = onSendGiftMessageListener;
    }

    public interface OnOpenCloseListener {
        public void onBeforeClickChange(boolean isOpen);

        public void onAfterClickChange(boolean isOpen);
    }

    public interface OnSendGiftMessageListener {
        public void addSendGift(ReceiverGiftNotice giftNotice);
        public void showSendGift(SenderGiftNotice giftNotice);
        public void onRefreshYanYuan();
    }

    public void setScreenHeight(int mScreenHeigh) {
        this.mScreenHeight = mScreenHeigh;
    }

    public void setScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    /**
     * Returns 0 on devices with a hardware menu or back key; otherwise it reads the system
     * dimension for the current orientation.
     */
    public int getNavigationBarHeight(Context c) {
        int result = 0;
        boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            // 触屏设备使用
            Resources resources = getContext().getResources();
            // 获取NavigationBar的高度
            int orientation = getResources().getConfiguration().orientation;
            int resourceId;
            if (isTablet(c)) {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ?
                        "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                // On phones in landscape the bar sits at the side, so its width is read instead of
                // its height.
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ?
                        "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }
            // A missing resource gives id 0, and the result then stays 0.
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private boolean isTablet(Context c) {
        // Large and extra-large screen layouts count as tablets.
        return (c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
