/*
 * Runs sign-up as two fragment pages in a ViewPager, an invite-code step and an account step, with
 * disabled radio buttons marking progress. The first page stores the invite code here through
 * setInviteCode for the next page to read. The pages advance through selectTab, which moves the
 * pager and the marker together and, from the last page, opens HomeActivity and closes this
 * screen.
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
import com.jalterel.yanguang.fragment.SignUpFragment1;
import com.jalterel.yanguang.fragment.SignUpFragment2;

import java.util.ArrayList;

/**
 * 注册: invite code (SignUpFragment1), then account, code and password (SignUpFragment2) on the
 * signup layout. After the last step the user is signed in and goes to the home screen.
 */
public class SignUpActivity extends BaseActivity {

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private RadioButton[] radioButtons = new RadioButton[3];

    private String inviteCode;

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
    }

    @Override
    protected void initHeaderView(View headerView) {
        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText("注册");
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButtons[0] = (RadioButton) findViewById(R.id.rb_1);//invite code
        radioButtons[0].setChecked(true);
        radioButtons[1] = (RadioButton) findViewById(R.id.rb_2);//account and password
        // The layout has three markers; only two pages exist, so the third is hidden below.
        radioButtons[2] = (RadioButton) findViewById(R.id.rb_3);
        radioButtons[0].setEnabled(false);
        radioButtons[1].setEnabled(false);
        radioButtons[2].setEnabled(false);
        radioButtons[2].setVisibility(View.GONE);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        rl.setVisibility(View.GONE);

        ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        mFragments.add(new SignUpFragment1());
        mFragments.add(new SignUpFragment2());

        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), mFragments));
        // The limit equals the page count, so both pages stay alive and the first page's state is
        // kept while the second is shown.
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
     * true moves forward one page, false back one (never back to page 0). Forward from the last
     * page means the sign-up is done: the home screen opens.
     */
    public void selectTab(boolean forward) {
        int step = 1;
        if (!forward) {
            step = -1;
        }
        // With two pages the last index is 1, so forward from page 1 ends sign-up instead of
        // moving; this check comes first because the range check below would refuse that move
        // anyway.
        if (forward && viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
            openActivity(HomeActivity.class);
            finish();
        } else if (viewPager.getCurrentItem() + step > 0 && viewPager.getCurrentItem() + step < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + step);
            // Only markers 0 and 1 are ever checked here, since the pager index never reaches 2.
            radioGroup.check(radioButtons[viewPager.getCurrentItem()].getId());
        }
    }
}
