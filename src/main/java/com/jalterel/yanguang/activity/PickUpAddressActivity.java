/*
 * Lists the user's saved addresses and serves two uses, chosen by Intent extras. With isChoose,
 * tapping a row posts the address as an EventAddress on EventBus and closes the screen. Otherwise
 * the row opens AddressDetailActivity for editing, and the header add button opens it in add mode.
 * onResume reloads page 1 every time through getData(boolean). ScrollListener then fetches later
 * pages through getData(int) when the last row becomes visible, with p, ps and loadfinish shared
 * between them.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.adapter.ItemAddress;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.EventAddress;
import com.jalterel.yanguang.bean.JsonAddress;
import com.jalterel.yanguang.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PickUpAddressActivity extends BaseActivity {

    private ListView listView;
    /**
     * isChoose picks selection mode over edit mode. isOrder and zhouBian are only passed through
     * to AddressDetailActivity, along with order_id, which is read only when isOrder is set.
     */
    private boolean isChoose, isOrder, zhouBian;
    private List<JsonAddress.Addresslist> addresslist;
    private ItemAddress adatper;
    /**
     * p is the last page requested, starting at 1. ps is the total page count computed from the
     * server's totalCount.
     */
    private int p = 1, ps;
    private boolean loadfinish;//loadfinish控制能否加载下一页
    private String order_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickupaddress);
    }

    @Override
    protected void initHeaderView(View headerView) {
        ((TextView) headerView.findViewById(R.id.tv_title)).setText(R.string.pickUpAddress);
        TextView tv_right = (TextView) headerView.findViewById(R.id.tv_right);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_add);
        // The add icon is sized to 22dp square, because setCompoundDrawables draws the bounds it
        // is given. It is placed in the top slot with no right padding.
        drawable.setBounds(0, 0, DensityUtils.dp2px(mAppContext, 22), DensityUtils.dp2px(mAppContext, 22));
        tv_right.setCompoundDrawables(null, drawable, null, null);
        tv_right.setPadding(DensityUtils.dp2px(mAppContext, 13), DensityUtils.dp2px(mAppContext, 13),
                DensityUtils.dp2px(mAppContext, 0), DensityUtils.dp2px(mAppContext, 13));
        tv_right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        isChoose = intent.getBooleanExtra("isChoose", false);
        isOrder = intent.getBooleanExtra("isOrder", false);
        zhouBian  =intent.getBooleanExtra("zhouBian",false);
        if (isOrder) {
            order_id = intent.getStringExtra("order_id");
        }


        listView = (ListView) findViewById(R.id.listView);
        addresslist = new ArrayList<JsonAddress.Addresslist>();
        adatper = new ItemAddress(this, addresslist);
        listView.setAdapter(adatper);

    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the row position, which indexes addresslist directly because the adapter
                // is built on that same list.
                if (isChoose) {
                    EventBus.getDefault().post(new EventAddress(addresslist.get(arg2)));
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(PickUpAddressActivity.this, AddressDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("addressInfo", addresslist.get(arg2));
                    bundle.putBoolean("isOrder", isOrder);
                    bundle.putBoolean("zhouBian", zhouBian);
                    bundle.putString("order_id", order_id);
                    intent.putExtras(bundle);
                    openActivity(AddressDetailActivity.class, intent);
                }

            }
        });

        listView.setOnScrollListener(new ScrollListener());
    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                Intent intent = new Intent();
                intent.setClass(PickUpAddressActivity.this, AddressDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAdd", true);
                intent.putExtras(bundle);
                openActivity(AddressDetailActivity.class, intent);
                break;
            case R.id.iv_left:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Loads the first page and replaces the list contents. The mark argument is not used; it only
     * tells this overload apart from getData(int). rtncode 1 is data, 2 shows the empty view, and
     * any other code shows rtnmsg as a toast.
     */
    protected void getData(boolean mark) {
        ApiStart.listAddress(PickUpAddressActivity.this, String.valueOf(p), new RestCallback<JsonAddress>(this) {

            @Override
            public void onSuccessCallback(BaseJson<JsonAddress> response, boolean isFromCache) {
                cancelLoadDialog();
                if (response.rtncode == 1) {
                    canceEmptyView();
                    // The page count is totalCount divided by 5, rounded up. For example,
                    // totalCount "12" gives 12/5 = 2 with remainder 2, so ps = 3. A non-numeric
                    // totalCount would throw NumberFormatException here.
                    ps = Integer.parseInt(response.data.totalCount) / 5;
                    if (Integer.parseInt(response.data.totalCount) % 5 > 0) {
                        ps++;
                    }
                    // The list is cleared first, so a reload on resume does not duplicate rows
                    // that are already shown.
                    addresslist.clear();
                    addresslist.addAll(response.data.addresslist);
                    adatper.notifyDataSetChanged();
                    // Setting loadfinish re-enables paging only after a page has arrived.
                    loadfinish = true;
                } else if (response.rtncode == 2) {
                    showEmptyView(R.string.pickUpAddress);
                } else {
                    showToast(response.rtnmsg);
                }
            }
        });
    }

    /**
     * Appends one later page to the existing rows. Failure codes are ignored here, so loadfinish
     * stays false and no further page is requested until the next successful load.
     */
    protected void getData(int p) {
        ApiStart.listAddress(PickUpAddressActivity.this, String.valueOf(p), new RestCallback<JsonAddress>(this) {

            @Override
            public void onSuccessCallback(BaseJson<JsonAddress> response, boolean isFromCache) {
                cancelLoadDialog();
                if (response.rtncode == 1) {
                    addresslist.addAll(response.data.addresslist);
                    adatper.notifyDataSetChanged();
                    loadfinish = true;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // p goes back to 1 so paging restarts after a full reload, for example on returning from
        // AddressDetailActivity.
        p = 1;
        getData(true);
    }

    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Paging is triggered when the last visible position is the final row. onScroll fires
            // repeatedly while the list sits at the bottom, which is why the loadfinish flag is
            // needed.
            int lastItemid = listView.getLastVisiblePosition();
            if ((lastItemid + 1) == totalItemCount) {
                // The flag is consumed here, so at most one request is in flight. Later scroll
                // events return early until a response sets it again.
                if (loadfinish == true) {
                    loadfinish = false;
                } else {
                    return;
                }

                // No request is made once p reaches ps. For example, with ps = 3 pages 2 and 3 are
                // fetched, and further scrolling does nothing.
                if (p < ps) {
                    p++;
                    getData(p);
                }


            }
        }
    }


}
