/*
 * Binds special-event rows. Each row shows the title in a custom font loaded from assets and a
 * poster image loaded from img_url. The poster and the status bar can also take background colours
 * supplied by the entry.
 */
package com.jalterel.yanguang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.JsonSpecialEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

public class ItemSpecialEvent extends BaseAdapter
{
	private Context mContext;
	private List<JsonSpecialEvent.NoteList> noteList;

	public ItemSpecialEvent(Context mContext, List<JsonSpecialEvent.NoteList> noteList)
	{
		this.mContext = mContext;
		this.noteList = noteList;
	}

	@Override
	public int getCount()
	{
		return noteList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_special_event, parent, false);
		}

		SimpleDraweeView iv_poster = ViewHolder.get(convertView, R.id.iv_poster);
		RelativeLayout rl_status = ViewHolder.get(convertView, R.id.rl_status);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_special = ViewHolder.get(convertView, R.id.tv_special);

		// 设置自定义字体路径
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINCond-Bold.otf");
		tv_special.setTypeface(typeFace);
		tv_name.setTypeface(typeFace);
		tv_name.setText(noteList.get(position).title);

		// activityBKC and activityBarC must be colour strings that Color.parseColor accepts, such
		// as #RRGGBB. When one is empty, the matching background is left as the row already had
		// it.
		if (!StringUtils.isEmpty(noteList.get(position).activityBKC))
		{
			iv_poster.setBackgroundColor(Color.parseColor(noteList.get(position).activityBKC));
		}

		Uri uri = Uri.parse(noteList.get(position).img_url);
		iv_poster.setImageURI(uri);

		if (!StringUtils.isEmpty(noteList.get(position).activityBarC))
		{
			rl_status.setBackgroundColor(Color.parseColor(noteList.get(position).activityBarC));
		}
		return convertView;
	}
}
