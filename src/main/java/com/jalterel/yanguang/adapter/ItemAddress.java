/*
 * List adapter that fills item_address rows from JsonAddress.Addresslist entries, showing the
 * consignee, mobile and joined address text. It toggles the default mark and the tag label for
 * each row, reusing recycled rows and caching their child views through ViewHolder.
 */
package com.jalterel.yanguang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.JsonAddress;

import java.util.List;

/**
 * Address rows: consignee and mobile, then province, city, area and detail, with the default
 * mark (is_default "1") and the tag when there is one.
 */
public class ItemAddress extends BaseAdapter {
	private Context mContext;
	private List<JsonAddress.Addresslist> data;

	public ItemAddress(Context context, List<JsonAddress.Addresslist> data) {
		mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a new row is inflated; recycled rows keep their children, and ViewHolder finds
			// them through its cache.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_address, parent, false);
		}
		JsonAddress.Addresslist address = data.get(position);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_phone = ViewHolder.get(convertView, R.id.tv_phone);
		TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
		TextView tv_default = ViewHolder.get(convertView, R.id.tv_default);
		TextView tv_tag = ViewHolder.get(convertView, R.id.tv_tag);
		tv_name.setText(address.consignee);
		tv_phone.setText(address.mobile);
		// Joins the four parts with spaces; a null part shows as the text "null" under string
		// concatenation.
		tv_address.setText(address.province_name + " " + address.city_name + " "
				+ address.area_name + " " + address.address_detail);
		// Any is_default other than "1", including null, hides the mark, and it is set on every
		// bind so a recycled row does not keep an old state.
		tv_default.setVisibility("1".equals(address.is_default) ? View.VISIBLE : View.GONE);
		// A null or empty tag hides the label; the text is still set so a recycled row drops its
		// old tag.
		tv_tag.setVisibility(TextUtils.isEmpty(address.tag) ? View.GONE : View.VISIBLE);
		tv_tag.setText(address.tag);
		return convertView;
	}

}
