/*
 * Drives the live room end to end under Robolectric against the test server and the IM client's
 * chat room. Each test reaches the room through enter(), which signs in, waits for home to connect
 * the IM user, opens a show and taps its live button. The test then registers itself on the IM
 * event bus so onEventMainThread can collect text send results in sendCodes, and leaveRoom undoes
 * that and quits the room after every test. The helpers read the watcher count, chat text, drawn
 * danmaku and gift check marks straight from the views, while run() moves the main looper's clock
 * forward so timed animations and danmaku progress.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.live.LiveInfoManager;
import com.jalterel.yanguang.live.LivePlayer;
import com.jalterel.yanguang.live.SkinLivePlayer;
import com.jalterel.yanguang.live.livechat.OnlyView;
import com.jalterel.yanguang.live.livechat.RongIM;
import com.jalterel.yanguang.live.livechat.message.GiftMessage;
import com.jalterel.yanguang.live.livechat.model.BusEvent;
import com.jalterel.yanguang.view.ShowListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** The live room as the app joins it: home connects the IM user, the live show's button opens the room. */
public class LiveRoomActivityTest extends AppTest {

    /**
     * Chat room that fan messages are sent into with memberSend and that leaveRoom quits; the
     * tests only see those messages if this is the room the opened show joins.
     */
    static final String ROOM = "room103";
    /**
     * An instance field, so JUnit's fresh instance per test starts every test with an empty list.
     */
    final List<Integer> sendCodes = new ArrayList<>();

    /** Records the chat's send results as the room gets them. */
    public void onEventMainThread(BusEvent.MessageSent event) {
        // Only text messages are recorded, so gift messages sent in the gift tests add no codes.
        if (event.message.getContent() instanceof TextMessage) sendCodes.add(event.code);
    }

    /**
     * Runs after every test, so a later test's bus does not deliver events to this finished
     * instance and the next enter() joins the room again.
     */
    @After
    public void leaveRoom() {
        RongIM.getInstance().getEventBus().unregister(this);
        RongIMClient.getInstance().quitChatRoom(ROOM, null);
    }

    LiveRoomActivity enter() {
        LiveInfoManager.lastTextTime = 0; // the chat throttle's clocks are static: no test inherits an earlier one's
        LiveInfoManager.lastGift1Time = 0;
        // Home needs an online user before it connects to the IM server.
        signIn();
        HomeActivity home = start(HomeActivity.class);
        String token = server.user(DEMO_UUID).get("im_token").getAsString();
        // The room is only opened after this wait, once the connected IM user id equals the
        // server's im_token value for the demo user.
        waitFor(() -> token.equals(RongIMClient.getInstance().getCurrentUserId()));
        ((ShowListView) home.findViewById(R.id.showListView)).clickCallback.onClick("103", "1");
        ShowActivity show = next(home, ShowActivity.class);
        // The live button is only clicked after the show page has loaded and made it visible.
        waitFor(() -> show.findViewById(R.id.btn_live).getVisibility() == View.VISIBLE);
        click(show, R.id.btn_live);
        LiveRoomActivity room = next(show, LiveRoomActivity.class);
        // A count above zero means the room's watcher text has arrived, which watchers() reports
        // as 0 until then.
        waitFor(() -> watchers(room) > 0);
        // Registered only after entering, so sendCodes holds just the results of sends the test
        // makes.
        RongIM.getInstance().getEventBus().register(this);
        return room;
    }

    static int watchers(Activity room) {
        String s = ((TextView) room.findViewById(R.id.tv_watcher_num)).getText().toString();
        // For example, "12人正在参与直播" gives 12; any text without that suffix, including an empty one,
        // gives 0.
        return s.endsWith("人正在参与直播") ? Integer.parseInt(s.replace("人正在参与直播", "")) : 0;
    }

    static String chat(Activity room) {
        // Goes through AppTest's text helper; the chat tests treat an empty result as a list with
        // no rows.
        return text(room.findViewById(R.id.live_chatlist));
    }

    static void say(Activity room, int edit, int send, String text) {
        ((EditText) room.findViewById(edit)).setText(text);
        room.findViewById(send).performClick();
    }

    /** Lets the main looper's clock run on (animations, danmaku time). */
    static void run(long ms) {
        // Steps of 50 ms round up: run(120) idles three times, 150 ms in all; run(0) does nothing.
        for (long t = 0; t < ms; t += 50) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The texts the danmaku layer draws now. */
    static List<String> drawnDanmaku(SkinLivePlayer player) {
        List<String> drawn = new ArrayList<>();
        // The canvas subclass records text instead of drawing it, so only text drawn through this
        // drawText overload is captured.
        player.danmuHelper.getDanmakuView().draw(new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    /** Scrolls the gift list to the gift at this position and taps it. */
    static void tapGift(RecyclerView gifts, int position) {
        // A RecyclerView only binds rows on screen, so the position is scrolled in and laid out
        // before its view holder is looked up.
        gifts.scrollToPosition(position);
        run(100);
        gifts.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The positions of the gifts whose rows show the check mark. */
    static List<Integer> checked(RecyclerView gifts) {
        List<Integer> rows = new ArrayList<>();
        // Only attached rows are checked, so a checked gift scrolled out of view is not reported.
        for (int i = 0; i < gifts.getChildCount(); i++) {
            View row = gifts.getChildAt(i);
            if (row.findViewById(R.id.rl_check).getVisibility() == View.VISIBLE) rows.add(gifts.getChildAdapterPosition(row));
        }
        return rows;
    }

    @Test
    public void watchesTheLiveShowAndChatsInItsRoom() {
        LiveRoomActivity room = enter();
        SkinLivePlayer player = room.findViewById(R.id.player);
        // Playback has already started by the time enter() returns.
        assertEquals(LivePlayer.CURRENT_STATE_PLAYING, player.CURRENT_STATE);
        assertTrue(text(room.getWindow().getDecorView()).contains("茶馆"));

        int n = watchers(room);
        // A member's notification message raises the watcher count by exactly one.
        RongIMClient.memberSend(ROOM, "fan", InformationNotificationMessage.obtain("fan 加入直播"));
        waitFor(() -> watchers(room) == n + 1);
        TextMessage hello = TextMessage.obtain("好戏开场");
        hello.setUserInfo(new UserInfo("fan", "阿宾", null));
        RongIMClient.memberSend(ROOM, "fan", hello);
        waitFor(() -> chat(room).contains("好戏开场"));
        say(room, R.id.id_edit, R.id.tv_send, "第一次看直播");
        // The own line shows in the chat and a send result of 0 has been recorded for it.
        waitFor(() -> chat(room).contains("第一次看直播") && sendCodes.contains(0));

        click(room, R.id.small_rl_live_audio);
        assertTrue(shown(room, R.id.small_live_audio_no));
        // The play button toggles between the resume and pause views on each click.
        click(room, R.id.rl_smallBottom_play);
        assertTrue(shown(room, R.id.smallBottomView_resume));
        click(room, R.id.rl_smallBottom_play);
        assertTrue(shown(room, R.id.smallBottomView_pause));
        click(room, R.id.iv_small_share);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // The cancel toast only appears after the looper runs.
        idle();
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());

        click(room, R.id.smallBottomView_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
        assertTrue(shown(room, R.id.live_audio_no));
        // Gives the landscape layout 200 ms of looper time before its danmaku send button is used.
        run(200);
        click(room, R.id.iv_send);
        say(room, R.id.edt_danmu, R.id.btn_sendDanMu, "演得真好");
        TextMessage bravo = TextMessage.obtain("再来一个");
        bravo.setUserInfo(new UserInfo("fan", "阿宾", null));
        RongIMClient.memberSend(ROOM, "fan", bravo);
        // Both danmaku arrive: the own one first in red, the fan's in white.
        waitFor(() -> player.danmuHelper.getDanmakuView().getDanmakus().size() == 2);
        List<BaseDanmaku> danmakus = player.danmuHelper.getDanmakuView().getDanmakus();
        assertEquals("演得真好", danmakus.get(0).text);
        assertEquals(Color.RED, danmakus.get(0).textColor);
        assertEquals("再来一个", danmakus.get(1).text);
        assertEquals(Color.WHITE, danmakus.get(1).textColor);
        // Danmaku time has to advance before the own text is drawn.
        run(1500);
        assertTrue(drawnDanmaku(player).contains("演得真好"));
        // The toggle hides every danmaku, and a second click draws them again.
        click(room, R.id.danmu_tooglebtn);
        assertTrue(drawnDanmaku(player).isEmpty());
        click(room, R.id.danmu_tooglebtn);
        assertTrue(drawnDanmaku(player).contains("再来一个"));

        room.findViewById(R.id.btn_reload).performClick();
        // Reload moves to preparing at once and back to playing only after the looper runs.
        assertEquals(LivePlayer.CURRENT_STATE_PREPAREING, player.CURRENT_STATE);
        idle();
        assertEquals(LivePlayer.CURRENT_STATE_PLAYING, player.CURRENT_STATE);
        click(room, R.id.largeBottomView_quitscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());
        // A danmaku sent in full screen also shows in the chat list.
        assertTrue(chat(room).contains("演得真好"));
    }

    @Test
    public void theNewMessageHintLeadsToTheNewestMessage() {
        LiveRoomActivity room = enter();
        ListView list = room.findViewById(R.id.live_chatlist);
        // Thirty lines give the list more rows than fit, so it can be scrolled away from the
        // bottom.
        for (int i = 1; i <= 30; i++) say(room, R.id.id_edit, R.id.tv_send, "第" + i + "句");
        idle();
        list.setSelection(0); // the user scrolls up to read
        idle();
        TextMessage hello = TextMessage.obtain("新来的话");
        hello.setUserInfo(new UserInfo("fan", "阿宾", null));
        RongIMClient.memberSend(ROOM, "fan", hello);
        // The hint appears because the list is not at its newest row when the fan's message comes
        // in.
        waitFor(() -> shown(room, R.id.new_message));
        click(room, R.id.new_message);
        // Tapping the hint scrolls so that the last row is visible.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
    }

    @Test
    public void aClosedRoomTakesNoMessagesOfTheRoomOpenedNext() {
        LiveRoomActivity room = enter();
        // Takes Robolectric's own controller for this activity from its shadow so the first room
        // can be run through its exit lifecycle.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(room), "controller");
        screen.pause().stop().destroy(); // the user leaves the room
        // A second room opened from the same intent joins the same chat room.
        LiveRoomActivity again = start(LiveRoomActivity.class, room.getIntent());
        waitFor(() -> watchers(again) > 0);
        TextMessage hello = TextMessage.obtain("又见面了");
        hello.setUserInfo(new UserInfo("fan", "阿宾", null));
        RongIMClient.memberSend(ROOM, "fan", hello);
        waitFor(() -> chat(again).contains("又见面了"));
        // The destroyed room's adapter stays empty: the message reached only the new room.
        assertEquals(0, ((ListView) room.findViewById(R.id.live_chatlist)).getAdapter().getCount());
    }

    @Test
    public void fullScreenAddsTheStatusBarToTheTopBarOnce() {
        LiveRoomActivity room = enter();
        SkinLivePlayer player = room.findViewById(R.id.player);
        View top = room.findViewById(R.id.layout_top);
        // Baseline padding before any full screen.
        int padding = top.getPaddingTop();
        click(room, R.id.smallBottomView_fullscreen);
        click(room, R.id.largeBottomView_quitscreen);
        click(room, R.id.smallBottomView_fullscreen);
        // After two entries into full screen plus a direct setFullScreen call, the top bar is
        // padded by the status bar height only once, e.g. 10 + 24 = 34, not 58.
        player.setFullScreen();
        assertEquals(padding + player.getStatusBarHeight(room), top.getPaddingTop());
        click(room, R.id.largeBottomView_quitscreen);
        // Quitting twice restores the baseline and never goes below it.
        player.quitFullScreen();
        assertEquals(padding, top.getPaddingTop());
    }

    @Test
    public void chatSendsOnlyWhatItCan() {
        LiveRoomActivity room = enter();
        // Whitespace-only input is not sent, so the chat stays empty.
        say(room, R.id.id_edit, R.id.tv_send, "   ");
        idle();
        assertEquals("", chat(room));
        // This command hides the gift layer and, like its counterpart, is never posted as a chat
        // line.
        say(room, R.id.id_edit, R.id.tv_send, "演光君我要屏蔽礼物");
        idle();
        View gifts = room.findViewById(R.id.layout_left);
        assertFalse(gifts.isShown());
        say(room, R.id.id_edit, R.id.tv_send, "演光君我要显示礼物");
        idle();
        assertTrue(gifts.isShown());
        assertEquals("", chat(room));

        RongIMClient.getInstance().logout();
        // Logging out of the IM client makes the room show its disconnect toast.
        waitFor(() -> "弹幕服务器断开连接".equals(ShadowToast.getTextOfLatestToast()));
        say(room, R.id.id_edit, R.id.tv_send, "还能发吗");
        waitFor(() -> !sendCodes.isEmpty());
        // A failed send still shows the line locally.
        assertTrue(chat(room).contains("还能发吗"));
        // Index 0 is this send's code, since the blank input and the two commands sent nothing.
        assertEquals(RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID.getValue(), (int) sendCodes.get(0));
    }

    @Test
    public void sendsAndReceivesGiftsInCombos() {
        LiveRoomActivity room = enter();
        // Opens the gift box, which shows the server's balance of 520.
        click(room, R.id.gift_button);
        assertTrue(shown(room, R.id.box_view));
        TextView balance = room.findViewById(R.id.tv_current_money);
        assertEquals("当前余额：520演元", balance.getText().toString());
        RecyclerView gifts = room.findViewById(R.id.rv_gift);
        assertEquals(4, gifts.getAdapter().getItemCount());
        // Selects the second gift.
        gifts.getChildAt(1).performClick();
        click(room, R.id.btn_present);
        click(room, R.id.dribble_button);
        click(room, R.id.dribble_button);
        // Present plus two combo taps send three gifts: 520 - 505 = 15, so this gift costs 5.
        assertEquals("当前余额：505演元", balance.getText().toString());
        run(400);
        // Own gifts appear in slot 2 with the signed-in user's name.
        assertEquals("demo", ((TextView) room.findViewById(R.id.tv_name_2)).getText().toString());
        // The present button returns once the combo window ends.
        waitFor(() -> shown(room, R.id.btn_present));
        // The server balance also drops to 505, and the shown balance still matches it after the
        // server's answer.
        waitFor(() -> "505".equals(server.user(DEMO_UUID).get("fiment_amount").getAsString()));
        waitFor(() -> balance.getText().toString().equals("当前余额：505演元"));

        // The fan's message built with 4 and 2 lands in slot 4 and shows the count digit 2.
        GiftMessage crown = new GiftMessage(4, 2);
        crown.setUserInfo(new UserInfo("fan", "阿宾", null));
        RongIMClient.memberSend(ROOM, "fan", crown);
        idle();
        run(1500);
        assertEquals("阿宾", ((TextView) room.findViewById(R.id.tv_name_4)).getText().toString());
        ImageView digit = room.findViewById(R.id.iv_gift_4_count_1);
        assertTrue(digit.isShown());
        // The digit image is checked by the mipmap it was created from.
        assertEquals(R.mipmap.gift_count_num_2, shadowOf(digit.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ownGiftTakesTheSlotOverAnotherGiftStillFlyingIn() {
        LiveRoomActivity room = enter();
        SkinLivePlayer player = room.findViewById(R.id.player);
        // The gift queues are restarted, and start() is called twice in a row, before any gift is
        // sent.
        player.giftManger.cancel(); // the gift queues stop and start again
        player.giftManger.start();
        player.giftManger.start();
        click(room, R.id.gift_button);
        // Selects the gift at position 3 without presenting it yet.
        tapGift(room.findViewById(R.id.rv_gift), 3);
        GiftMessage crowns = new GiftMessage(4, 2);
        crowns.setUserInfo(new UserInfo("fan", "阿宾", null));
        RongIMClient.memberSend(ROOM, "fan", crowns);
        View slot = room.findViewById(R.id.rl_Gift_4);
        // Idles in 10 ms steps so the slot is caught as soon as the fan's gift tags it, while it
        // is still flying in.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return slot.getTag() != null; // the fan's crowns start flying in
        });
        click(room, R.id.btn_present);
        run(1000);
        // The own gift replaces the fan's crowns in slot 4.
        assertEquals("demo", ((TextView) room.findViewById(R.id.tv_name_4)).getText().toString());
        assertFalse(room.findViewById(R.id.iv_gift_4_count_1).isShown()); // one crown: no count
        // The tag is cleared once the shown gift expires, so the slot is free again.
        waitFor(() -> {
            run(50);
            return slot.getTag() == null; // the shown gift expires
        });
    }

    @Test
    @Config(qualifiers = "w240dp-h400dp") // a small phone: neither gift list shows all four gifts
    public void checkMarkStaysOnTheTappedGiftInAScrolledList() {
        LiveRoomActivity room = enter();
        OnlyView toggle = room.findViewById(R.id.onlyView_gift);
        // The gift toggle shows the gift button first and the back-to-chat button once the gift
        // box is open.
        assertEquals(room.findViewById(R.id.gift_button), toggle.getChildView());
        click(room, R.id.gift_button);
        assertEquals(room.findViewById(R.id.gift2chat_button), toggle.getChildView());
        RecyclerView gifts = room.findViewById(R.id.rv_gift);
        tapGift(gifts, 3);
        // After scrolling, only the tapped position carries the check mark.
        assertEquals(Arrays.asList(3), checked(gifts));

        click(room, R.id.smallBottomView_fullscreen);
        run(200);
        // In full screen, the handle opens the gift grid, and run(1000) lets it finish opening
        // before a gift is tapped.
        click(room, R.id.handle);
        run(1000);
        RecyclerView grid = room.findViewById(R.id.recyclerview_gift);
        tapGift(grid, 3);
        assertEquals(Arrays.asList(3), checked(grid));
    }

    @Test
    public void comboStopsAtItsMaximumAndALowBalanceLeadsToRecharge() {
        // A balance of 101 leaves exactly 2 after 99 gifts costing 1 each.
        server.user(DEMO_UUID).addProperty("fiment_amount", 101);
        LiveRoomActivity room = enter();
        click(room, R.id.gift_button);
        TextView balance = room.findViewById(R.id.tv_current_money);
        RecyclerView gifts = room.findViewById(R.id.rv_gift);
        gifts.getChildAt(0).performClick();
        click(room, R.id.btn_present);
        // Present sends the first gift and 98 taps send the rest; the 99th tap is refused with the
        // maximum toast.
        for (int i = 1; i <= 99; i++) room.findViewById(R.id.dribble_button).performClick();
        assertEquals("「礼物最多连发99个哦」", ShadowToast.getTextOfLatestToast());
        // 101 - 99 = 2.
        assertEquals("当前余额：2演元", balance.getText().toString());
        waitFor(() -> "2".equals(server.user(DEMO_UUID).get("fiment_amount").getAsString()));
        // The app's stored balance also has to read 2 before the next gift is tried.
        waitFor(() -> "2".equals(LiveInfoManager.getInstance().getYanYuan(app))); // the server's answer is in
        waitFor(() -> shown(room, R.id.btn_present));

        gifts.getChildAt(1).performClick();
        click(room, R.id.btn_present);
        // The second gift costs 5, more than the 2 left, so nothing is sent and no combo button
        // appears.
        assertEquals("演元余额不足，请充值", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(room, R.id.dribble_button));
        click(room, R.id.tv_recharge);
        RechargeActivity recharge = next(room, RechargeActivity.class);
        assertTrue(text(recharge.getWindow().getDecorView()).contains("当前剩余2演元"));
        // A paid recharge stores the new balance as RechargeActivity does (the billing stand-ins never pay).
        app.userInfo.setYanyuan("302");
        recharge.onBackPressed();
        // Hands the room the result of the activity it started for a result, as if the recharge
        // screen returned RESULT_OK; the room then shows the balance stored in userInfo.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("当前余额：302演元", balance.getText().toString());
    }
}
