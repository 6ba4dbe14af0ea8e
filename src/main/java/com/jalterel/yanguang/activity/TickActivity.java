/*
 * Shows a full-screen ticket built from stacked image layers that react to the device sensor.
 * initView reads a JsonTick from the intent. It creates one layer view per image entry plus one
 * extra fixed layer on top, and fills in the show details. getData then collects a bitmap for
 * every entry, from the memory cache or from a background download. Each arrival posts
 * ImageRunnable, which draws all layers and the ticket frame only once every slot is filled.
 * Resume, pause and back press start, stop and tear down the layer layout.
 */
package com.jalterel.yanguang.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.JsonTick;
import com.jalterel.yanguang.common.BitmapUtils;
import com.jalterel.yanguang.common.LruCacheHelper;
import com.jalterel.yanguang.common.TimeHelper;
import com.jalterel.yanguang.view.FixedLayerView;
import com.jalterel.yanguang.view.LayerViewLayout;
import com.jalterel.yanguang.view.SensorLayerView;

import java.util.List;

public class TickActivity extends BaseActivity {

    private FrameLayout activity_tick;
    private LayerViewLayout layerlayout;
    private Bitmap[] bs;
    private TextView tv_place, tv_location, tv_info_time, tv_price, tv_seatNum;
    private Bitmap tick_boxBitmap;
    private String show_id;
    private Handler handler = new Handler();
    private ImageRunnable imageRunnable = new ImageRunnable();
    private JsonTick tickInfor = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置content的属性
        setContentView(R.layout.activity_tick, false);
        // 设定页面属性
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Hides the status bar for the whole window.
        getWindow().setFlags(flag, flag);
    }


    @Override
    protected void initHeaderView(View headerView) {

    }

    @Override
    public void initView() {
        // The "jsonTick" extra is required, since it is dereferenced on the next line.
        tickInfor = getIntent().getParcelableExtra("jsonTick");

        show_id = tickInfor.show_id;
        activity_tick = (FrameLayout) findViewById(R.id.activity_tick);
        layerlayout = (LayerViewLayout) findViewById(R.id.layerlayout);

        initinfor();
    }

    private void initinfor() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Bold.otf");
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_info_time = (TextView) findViewById(R.id.tv_info_time);
        tv_seatNum = (TextView) findViewById(R.id.tv_seatNum);
        tv_price = (TextView) findViewById(R.id.tv_price);

        tv_place.setTypeface(typeFace);
        tv_location.setTypeface(typeFace);
        tv_info_time.setTypeface(typeFace);

        // The layer order matches the order of tickInfor.data, so drawTick can put bitmap i into
        // layer view i.
        if (tickInfor.data != null && tickInfor.data.size() > 0) {

            bs = new Bitmap[tickInfor.data.size()];

            for (int i = 0; i < tickInfor.data.size(); i++) {
                if (i == 0) {
                    // The bottom layer stays still.
                    FixedLayerView fixedtciklayer = new FixedLayerView(this);
                    layerlayout.addFixedLayer(fixedtciklayer);
                    continue;
                } else if (i == 1) {
                    SensorLayerView sensortciklayer = new SensorLayerView(this);
                    // Layers 1 and 2 shift by the same factor in opposite directions (0.04 and
                    // -0.04). Layers from index 3 up keep the view's default factor.
                    sensortciklayer.setTransformFactor(0.04f);
                    layerlayout.addSensorLayer(sensortciklayer);
                    continue;
                } else if (i == 2) {
                    SensorLayerView sensortciklayer = new SensorLayerView(this);
                    sensortciklayer.setTransformFactor(-0.04f);
                    layerlayout.addSensorLayer(sensortciklayer);
                    continue;
                } else {
                    SensorLayerView sensortciklayer = new SensorLayerView(this);
                    layerlayout.addSensorLayer(sensortciklayer);
                    continue;
                }
            }
            // This extra fixed layer sits above all image layers and later receives the ticket
            // frame. With 4 entries, the layers are fixed, sensor, sensor, sensor, fixed: 5 views
            // in all.
            FixedLayerView fixedtciklayer = new FixedLayerView(this);
            layerlayout.addFixedLayer(fixedtciklayer);
        }

        if (tickInfor != null) {
            tv_place.setText(tickInfor.show_place);
            tv_location.setText(tickInfor.venue_name);
            if (!TextUtils.isEmpty(tickInfor.show_time)) {
                String time = TimeHelper.timeStringForDate_3(tickInfor.show_time);
                // A null formatted time is shown as an empty string.
                tv_info_time.setText(time == null ? "" : time);
            }
            tv_seatNum.setText(tickInfor.seat_name);

            // The price is shown after a full-width yen sign.
            tv_price.setText("￥" + tickInfor.price);
        }


    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {

        if (tickInfor.data != null) {

            // Each slot stays null until its bitmap arrives. ImageRunnable waits on exactly these
            // slots.
            bs = new Bitmap[tickInfor.data.size()];
            for (int i = 0; i < tickInfor.data.size(); i++) {

                JsonTick.Data tickData = tickInfor.data.get(i);

                Bitmap cacheBitmap = LruCacheHelper.getInstance().getBitmapFromMemCache(tickData.url);
                if (cacheBitmap == null) {
                    // Cache misses download on their own threads, so images can arrive in any
                    // order.
                    getNetImageBitmap(tickData.url, i);
                } else {
                    bs[i] = cacheBitmap;
                    // Cache hits are posted rather than drawn at once, so the check runs after
                    // this loop has filled every cached slot.
                    handler.post(imageRunnable);
                }

            }

        }

    }

    private void getNetImageBitmap(final String url, final int i) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // If the download returns null, the slot stays null and the ticket is never drawn.
                Bitmap bitmap = BitmapUtils.returnBitmap(url);
                if (bitmap != null) {
                    // The bitmap is cached under its URL, so a later visit finds it in getData
                    // without downloading.
                    LruCacheHelper.getInstance().addBitmapToMemoryCache(url, bitmap);
                    bs[i] = bitmap;
                    // Each download posts its own check to the handler. The handler was created
                    // with the activity, so drawing runs on the main thread.
                    handler.post(imageRunnable);
                }
            }
        }).start();

    }

    private void drawTick(Bitmap[] bs) {
        List<SurfaceView> layerViewList = layerlayout.getlayerViewList();
        for (int i = 0; i < bs.length; i++) {
            // There is one more layer view than bitmaps, so this loop never reaches the top frame
            // layer.
            SurfaceView surfaceView = layerViewList.get(i);
            if (surfaceView instanceof FixedLayerView) {
                ((FixedLayerView) surfaceView).setBitmap(bs[i]);
            } else {
                ((SensorLayerView) surfaceView).setBitmap(bs[i]);
            }
        }

        tick_boxBitmap = LruCacheHelper.getInstance().getBitmapFromMemCache("tick_boxBitmap");
        if (tick_boxBitmap == null) {
            // The frame is decoded sampled to roughly 720x1024 and cached under a fixed key, so
            // later tickets reuse it.
            tick_boxBitmap = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.mipmap.ic_tick_box, 720, 1024);
            LruCacheHelper.getInstance().addBitmapToMemoryCache("tick_boxBitmap", tick_boxBitmap);
        }

        // The last layer view is the extra fixed layer added after the loop in initinfor.
        SurfaceView surfaceView = layerViewList.get(layerViewList.size() - 1);
        if (surfaceView instanceof FixedLayerView) {
            ((FixedLayerView) surfaceView).setBitmap(tick_boxBitmap);
        } else {
            ((SensorLayerView) surfaceView).setBitmap(tick_boxBitmap);
        }


        // The layout is shown and started only after every layer has its bitmap.
        layerlayout.setVisibility(View.VISIBLE);
        layerlayout.onStart();

    }


    class ImageRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (bs) {
                // mAllHas becomes true only if every slot is non-null; an empty array leaves it
                // false.
                boolean mAllHas = false;
                for (Bitmap bitmap : bs) {
                    if (bitmap == null) {
                        mAllHas = false;
                        break;
                    } else {
                        mAllHas = true;
                    }
                }
                if (mAllHas) {
                    drawTick(bs);
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (layerlayout != null) {
            // Restarts the layers when the screen returns. The null check covers the case where
            // initView never assigned the layout.
            layerlayout.onStart();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (layerlayout != null) {
            // Stops the layers while the screen is not visible.
            layerlayout.onStop();
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (layerlayout != null) {
            // Tears the layers down after the activity has begun finishing.
            layerlayout.onDistory();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_tick:
                // Tapping anywhere on the root frame behaves like the back button.
                onBackPressed();
                break;
        }

    }

}
