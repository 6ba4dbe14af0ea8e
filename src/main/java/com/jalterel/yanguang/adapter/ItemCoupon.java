/*
 * Fills coupon list rows from a list of user coupons, writing four texts into each row: minimum
 * spend, expiry, product scope and amount. Each text comes from a string resource used as a format
 * pattern, with one argument taken from the coupon at that position.
 */
package com.jalterel.yanguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.JsonCoupon;
import com.jalterel.yanguang.common.TimeHelper;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

public class ItemCoupon extends BaseAdapter {
	private Context mContext;
	private List<JsonCoupon.UsercouponList> usercouponList;

	public ItemCoupon(Context context, List<JsonCoupon.UsercouponList> usercouponList) {
		mContext = context;
		this.usercouponList = usercouponList;
	}

	@Override
	public int getCount() {
		return usercouponList.size();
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
					R.layout.item_coupon, parent, false);
		}
		TextView tv_tips = ViewHolder.get(convertView, R.id.tv_tips);
		TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);

		String _tips = mContext.getResources().getString(R.string.couponTips);
		// The cast drops any fraction, and the value is then joined to "" so that the pattern gets
		// a String argument rather than a number.
		String tips = String.format(_tips, (int) usercouponList.get(position).condition_price+"");
		tv_tips.setText(tips);

		String _time = mContext.getResources().getString(R.string.couponTime);
		// The expiry value goes through TimeHelper before it is put into the pattern.
		String time = String.format(_time, TimeHelper
				.timeStringForDate4(usercouponList.get(position).expiration_time));
		tv_time.setText(time);

		// When prodcut_name is empty, the R.string.all text goes into the same pattern in its
		// place.
		if (StringUtils.isEmpty(usercouponList.get(position).prodcut_name)) {
			String _type = mContext.getResources().getString(R.string.couponType);
			String type = String.format(_type,
					mContext.getResources().getString(R.string.all));
			tv_type.setText(type);
		} else {
			String _type = mContext.getResources().getString(R.string.couponType);
			String type = String.format(_type, usercouponList.get(position).prodcut_name);
			tv_type.setText(type);
		}

		String _money = mContext.getResources().getString(R.string.couponMoney);
		// price is held as a string, so it is parsed and then truncated toward zero, and "12.90"
		// shows as 12; a value that does not parse throws NumberFormatException during getView.
		String money = String.format(_money,
				(int) Float.parseFloat(usercouponList.get(position).price));
		tv_money.setText(money);

		return convertView;
	}

}
