/*
 * List adapter that shows one show_pic poster per ShowList entry in item_iv rows. Each row is
 * sized to the screen width from AppContext and that width divided by 1.26 for its height.
 */
package com.jalterel.yanguang.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.JsonShow;

import java.util.List;

/**
 * One poster per ShowList entry (show_pic), as wide as the screen and width / 1.26 high, the
 * height ShowListView gives its image list.
 */
public class ItemImg extends BaseAdapter {
	private Context mContext;
	private List<JsonShow.ShowList> data;

	public ItemImg(Context context, List<JsonShow.ShowList> data) {
		mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ShowList entry.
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
					R.layout.item_iv, parent, false);
		}
		SimpleDraweeView iv_poster = ViewHolder.get(convertView, R.id.iv_poster);
		// The cast assumes the row's layout params are AbsListView.LayoutParams, which a ListView
		// or GridView parent gives them.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
		int screenWidth = ((AppContext) mContext.getApplicationContext()).phoneInfo.getScreenWidth();
		params.width = screenWidth;
		// Example: a width of 1080 gives 1080 / 1.26 = 857.14, truncated to a height of 857.
		params.height = (int) (screenWidth / 1.26);
		convertView.setLayoutParams(params);
		iv_poster.setImageURI(Uri.parse(data.get(position).show_pic));
		return convertView;
	}

}
