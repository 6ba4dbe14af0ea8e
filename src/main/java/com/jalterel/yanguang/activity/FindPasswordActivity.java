/*
 * Runs password recovery as three fragment pages in a ViewPager, with a row of three disabled
 * radio buttons marking the current step. The fragments read and write the phone, e-mail, type and
 * code through the public getters and setters, so the activity is the shared store between steps.
 * They move between pages by calling selectTab, which keeps the pager and the radio row in step.
 */
package com.jalterel.yanguang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.adapter.PagerAdapter;
import com.jalterel.yanguang.fragment.FindPasswordFragment1;
import com.jalterel.yanguang.fragment.FindPasswordFragment2;
import com.jalterel.yanguang.fragment.FindPasswordFragment3;

import java.util.ArrayList;

/**
 * 找回密码: phone or e-mail (FindPasswordFragment1), code (FindPasswordFragment2), new password
 * (FindPasswordFragment3) on the signup layout. The pages share the values kept here.
 */
public class FindPasswordActivity extends BaseActivity {

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * One marker per page, in page order, so the pager index also indexes this array.
     */
    private RadioButton[] radioButtons = new RadioButton[3];

    /**
     * Set by the pages through the setters and read by the later pages; the activity itself never
     * reads them.
     */
    private String phone;
    private String email;
    /** 0 手机, 1 邮箱 */
    private int type;
    private String identifying;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIdentifying() {
        return identifying;
    }

    public void setIdentifying(String identifying) {
        this.identifying = identifying;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
    }

    @Override
    protected void initHeaderView(View headerView) {
        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText("找回密码");
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButtons[0] = (RadioButton) findViewById(R.id.rb_1);//phone or email
        radioButtons[0].setChecked(true);
        radioButtons[1] = (RadioButton) findViewById(R.id.rb_2);//check code
        radioButtons[2] = (RadioButton) findViewById(R.id.rb_3);//new password
        // Disabled markers only show progress: tapping them cannot switch pages.
        radioButtons[0].setEnabled(false);
        radioButtons[1].setEnabled(false);
        radioButtons[2].setEnabled(false);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        // Hides the rl block of the shared signup layout on this screen.
        rl.setVisibility(View.GONE);

        ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        mFragments.add(new FindPasswordFragment1());
        mFragments.add(new FindPasswordFragment2());
        mFragments.add(new FindPasswordFragment3());

        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), mFragments));
        // An offscreen limit equal to the page count keeps all three fragments alive, so leaving a
        // page does not destroy it or the views it holds.
        viewPager.setOffscreenPageLimit(mFragments.size());
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * true moves forward one page, false moves back one; page 0 is never re-entered.
     */
    public void selectTab(boolean forward) {
        int step = 1;
        if (!forward) {
            step = -1;
        }
        // Bounds check on the target page, for example: from page 1 going back, 0 > 0 fails and
        // nothing moves; from page 2 going forward, 3 < 3 fails and nothing moves.
        if (viewPager.getCurrentItem() + step > 0 && viewPager.getCurrentItem() + step < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + step);
            // Reads the index back after the move so the checked marker matches the page the pager
            // now shows.
            radioGroup.check(radioButtons[viewPager.getCurrentItem()].getId());
        }
    }
}
