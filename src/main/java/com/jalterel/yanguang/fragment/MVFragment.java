/*
 * Shows a grid of items fetched with ApiStart.getMusic using type "2", loaded page by page.
 * getData() fetches page p and replaces the list, while getData(int) appends a later page. The
 * scroll listener asks for the next page when the last cell is visible, using loadfinish so only
 * one request is out at a time and ps as the page count. A tap opens the full-screen player with
 * either the task's local target path or the item's music_ablum value.
 */
package com.jalterel.yanguang.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.adapter.ItemMV;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonMusic;
import com.jalterel.yanguang.download.DownloadInfo;
import com.jalterel.yanguang.download.DownloadManager;
import com.jalterel.yanguang.download.DownloadService;
import com.jalterel.yanguang.player.PlayerFullScreenActivity;
import com.jalterel.yanguang.player.VideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class MVFragment extends BaseFragment {

    private DownloadManager downloadManager;
    private GridView gridView;
    private RelativeLayout rl_empty;
    private ItemMV adatper;

    /**
     * The same list object is handed to ItemMV, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private List<JsonMusic.Mylist> datalist;

    private boolean loadfinish;
    /**
     * The current page, starting at 1; ps is the page count worked out from the server's total.
     */
    private int p = 1;
    private int ps;

    @Override
    public void initView() {
        rl_empty = (RelativeLayout) view.findViewById(R.id.rl_empty);
        gridView = (GridView) view.findViewById(R.id.gridView);
        downloadManager = DownloadService.getDownloadManager(getActivity());
        datalist = new ArrayList<>();
        adatper = new ItemMV(context, datalist, downloadManager);
        gridView.setAdapter(adatper);
        gridView.setOnScrollListener(new ScrollListener());
    }

    @Override
    public void setListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                JsonMusic.Mylist infor = datalist.get(arg2);
                // The download task is looked up by the item's music_ablum value.
                DownloadInfo downloadInfo = downloadManager.getTaskByUrl(infor.music_ablum);
                // play the downloaded file when the download has finished, otherwise stream it
                if (infor != null && downloadInfo != null && downloadInfo.getState() == 4) {
                    PlayerFullScreenActivity.toActivity(context, downloadInfo.getTargetPath(), VideoPlayerStandard.class, "");
                } else {
                    PlayerFullScreenActivity.toActivity(context, infor.music_ablum, VideoPlayerStandard.class, "");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adatper != null) {
            adatper.notifyDataSetChanged();
        }
    }

    @Override
    public void getData() {
        ApiStart.getMusic("2", String.valueOf(p), new RestCallback<JsonMusic>(context) {
            @Override
            public void onSuccessCallback(BaseJson<JsonMusic> response, boolean isFromCache) {
                ((BaseActivity) context).cancelLoadDialog();
                // Code 1 carries data, code 2 shows the empty view, and any other code shows the
                // server's rtnmsg.
                if (response.rtncode == 1) {
                    rl_empty.setVisibility(View.GONE);
                    // number of pages, five items per page
                    ps = (Integer.parseInt(response.data.count) / 5);
                    // For example, count 12 gives 12/5 = 2, and the remainder 2 adds one, so ps =
                    // 3; count 10 gives exactly 2.
                    if (Integer.parseInt(response.data.count) % 5 > 0) {
                        ps = ps + 1;
                    }
                    // Clearing first means this call replaces the grid contents instead of
                    // appending to them.
                    datalist.clear();
                    datalist.addAll(response.data.mylist);
                    adatper.notifyDataSetChanged();
                    loadfinish = true;
                } else if (response.rtncode == 2) {
                    rl_empty.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), response.rtnmsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void getData(int p) {
        ApiStart.getMusic("2", String.valueOf(p), new RestCallback<JsonMusic>(context) {
            @Override
            public void onSuccessCallback(BaseJson<JsonMusic> response, boolean isFromCache) {
                // The reply can arrive after the fragment has left its activity; returning early
                // keeps it from touching a screen that is gone.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((BaseActivity) context).cancelLoadDialog();
                if (response.rtncode == 1) {
                    datalist.addAll(response.data.mylist);
                    adatper.notifyDataSetChanged();
                    loadfinish = true;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mv;
    }

    @Override
    public void onClick(View v) {
    }

    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int lastItemid = gridView.getLastVisiblePosition();
            // Runs only when the last cell is visible and no page is pending. For example, with 5
            // items and last visible position 4, 4 + 1 = 5 matches.
            if ((lastItemid + 1) == totalItemCount && loadfinish) {
                // Cleared before the page check, so once p reaches ps loadfinish stays false and
                // later scrolls do nothing.
                loadfinish = false;
                if (p < ps) {
                    p++;
                    // Appends page p, and loadfinish becomes true again only when that reply has
                    // code 1.
                    getData(p);
                }
            }
        }
    }

}
