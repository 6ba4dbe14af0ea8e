/*
 * Lists the user's orders five per page and loads more pages as the user scrolls. onResume resets
 * page to 1, and getData(true) replaces the list with the first page and works out pageCount from
 * totalCount. The scroll listener then calls getData(int) for each further page, and the
 * loadfinish flag keeps at most one page request in flight. A failed first load shows an error
 * view, and clicking it reloads the list.
 */
package com.jalterel.yanguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.adapter.ItemOrder;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonOrderList;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理
 */
public class OrderActivity extends BaseActivity {
    private int page=1;
    private ItemOrder adatper;
    private List<JsonOrderList.Myorderlist> datalist;
    /**
     * True when no page request is pending. The scroll listener clears it before asking for
     * another page, and the callbacks set it again.
     */
    private boolean loadfinish;
    private ListView listView;
    /**
     * Total number of pages, worked out from totalCount during the first-page load.
     */
    private int pageCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickupaddress);
    }

    @Override
    protected void initHeaderView(View headerView) {
        ((TextView) headerView.findViewById(R.id.tv_title)).setText(R.string.slidemenu_order);
        ((ImageView) headerView.findViewById(R.id.iv_left)).setImageResource(R.mipmap.ic_close);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
        datalist = new ArrayList<>();
        adatper = new ItemOrder(this, datalist, 0);
        listView.setAdapter(adatper);
    }

    @Override
    protected void setListener() {
        listView.setOnScrollListener(new ScrollListener());
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        page=1;
        getData(true);
    }

    protected void getData(boolean mark) {
        ApiStart.orderList(mAppContext.userInfo.getUuid(), String.valueOf(page), new RestCallback<JsonOrderList>(OrderActivity.this) {
            @Override
            public void onSuccessCallback(BaseJson<JsonOrderList> response, boolean isFromCache) {
                cancelLoadDialog();
                if(response.rtncode==1) {
                    // Rounds totalCount up to whole pages of five. For example, 12 gives 12/5 = 2
                    // with remainder 2, so pageCount is 3, while 10 gives exactly 2.
                    pageCount=Integer.parseInt(response.data.totalCount)/5;
                    if(Integer.parseInt(response.data.totalCount)%5>0){
                         pageCount++;
                    }
                    // Clearing before adding makes this a full refresh, so coming back to the
                    // screen does not duplicate rows.
                    datalist.clear();
                    datalist.addAll(response.data.myorderlists);
                    adatper.notifyDataSetChanged();
                    loadfinish = true;
                }else if(response.rtncode==2){
                    // rtncode 2 shows the empty view, and loadfinish is not set on this path or
                    // the toast path.
                    showEmptyView(R.string.slidemenu_order);
                }else {
                    showToast(response.rtnmsg);
                }
            }

            @Override
            public void onFailureCallback(Throwable t) {
                super.onFailureCallback(t);
                try {
                    ((BaseActivity) mContext).showErrorView(OrderActivity.this.errorOnClick);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
        }
    }


    /**
     * This appends the next page. If rtncode is not 1 or the request fails, the page is taken back
     * and loadfinish set again, so the next scroll asks for it again.
     */
    protected void getData(int page) {
        ApiStart.orderList(mAppContext.userInfo.getUuid(), String.valueOf(page), new RestCallback<JsonOrderList>(OrderActivity.this) {
            @Override
            public void onSuccessCallback(BaseJson<JsonOrderList> response, boolean isFromCache) {
                cancelLoadDialog();
                if(response.rtncode==1) {
                        datalist.addAll(response.data.myorderlists);
                        adatper.notifyDataSetChanged();
                }else {
                    OrderActivity.this.page--;
                }
                loadfinish = true;
            }

            @Override
            public void onFailureCallback(Throwable t) {
                super.onFailureCallback(t);
                OrderActivity.this.page--;
                loadfinish = true;
            }
        });
    }

    // 监听listview实现item的滚动加载更多
    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            int lastItemid = listView.getLastVisiblePosition();// 获取当前屏幕最后Item的ID

            // Runs when the last row is visible. If no further page exists, loadfinish stays
            // false, so later scrolls do nothing until onResume's reload sets it true again.
            if ((lastItemid + 1) == totalItemCount) {// 当前是最后一个Item
                if (loadfinish) {
                    loadfinish = false;
                    // With pageCount 3 and page 1, the next two scrolls to the bottom fetch pages
                    // 2 and 3 in turn.
                    if (page<pageCount) {
                        page++;
                        getData(page);
                    }
                }
            }

        }
    }

    /**
     * 错误事件处理，重新获取数据
     */
    View.OnClickListener errorOnClick = new View.OnClickListener() {
        // Hides the error view and repeats getData(true) with the current page value.
        @Override
        public void onClick(View v) {
            cancelErrorView();
            getData(true);
        }
    };
}
