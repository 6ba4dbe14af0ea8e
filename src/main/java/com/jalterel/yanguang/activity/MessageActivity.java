/*
 * Shows the user's notices in a paged list with ten items to a page. getData loads page p and
 * replaces the list, computing the page count ps from the total; getData(page) appends a later
 * page. ScrollListener asks for the next page when the last row shows and the previous load has
 * finished, using loadfinish so only one page request is started per load. On failure an error
 * view is shown whose click retries getData.
 */
package com.jalterel.yanguang.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.adapter.ItemMessage;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonShowNews;
import com.jalterel.yanguang.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:消息界面
 */
public class MessageActivity extends BaseActivity {
	private ListView listView;
	private List<JsonShowNews.NoteList> datalist;
	private ItemMessage adatper;
	/**
	 * True after a page has loaded; cleared by the scroll listener before it requests more, so
	 * repeated scroll events start no duplicate requests.
	 */
	private boolean loadfinish;
	/**
	 * Total number of pages, computed in getData.
	 */
	private int ps;
	/**
	 * One-based number of the last page requested.
	 */
	private int p=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickupaddress);
	}
	@Override
	protected void initHeaderView(View v) {
		TextView tv_title=(TextView) v.findViewById(R.id.tv_title);
		tv_title.setText(R.string.slidemenu_message);
		ImageView iv_left=(ImageView) v.findViewById(R.id.iv_left);
		iv_left.setImageResource(R.mipmap.ic_close);
	}
    
	@Override
	protected void initView() {
		listView=(ListView) findViewById(R.id.listView);
		TextView textView=(TextView) findViewById(R.id.textView);
		textView.setText("暂无通知");
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.colorGrayLine)));
		listView.setDividerHeight(DensityUtils.dp2px(this, 16));
		datalist=new ArrayList<JsonShowNews.NoteList>();
		adatper=new ItemMessage(MessageActivity.this, 0, datalist, null);
		listView.setAdapter(adatper);
	}

	@Override
	protected void setListener() {
		listView.setOnScrollListener(new ScrollListener());
	}

	@Override
	protected void getData() {
		ApiStart.messageList(mAppContext.userInfo.getUuid(), String.valueOf(p), new RestCallback<JsonShowNews>(MessageActivity.this) {
			@Override
			public void onSuccessCallback(BaseJson<JsonShowNews> response, boolean isFromCache) {
				cancelLoadDialog();
				if (response.rtncode == 1) {
					// Ceiling of totalCount over ten: a total of 25 gives 2, and the remainder 5
					// raises it to 3; a total of 20 stays 2.
					ps=Integer.parseInt(response.data.totalCount)/10;
					if(Integer.parseInt(response.data.totalCount)%10>0)
						ps++;
					// The first page replaces whatever the list held, so a retry does not
					// duplicate rows.
					datalist.clear();
					datalist.addAll(response.data.noteList);
					adatper.notifyDataSetChanged();
					loadfinish=true;
				}else if(response.rtncode == 2){
					// Return code 2 shows the empty view instead of the list.
					showEmptyView(R.string.slidemenu_message);
				}else{
					showToast(response.rtnmsg);
				}
			}

			@Override
			public void onFailureCallback(Throwable tr) {
				super.onFailureCallback(tr);
				try {
					((BaseActivity) mContext).showErrorView(errorOnClick);
				} catch (Exception ex) {
				}
			}
		});
	}
	
	/**
	 * Retry hides the error view and reloads page p from scratch.
	 */
	View.OnClickListener errorOnClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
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
	
	protected void getData(int page) {
		// Later pages are appended; on any other return code nothing changes and loadfinish stays
		// false, so no further page is requested.
		ApiStart.messageList(mAppContext.userInfo.getUuid(), String.valueOf(page), new RestCallback<JsonShowNews>(MessageActivity.this) {
			@Override
			public void onSuccessCallback(BaseJson<JsonShowNews> response, boolean isFromCache) {
				cancelLoadDialog();
				if (response.rtncode == 1) {
					datalist.addAll(response.data.noteList);
					adatper.notifyDataSetChanged();
					loadfinish=true;
				}
			}
		});
	}
	
	private class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 滚动到最后一行时加载下一页
			int lastItemid = listView.getLastVisiblePosition();
			// Fires when the last visible position is the final row, e.g. position 9 of 10 rows.
			if (lastItemid + 1 == totalItemCount && loadfinish) {
				loadfinish = false;
				// On the last page loadfinish stays false, so scrolling sends no more requests.
				if (p < ps) {
					p++;
					getData(p);
				}
			}
		}

	}
	

}
