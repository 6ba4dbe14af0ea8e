/*
 * Vertical emoticon panel: a ViewPager of picker pages above a thin line and a tab row holding a
 * fixed add icon, a divider and a horizontally scrolling strip with one tab per drawable from
 * EmoticonManager.getTableDrawable. Tabs are built in the constructor, but pages appear only after
 * init installs an adapter sized by EmoticonManager.getPickViewCount. A tab click moves the pager
 * to the page with the same index, and each page change calls onPageChanged to move the grey
 * highlight, with the shared field selected remembering the previous index. Tab and page counts
 * come from separate manager calls and are not matched here, so onPageChanged bounds-checks both
 * indices.
 */
package io.rong.toolkit.emoticon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.rong.toolkit.R;
import io.rong.toolkit.tools.RongUtils;

import java.util.List;

/**
 * @brief 表情窗口支持切换
 */
public class EmoticonView extends LinearLayout {


    private ViewPager mViewPager;

    /**
     * Copied into each page when the adapter instantiates it, so a listener set after pages exist
     * reaches only pages created later.
     */
    IEmoticonSelectedListener mListener;
    private View horizontalLine;
    private LinearLayout tabView;
    private LinearLayout mHorizontalTab;
    /**
     * Index of the tab currently highlighted; updated in onPageSelected and reset to 0 by init.
     */
    private int selected = 0;

    /**
     * Heights in dp; content 180 plus tab 30 gives the 210 dp set on the whole view in initView.
     */
    private static final int PANEL_TAB_HEIGHT = 30;
    private static final int PANEL_CONTENT_HEIGHT = 180;

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the clicked tab by identity among the strip's children and shows the page at
            // that index, for example the third tab selects page 2; the add icon lives in tabView,
            // not the strip, so it never shifts these indices.
            int count = mHorizontalTab.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (v.equals(mHorizontalTab.getChildAt(i))) {
                        mViewPager.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
    };

    public EmoticonView(Context context) {
        super(context);
        initView(context);
    }

    public EmoticonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Builds the view tree top to bottom; initTableView must come last because it fills
     * mHorizontalTab, created just before it.
     */
    private void initView(Context context) {
        setBackgroundColor(getResources().getColor(R.color.rc_input_board));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, RongUtils.dip2px(210));
        params.gravity = Gravity.CENTER;
        this.setGravity(Gravity.CENTER);
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);

        mViewPager = new ViewPager(context);
        LinearLayout.LayoutParams vplp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, RongUtils.dip2px(PANEL_CONTENT_HEIGHT));
        vplp.gravity = Gravity.CENTER;
        mViewPager.setLayoutParams(vplp);

        this.addView(mViewPager);

        // Kept as a field so setTableViewEnable can hide the line together with the tab row.
        horizontalLine = RongUtils.getHorizontalThinLine(context);
        this.addView(horizontalLine);

        tabView = new LinearLayout(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, RongUtils.dip2px(PANEL_TAB_HEIGHT));
        params1.gravity = Gravity.CENTER_VERTICAL;
        tabView.setLayoutParams(params1);
        tabView.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(tabView);

        // Sits left of the scroll strip and outside mHorizontalTab, so tab index 0 is the first
        // drawable's tab.
        ImageView add = new ImageView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(RongUtils.dip2px(28), RongUtils.dip2px(28));
        params2.gravity = Gravity.CENTER;
        params2.leftMargin = RongUtils.dip2px(8);
        params2.rightMargin = RongUtils.dip2px(8);
        add.setLayoutParams(params2);
        add.setImageResource(R.drawable.rc_tab_add);
        tabView.addView(add);

        tabView.addView(RongUtils.getVerticalThinLine(context));

        // Wrapping the strip in a HorizontalScrollView lets the tabs grow wider than the panel and
        // be scrolled.
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(params3);
        scrollView.setHorizontalScrollBarEnabled(false);

        mHorizontalTab = new LinearLayout(context);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params4.gravity = Gravity.CENTER_VERTICAL;
        mHorizontalTab.setLayoutParams(params4);
        mHorizontalTab.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(mHorizontalTab);

        tabView.addView(scrollView);

        initTableView(context);
    }


    /**
     * Clears the background of tab pre and greys tab cur; if either index is at or beyond the tab
     * count nothing changes at all, while a negative index just skips that side. With 3 tabs, pre
     * 1 and cur 2 make tab 1 transparent and tab 2 rgb(204,204,204). The casts hold because
     * initTableView adds only LinearLayout wrappers to the strip.
     */
    private void onPageChanged(int pre, int cur) {
        int count = mHorizontalTab.getChildCount();
        if (count > 0) {
            if (pre < count && cur < count) {
                if (pre >= 0) {
                    LinearLayout preView = (LinearLayout) mHorizontalTab.getChildAt(pre);
                    preView.setBackgroundColor(Color.TRANSPARENT);
                }
                if (cur >= 0) {
                    LinearLayout curView = (LinearLayout) mHorizontalTab.getChildAt(cur);
                    curView.setBackgroundColor(Color.rgb(204, 204, 204));
                }
            }
        }

    }

    /**
     * GONE takes the line and tab row out of layout, not just out of sight; the panel keeps its
     * 210 dp height.
     */
    public void setTableViewEnable(boolean enable) {
        if (enable) {
            horizontalLine.setVisibility(View.VISIBLE);
            tabView.setVisibility(View.VISIBLE);
        } else {
            horizontalLine.setVisibility(View.GONE);
            tabView.setVisibility(View.GONE);
        }
    }


    @SuppressWarnings({"rawtypes", "unchecked"})
	public void init() {
        // ViewPager raises an offscreen limit below 1 to its default of 1, so neighbouring pages
        // are still created and kept.
        int pages = EmoticonManager.getPickViewCount();
        mViewPager.setAdapter(new EmoticonPageAdapter(pages));
        mViewPager.setOffscreenPageLimit(0);

        // onPageSelected passes the old selected value before overwriting it, so the previous tab
        // is cleared.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(selected, position);
                selected = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Highlights tab 0 and clears the tab of the page selected before, as the new adapter starts
        // at page 0.
        onPageChanged(selected, 0);
        selected = 0;

        // The panel is shown only once pages and highlight are in place.
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Page count is fixed when the adapter is built; each page object is the picker view itself,
     * which is why isViewFromObject compares by identity and destroyItem removes the object
     * directly.
     */
    @SuppressWarnings("rawtypes")
    private class EmoticonPageAdapter<T extends BaseEmoticonPickerView> extends PagerAdapter {

        int count;

        public EmoticonPageAdapter(int defaultCount) {
            this.count = defaultCount;
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public T instantiateItem(ViewGroup container, int position) {
            // Whatever EmoticonManager.getPickerView returns for this position must be a
            // BaseEmoticonPickerView, since the listener is set on it next.
            @SuppressWarnings("unchecked")
            T baseEmoticonPickerView = (T) EmoticonManager.getPickerView(position);
            baseEmoticonPickerView.setEmoticonSelectedListener(mListener);
            // The added view is also returned as the page key, matching the identity test in
            // isViewFromObject.
            container.addView(baseEmoticonPickerView);
            return baseEmoticonPickerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View layout = (View) object;
            container.removeView(layout);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }

    /**
     * Call before init, or before pages are created, for every page to receive this listener.
     */
    public void setOnEmoticonClickListener(IEmoticonSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * One clickable wrapper per drawable, holding a 28 dp icon and a divider; the wrapper, not the
     * icon, is the strip child whose index the click listener uses. An empty list leaves the strip
     * empty, so clicks and highlights do nothing.
     */
    private void initTableView(Context context) {
        List<Drawable> list = EmoticonManager.getTableDrawable(context);
        for (Drawable drawable : list) {
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RongUtils.dip2px(PANEL_TAB_HEIGHT));
            params.gravity = Gravity.CENTER;
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setLayoutParams(params);
            linearLayout.setOnClickListener(tabClickListener);

            ImageView tab = new ImageView(context);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(RongUtils.dip2px(28), RongUtils.dip2px(28));
            params1.gravity = Gravity.CENTER;
            params1.leftMargin = RongUtils.dip2px(8);
            params1.rightMargin = RongUtils.dip2px(8);
            tab.setLayoutParams(params1);
            tab.setImageDrawable(drawable);
            linearLayout.addView(tab);
            linearLayout.addView(RongUtils.getVerticalThinLine(context));
            mHorizontalTab.addView(linearLayout);
        }
    }
}
