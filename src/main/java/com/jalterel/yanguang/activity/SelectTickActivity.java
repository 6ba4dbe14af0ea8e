/*
 * Shows the ticket types of one show, lets the user pick one type and a ticket count, and passes
 * the choice on to the order-filling screen. initView reads the show data from the launching
 * Intent. getData fetches the ticket types and builds rows of three labels, whose positions match
 * the parallel lists of price, id and remaining seats. A label click runs select, which records
 * the chosen name, price and id. The buy button sends the total to the server and, on success,
 * opens FillinOrderActivity with the reply and the choice.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonOrderGetusable;
import com.jalterel.yanguang.bean.JsonOrderSelect;
import com.jalterel.yanguang.dialog.TicketImgDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SelectTickActivity extends BaseActivity {
	private LinearLayout ll;
	private TextView tv_money, tv_time, tv_num;
	private int mun = 1;  //默认是一张
	private float money = 0; // 所选票种的单价
    private ImageView iv_add, iv_sub;
	/**
	 * Ticket labels in display order. For real ticket types, index i matches index i of moneys,
	 * ids and seat_num; the padding labels of a short last row sit after them.
	 */
	private List<TextView> tvs;
	private String show_id, time, showname;
	/**
	 * Parallel lists filled in response order: the price as a string and the ticket-type id.
	 */
	private List<String> moneys, ids;
	private List<Integer> seat_num;
	private String imgurl;
	private float tick_ratio;
	private String type, virtual_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_tick);
	}

	@Override
	protected void initHeaderView(View headerView) {
		((TextView) headerView.findViewById(R.id.tv_title))
				.setText(R.string.select_tick);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		show_id = intent.getStringExtra("show_id");
		time = intent.getStringExtra("time");
		showname = intent.getStringExtra("showname");
		imgurl = intent.getStringExtra("imgurl");
		// Falls back to 0 when the Intent carries no ratio; it is only handed on to
		// TicketImgDialog.
		tick_ratio = intent.getFloatExtra("tick_ratio", 0);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_num.setText("1");
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(intent.getStringExtra("weekofdate"));
		tv_money = (TextView) findViewById(R.id.tv_money);
		getResources().getString(R.string.tick_money);
		// money is still 0 here, so the label reads "0.0 元" until a ticket type is chosen.
		tv_money.setText(money + " 元");
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_sub = (ImageView) findViewById(R.id.iv_sub);
		// The count starts at 1, so decreasing is blocked from the start, and increasing too when
		// the quota is 1.
		iv_sub.setEnabled(false);
		iv_add.setEnabled(mun < ShowActivity.quota);
		ll = (LinearLayout) findViewById(R.id.ll);
		tvs = new ArrayList<>();
		moneys = new ArrayList<>();
		ids = new ArrayList<>();
		seat_num = new ArrayList<>();
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void getData() {
		ApiStart.selectTick(show_id, new RestCallback<JsonOrderSelect>(this) {
			@Override
			public void onSuccessCallback(JsonOrderSelect response,
					boolean isFromCache) {
				super.onSuccessCallback(response, isFromCache);
				// Copies every type's fields before the row loop below removes entries from this
				// same list.
				for (int i = 0; i < response.virtral_venue.size(); i++) {
					moneys.add(response.virtral_venue.get(i).price);
					ids.add(response.virtral_venue.get(i).id);
					seat_num.add(response.virtral_venue.get(i).seat_num);
				}

				// 每行三个票种
				for (int i = response.virtral_venue.size(); i >= 3; i = i - 3) {
					LinearLayout layout = (LinearLayout) LayoutInflater.from(SelectTickActivity.this).inflate(R.layout.layout_ticket_type, null);
					TextView tv_1 = (TextView) layout.findViewById(R.id.tv_1);
					TextView tv_2 = (TextView) layout.findViewById(R.id.tv_2);
					TextView tv_3 = (TextView) layout.findViewById(R.id.tv_3);
					tv_1.setText(response.virtral_venue.get(0).name);
					tv_2.setText(response.virtral_venue.get(1).name);
					tv_3.setText(response.virtral_venue.get(2).name);
					tvs.add(tv_1);
					tvs.add(tv_2);
					tvs.add(tv_3);

					ImageView iv_1 = (ImageView) layout.findViewById(R.id.iv_1);
					ImageView iv_2 = (ImageView) layout.findViewById(R.id.iv_2);
					ImageView iv_3 = (ImageView) layout.findViewById(R.id.iv_3);
					iv_1.setVisibility(View.GONE);
					iv_2.setVisibility(View.GONE);
					iv_3.setVisibility(View.GONE);

					// Removing the head three times moves the next three types to indices 0..2 for
					// the following pass.
					response.virtral_venue.remove(0);
					response.virtral_venue.remove(0);
					response.virtral_venue.remove(0);
					ll.addView(layout);
				}

				// 剩余不足三个的票种放在最后一行
				if (response.virtral_venue.size() > 0) {
					LinearLayout layout = (LinearLayout) LayoutInflater.from(SelectTickActivity.this).inflate(R.layout.layout_ticket_type, null);
					TextView tv_1 = (TextView) layout.findViewById(R.id.tv_1);
					tv_1.setGravity(Gravity.CENTER);
					TextView tv_2 = (TextView) layout.findViewById(R.id.tv_2);
					TextView tv_3 = (TextView) layout.findViewById(R.id.tv_3);

					tvs.add(tv_1);
					tvs.add(tv_2);
					tvs.add(tv_3);
					ImageView iv_1 = (ImageView) layout.findViewById(R.id.iv_1);
					ImageView iv_2 = (ImageView) layout.findViewById(R.id.iv_2);
					ImageView iv_3 = (ImageView) layout.findViewById(R.id.iv_3);
					iv_1.setVisibility(View.GONE);
					iv_2.setVisibility(View.GONE);
					iv_3.setVisibility(View.GONE);

					// Unused slots get a transparent background and are disabled, so the listeners
					// set below never fire for them.
					if (response.virtral_venue.size() == 1) {
						tv_1.setText(response.virtral_venue.get(0).name);
						tv_2.setBackgroundColor(Color.TRANSPARENT);
						tv_3.setBackgroundColor(Color.TRANSPARENT);
						tv_2.setEnabled(false);
						tv_3.setEnabled(false);
						ll.addView(layout);
					} else {
						tv_1.setText(response.virtral_venue.get(0).name);
						tv_2.setText(response.virtral_venue.get(1).name);
						tv_3.setBackgroundColor(Color.TRANSPARENT);
						tv_3.setEnabled(false);
						ll.addView(layout);
					}
				}
				// The listener index is the label's position in tvs, which is also its index in
				// the price, id and seat lists.
				for (int i = 0; i < tvs.size(); i++) {
					tvs.get(i).setOnClickListener(new tvClickListener(i));
				}
				// -1 only repaints: it grays every real label and marks the sold-out ones, without
				// choosing a type.
				select(-1);
			}
		});
	}
	
	/**
	 * Click listener bound to one fixed position in tvs.
	 */
	class tvClickListener implements View.OnClickListener {
		int i;

		public tvClickListener(int i) {
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			select(i);
		}
	}

	/**
	 * Loops to moneys.size(), not tvs.size(), so padding labels keep their transparent look. A
	 * type with seat_num 0 gets the sold-out background and is disabled, so it can no longer be
	 * picked.
	 */
	private void select(int num) {
		for (int i = 0; i < moneys.size(); i++) {
			tvs.get(i).setBackgroundResource(R.drawable.corners_btn_gray);
			tvs.get(i).setTextColor(getResources().getColor(R.color.colorTabline));
			if (seat_num.get(i) == 0) {
				tvs.get(i).setBackgroundResource(R.mipmap.ic_tvbg);
				tvs.get(i).setEnabled(false);
			}
		}
		if (num != -1) {
			tvs.get(num).setBackgroundResource(R.drawable.corners_tv_green);
			tvs.get(num).setTextColor(getResources().getColor(android.R.color.white));
			type = tvs.get(num).getText().toString();
			// The price arrives as a string; for example "180" becomes 180.0f.
			money = Float.parseFloat(moneys.get(num));
			virtual_id = ids.get(num);

			getResources().getString(R.string.tick_money);
			tv_money.setText(money + " 元");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy:
			// money stays 0 until select has run with a real index, so this blocks buying before a
			// type is chosen.
			if (money == 0) {
				showToast(R.string.buy_error_1);
				break;
			}

			// The total is the unit price times the count, built from the float's string form:
			// money 180.0 and mun 2 give "360.0".
			ApiStart.usableTick(new BigDecimal(String.valueOf(money)).multiply(new BigDecimal(mun)) + "", show_id, virtual_id,
					new RestCallback<JsonOrderGetusable>(this) {

						@Override
						public void onSuccessCallback(
								BaseJson<JsonOrderGetusable> response,
								boolean isFromCache) {
							super.onSuccessCallback(response, isFromCache);

							Intent intent = new Intent();
							intent.setClass(SelectTickActivity.this,
									FillinOrderActivity.class);
							Bundle bundle = new Bundle();
							// The unit price and the count travel separately, so the next screen
							// receives both.
							bundle.putFloat("money", money);
							bundle.putString("showname", showname);
							bundle.putString("time", time);
							bundle.putString("coupon_id",
									response.data.default_coupon_id);
							int coupon_price = 0;
							if (response.data.default_coupon_price != null) {
								// The cast drops the fraction, so "12.5" gives 12; a null price
								// leaves 0.
								coupon_price = (int) Float
										.parseFloat(response.data.default_coupon_price);
							}
							bundle.putInt("coupon_price", coupon_price);
							bundle.putInt("ticknum", response.data.ticknum);
							bundle.putInt("mun", mun);
							bundle.putString("virtual_id", virtual_id);
							bundle.putString("showid", show_id);
							bundle.putString("type", type);
							intent.putExtras(bundle);

							openActivity(FillinOrderActivity.class, intent);
						}
					});

			break;
		case R.id.iv_sub:
			// The sub button is disabled once the count reaches 1, so the count stays at least 1.
			mun--;
			tv_num.setText(String.valueOf(mun));
			if (mun == 1)
				iv_sub.setEnabled(false);
			if (mun < ShowActivity.quota)
				iv_add.setEnabled(true);
			break;
		case R.id.iv_add:
			mun++;
			tv_num.setText(String.valueOf(mun));
			// The count moves by one from 1, so it reaches quota exactly, and adding is blocked
			// from then on.
			if (mun == ShowActivity.quota)
				iv_add.setEnabled(false);
			if (mun > 1) {
				iv_sub.setEnabled(true);
			}
			break;
		case R.id.tv_img:
			new TicketImgDialog(this, imgurl, tick_ratio).showAtLocation(
					(View) findViewById(R.id.rl), Gravity.CENTER, 0, 0);
			break;
		case R.id.iv_left:
			finish();
			break;
		}
	}
}
