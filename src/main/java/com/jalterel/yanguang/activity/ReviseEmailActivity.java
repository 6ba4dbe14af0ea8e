/*
 * Hosts the email-change step by reusing the sign-up layout: a ViewPager holds a single
 * ReviseEmailFragment2 page, and the step radio group and the rl row are hidden. old_auth_code is
 * stored on the activity so other code can set and read it through the getter and setter.
 * selectTab moves the pager one page forward or back within bounds and keeps the matching radio
 * button checked.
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
import com.jalterel.yanguang.fragment.ReviseEmailFragment2;

import java.util.ArrayList;

public class ReviseEmailActivity extends BaseActivity {

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * Three buttons are wired up, but only the first starts checked, all are disabled, and the
     * third is hidden.
     */
    private RadioButton[] radioButtons = new RadioButton[3];

    /**
     * Kept only on the activity; nothing here sets or uses it.
     */
    private String old_auth_code;


    public String getOld_auth_code() {
        return old_auth_code;
    }

    public void setOld_auth_code(String old_auth_code) {
        this.old_auth_code = old_auth_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
    }

    @Override
    protected void initHeaderView(View headerView) {
        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.ReviseEmail);
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setVisibility(View.GONE);
        radioButtons[0] = (RadioButton) findViewById(R.id.rb_1);//input check num
        radioButtons[0].setChecked(true);
        radioButtons[1] = (RadioButton) findViewById(R.id.rb_2);//input new num
        radioButtons[2] = (RadioButton) findViewById(R.id.rb_3);//input password
        radioButtons[0].setEnabled(false);
        radioButtons[1].setEnabled(false);
        radioButtons[2].setEnabled(false);
        radioButtons[2].setVisibility(View.GONE);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        rl.setVisibility(View.GONE);

        ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        mFragments.add(new ReviseEmailFragment2());

        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), mFragments));
        // The offscreen limit equals the page count, so every page stays alive while the pager is
        // shown.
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
     * The target page must fall between 1 and count-1; with the one page here, forward targets 1,
     * which is not below a count of 1, and back targets -1, which is not above 0, so nothing
     * moves.
     */
    public void selectTab(boolean forward) {
        int step = 1;
        if (!forward) {
            step = -1;
        }
        if (viewPager.getCurrentItem() + step > 0 && viewPager.getCurrentItem() + step < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + step);
            // The radio index follows the pager's current page.
            radioGroup.check(radioButtons[viewPager.getCurrentItem()].getId());
        }
    }
}
