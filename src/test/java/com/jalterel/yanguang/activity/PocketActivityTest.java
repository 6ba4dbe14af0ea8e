/*
 * Opens the pocket screen from Home after setting the signed-in user's yanyuan value to 520, then
 * checks the balance line built from it. It also checks that each of the three entries starts its
 * own screen; every click is made on the same pocket activity.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;

public class PocketActivityTest extends AppTest {

    @Test
    public void showsTheBalanceAndOpensCouponsRechargeAndCode() {
        signIn();
        // Set on the in-memory user before Home opens, so the pocket screen reads 520.
        app.userInfo.setYanyuan("520");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.btn_coupon);
        PocketActivity pocket = next(home, PocketActivity.class);
        assertEquals("剩余520演元", ((TextView) pocket.findViewById(R.id.tv_yanyuan)).getText().toString());
        click(pocket, R.id.ll_youhuiquan);
        next(pocket, CouponActivity.class);
        click(pocket, R.id.ll_yanyuan);
        next(pocket, RechargeActivity.class);
        click(pocket, R.id.ll_code);
        next(pocket, CodeActivity.class);
    }
}
