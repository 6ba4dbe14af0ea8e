/*
 * Container view that inflates layout_gift_container and holds four gift display slots, numbered 1
 * to 4. Each slot has a frame, a gift image, a name label, a gift-number layout and a count layout
 * with a count_x image and two count images. Callers reach a slot's views through the accessors by
 * slot number instead of looking them up themselves. setScreenListener hooks into LivePlayer so
 * that each layout change it reports resizes all four gift images. changeLayout sets this
 * container's width from the screen value captured in init and the navigation bar height measured
 * there.
 */
package com.jalterel.yanguang.live.gift;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.live.LivePlayer;
import com.jalterel.yanguang.live.ScreenUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.AnimatorSet;

/**
 * 礼物显示主界面
 */

public class GiftContainerLayout extends RelativeLayout{

    private int screenWight;
    private int screenHeight;
    private AnimatorSet intoAnimationSet;
    private AnimatorSet showAnimationSet;

    private CurtainView curtainView;

    private RelativeLayout rl_Gift_1;
    private RelativeLayout rl_Gift_2;
    private RelativeLayout rl_Gift_3;
    private RelativeLayout rl_Gift_4;

    private SimpleDraweeView iv_gift_1;
    private SimpleDraweeView iv_gift_2;
    private SimpleDraweeView iv_gift_3;
    private SimpleDraweeView iv_gift_4;

    private RelativeLayout rl_giftNum_1;
    private RelativeLayout rl_giftNum_2;
    private RelativeLayout rl_giftNum_3;
    private RelativeLayout rl_giftNum_4;

    private TextView tv_name_1;
    private TextView tv_name_2;
    private TextView tv_name_3;
    private TextView tv_name_4;

    /**
     * The count layouts are public, and getRelativeCount returns these same objects.
     */
    public RelativeLayout rl_count_1;
    public RelativeLayout rl_count_2;
    public RelativeLayout rl_count_3;
    public RelativeLayout rl_count_4;

    private ImageView iv_count_x_1;
    private ImageView iv_count_x_2;
    private ImageView iv_count_x_3;
    private ImageView iv_count_x_4;
    private ImageView iv_gift_1_count_1;
    private ImageView iv_gift_1_count_2;
    private ImageView iv_gift_2_count_1;
    private ImageView iv_gift_2_count_2;
    private ImageView iv_gift_3_count_1;
    private ImageView iv_gift_3_count_2;
    private ImageView iv_gift_4_count_1;
    private ImageView iv_gift_4_count_2;
    /**
     * Pixel sizes converted once from dp in init. change receives dp_50 or dp_85 from the
     * orientation listener.
     */
    private int dp_85;
    private int dp_50;
    private int dp_40;
    private int dp_70;
    private int dp_60;
    private int dp_30;
    /**
     * Measured once in init, so it reflects the orientation at construction and is not refreshed
     * when the screen rotates.
     */
    private int mNavigationBarHeight;


    public GiftContainerLayout(Context context) {
        super(context);
        init(context);
    }

    public GiftContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GiftContainerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by all four constructors, so a view built from XML or from code gets the same child
     * lookups. Inflating with attachToRoot true adds layout_gift_container under this view, which
     * is why the findViewById calls that follow find its children.
     */
    private void init(Context context) {
        // screenWight takes the value of ScreenUtils.getHeight and screenHeight that of
        // ScreenUtils.getWight. changeLayout uses screenWight as the full width of this container.
        screenWight = ScreenUtils.getHeight(context);
        screenHeight = ScreenUtils.getWight(context);

        LayoutInflater.from(context).inflate(R.layout.layout_gift_container, this, true);
        rl_Gift_1 = (RelativeLayout) findViewById(R.id.rl_Gift_1);
        rl_Gift_2 = (RelativeLayout) findViewById(R.id.rl_Gift_2);
        rl_Gift_3 = (RelativeLayout) findViewById(R.id.rl_Gift_3);
        rl_Gift_4 = (RelativeLayout) findViewById(R.id.rl_Gift_4);

        rl_giftNum_1 = (RelativeLayout) findViewById(R.id.rl_giftNum_1);
        rl_giftNum_2 = (RelativeLayout) findViewById(R.id.rl_giftNum_2);
        rl_giftNum_3 = (RelativeLayout) findViewById(R.id.rl_giftNum_3);
        rl_giftNum_4 = (RelativeLayout) findViewById(R.id.rl_giftNum_4);

        iv_gift_1 = (SimpleDraweeView) findViewById(R.id.iv_gift_1);
        iv_gift_2 = (SimpleDraweeView) findViewById(R.id.iv_gift_2);
        iv_gift_3 = (SimpleDraweeView) findViewById(R.id.iv_gift_3);
        iv_gift_4 = (SimpleDraweeView) findViewById(R.id.iv_gift_4);
        // Fresco's aspect ratio is width divided by height, so 0.8 describes images taller than
        // wide, such as 80 px wide by 100 px tall.
        iv_gift_1.setAspectRatio(0.8f);
        iv_gift_2.setAspectRatio(0.8f);
        iv_gift_3.setAspectRatio(0.8f);
        iv_gift_4.setAspectRatio(0.8f);


        tv_name_1 = (TextView) findViewById(R.id.tv_name_1);
        tv_name_2 = (TextView) findViewById(R.id.tv_name_2);
        tv_name_3 = (TextView) findViewById(R.id.tv_name_3);
        tv_name_4 = (TextView) findViewById(R.id.tv_name_4);

        rl_count_1 = (RelativeLayout) findViewById(R.id.rl_count_1);
        rl_count_2 = (RelativeLayout) findViewById(R.id.rl_count_2);
        rl_count_3 = (RelativeLayout) findViewById(R.id.rl_count_3);
        rl_count_4 = (RelativeLayout) findViewById(R.id.rl_count_4);

        iv_count_x_1 = (ImageView) findViewById(R.id.iv_count_x_1);
        iv_count_x_2 = (ImageView) findViewById(R.id.iv_count_x_2);
        iv_count_x_3 = (ImageView) findViewById(R.id.iv_count_x_3);
        iv_count_x_4 = (ImageView) findViewById(R.id.iv_count_x_4);

        iv_gift_1_count_1 = (ImageView) findViewById(R.id.iv_gift_1_count_1);
        iv_gift_1_count_2 = (ImageView) findViewById(R.id.iv_gift_1_count_2);
        iv_gift_2_count_1 = (ImageView) findViewById(R.id.iv_gift_2_count_1);
        iv_gift_2_count_2 = (ImageView) findViewById(R.id.iv_gift_2_count_2);
        iv_gift_3_count_1 = (ImageView) findViewById(R.id.iv_gift_3_count_1);
        iv_gift_3_count_2 = (ImageView) findViewById(R.id.iv_gift_3_count_2);
        iv_gift_4_count_1 = (ImageView) findViewById(R.id.iv_gift_4_count_1);
        iv_gift_4_count_2 = (ImageView) findViewById(R.id.iv_gift_4_count_2);

        dp_85 = DensityUtils.dp2px(getContext(), 85);
        dp_70 = DensityUtils.dp2px(getContext(), 70);
        dp_60 = DensityUtils.dp2px(getContext(), 60);
        dp_50 = DensityUtils.dp2px(getContext(), 50);
        dp_40 = DensityUtils.dp2px(getContext(), 40);
        dp_30 = DensityUtils.dp2px(getContext(), 30);

        mNavigationBarHeight = getNavigationBarHeight(getContext());
    }

    /**
     * Maps slot numbers 1 to 4 to their frame layouts. Any other number gives null, so callers
     * must check the result.
     */
    public RelativeLayout getGiftLayout(int x){
        if(x == 1){
            return rl_Gift_1;
        }else if(x == 2){
            return rl_Gift_2;
        }else if(x == 3){
            return rl_Gift_3;
        }else if(x == 4){
            return rl_Gift_4;
        }else{
            return null;
        }
    }


    public int getNavigationBarHeight(Context activity) { //获取NavigationBar高度，不存在时返回0
        int result = 0;
        // A device with either a permanent menu key or a back key reported by KeyCharacterMap is
        // treated as having no on-screen bar, and result stays 0.
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();//是否有menu键
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);//是否有back键
        if (!hasMenuKey && !hasBackKey) { //不存在返回0，否则返回高度
            Resources resources = getContext().getResources();
            int orientation = getResources().getConfiguration().orientation;//获取屏幕方向
            int resourceId;
            // A phone in landscape is looked up by the width dimension. A tablet in landscape and
            // any device in portrait use a height dimension. All names are system dimen resources
            // in the "android" package.
            if (isTablet(activity)){ //是否为平板
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            }else {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }
            // getIdentifier returns 0 when no resource of that name exists, which leaves result at
            // 0.
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private boolean isTablet(Context activity) {
        // True when the configured screen size bucket is large or extra-large.
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Set only by the listener from setScreenListener: false when it reports 2000 and true for any
     * other value.
     */
    public boolean isLand ;
    /**
     * Changes only this container's width and keeps its other layout params. The view must already
     * have RelativeLayout.LayoutParams, meaning it sits inside a RelativeLayout, or the cast
     * fails.
     */
    public void changeLayout(boolean isMatch) {
        if (isMatch) {
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.width = screenWight;
            this.setLayoutParams(params);
        } else {
            LayoutParams params = (LayoutParams) getLayoutParams();
            // Narrow mode subtracts 250 dp and adds back the navigation bar height. For example,
            // with screenWight 1920 px, 250 dp at density 3 (750 px) and a 126 px bar, the width
            // becomes 1920 - 750 + 126 = 1296 px.
            params.width = screenWight - DensityUtils.dp2px(getContext(), 250) + mNavigationBarHeight;
            this.setLayoutParams(params);
        }
    }

    /**
     * A null player is ignored and no listener is registered, so the gift images keep their
     * inflated size.
     */
    public void setScreenListener(LivePlayer livePlayer) {
        if(livePlayer != null){
            livePlayer.setOnlayoutChangeListener(new LivePlayer.OnLayoutChangeListener() {
                @Override
                public void onChange(int orientation) {
                    // The value 2000 is compared as it stands: it selects the smaller 50 dp
                    // images, and every other reported value selects 85 dp.
                    if (orientation == 2000) {
                        isLand = false;
                        change(dp_50);
                    } else {
                        isLand = true;
                        change(dp_85);
                    }
                }
            });
        }
    }

    /**
     * Gives all four gift images the same square size in pixels. Each image's params are cast to
     * RelativeLayout.LayoutParams, so the images must sit directly in RelativeLayouts.
     */
    public void change(int wh) {
        if(iv_gift_1 != null){
            LayoutParams lp = (LayoutParams) iv_gift_1.getLayoutParams();
            lp.width = wh;
            lp.height = wh;
            iv_gift_1.setLayoutParams(lp);
        }
        if(iv_gift_2 != null){
            LayoutParams lp = (LayoutParams) iv_gift_2.getLayoutParams();
            lp.width = wh;
            lp.height = wh;
            iv_gift_2.setLayoutParams(lp);
        }
        if(iv_gift_3 != null){
            LayoutParams lp = (LayoutParams) iv_gift_3.getLayoutParams();
            lp.width = wh;
            lp.height = wh;
            iv_gift_3.setLayoutParams(lp);
        }
        if(iv_gift_4 != null){
            LayoutParams lp = (LayoutParams) iv_gift_4.getLayoutParams();
            lp.width = wh;
            lp.height = wh;
            iv_gift_4.setLayoutParams(lp);
        }
    }

    /**
     * Slot numbers outside 1 to 4 are ignored without any change.
     */
    public void setUserName(int viewTag,String name){
        if(viewTag == 1){
            tv_name_1.setText(name);
        }else if(viewTag == 2){
            tv_name_2.setText(name);
        }else if(viewTag == 3){
            tv_name_3.setText(name);
        }else if(viewTag == 4){
            tv_name_4.setText(name);
        }
    }

    /**
     * Slot numbers 1 to 3 pick their own view, and any other value, including 0 or 5, falls
     * through to slot 4. The three getters below use the same fallback, unlike getGiftLayout,
     * which returns null.
     */
    public ImageView getImageCount_x(int viewTag) {
        return  viewTag == 1 ? iv_count_x_1 :
                viewTag == 2 ? iv_count_x_2 :
                        viewTag == 3 ? iv_count_x_3 : iv_count_x_4;
    }
    public ImageView getImageCount_1(int viewTag) {
        return  viewTag == 1 ? iv_gift_1_count_1 :
                viewTag == 2 ? iv_gift_2_count_1 :
                        viewTag == 3 ? iv_gift_3_count_1 : iv_gift_4_count_1;
    }
    public ImageView getImageCount_2(int viewTag) {
        return  viewTag == 1 ? iv_gift_1_count_2 :
                viewTag == 2 ? iv_gift_2_count_2 :
                        viewTag == 3 ? iv_gift_3_count_2 : iv_gift_4_count_2;
    }

    public RelativeLayout getRelativeCount(int viewTag) {
        return  viewTag == 1 ? rl_count_1 :
                viewTag == 2 ? rl_count_2 :
                        viewTag == 3 ? rl_count_3 : rl_count_4;
    }
    public RelativeLayout getRelativeGiftNum(int viewTag) {
        return  viewTag == 1 ? rl_giftNum_1 :
                viewTag == 2 ? rl_giftNum_2 :
                        viewTag == 3 ? rl_giftNum_3 : rl_giftNum_4;
    }
}
