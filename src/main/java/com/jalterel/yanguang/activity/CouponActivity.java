/*
 * Shows a paged list of coupons, five per page. It has two modes set by the "isChoose" extra: all
 * of the user's coupons, or only those usable for a given order price and product. getData() loads
 * page p, replaces the list and derives the page count ps from totalCount. getData(int) appends a
 * later page, and ScrollListener calls it when the list is scrolled to the bottom. The loadfinish
 * flag gates paging, so a new page is requested only after the previous request succeeded. In
 * choose mode, tapping a row posts an EventCoupon with that coupon's price and id on the default
 * EventBus and closes the screen.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.adapter.ItemCoupon;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.EventCoupon;
import com.jalterel.yanguang.bean.JsonCoupon;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CouponActivity extends BaseActivity {

    private ListView listView;
    private ItemCoupon adatper;
    /**
     * The same list instance is given to the adapter, so it is always cleared or appended in place
     * and then notified rather than replaced.
     */
    private List<JsonCoupon.UsercouponList> datalist;
    /**
     * Page number sent to the server; it starts at 1 and only grows as the list scrolls.
     */
    private int p = 1;
    /**
     * Total page count, computed from totalCount in getData(); it stays 0 until the first page
     * succeeds.
     */
    private int ps;
    /**
     * True only after a page request returned rtncode 1; the scroll listener sets it false before
     * asking for the next page.
     */
    private boolean loadfinish;

    private boolean isChoose;
    private String order_price;
    private String product_id;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a ListView with id listView, which initView looks up.
        setContentView(R.layout.activity_pickupaddress);
    }

    @Override
    protected void initHeaderView(View headerView) {
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        ((ImageView) headerView.findViewById(R.id.iv_left)).setImageResource(R.mipmap.ic_close);
    }

    @Override
    protected void initView() {
        // Reads tv_title, so initHeaderView must have run before this method.
        Intent intent = getIntent();
        // With no extra given, the default false selects the plain list mode.
        isChoose = intent.getBooleanExtra("isChoose", false);

        if (isChoose) {
            tv_title.setText(R.string.select_coupon);
            // order_price and product_id stay null in list mode; they are only sent by the
            // choose-mode requests.
            order_price = intent.getStringExtra("order_price");
            product_id = intent.getStringExtra("product_id");
        } else {
            tv_title.setText(R.string.slidemenu_coupon);
        }

        listView = (ListView) findViewById(R.id.listView);
        datalist = new ArrayList<JsonCoupon.UsercouponList>();
        adatper = new ItemCoupon(this, datalist);
        listView.setAdapter(adatper);
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // In list mode a tap does nothing.
                if (isChoose) {
                    // The click position arg2 is used directly as the index into datalist.
                    EventBus.getDefault().post(new EventCoupon(datalist.get(arg2).price, datalist.get(arg2).id));
                    CouponActivity.this.finish();

                }

            }
        });
        listView.setOnScrollListener(new ScrollListener());
    }


    @Override
    protected void getData() {
        if (isChoose) {
            ApiStart.usableCouponList(String.valueOf(p), order_price, "1", product_id, new RestCallback<JsonCoupon>(this) {
                @Override
                public void onSuccessCallback(BaseJson<JsonCoupon> response, boolean isFromCache) {
                    cancelLoadDialog();
                    if (response.rtncode == 1) {
                        // Ceiling division by five: a totalCount of 12 gives 12/5 = 2 plus one for
                        // the remainder 2, so ps = 3; 10 gives ps = 2; 0 gives ps = 0.
                        ps = Integer.parseInt(response.data.totalCount) / 5;
                        if (Integer.parseInt(response.data.totalCount) % 5 > 0) {
                            ps++;
                        }
                        Log.e("----", "ps" + ps);
                        // Clearing first means a retry from the error view replaces the rows
                        // instead of duplicating them.
                        datalist.clear();
                        datalist.addAll(response.data.usercouponlist);
                        adatper.notifyDataSetChanged();
                        loadfinish = true;
                    } else if (response.rtncode == 2) {
                        // rtncode 2 is treated as "no coupons" and shows the empty view instead of
                        // a toast.
                        showEmptyView(R.string.slidemenu_coupon);
                    } else {
                        showToast(response.rtnmsg);
                    }
                }
            });
        } else {
            // List mode identifies the user by the uuid held in mAppContext.userInfo.
            ApiStart.couponList(mAppContext.userInfo.getUuid(), String.valueOf(p), new RestCallback<JsonCoupon>(this) {
                @Override
                public void onSuccessCallback(BaseJson<JsonCoupon> response, boolean isFromCache) {
                    cancelLoadDialog();
                    if (response.rtncode == 1) {
                        ps = Integer.parseInt(response.data.totalCount) / 5;
                        if (Integer.parseInt(response.data.totalCount) % 5 > 0) {
                            ps++;
                        }
                        datalist.clear();
                        datalist.addAll(response.data.usercouponlist);
                        adatper.notifyDataSetChanged();
                        loadfinish = true;
                    } else if (response.rtncode == 2) {
                        showEmptyView(R.string.slidemenu_coupon);
                    } else {
                        showToast(response.rtnmsg);
                    }
                }

                @Override
                public void onFailureCallback(Throwable t) {
                    super.onFailureCallback(t);
                    // Any exception from casting mContext or showing the error view is caught and
                    // ignored.
                    try {
                        ((BaseActivity) mContext).showErrorView(errorOnClick);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Retry handler: hides the error view and reruns getData() with the current value of p.
     */
    View.OnClickListener errorOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancelErrorView();
            getData();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * The parameter shadows the field p. This method appends without clearing and leaves ps
     * unchanged, so it relies on getData() having set ps first.
     */
    protected void getData(int p) {
        if (isChoose) {
            ApiStart.usableCouponList(String.valueOf(p), order_price, "1", product_id, new RestCallback<JsonCoupon>(this) {
                @Override
                public void onSuccessCallback(BaseJson<JsonCoupon> response, boolean isFromCache) {
                    cancelLoadDialog();
                    if (response.rtncode == 1) {
                        // On any rtncode other than 1 this leaves loadfinish false, and the scroll
                        // listener then requests no further pages.
                        datalist.addAll(response.data.usercouponlist);
                        adatper.notifyDataSetChanged();
                        loadfinish = true;
                    }
                }
            });
        } else {
            ApiStart.couponList(mAppContext.userInfo.getUuid(), String.valueOf(p), new RestCallback<JsonCoupon>(this) {
                @Override
                public void onSuccessCallback(BaseJson<JsonCoupon> response, boolean isFromCache) {
                    cancelLoadDialog();
                    if (response.rtncode == 1) {
                        datalist.addAll(response.data.usercouponlist);
                        adatper.notifyDataSetChanged();
                        loadfinish = true;
                    }
                }
            });
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The bottom is reached when the last visible position plus one equals the item count;
            // with 5 rows, position 4 gives 5 == 5.
            int lastItemid = listView.getLastVisiblePosition();
            if ((lastItemid + 1) == totalItemCount && loadfinish) {
                // Cleared before the page check, so once p has reached ps the flag stays false and
                // later scrolls to the bottom do nothing.
                loadfinish = false;
                if (p < ps) {
                    // With ps = 3, successive bottom scrolls request pages 2 and then 3.
                    p++;
                    getData(p);
                }
            }
        }
    }

}
