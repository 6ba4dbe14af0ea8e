package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void offlineUserSeesTheStartVideoAndSignsInFromIt() {
        MainActivity main = start(MainActivity.class);
        VideoView video = main.findViewById(R.id.video);
        assertTrue(video.isShown());
        click(main, R.id.btn_signIn);
        next(main, LoginActivity.class);
    }

    @Test
    public void onlineUserGoesStraightHome() {
        signIn();
        MainActivity main = start(MainActivity.class);
        next(main, HomeActivity.class);
    }
}
