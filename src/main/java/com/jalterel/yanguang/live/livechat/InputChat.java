/*
 * Runs the live-chat input bar, which has a text field with a send button and a gift panel
 * (boxView) that takes the soft keyboard's place. Sending a gift is a combo: the present button
 * charges a local copy of the balance and swaps itself for a progress button that a Timer fills
 * over about two seconds. Each tap on that button charges one more gift and restarts the fill.
 * When the fill completes or a gift in the list is clicked, the handler ends the combo on the UI
 * thread and sends one API request for every counted gift. The fragment learns keyboard state only
 * through onKeyboardShow and onKeyboardDismiss, and hideSoftInput defers work until the dismissal
 * arrives.
 */
package com.jalterel.yanguang.live.livechat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.RechargeActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonSendGift;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.live.LiveInfoManager;
import com.jalterel.yanguang.live.gift.Gift;
import com.jalterel.yanguang.live.gift.GiftGalleryAdapter;
import com.jalterel.yanguang.live.gift.ReceiverGiftNotice;
import com.jalterel.yanguang.live.gift.SenderGiftNotice;
import com.jalterel.yanguang.live.gift.TextProgressBar;

import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InputChat extends BaseFragment {

    //输入聊天消息的按钮
    protected LinearLayout buttonView;
    //弹出更多按钮等
    protected OnlyView boxView;
    protected LinearLayout rootView;
    /**
     * Set again on every getBoxViewHeight call to 205 dp in pixels.
     */
    private int boxViewHeight;

    private OnlyView onlyView_gift;
    private Button gift_button;
    private TextView tv_send;
    private Button gift2chat_button;
    private EditText editText;
    private Button btn_present;
    private TextProgressBar dribble_button;

    private List<Gift> giftList;
    protected RecyclerView rv_gift;
    private GiftGalleryAdapter giftAdapter;

    private UserInfo myInfo;

    protected TextView tv_recharge;
    protected TextView tv_current_money;

    /**
     * Set by hideSoftInput while the keyboard is up; onKeyboardDismiss runs it once and clears it.
     */
    Runnable runOnKeyboardDismiss;//键盘隐藏后执行

    /**
     * Position of the selected gift in the adapter, or -1 when none is selected; present clicks
     * are ignored at -1.
     */
    public int checkedPosition = -1;
    /**
     * -1 means no local balance is held. The present button loads it from LiveInfoManager, each
     * gift subtracts its price, and the combo end and refreshYanYuan reset it so the next present
     * reads the stored balance again.
     */
    private int last_money = -1;  //剩余的演元

    /**
     * 消息监听器
     */
    protected InputChatListener inputChatListener = null;

    /**
     * 虚拟键盘是否已显示
     */
    private boolean keyBoardShow = false;

    /**
     * Callbacks to the host: a typed message, a bubble for each gift tap, one receiver notice per
     * successful batch, and a request to reload the balance.
     */
    public interface InputChatListener{
        public void onSendMessage(String userInput);
        public void onShowSendGift(SenderGiftNotice notice);
        public void onSendGiftMessage(ReceiverGiftNotice notice);
        public void onRefreshYanYuan();
    }

    /**
     * 构造函数
     */
    public InputChat(){
        this.inputChatListener = null;
    }

    public void clearInput(){
        editText.setText("");
    }

    /**
     * 设置演出id
     */
    private String show_id = null;

    /**
     * While this is null the present button does nothing, and it is passed to the send-gift API
     * call.
     */
    public void setShow_id(String show_id){
        this.show_id = show_id;
    }

    /**
     * 设置监听器
     * @param inputChatListener 消息监听
     */
    public void setInputChatListener(InputChatListener inputChatListener) {
        this.inputChatListener = inputChatListener;
    }

    /**
     * Adds 10 dp to the left and right of every gift item, so neighbours end up 20 dp apart.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(Context context) {
            space = DensityUtils.dp2px(context, 10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
        }
    }

    private int getBoxViewHeight() {
        this.boxViewHeight = DensityUtils.dp2px(getActivity(), 205);
        return this.boxViewHeight;
    }

    @Override
    protected View onInitializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.layout_inputchat, container, false);

        buttonView = (LinearLayout) rootView.findViewById(R.id.chat_button);
        boxView = (OnlyView) rootView.findViewById(R.id.box_view);
        rv_gift = (RecyclerView) rootView.findViewById(R.id.rv_gift);
        tv_current_money = (TextView) rootView.findViewById(R.id.tv_current_money);
        tv_recharge = (TextView) rootView.findViewById(R.id.tv_recharge);
        btn_present = (Button) rootView.findViewById(R.id.btn_present);
        dribble_button = (TextProgressBar) rootView.findViewById(R.id.dribble_button);
        init();
        checkOutCheckGift();

        tv_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                startActivityForResult(intent, 1000);
            }
        });

        //设置连击礼物点击监听
        setProgressButtonClick();

        // Used as the sender in every gift notice built below.
        myInfo = RongIM.getInstance().getCurrentUserInfo();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化
     */
    public void init() {
        initInputLayout();
        initData();
    }

    /**
     * Handles taps on the combo button after the present button has started a combo and stored the
     * gift in its tag and the balance in last_money.
     */
    private void setProgressButtonClick(){
        dribble_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickNum already counts the first gift from the present button; at the cap the
                // button stops taking taps, but the running timer still ends the combo and sends
                // the batch.
                if (clickNum >= LiveInfoManager.MAX_HIT_NUM){
                    dribble_button.setClickable(false);
                    Toast.makeText(getContext(),"「礼物最多连发"+LiveInfoManager.MAX_HIT_NUM+"个哦」",Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    dribble_button.setClickable(true);
                }
                // The tag is cleared by checkOutCheckGift when nothing is selected, so a tap
                // without a gift is ignored.
                final Gift checkedGift = (Gift) dribble_button.getTag();
                if (checkedGift == null) return;
                if (last_money == -1){
                    return;
                }
                String price = checkedGift.getPrice();
                int one_price = Integer.parseInt(price);
                // Example: with a balance of 100, a price of 30 leaves 70 and the tap counts; a
                // price of 120 shows the low-balance notice and the tap is neither charged nor
                // counted.
                if (last_money - one_price >= 0){
                    last_money = last_money - one_price;
                    if (tv_current_money != null){
                        tv_current_money.setText("当前余额："+last_money+"演元");
                    }
                }else{
                    LiveInfoManager.getInstance().noticeBalanceNotEnough(getContext());
                    return;
                }
                // startProgressButton schedules a new task, so the old timer is dropped first;
                // otherwise two tasks would both advance progress.
                if (timer != null){
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                // Restarting at 0 gives each tap a full two-second window.
                progress = 0;
                btn_present.setVisibility(View.GONE);
                dribble_button.setVisibility(View.VISIBLE);
                startProgressButton(checkedGift);

                //通知对话冒泡信息
                if (inputChatListener != null){
                    SenderGiftNotice makeSenderGiftNotice = LiveInfoManager.getInstance().makeSenderGiftNotice(checkedGift, myInfo);
                    InputChat.this.inputChatListener.onShowSendGift(makeSenderGiftNotice);
                }
            }
        });
    }

    /**
     * 发送礼物
     */
    public void sendGift(final Gift checkedGift, final int clickNum){
        int gift_count = clickNum;
        String price = checkedGift.getPrice();

        int gift_price = Integer.parseInt(price);
        int amount = gift_price * gift_count;
        ApiStart.sendGift(gift_count, checkedGift.getGift_id(), ""+amount, show_id, new RestCallback<JsonSendGift>(getContext(),false){
            @Override
            public void onSuccessCallback(BaseJson<JsonSendGift> response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                if (1 == response.rtncode){
                    sendGiftMessage(checkedGift,clickNum);
                    String fiment_amount = response.data.getFiment_amount();
                    if (!TextUtils.isEmpty(fiment_amount)){
                        LiveInfoManager.getInstance().setYanYuan(getContext(),fiment_amount);
                    }
                }

                if (InputChat.this.inputChatListener != null)
                    InputChat.this.inputChatListener.onRefreshYanYuan();
            }
        });
    }

    /**
     * 发送礼物消息
     */
    public void sendGiftMessage(final Gift checkedGift, final int clickNum){
        if (inputChatListener != null){
            ReceiverGiftNotice makeReceiverGiftNotice = LiveInfoManager.getInstance().makeReceiverGiftNotice(checkedGift, clickNum, myInfo);
            inputChatListener.onSendGiftMessage(makeReceiverGiftNotice);
        }
    }

    //每次单击变量
    private int clickNum = 0;
    /**
     * Set by a click in the gift list; the next timer tick sees it and ends the combo early.
     */
    private boolean isClick = false;


    /**
     * Runs only while the combo button is visible. Gift selection is locked until the combo ends,
     * and the count is raised. The task adds 10 every 10 ms toward a max of 2000, so an untouched
     * combo ends after about 200 ticks, or two seconds. An existing timer is reused.
     */
    public void startProgressButton(Gift checkedGift) {
        if (dribble_button.getVisibility() == View.VISIBLE){
            isClick = false;
            if (giftAdapter != null)
                giftAdapter.setCanCheck(false);
            clickNum ++;
            dribble_button.setMax(2000);
            dribble_button.setProgress(progress);
            dribble_button.setText("连击");
            dribble_button.invalidate();

            if (timer == null)
                timer = new Timer();

            timer.schedule(new ProgressTask(checkedGift), 0, 10);
        }
    }

    /**
     * Timer tasks run off the UI thread, so view changes and the timer go through this handler.
     * what 1 means a progress tick and -1 means the combo ended.
     */
    private Handler handler = new Handler() {
        // what 1 redraws progress. what -1 drops the timer, restores the present button, and
        // forgets the local balance so the next present reads the value that sendGift stores.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dribble_button.setProgress(progress);
            }else if (msg.what == -1){
                if (timer != null){
                    timer.cancel();
                    timer = null;
                }
                dribble_button.setVisibility(View.GONE);
                btn_present.setVisibility(View.VISIBLE);
                Gift checkedGift = (Gift) msg.obj;
                last_money = -1;
                // The count is passed before it is reset; the other order would send a count of 0.
                sendGift(checkedGift,clickNum);
                clickNum = 0;
                // Unlocks gift selection that startProgressButton locked and restyles the present
                // button.
                checkOutCheckGift();
            }
        }
    };


    /**
     * Runs on the Timer's thread and shares progress and isClick with the UI thread; all view
     * changes go through the handler.
     */
    private class ProgressTask extends TimerTask {

        private Gift mCheckedGift;
        public ProgressTask(Gift mCheckedGift) {
            this.mCheckedGift = mCheckedGift;
        }

        @Override
        public void run() {
            // Example: starting from 0, the 200th tick reaches 2000 and takes the end branch.
            progress += 10;
            if (progress < 2000 && !isClick) {
                if (progress > 0){
                    handler.sendEmptyMessage(1);
                }
            } else {
                // Cancels only this task; the handler cancels the Timer itself.
                isClick = false;
                cancel();
                progress = 0;
                Message message = new Message();
                message.what = -1;
                message.obj = mCheckedGift;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Null whenever no combo is running.
     */
    private Timer timer;
    private int progress = 0;

    private void initInputLayout() {
        onlyView_gift = (OnlyView) buttonView.findViewById(R.id.onlyView_gift);
        gift_button = (Button) buttonView.findViewById(R.id.gift_button);
        gift2chat_button = (Button) buttonView.findViewById(R.id.gift2chat_button);
        tv_send = (TextView) buttonView.findViewById(R.id.tv_send);
        editText = (EditText) buttonView.findViewById(R.id.id_edit);
        editText.setCursorVisible(true);

        initButtonListener();
    }

    /**
     * 初始化礼物列表数据
     */
    private void initData() {
        refreshYanYuan();

        giftList = LiveInfoManager.getInstance().getListGiftData();

        //布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //添加间隔
        rv_gift.addItemDecoration(new SpaceItemDecoration(getContext()));
        //设置布局管理器
        rv_gift.setLayoutManager(layoutManager);
        if (null != giftList && giftList.size() != 0){
            refreshData();
        }
    }

    /**
     * Makes a new adapter and registers the click listeners again on every call, so it also picks
     * up a changed gift list.
     */
    public void refreshData(){
        refreshYanYuan();

        giftList = LiveInfoManager.getInstance().getListGiftData();
        giftAdapter = new GiftGalleryAdapter(getActivity(), giftList);
        //设置Adapter
        rv_gift.setAdapter(giftAdapter);
        giftAdapter.setView(rv_gift);
        giftAdapter.setOnItemClickListener(new GiftGalleryAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isCheck) {
                // A list click during a combo ends it at the next tick.
                isClick = true;
                if (isCheck){
                    checkedPosition = position;
                }else{
                    checkedPosition = -1;
                }
                checkOutCheckGift();
            }
        });

        btn_present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (show_id == null)
                    return;

                // A non-zero count means a combo is still running, and that combo owns the gift
                // and balance.
                if (clickNum != 0) return;
                if (checkedPosition == -1) return;

                //取出选中礼物
                final Gift checkedGift = LiveInfoManager.getInstance().getGiftByPosition(checkedPosition);
                if (checkedGift == null)
                    return;

                // The balance string from LiveInfoManager is parsed as an int; when none is stored
                // the click is dropped.
                if (last_money == -1){
                    String money = LiveInfoManager.getInstance().getYanYuan(InputChat.this.getContext());
                    if (money == null){
                        return;
                    }else {
                        last_money = Integer.parseInt(money);
                    }
                }

                String price = checkedGift.getPrice();

                int one_price = Integer.parseInt(price);
                if (last_money - one_price >= 0){
                    last_money = last_money - one_price;
                    if (tv_current_money != null){
                        tv_current_money.setText("当前余额："+last_money+"演元");
                    }
                }else{
                    LiveInfoManager.getInstance().noticeBalanceNotEnough(InputChat.this.getContext());
                    return;
                }

                //发送前显示多次点击按钮
                btn_present.setVisibility(View.GONE);
                dribble_button.setVisibility(View.VISIBLE);
                // The combo button reads this gift on every tap.
                dribble_button.setTag(checkedGift);//储存点击礼物数据
                dribble_button.setClickable(true);
                startProgressButton(checkedGift);

                //通知对话冒泡信息
                if (inputChatListener != null) {
                    SenderGiftNotice makeSenderGiftNotice = LiveInfoManager.getInstance().makeSenderGiftNotice(checkedGift, myInfo);
                    InputChat.this.inputChatListener.onShowSendGift(makeSenderGiftNotice);
                }
            }
        });


    }

    /**
     * Shows the stored balance and drops the local copy, so the next present charges against the
     * stored value.
     */
    public void refreshYanYuan(){
        //设置当前余额
        if (tv_current_money != null){
            tv_current_money.setText("当前余额："+ LiveInfoManager.getInstance().getYanYuan(getContext())+"演元");
        }
        last_money = -1;
    }

    /**
     * 检测选中到的礼物，设置发送按钮点击与否
     */
    public void checkOutCheckGift(){
        if (giftAdapter != null)
            giftAdapter.setCanCheck(true);
        if (checkedPosition == -1){
            btn_present.setBackgroundResource(R.drawable.shape_present_gift);
            btn_present.setTextColor(getResources().getColor(R.color.colorTabline));
            btn_present.setClickable(false);
            if (dribble_button != null)
                dribble_button.setTag(null);//未点击礼物时，把储存数据全清空
        }else{
            btn_present.setBackgroundResource(R.drawable.shape_present_gift_ed);
            btn_present.setTextColor(getResources().getColor(R.color.white));
            btn_present.setClickable(true);
        }
    }

    private void initButtonListener() {
        //送礼物按钮
        this.gift_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the keyboard is up, the panel opens only after the dismissal callback, so
                // the two never show together; otherwise it opens at once.
                hideSoftInput(new Runnable() {
                    @Override
                    public void run() {
                        showBoxView();
                        // The gift button gives way to the back-to-chat button, and sending text
                        // is disabled while the panel is open.
                        onlyView_gift.setChildView(gift2chat_button);
                        tv_send.setTextColor(getResources().getColor(R.color.colorTabline));
                        tv_send.setBackgroundResource(R.drawable.shape_send_danmu_button_2);
                        tv_send.setClickable(false);
                    }
                });
            }
        });

        //切换到聊天按钮
        gift2chat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBoxView();
                InputChat.this.editText.requestFocus();
            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so text of only whitespace is never sent and stays in the
                // field.
                String userInput=editText.getEditableText().toString().trim();
                if(!TextUtils.isEmpty(userInput) && inputChatListener!=null){
                    inputChatListener.onSendMessage(userInput);
                    clearInput();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                buttonView.postInvalidate();//刷新按钮区域
            }
        });
    }

    /**
     * The height is set just before the panel is shown; an already visible panel is left alone.
     */
    private void showBoxView() {
        if (this.boxView != null && !isBoxViewShow()) {
            LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.boxView.getLayoutParams();
            localLayoutParams.height = getBoxViewHeight();
            this.boxView.setLayoutParams(localLayoutParams);
            this.boxView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the keyboard was up. In that case the runnable waits for
     * onKeyboardDismiss, and a later call replaces it. Otherwise the runnable runs now, any
     * pending one is dropped, and it returns false.
     */
    protected boolean hideSoftInput(Runnable runnable) {
        boolean ret = false;
        if (keyBoardShow) {
            runOnKeyboardDismiss = runnable;
            super.hideSoftKeyboard();
            ret = true;
        } else {
            //直接执行
            if (runnable!=null) runnable.run();
            runOnKeyboardDismiss = null;
        }
        return ret;
    }


    /**
     * 键盘显示时被调用
     */
    public void onKeyboardShow(int height) {
        // The height is saved under "virtual_keyboard_height" in "sys_variable".
        SharedPreferences sp = getActivity().getSharedPreferences("sys_variable", Context.MODE_PRIVATE);
        sp.edit().putInt("virtual_keyboard_height", height).apply();
        // Showing the keyboard closes the gift panel so the two do not stack.
        keyBoardShow=true;
        hideBoxView();
    }

    /**
     * 键盘隐藏时被调用
     */
    public void onKeyboardDismiss() {
        keyBoardShow=false;
        if (runOnKeyboardDismiss!=null) {
            runOnKeyboardDismiss.run();
            runOnKeyboardDismiss=null;
        }
    }

    public void hideBoxViewMode(){
        if (rootView!=null) {
            hideAll();
            onlyView_gift.setChildView(gift_button);
        }
    }

    /**
     * Returns true when something was closed, so the back press counts as handled.
     */
    @Override
    public boolean handleBack() {
        return hideAll();
    }

    public boolean hideAll() {
        // Because of the short-circuit, when the panel was open the keyboard is not touched on
        // this call.
        return hideBoxView()||hideSoftInput(null);
    }

    /**
     * Always restores the gift button and the enabled send button, even when the panel was already
     * hidden, and returns true only when it was visible.
     */
    public boolean hideBoxView() {
        boolean ret = false;
        onlyView_gift.setChildView(gift_button);
        tv_send.setTextColor(getResources().getColor(R.color.colorLightBlue));
        tv_send.setBackgroundResource(R.drawable.shape_send_danmu_button);
        tv_send.setClickable(true);
        if (isBoxViewShow()) {
            this.boxView.setVisibility(View.GONE);
            ret = true;
        }
        return ret;
    }

    private void showSoftInput() {
        // toggleSoftInput would hide a keyboard that is already shown, so it is called only while
        // the flag says hidden.
        if (!keyBoardShow) {
            InputMethodManager localInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            localInputMethodManager.toggleSoftInput(0, 0);
        }
    }

    private boolean isBoxViewShow() {
        return (this.boxView != null) && (this.boxView.getVisibility() == View.VISIBLE);
    }

    /**
     * True while either the gift panel or the keyboard takes up the space below the input.
     */
    public boolean isBoxShow(){
        return isBoxViewShow() || keyBoardShow;
    }
}
