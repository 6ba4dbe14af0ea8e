/*
 * Turns each push payload into a system notification whose tap opens a page chosen by the
 * payload's custom JSON. onMessage parses the body, stores title, text, after_open and
 * after_open_id in fields, then builds the notification. getPendingIntent reads those fields, so
 * it must run after they are set. Every notification is posted with id 1, so a new push replaces
 * the one before it.
 */
package com.jalterel.yanguang.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.HomeActivity;
import com.jalterel.yanguang.activity.MessageActivity;
import com.jalterel.yanguang.activity.ShowActivity;
import com.jalterel.yanguang.activity.ShowOrderDetailActivity;
import com.jalterel.yanguang.bean.JsonPush;
import com.google.gson.Gson;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 处理友盟推送消息, 并根据after_open显示跳转到对应页面的通知
 */

public class MyPushIntentService extends UmengBaseIntentService {

    private static final String TAG = MyPushIntentService.class.getName();

    private String text;
    private String title;
    private String after_open="";
    private String after_open_id="";

    @Override
    protected void onMessage(Context context, Intent intent) {
        // The base class's own handling runs first, before the notice is built here.
        super.onMessage(context, intent);
        try {
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));

            // If parsing fails here, the notice still shows this message's title and text and
            // opens home, not the page of the message before.
            try {
                Gson gson = new Gson();
                // If msg.custom is null, Gson returns null, and reading jsonPush.after_open
                // throws, which sends control to the fallback below.
                JsonPush jsonPush = gson.fromJson(msg.custom,JsonPush.class);
                title = msg.title;
                text = msg.text;
                after_open = jsonPush.after_open;
                after_open_id = jsonPush.after_open_id;
            } catch (Exception ignored){
                title = msg.title;
                text = msg.text;
                after_open = "";
                after_open_id = "";
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setTicker("演光消息");
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setAutoCancel(true);

            builder.setContentIntent(getPendingIntent());

            Notification notification = builder.build();
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id, so only one of these notifications is ever shown at a time.
            nm.notify(1, notification);
        } catch (Exception e) {
            // Any other failure, for example a body that is not valid JSON, is only logged, and no
            // notification appears.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * go_notice_list opens MessageActivity. go_show_desc and go_show_information open ShowActivity
     * with show_id. go_order_desc opens ShowOrderDetailActivity with order_id in a Bundle. Every
     * other value, including empty, opens HomeActivity. Request code 0 with FLAG_UPDATE_CURRENT
     * makes each new notice overwrite the previous PendingIntent's extras.
     */
    private PendingIntent getPendingIntent() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        Intent intent;
        if(after_open.equals("go_app")){
            intent = new Intent(this, HomeActivity.class);
        } else if(after_open.equals("go_notice_list")){
            intent = new Intent(this, MessageActivity.class);
        } else if(after_open.equals("go_show_desc")||after_open.equals("go_show_information")){
            intent = new Intent();
            intent.setClass(this, ShowActivity.class);
            intent.putExtra("show_id",after_open_id);
        } else if(after_open.equals("go_order_desc")){
            intent = new Intent();
            intent.setClass(this, ShowOrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order_id",after_open_id);
            intent.putExtras(bundle);
        } else if(after_open.equals("new_show")){
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }

        // getActivities builds a back stack with the last intent on top, so Back from the target
        // page returns to HomeActivity.
        Intent[] intents = new Intent[2];

        intents[0] = homeIntent;
        intents[1] = intent;

        return PendingIntent.getActivities(this, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
