/*
 * Shows a paged list of special events and opens an event's page when it is tapped. getData()
 * loads page p and replaces the list. It also works out the page count ps from totalCount,
 * assuming 5 items per page. Scrolling to the bottom then appends the following pages through
 * getData(int). The fields p, ps and loadfinish are shared by the load callbacks and the scroll
 * listener. loadfinish acts as a gate so that only one page request runs at a time.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.adapter.ItemSpecialEvent;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonSpecialEvent;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.service.PlayMusicService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecialEventActivity extends BaseActivity {

	private ListView listView;
	private List<JsonSpecialEvent.NoteList> datalist;
	private ItemSpecialEvent adatper;
	/**
	 * Stays false until the first page loads successfully, so scrolling cannot request more pages
	 * before then.
	 */
	private boolean loadfinish;
	/**
	 * One-based number of the last page requested.
	 */
	private int p = 1;
	/**
	 * Total page count, computed from the first page's totalCount.
	 */
	private int ps;
	/**
	 * Received from the launching intent and handed on to GoodsHtmlActivity unchanged.
	 */
	private PlayMusicService.MyMusicControl myControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultColor = R.color.colorSlideMenuBG;
		setContentView(R.layout.activity_pickupaddress);
	}

	@Override
	protected void initHeaderView(View headerView) {
		((RelativeLayout) headerView.findViewById(R.id.toolbarLayout))
				.setBackgroundResource(R.color.colorSlideMenuBG);
		TextView tv_title = ((TextView) headerView.findViewById(R.id.tv_title));
		tv_title.setText("特别活动");
		tv_title.setTextColor(Color.WHITE);
		((ImageView) headerView.findViewById(R.id.iv_left))
				.setImageResource(R.mipmap.ic_close_w);
	}

	@Override
	protected void initView() {
		this.myControl = (PlayMusicService.MyMusicControl) getIntent()
				.getSerializableExtra("myControl");
		listView = (ListView) findViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.colorGrayLine)));
		// The 16dp dividers and the list background share one colour, so items appear as separate
		// cards with gaps between them.
		listView.setDividerHeight(DensityUtils.dp2px(this, 16));
		listView.setBackgroundResource(R.color.colorGrayLine);
		datalist = new ArrayList<JsonSpecialEvent.NoteList>();
		adatper = new ItemSpecialEvent(this, datalist);
		listView.setAdapter(adatper);

	}

	@Override
	protected void setListener() {

		listView.setOnScrollListener(new ScrollListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
									long arg3) {
				Intent intent = new Intent();
				// arg2 indexes datalist directly, since the list has no header rows.
				intent.putExtra("color", datalist.get(arg2).activityBarC);
				intent.putExtra("url", datalist.get(arg2).go_url);
				intent.putExtra("myControl", (Serializable) myControl);
				openActivity(GoodsHtmlActivity.class, intent);
			}
		});

	}

	@Override
	protected void getData() {
		// Loads page p and replaces the current items.
		getData(true);
	}

	protected void getData(boolean mark) {

		ApiStart.specialList(String.valueOf(p),
				new RestCallback<JsonSpecialEvent>(this) {
					@Override
					public void onSuccessCallback(
							BaseJson<JsonSpecialEvent> response,
							boolean isFromCache) {
						cancelLoadDialog();
						if (response.rtncode == 1) {
							// This is a ceiling division by 5. For example, totalCount 12 gives
							// 12/5 = 2, and the remainder 2 raises ps to 3.
							ps = Integer.parseInt(response.data.totalCount) / 5;
							if (Integer.parseInt(response.data.totalCount) % 5 > 0)
								ps++;
							datalist.clear();
							datalist.addAll(response.data.noteList);
							adatper.notifyDataSetChanged();
							loadfinish = true;
						} else if (response.rtncode == 2) {
							// For rtncode 2 and for other failure codes, loadfinish stays false,
							// so scrolling never asks for further pages.
							showEmptyView(R.string.slidemenu_order);
						} else
							showToast(response.rtnmsg);
					}

					@Override
					public void onFailureCallback(Throwable t) {
						super.onFailureCallback(t);
						// Any exception raised while showing the error view is swallowed.
						try {
							((BaseActivity) mContext)
									.showErrorView(errorOnClick);
						} catch (Exception e) {
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
		}
	}

	View.OnClickListener errorOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelErrorView();
			// The retry reloads page p from scratch with the replacing request.
			getData(true);
		}
	};

	/**
	 * The parameter shadows the field p. That is why rollbacks write SpecialEventActivity.this.p
	 * explicitly.
	 */
	protected void getData(int p) {
		ApiStart.specialList(String.valueOf(p),
				new RestCallback<JsonSpecialEvent>(this) {
					@Override
					public void onSuccessCallback(
							BaseJson<JsonSpecialEvent> response,
							boolean isFromCache) {
						cancelLoadDialog();
						if (response.rtncode == 1) {
							// Appends the page rather than replacing the list.
							datalist.addAll(response.data.noteList);
							adatper.notifyDataSetChanged();
						} else {
							SpecialEventActivity.this.p--;
						}
						// Any other result takes the page back, so the next scroll asks for it
						// again.
						loadfinish = true;
					}

					@Override
					public void onFailureCallback(Throwable t) {
						super.onFailureCallback(t);
						// A network failure rolls back the page number the same way a bad rtncode
						// does, then reopens the gate.
						SpecialEventActivity.this.p--;
						loadfinish = true;
					}
				});
	}

	private class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			int lastItemid = listView.getLastVisiblePosition();
			// The last row is visible when its position plus one equals totalItemCount. This also
			// holds when the whole list fits on screen, which pulls in the next page without any
			// scrolling.
			if ((lastItemid + 1) == totalItemCount && loadfinish) {
				// The gate is closed before requesting, so the repeated onScroll calls for the
				// same position cannot send duplicate requests.
				loadfinish = false;
				// Once p reaches ps the gate is left closed, so no further requests are made. For
				// example, with ps = 3 and p = 3, nothing more loads.
				if (p < ps) {
					p++;
					getData(p);
				}
			}
		}
	}
}
