/*
 * Shows three order-list fragments in one frame and switches between them with three radio
 * buttons. initView fills the button and fragment arrays and opens the first tab. Each click
 * checks its button and calls selectTab, which adds any fragment not yet added and shows only the
 * chosen one, hiding the rest so each tab keeps its state.
 */
package com.jalterel.yanguang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.fragment.OrderShuZiFragment;
import com.jalterel.yanguang.fragment.OrderTicketFragment;
import com.jalterel.yanguang.fragment.OrderZhouBianFragment;
import com.jalterel.yanguang.fragment.ShowInfoFragment;
import com.jalterel.yanguang.fragment.ShowNewsFragment;
import com.jalterel.yanguang.fragment.ShowTipsFragment;

/**
 * 订单页面
 *
 */
public class OrderNewActivity extends BaseActivity {

    /**
     * Index i of both arrays belongs to the same tab, so one position value from selectTab serves
     * both arrays.
     */
    private RadioButton[] radioButtons = new RadioButton[3];
    private Fragment fragments[] = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // defaultColor gets the same colour that initHeaderView uses for the toolbar background.
        defaultColor = R.color.colorSlideMenuBG;
        setContentView(R.layout.activity_order);
    }

    @Override
    protected void initHeaderView(View headerView) {
        RelativeLayout toolbarLayout = (RelativeLayout) headerView.findViewById(R.id.toolbarLayout);
        toolbarLayout.setBackgroundResource(R.color.colorSlideMenuBG);
        TextView tv_title = ((TextView) headerView.findViewById(R.id.tv_title));
        tv_title.setText(R.string.slidemenu_order);
        tv_title.setTextColor(Color.WHITE);
        ((ImageView) headerView.findViewById(R.id.iv_left)).setImageResource(R.mipmap.ic_close_w);
    }

    @Override
    protected void initView() {
        this.radioButtons[0] = (RadioButton) this.findViewById(R.id.rb_1);
        this.radioButtons[1] = (RadioButton) this.findViewById(R.id.rb_2);
        this.radioButtons[2] = (RadioButton) this.findViewById(R.id.rb_3);

        this.fragments[0] = new OrderTicketFragment();
        this.fragments[1] = new OrderZhouBianFragment();
        this.fragments[2] = new OrderShuZiFragment();

        this.selectTab(0);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rb_1 :
                // Each click also checks its button in code, keeping the radio state in step with
                // the fragment being shown.
                radioButtons[0].setChecked(true);
                this.selectTab(0);
                break;
            case R.id.rb_2 :
                radioButtons[1].setChecked(true);
                this.selectTab(1);
                break;
            case R.id.rb_3 :
                radioButtons[2].setChecked(true);
                this.selectTab(2);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void selectTab(int position) {
        FragmentManager fm = this.getSupportFragmentManager();
        // 开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < this.fragments.length; i++) {
            Fragment fragment = this.fragments[i];
            // An empty slot gets a new fragment of another type for that index. It is not stored
            // back in the array, so a later call creates another one.
            if (fragment == null) {
                if (i == 0) {
                    fragment = new ShowNewsFragment();
                } else if (i == 1) {
                    fragment = new ShowInfoFragment();
                } else {
                    fragment = new ShowTipsFragment();
                }
            }
            // Fragments are added once and then only shown or hidden, so their views and state
            // survive tab switches.
            if (!fragment.isAdded()) { // 先判断是否被add过
                transaction.add(R.id.frame, fragment);
            }
            if (i == position) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // All the adds, shows and hides go into one commit, so the tab switch is applied as a
        // single step.
        transaction.commit();
    }
}
