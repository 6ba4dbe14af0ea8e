/*
 * Keeps exactly one child shown and records which one in nowView; setChildView swaps the shown
 * child, and getChildView returns it.
 */
package com.jalterel.yanguang.live.livechat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class OnlyView extends RelativeLayout {
    private View nowView =null;
    public OnlyView(Context context) {
        this(context,null);
    }

    public OnlyView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OnlyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Children inflated from a layout are added after the constructor, so the pick runs again here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Picks the first visible child, or the first child when none is visible; nowView stays null
     * only when there are no children.
     */
    private void init(){
        int cout=getChildCount();
        for(int i=0;i<cout;i++){
            View v=getChildAt(i);
            if (v.getVisibility()==View.VISIBLE) {
                nowView = v;
                return;
            }
        }
        //如果都不可见 则取第一个
        if (nowView==null) nowView=getChildAt(0);
    }

    /**
     * Shows the given view and hides every other child; nothing changes when it is already
     * current.
     */
    public void setChildView(View view){
        if (nowView!=view) {
            int cout = getChildCount();
            for (int i = 0; i < cout; i++) {
                View v = getChildAt(i);
                if (v == view) {
                    v.setVisibility(VISIBLE);
                } else {
                    v.setVisibility(GONE);
                }
            }
            nowView = view;
        }
    }

    public View getChildView(){
        return nowView;
    }

}
