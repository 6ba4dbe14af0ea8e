/*
 * Shows a list of items fetched with ApiStart.getMusic using type "1", five per page, and loads
 * more pages when the list is scrolled to its end. It takes msgBinder from the host MusicActivity
 * and hands it to the adapter, and on a tap passes it to PlayActivity with the tapped position.
 * datalist, playPosition and isDanquXuanhuan are static, so they are shared by every instance and
 * readable from other classes, and each initView call replaces datalist with a new list.
 */
package com.jalterel.yanguang.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.activity.MusicActivity;
import com.jalterel.yanguang.activity.PlayActivity;
import com.jalterel.yanguang.adapter.ItemMusic;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonMusic;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.download.DownloadManager;
import com.jalterel.yanguang.download.DownloadService;
import com.jalterel.yanguang.service.PlayerMusicService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment {

    private ItemMusic adatper;
    private ListView listView;
    private RelativeLayout rl_empty;
    private TextView textView;
    public static List<JsonMusic.Mylist> datalist;
    public static int playPosition = -1;
    public static boolean isDanquXuanhuan = false;
    private DownloadManager downloadManager;
    public PlayerMusicService.MsgBinder msgBinder;
    private int p = 1;
    private int ps;
    /**
     * Set after a successful reply; onResume reads it.
     */
    private boolean isInitDone;
    /** As in MVFragment: true once a page has come, so the end of the list asks for one page at a time. */
    private boolean loadfinish;

    @Override
    public void initView() {
        // Read once, so a binder the activity sets later is not seen here.
        msgBinder = ((MusicActivity) context).msgBinder;
        rl_empty = (RelativeLayout) view.findViewById(R.id.rl_empty);
        listView = (ListView) view.findViewById(R.id.listView);
        textView = (TextView) view.findViewById(R.id.textView);
        textView.setText("暂无音乐");
        downloadManager = DownloadService.getDownloadManager(getActivity());
        // A divider height of 0 dp puts the rows directly against each other.
        listView.setDividerHeight(DensityUtils.dp2px(context, 0));
        datalist = new ArrayList<>();
        // The adapter holds the same list object, so the in-place changes in getData appear after
        // notifyDataSetChanged.
        adatper = new ItemMusic(context, datalist, downloadManager, msgBinder);
        listView.setAdapter(adatper);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Unlike MVFragment, the page check is part of the condition, so loadfinish stays
                // true after the last page. For example, first visible 6 plus 4 visible equals a
                // total of 10, which triggers a load.
                if (firstVisibleItem + visibleItemCount == totalItemCount && loadfinish && p < ps) {
                    loadfinish = false;
                    p++;
                    // getData() reads p, so the increment comes first to fetch the following page.
                    getData();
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
        if (msgBinder != null) {
            // Only rows currently attached are reset. Each must contain a view with id seekBar
            // that is a SeekBar, or the cast throws.
            for (int i = 0; i < listView.getChildCount(); i++) {
                SeekBar seekBar = (SeekBar) listView.getChildAt(i).findViewById(R.id.seekBar);
                seekBar.setProgress(0);
            }
            if (isInitDone && playPosition == -1) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                // Taps do nothing while the binder is null.
                if (msgBinder != null) {
                    Intent intent = new Intent();
                    // The binder is cast to Serializable, which throws at run time unless its
                    // class implements that interface.
                    intent.putExtra("msgBinder", (Serializable) msgBinder);
                    // position is the tapped row's index, which matches its index in datalist.
                    intent.putExtra("position", arg2);
                    ((BaseActivity) context).openActivity(PlayActivity.class, intent);
                }
            }
        });
    }

    @Override
    public void getData() {
        ApiStart.getMusic("1", String.valueOf(p), new RestCallback<JsonMusic>(context) {
            @Override
            public void onSuccessCallback(BaseJson<JsonMusic> response, boolean isFromCache) {
                ((BaseActivity) context).cancelLoadDialog();
                if (response.rtncode == 1) {
                    rl_empty.setVisibility(View.GONE);
                    // number of pages, five items per page
                    ps = (Integer.parseInt(response.data.count) / 5);
                    if (Integer.parseInt(response.data.count) % 5 > 0) {
                        ps = ps + 1;
                    }
                    // The first page replaces the list, later pages are added after it.
                    if (p == 1) {
                        datalist.clear();
                    }
                    // A later page is appended after the rows already shown, because the list is
                    // cleared only for page 1.
                    datalist.addAll(response.data.mylist);
                    adatper.notifyDataSetChanged();
                    isInitDone = true;
                    loadfinish = true;
                } else if (response.rtncode == 2) {
                    // Code 2 shows the empty view but leaves the rows already loaded in place.
                    rl_empty.setVisibility(View.VISIBLE);
                } else {
                    // Any other code shows the server's rtnmsg as a short toast.
                    Toast.makeText(getActivity(), response.rtnmsg, Toast.LENGTH_SHORT).show();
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
}
