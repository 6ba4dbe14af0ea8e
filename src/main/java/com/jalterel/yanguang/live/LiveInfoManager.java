package com.jalterel.yanguang.live;

import android.content.Context;
import android.widget.Toast;

import com.jalterel.yanguang.common.InfoConfig;
import com.jalterel.yanguang.live.gift.Gift;
import com.jalterel.yanguang.live.gift.GiftNotice;
import com.jalterel.yanguang.live.gift.ReceiverGiftNotice;
import com.jalterel.yanguang.live.gift.SenderGiftNotice;

import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * 直播间信息: the balance in 演元 (the user's balance in InfoConfig, which recharge also writes), the
 * room's gift list (a gift's type is its place in the list plus 1), the player size the gift
 * animations use, and the live room settings.
 */
public class LiveInfoManager {

    /** Shows the IM and connection failures to the user. */
    public static boolean IS_EXCEPTION_WARN = true;
    /** Sends a text, and a type 1 gift, at most once per MAX_INTERVAL_TIME. */
    public static boolean IM_STRATEGY = true;
    /** Most gifts in one combo; the count shows two digits. */
    public static int MAX_HIT_NUM = 99;
    public static long MAX_INTERVAL_TIME = 2000;
    public static long lastTextTime = 0;
    public static long lastGift1Time = 0;

    private static final String KEY_YANYUAN = "yanyuan";
    private static final LiveInfoManager instance = new LiveInfoManager();

    private List<Gift> listGiftData;
    private int playerWidth;
    private int playerHeight;

    public static LiveInfoManager getInstance() {
        return instance;
    }

    public void setYanYuan(Context context, String yanYuan) {
        InfoConfig.setData(context, KEY_YANYUAN, yanYuan);
    }

    /** Null while no balance is known. */
    public String getYanYuan(Context context) {
        return InfoConfig.getData(context, KEY_YANYUAN, null);
    }

    public void setListGiftData(List<Gift> listGiftData) {
        this.listGiftData = listGiftData;
    }

    public List<Gift> getListGiftData() {
        return listGiftData;
    }

    public Gift getGiftByPosition(int position) {
        return listGiftData != null && position >= 0 && position < listGiftData.size() ? listGiftData.get(position) : null;
    }

    public Gift getGiftByType(int type) {
        if (listGiftData != null) {
            for (Gift gift : listGiftData) {
                if (gift.getType() == type) {
                    return gift;
                }
            }
        }
        return null;
    }

    public void setPlayerParameter(int width, int height) {
        playerWidth = width;
        playerHeight = height;
    }

    public int getPlayerHeight() {
        return playerHeight;
    }

    /** One tap of the user's own combo: count 1, merged on screen with the taps before it. */
    public SenderGiftNotice makeSenderGiftNotice(Gift gift, UserInfo user) {
        return fill(new SenderGiftNotice(), gift, 1, user);
    }

    public ReceiverGiftNotice makeReceiverGiftNotice(Gift gift, int count, UserInfo user) {
        return fill(new ReceiverGiftNotice(), gift, count, user);
    }

    /** Null when the room has no gift of this type. */
    public ReceiverGiftNotice makeReceiverGiftNotice(int type, int count, UserInfo user) {
        Gift gift = getGiftByType(type);
        return gift == null ? null : makeReceiverGiftNotice(gift, count, user);
    }

    private static <T extends GiftNotice> T fill(T notice, Gift gift, int count, UserInfo user) {
        notice.setGift_id(gift.getGift_id());
        notice.setGift_name(gift.getGift_name());
        notice.setGift_price(gift.getPrice());
        notice.setType(gift.getType());
        notice.setGift_count(count);
        if (user != null) {
            notice.setUuid(user.getUserId());
            notice.setUsername(user.getName());
        }
        return notice;
    }

    public void noticeBalanceNotEnough(Context context) {
        Toast.makeText(context, "演元余额不足，请充值", Toast.LENGTH_SHORT).show();
    }
}
