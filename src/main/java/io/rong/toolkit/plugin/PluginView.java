/*
 * Shows the registered plugins as a paged grid: each ViewPager page is a GridView of up to eight
 * plugins in four columns, with a row of dots below marking the current page. It stays hidden
 * until init reads PluginManager's list, builds the pages and shows itself. A click hands the
 * stored activity to the plugin before calling onClick, and the host must pass its
 * onActivityResult to onPluginActivityResult, which decodes the request code back to the plugin.
 */
package io.rong.toolkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.toolkit.R;
import io.rong.toolkit.tools.RongUtils;

public class PluginView extends LinearLayout {
    private static final String TAG = "PluginView";

    private ViewPager mViewPager;
    private LinearLayout mIndicator;

    /**
     * Updated on each page change; turns in-page positions from clicks and results into indexes in
     * the plugin list.
     */
    private int currentPage = 0;//当前第几页

    private Activity activity;
    private Fragment fragment;

    private static final int COLUMNS_NUMBER = 4;
    /**
     * With four columns this gives two rows per page.
     */
    private static final int COUNT_PER_PAGE = 8;
    /**
     * Sizes below are in dp and go through RongUtils.dip2px before use.
     */
    private static final int PLUGIN_SIZE = 80;
    private static final int IMAGE_SIZE = 55;
    private static final int INDICATOR_SIZE = 8;
    private static final int INDICATOR_HEIGHT = 30;
    private static final int VIEW_PAGER_HEIGHT = 180;
    private static final int GRID_VIEW_PADDING = 10;

    public PluginView(Context context) {
        super(context);
        initView(context);
    }

    public PluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Children stack top to bottom: a thin divider, the pager, then the indicator dots.
        View line = RongUtils.getHorizontalThinLine(context);
        this.addView(line);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setGravity(Gravity.CENTER);
        setLayoutParams(params);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.rc_input_board));

        mViewPager = new ViewPager(context);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                RongUtils.dip2px(VIEW_PAGER_HEIGHT));
        params.gravity = Gravity.CENTER;
        mViewPager.setLayoutParams(params);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The old page is read before currentPage is overwritten so its dot can be reset.
                onIndicatorChanged(currentPage, i);
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        this.addView(mViewPager);

        mIndicator = new LinearLayout(context);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                RongUtils.dip2px(INDICATOR_HEIGHT));
        params.gravity = Gravity.CENTER;
        mIndicator.setGravity(Gravity.CENTER_HORIZONTAL);
        mIndicator.setLayoutParams(params);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        mIndicator.setGravity(Gravity.CENTER);
        this.addView(mIndicator);

        // Shown only once init has built the pages.
        this.setVisibility(GONE);
    }

    public void init() {
        int count = PluginManager.getPlugins().size();
        int pages = 0;
        if (count > 0) {
            // Ceiling division: 9 plugins give 9 / 8 = 1 plus 1 for the remainder, so 2 pages; 8
            // plugins give exactly 1.
            pages = count / COUNT_PER_PAGE + (count % COUNT_PER_PAGE > 0 ? 1 : 0);
        }
        mViewPager.setAdapter(new PluginPagerAdapter(pages, count));
        mViewPager.setOffscreenPageLimit(1);

        initIndicator(pages, mIndicator);
        // -1 means there is no earlier dot to reset, so only the first dot is highlighted.
        onIndicatorChanged(-1, 0);

        this.setVisibility(VISIBLE);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the plugin that got the result, or null when the code carries no position or the
     * position is outside the list.
     */
    public BasePlugin onPluginActivityResult(int requestCode, int resultCode, Intent data) {
        BasePlugin plugin = null;
        // upper bits hold the clicked position + 1; zero means the request did not come from a plugin
        int index = requestCode >> 8;
        if (index != 0) {
            // Example: code 784 gives 784 >> 8 = 3, so in-page position 2; on page 1 that becomes
            // 2 + 1 * 8 = 10.
            index = index - 1 + (currentPage * COUNT_PER_PAGE);
            if (index >= 0 && index < PluginManager.getPlugins().size()) {
                plugin = PluginManager.getPlugins().get(index);
            }
            if (plugin != null) {
                // The low 8 bits restore the plugin's own code: 784 & 0xff = 16.
                int code = requestCode & 0xff;
                plugin.onActivityResult(code, resultCode, data);
            }
        }
        // When the upper bits were zero the log shows index 0.
        if (plugin == null) {
            Log.e(TAG, "Can not find plugin as index : " + index);
        }
        return plugin;
    }

    /**
     * One dot per page, in page order, so a dot's child index equals its page number.
     */
    private void initIndicator(int pages, LinearLayout indicator) {
        for (int i = 0; i < pages; i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    RongUtils.dip2px(INDICATOR_SIZE), RongUtils.dip2px(INDICATOR_SIZE));
            params.gravity = Gravity.CENTER;
            // The right margin spaces the dots apart.
            params.setMargins(0, 0, RongUtils.dip2px(GRID_VIEW_PADDING), 0);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.rc_indicator);
            indicator.addView(imageView);
        }
    }

    private void onIndicatorChanged(int pre, int cur) {
        int count = mIndicator.getChildCount();
        // Skips the update when there are no dots or an index lies past the last dot; a negative
        // index skips only its own dot.
        if (count > 0 && pre < count && cur < count) {
            if (pre >= 0) {
                ImageView pre_iv = (ImageView) mIndicator.getChildAt(pre);
                pre_iv.setImageResource(R.drawable.rc_indicator);
            }
            if (cur >= 0) {
                ImageView cur_iv = (ImageView) mIndicator.getChildAt(cur);
                cur_iv.setImageResource(R.drawable.rc_indicator_hover);
            }
        }
    }

    /**
     * Builds one GridView per page, holding the plugins that start at position * COUNT_PER_PAGE.
     */
    private class PluginPagerAdapter extends PagerAdapter {
        int pages;
        int items;

        public PluginPagerAdapter(int pages, int items) {
            this.pages = pages;
            this.items = items;
        }

        @Override
        public int getCount() {
            return pages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself, so the page object and its view are the
            // same.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View pv = (View) object;
            container.removeView(pv);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no page keeps its place, so on a data change it
            // destroys and rebuilds every page it holds.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final GridView gridView = new GridView(container.getContext());
            int padding = RongUtils.dip2px(GRID_VIEW_PADDING);
            // Each page is as wide as the screen and as tall as the pager.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(RongUtils.getScreenWidth(), RongUtils.dip2px(VIEW_PAGER_HEIGHT));
            gridView.setLayoutParams(params);
            gridView.setColumnWidth(RongUtils.dip2px(PLUGIN_SIZE));
            gridView.setNumColumns(COLUMNS_NUMBER);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setVerticalSpacing(padding);
            gridView.setPadding(padding, padding, padding, 0);
            gridView.setGravity(Gravity.CENTER);

            // Page 1 starts at plugin 8; items is the full list size, used to size the last page.
            PluginItemAdapter itemAdapter = new PluginItemAdapter(position * COUNT_PER_PAGE, items);
            gridView.setAdapter(itemAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // i is the position within this page. The click passes i, and
                    // onPluginActivityResult adds the page offset back to find the plugin.
                    int index = currentPage * COUNT_PER_PAGE + i;
                    // Clicks only reach the visible page, whose position matches currentPage.
                    BasePlugin plugin = PluginManager.getPlugins().get(index);
                    // The board's activity is handed over just before onClick, so a launch made in
                    // onClick goes through it.
                    plugin.setActivity(activity);
                    plugin.onClick(view, i);
                }
            });

            container.addView(gridView);
            return gridView;
        }
    }

    /**
     * Feeds one page's grid with up to eight plugins starting at a fixed list index.
     */
    private class PluginItemAdapter extends BaseAdapter {

        int count;
        int index;

        public PluginItemAdapter(int index, int size) {
            // Example: 10 plugins on page 1 give min(8, 10 - 8) = 2 cells.
            this.count = Math.min(COUNT_PER_PAGE, size - index);
            this.index = index;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int i) {
            // Items are looked up by position in PluginManager's list, so no item object or id is
            // needed.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Context mContext = viewGroup.getContext();
            LinearLayout layout;
            ViewHolder holder;
            // A new cell gets an icon above a label and keeps both views in a holder tag for
            // reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                layout = new LinearLayout(mContext);
                holder.imageView = new ImageView(mContext);
                holder.textView = new TextView(mContext);
                layout.addView(holder.imageView);
                layout.addView(holder.textView);
                layout.setGravity(Gravity.CENTER);
                layout.setOrientation(LinearLayout.VERTICAL);

                LayoutParams params = new LayoutParams(RongUtils.dip2px(IMAGE_SIZE), RongUtils.dip2px(IMAGE_SIZE));
                params.gravity = Gravity.CENTER;
                // The 5 dp top margin puts space above the icon.
                params.setMargins(0, RongUtils.dip2px(5), 0, 0);
                holder.imageView.setLayoutParams(params);

                LayoutParams params_tv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params_tv.gravity = Gravity.CENTER;
                holder.textView.setGravity(Gravity.CENTER);
                holder.textView.setTextColor(Color.GRAY);
                holder.textView.setTextSize(12);
                holder.textView.setLayoutParams(params_tv);

                layout.setTag(holder);
            } else {
                // A recycled cell keeps its views; only the icon and text are replaced below.
                layout = (LinearLayout) convertView;
                holder = (ViewHolder) layout.getTag();
            }

            // index + i converts the cell position to the position in the full list.
            BasePlugin plugin = PluginManager.getPlugins().get(index + i);
            holder.imageView.setImageDrawable(plugin.obtainDrawable(mContext));
            holder.textView.setText(plugin.obtainTitle(mContext));

            return layout;
        }

        /**
         * Holds a cell's icon and label so recycling skips building them again.
         */
        class ViewHolder {
            ImageView imageView;
            TextView textView;
        }
    }
}
