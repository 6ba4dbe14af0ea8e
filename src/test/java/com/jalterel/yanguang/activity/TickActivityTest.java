package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.view.FixedLayerView;
import com.jalterel.yanguang.view.LayerViewLayout;
import com.jalterel.yanguang.view.SensorLayerView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the ticket's box image is decoded
public class TickActivityTest extends AppTest {

    /** Where a layer puts its image when it draws on its surface. */
    private static RectF drawn(SurfaceView layer) {
        RectF[] at = new RectF[1];
        ((SensorLayerView) layer).drawlayer(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                at[0] = new RectF(dst);
            }
        });
        return at[0];
    }

    private static String shown(TickActivity tick, int id) {
        return ((TextView) tick.findViewById(id)).getText().toString();
    }

    @Test
    public void theETicketOfMyTicketsShowsItsLayersMovingWithTheGyroscope() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(gyroscope);
        signIn();
        FollowActivity list = start(FollowActivity.class, new Intent(app, FollowActivity.class).putExtra("type", "1"));
        waitFor(() -> ((ListView) list.findViewById(R.id.lv_img)).getAdapter() != null);
        HomeActivityTest.tapOn(list.findViewById(R.id.showListView), list.findViewById(R.id.tv_info_name));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals(TickActivity.class.getName(), sent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain(); // the ticket crosses to the new screen as a parcel
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TickActivity tick = start(TickActivity.class, Intent.CREATOR.createFromParcel(parcel));

        assertEquals("北京·保利剧院|北京保利剧院|2016.11.12 19:30|全价票 全价票|￥380", String.join("|", shown(tick, R.id.tv_place),
                shown(tick, R.id.tv_location), shown(tick, R.id.tv_info_time), shown(tick, R.id.tv_seatNum), shown(tick, R.id.tv_price)));
        LayerViewLayout layers = tick.findViewById(R.id.layerlayout);
        waitFor(() -> sensors.getListeners().size() == 2);
        List<SurfaceView> all = layers.getlayerViewList();
        assertEquals(4, all.size());
        RectF rest = drawn(all.get(1));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope).setValues(new float[]{0, 10, 0}).build());
        RectF near = drawn(all.get(1)), far = drawn(all.get(2));
        // 10 px of shift at most: a turn of 10 rad/s moves the layers 4 px apart from the middle,
        // opposite ways, and the images keep their size.
        assertEquals(new RectF(rest.left - 6, rest.top - 10, rest.right - 6, rest.bottom - 10), near);
        assertEquals(new RectF(rest.left - 14, rest.top - 10, rest.right - 14, rest.bottom - 10), far);

        // the box on top leaves the layers beneath to be seen and is dark under the white texts
        Bitmap box = Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888);
        ((FixedLayerView) all.get(3)).drawlayer(new Canvas(box));
        assertEquals(0, Color.alpha(box.getPixel(box.getWidth() / 2, box.getHeight() / 3)));
        View texts = (View) tick.findViewById(R.id.tv_place).getParent();
        int under = box.getPixel(texts.getLeft() + texts.getPaddingLeft(), texts.getTop() + texts.getPaddingTop());
        assertTrue(Color.alpha(under) == 255 && Color.luminance(under) < 0.1f);

        // the app goes to the background and comes back: the system destroys the layer's surface and
        // makes it again (the host's part), and the layer asks to be drawn again
        for (String step : new String[]{"created", "destroyed", "created"}) {
            idle();
            for (SurfaceHolder.Callback c : shadowOf(all.get(1)).getFakeSurfaceHolder().getCallbacks()) {
                if (step.equals("created")) c.surfaceCreated(all.get(1).getHolder());
                else c.surfaceDestroyed(all.get(1).getHolder());
            }
        }
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());

        click(tick, R.id.activity_tick);
        assertTrue(tick.isFinishing());
        assertEquals(0, sensors.getListeners().size());
    }
}
