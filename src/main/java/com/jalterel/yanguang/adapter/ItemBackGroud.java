/*
 * Supplies list rows that are plain coloured blocks, one per entry in the list, with colour and
 * height chosen by the type fixed at construction. Type 0 uses an entry's background colour at a
 * height tied to screen width, type 1 uses its status colour in a 40dp strip, and type 2 uses the
 * next entry's background colour at a height given by the caller. Each of these types sets the row
 * to the full screen width taken from AppContext, and any other type leaves the row as inflated.
 */
package com.jalterel.yanguang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.JsonShow;
import com.jalterel.yanguang.common.DensityUtils;

import java.util.List;

public class ItemBackGroud extends BaseAdapter {
	private Context mContext;
	private List<JsonShow.ShowList> data;
	/**
	 * Picks the branch in getView; only 0, 1 and 2 change the row.
	 */
	private int type;
	/**
	 * Row height in pixels, read only when type is 2.
	 */
	private int lv_next_height;

	public ItemBackGroud(Context context, List<JsonShow.ShowList> data,
			int type, int lv_next_height) {
		mContext = context;
		this.data = data;
		this.type = type;
		this.lv_next_height = lv_next_height;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_backgroud, parent, false);
		}
		LinearLayout ll = ViewHolder.get(convertView, R.id.ll);
		// The cast needs ll to be the inflated row's root, laid out directly by the list, since
		// only then are its params AbsListView.LayoutParams.
		AbsListView.LayoutParams linearParams = (AbsListView.LayoutParams) ll.getLayoutParams();
		if (type == 0) {
			ll.setBackgroundColor(Color.parseColor(data.get(position).bk_color));
			// Screen width divided by 1.87 and truncated, so a 1080-pixel-wide screen gives a
			// height of 577.
			linearParams.height = (int) (((AppContext) mContext
					.getApplicationContext()).phoneInfo.getScreenWidth() / 1.87);
			linearParams.width = ((AppContext) mContext
					.getApplicationContext()).phoneInfo.getScreenWidth();
			ll.setLayoutParams(linearParams);
		} else if (type == 1) {
			ll.setBackgroundColor(Color
					.parseColor(data.get(position).status_color));
			linearParams.height = DensityUtils.dp2px(mContext, 40.0F);
			linearParams.width = ((AppContext) mContext
					.getApplicationContext()).phoneInfo.getScreenWidth();
			ll.setLayoutParams(linearParams);
		} else if (type == 2) {
			// Each row takes the following entry's colour and the last row wraps to entry 0, so
			// with three entries the rows show the colours of entries 1, 2 and 0.
			if (position + 1 < data.size()) {
				ll.setBackgroundColor(Color
						.parseColor(data.get(position + 1).bk_color));
			} else {
				ll.setBackgroundColor(Color.parseColor(data.get(0).bk_color));
			}
			linearParams.height = lv_next_height;
			linearParams.width = ((AppContext) mContext
					.getApplicationContext()).phoneInfo.getScreenWidth();
			ll.setLayoutParams(linearParams);
		}
		return convertView;
	}

}
