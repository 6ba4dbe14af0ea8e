/*
 * Binds order rows whose fields depend on the contextType given at construction. Type 0 reads the
 * show fields (performer, venue, show time, ticket count, total_price). Types 1 and 2 read the
 * same product fields (order name, product name, add time, order_totalmoney). Each row's container
 * is sized from the screen width held in AppContext's phoneInfo. A coloured status bar is then set
 * by order.status, its width growing from a third to two thirds as the status goes from "2" to
 * "3".
 */
package com.jalterel.yanguang.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.JsonOrderList;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.TimeHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ItemOrder extends BaseAdapter
{
	public static final int		TYPE_COUNT	= 2;

	private Context mContext;
	private List<JsonOrderList.Myorderlist> orderList;
	private int contextType;
	private int currentType;


	public ItemOrder(Context context, List<JsonOrderList.Myorderlist> orderList, int contextType)
	{
		this.mContext = context;
		this.orderList = orderList;
		this.contextType = contextType;
	}

	@Override
	public int getCount()
	{
		return orderList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Child views are found once when a row is inflated and then reused through the row's tag
		// on later binds.
		ViewHolder holder;
		final JsonOrderList.Myorderlist order = orderList.get(position);

		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_show_order, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_item);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_item);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money_item);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address_item);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num_item);
			holder.tv_mark = (TextView) convertView.findViewById(R.id.tv_mark_item);
			holder.view = convertView.findViewById(R.id.view);
			holder.view_img = (SimpleDraweeView) convertView.findViewById(R.id.view_img);
			convertView.setTag(holder);

		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.ll.getLayoutParams();
		// Height is the screen width divided by 1.87 and truncated, so a 1080-pixel-wide screen
		// gives 577.5, set as 577; the width is the full screen width.
		linearParams.height = (int)(((AppContext)  mContext.getApplicationContext()).phoneInfo.getScreenWidth() / 1.87);
		linearParams.width = ((AppContext)  mContext.getApplicationContext()).phoneInfo.getScreenWidth();
		holder.ll.setLayoutParams(linearParams);

		Uri uri = null;

		//演出
		if ( contextType == 0)
		{
			uri = Uri.parse(order.myorder_url);
			holder.tv_name.setText(order.show_people);
			holder.tv_address.setText(order.show_name + " " + order.show_place);
			String _time = mContext.getResources().getString(R.string.orderTime);
			// The time format string takes the date text from TimeHelper as its one argument, and
			// the count string takes tick_count.
			String time = String.format(_time, TimeHelper.timeStringForDate(order.show_time));
			holder.tv_time.setText(time);

			String _num = mContext.getResources().getString(R.string.orderNum);
			String num = String.format(_num, order.tick_count);
			holder.tv_num.setText(num);

			holder.tv_money.setText("订单金额：" + order.total_price + "元");
		}else if (contextType == 1)
		{
			uri = Uri.parse(order.background_pic);
			holder.tv_name.setText(order.order_name);
			holder.tv_address.setText(order.product_name);
			String _time = mContext.getResources().getString(R.string.product_orderTime);
			String time = String.format(_time, TimeHelper.timeStringForDate(order.add_time));
			holder.tv_time.setText(time);

			String _num = mContext.getResources().getString(R.string.product_orderNum);
			String num = String.format(_num, order.tick_count);
			holder.tv_num.setText(num);

			holder.tv_money.setText("订单金额：" + order.order_totalmoney + "元");
		}else if (contextType == 2)
		{
			uri = Uri.parse(order.background_pic);
			holder.tv_name.setText(order.order_name);
			holder.tv_address.setText(order.product_name);
			String _time = mContext.getResources().getString(R.string.product_orderTime);
			String time = String.format(_time, TimeHelper.timeStringForDate(order.add_time));
			holder.tv_time.setText(time);

			String _num = mContext.getResources().getString(R.string.product_orderNum);
			String num = String.format(_num, order.tick_count);
			holder.tv_num.setText(num);

			holder.tv_money.setText("订单金额：" + order.order_totalmoney + "元");
		}

		// Only contextType 0, 1 and 2 assign uri, so any other value passes null here.
		holder.view_img.setImageURI(uri);
		// Green at full screen width and 40 dp high is the default, which status "4" keeps
		// unchanged; the branches below override the colour or the width.
		holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen));
		RelativeLayout.LayoutParams linearParams_1 = (RelativeLayout.LayoutParams) holder.view.getLayoutParams();
		linearParams_1.height = DensityUtils.dp2px(mContext, 40);
		linearParams_1.width = ((AppContext)  mContext.getApplicationContext()).phoneInfo.getScreenWidth();
		// 按订单状态设置状态条的颜色、宽度和文字
		if (order.status.equals("1"))
		{
			// Status "1" turns the bar orange at full width and fills the label with the time left
			// in order_countdown, formatted by TimeHelper.
			holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.colorOrange));
			String _countdown = mContext.getResources().getString(R.string.orderCountdown);
			String timeString = TimeHelper.millisecond2orderTime_2(order.order_countdown);
			String countdown = String.format(_countdown, timeString);
			holder.tv_mark.setText(countdown);
		}else if (order.status.equals("2"))
		{
			linearParams_1.height = DensityUtils.dp2px(mContext, 40);
			// Integer division: on a 1080-pixel screen, status "2" gives 360 and status "3" gives
			// 1080 / 3 * 2 = 720; on a 1000-pixel screen they give 333 and 666, because the
			// division runs before the multiply.
			linearParams_1.width = ((AppContext)  mContext.getApplicationContext()).phoneInfo.getScreenWidth() / 3;
			holder.tv_mark.setText(R.string.show_order_status_2);
		}else if (order.status.equals("3"))
		{
			linearParams_1.height = DensityUtils.dp2px(mContext, 40);
			linearParams_1.width = ((AppContext)  mContext.getApplicationContext()).phoneInfo.getScreenWidth() / 3 * 2;
			holder.tv_mark.setText(R.string.show_order_status_3);
		}else if (order.status.equals("4"))
		{
			holder.tv_mark.setText(R.string.show_order_status_4);
		}else
		{
			linearParams_1.height = DensityUtils.dp2px(mContext, 40);
			// Any other status sets the bar width to 0 and shows the status 5 text.
			linearParams_1.width = 0;
			holder.tv_mark.setText(R.string.show_order_status_5);
		}
		// The params are applied only here, after every status branch has adjusted them.
		holder.view.setLayoutParams(linearParams_1);

		return convertView;
	}

	/**
	 * Attached to each inflated row as its tag, holding the views found at inflation.
	 */
	class ViewHolder
	{
		LinearLayout ll;
		TextView tv_name;
		TextView tv_time;
		TextView tv_money;
		TextView tv_address;
		TextView tv_num;
		TextView tv_mark;
		TextView tv_standard;
		View view;
		SimpleDraweeView view_img;
	}
}
