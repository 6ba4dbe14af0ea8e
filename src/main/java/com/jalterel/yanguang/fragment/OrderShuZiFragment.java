/*
 * Shows the user's digital music orders in a list that loads more pages as the user scrolls to its
 * end, and opens an order's detail screen on tap. onResume resets the page counter to 1 and calls
 * getData(). That reply replaces the list, records the page count in ps and opens the loadfinish
 * gate. The scroll listener then requests the next page through getData(int) once the last row is
 * visible, and that reply appends to the same datalist the ItemOrder adapter displays.
 */
package com.jalterel.yanguang.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.activity.MusicOrderActivity;
import com.jalterel.yanguang.adapter.ItemOrder;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonOrderList;
import com.jalterel.yanguang.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderShuZiFragment extends BaseFragment{
    private ListView listView;
    private RelativeLayout rl_empty;
    private TextView textView;
    /**
     * Page number of the last page requested: starts at 1, goes back to 1 on every resume, and
     * rises by one each time the scroll listener fetches more.
     */
    private int p=1;
    /**
     * Backing list shared with the adapter: the first-page reply clears and refills it, later
     * pages append to it, and item clicks index into it.
     */
    private List<JsonOrderList.Myorderlist> datalist;
    private ItemOrder adatper;
    @Override
    public void initView() {
        // These ids must exist in the layout returned by getLayoutId(), since initView uses each
        // result without a null check.
        rl_empty=(RelativeLayout)view.findViewById(R.id.rl_empty);
        listView=(ListView)view.findViewById(R.id.listView);
        textView=(TextView)view.findViewById(R.id.textView);
        textView.setText("暂无数字音乐订单");

        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.colorGrayLine)));
        listView.setDividerHeight(DensityUtils.dp2px(context,16));
        datalist=new ArrayList<>();
        // The adapter holds this same list object, so changes to datalist appear once
        // notifyDataSetChanged() is called.
        adatper=new ItemOrder(context,datalist,2);
        listView.setAdapter(adatper);
    }

    @Override
    public void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setClass(context,MusicOrderActivity.class);
                // The clicked position is used directly as an index into datalist; the order id is
                // the only extra the detail screen receives.
                intent.putExtra("order_id",datalist.get(position).order_id);
                ((BaseActivity)context).openActivity(MusicOrderActivity.class,intent);
            }
        });
        listView.setOnScrollListener(new ScrollListener());
    }

    @Override
    public void getData() {
        // Requests page p for the signed-in user's uuid; the value of p here is normally the 1 set
        // by onResume.
        ApiStart.ordermyMusicList(((BaseActivity)context).mAppContext.userInfo.getUuid(),String.valueOf(p),new RestCallback<JsonOrderList>(context){
            @Override
            public void onSuccessCallback(BaseJson<JsonOrderList> response, boolean isFromCache) {
                // As in the paging callback, a reply that arrives after the user has left the
                // screen is dropped.
                if(getActivity()==null||getActivity().isFinishing()){
                    return;
                }
                ((BaseActivity)context).cancelLoadDialog();
                if(response.rtncode==1){
                    rl_empty.setVisibility(View.GONE);
                    // Page count is totalCount divided by 5 and rounded up: a totalCount of "12"
                    // gives 12/5 = 2 with remainder 2 > 0, so ps = 3.
                    ps=Integer.parseInt(response.data.totalCount)/5;
                    if(Integer.parseInt(response.data.totalCount)%5>0){
                        ps++;
                    }
                    // The first page replaces the rows rather than appending, so reloading on
                    // resume does not duplicate them.
                    datalist.clear();
                    datalist.addAll(response.data.myorderlists);
                    adatper.notifyDataSetChanged();
                    // Opens the gate so the scroll listener may ask for page 2.
                    loadfinish=true;
                }else if(response.rtncode==2){
                    rl_empty.setVisibility(View.VISIBLE);
                }else {
                    Toast.makeText(getActivity(),response.rtnmsg,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pickupaddress;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 滚动监听
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            int lastItemid = listView.getLastVisiblePosition();
            // True when the last row is on screen: with 5 rows, last visible position 4 plus 1
            // equals totalItemCount 5.
            if ((lastItemid + 1) == totalItemCount) {
                if (loadfinish) {
                    // Closing the gate before requesting stops repeated onScroll calls from
                    // fetching the same page twice; only a successful page reply reopens it. Once
                    // p has reached ps the gate stays closed until a resume reloads page 1.
                    loadfinish = false;
                    if (p < ps) {
                        p++;
                        getData(p);
                    }
                }
            }
        }
    }
    private boolean loadfinish;//加载更多
    private int ps;//总页数
    /**
     * 获取数据
     */
    protected void getData(int p) {
        // The parameter p shadows the field, so the request uses the page number passed in.
        ApiStart.ordermyMusicList(((BaseActivity)context).mAppContext.userInfo.getUuid(),String.valueOf(p),new RestCallback<JsonOrderList>(context){
            @Override
            public void onSuccessCallback(BaseJson<JsonOrderList> response, boolean isFromCache) {
                if(getActivity()==null||getActivity().isFinishing()){
                    return;
                }
                ((BaseActivity)context).cancelLoadDialog();
                if(response.rtncode==1){
                    // Appends the new page after the rows already shown; a reply with any code
                    // other than 1 leaves the gate closed.
                    datalist.addAll(response.data.myorderlists);
                    adatper.notifyDataSetChanged();
                    loadfinish=true;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment restarts paging from page 1.
        p=1;
        getData();
    }
}
