package com.jalterel.yanguang.fragment;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.adapter.ItemMessage;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonShowNews;
import com.jalterel.yanguang.common.AudioPlayer;
import com.jalterel.yanguang.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * show的消息
 */
public class ShowNewsFragment extends BaseFragment {
    private ListView listView;
    private String show_id;
    private ItemMessage adatper;
    private List<JsonShowNews.NoteList> datalist;
    private LinearLayout ll;
    /**
     * Pages are 1-based. getData() loads the page held here, and a later page that arrives
     * advances it.
     */
    private int page = 1;
    private int pageCount;
    /**
     * False while a loadData request is pending. It is set true again when the reply or the
     * failure comes.
     */
    private boolean loadfinish;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        show_id = getArguments().getString("show_id");
        listView = (ListView) view.findViewById(R.id.lv);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.colorGrayLine))); // 设置分割线
        listView.setDividerHeight(DensityUtils.dp2px(context,20)); // 设置分割线高度
        datalist = new ArrayList<>();
        // The adapter wraps datalist itself, so the list is changed in place and then
        // notifyDataSetChanged is called.
        adatper = new ItemMessage(getActivity(), 1, datalist,show_id);
        listView.setAdapter(adatper);
        listView.setFocusable(false);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void getData() {

        ApiStart.showNews(show_id, ((BaseActivity) context).mAppContext.userInfo.getUuid(), String.valueOf(page), new RestCallback<JsonShowNews>(context) {
            @Override
            public void onSuccessCallback(BaseJson<JsonShowNews> response, boolean isFromCache) {
                // The reply can arrive after the activity has gone. In that case nothing is
                // updated.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((BaseActivity) mContext).cancelLoadDialog();
                if (response.rtncode == 1) {
                    // Five items per page. For example, totalCount "12" gives 12/5 = 2, and the
                    // remainder 2 adds a page, for 3. totalCount must be a decimal integer string,
                    // or parseInt throws NumberFormatException.
                    pageCount = Integer.parseInt(response.data.totalCount) / 5;
                    if (Integer.parseInt(response.data.totalCount) % 5 > 0) {
                        pageCount++;
                    }
                    // Clearing first makes a repeated getData() replace the list rather than
                    // duplicate it.
                    datalist.clear();
                    datalist.addAll(response.data.noteList);
                    adatper.notifyDataSetChanged();
                    loadfinish = true;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shownews;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The AudioPlayer instance is released on every pause of this fragment.
        if (AudioPlayer.getInstance(true) != null) {
            AudioPlayer.getInstance(true).release();
        }
    }

    /**
     * Appends the given page to the list without clearing it.
     */
    protected void getData(final int pageNum) {
        Log.e("----","p" + pageNum);
        ApiStart.showNews(show_id, ((BaseActivity) context).mAppContext.userInfo.getUuid(), String.valueOf(pageNum), new RestCallback<JsonShowNews>(context) {
            @Override
            public void onSuccessCallback(BaseJson<JsonShowNews> response, boolean isFromCache) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((BaseActivity) mContext).cancelLoadDialog();
                if (response.rtncode == 1) {
                    page = pageNum;
                    datalist.addAll(response.data.noteList);
                    adatper.notifyDataSetChanged();
                }
                // A page that did not come is asked for again on the next loadData.
                loadfinish = true;
            }

            @Override
            public void onFailureCallback(Throwable t) {
                super.onFailureCallback(t);
                loadfinish = true;
            }
        });

    }

    /**
     * 加载更多
     */
    public void loadData() {
        // Stops at pageCount. With 3 pages, calls fetch pages 2 and 3, then do nothing. Before the
        // first reply loadfinish is false, so nothing loads; while a page is on its way, a
        // further call does nothing.
        if (loadfinish && page < pageCount) {
            loadfinish = false;
            getData(page + 1);
        }
    }
}
