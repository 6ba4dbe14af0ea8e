/*
 * Binds recharge options, each showing an amount of 演元, an optional gift line and a price. Taps on
 * the price go to a listener set by the caller, with the row's position.
 */
package com.jalterel.yanguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.JsonCHongZhi;

import java.util.List;

public class ItemRecharge extends BaseAdapter
{
	private Context mContext;
	private List<JsonCHongZhi.Chargelist> data;
	/**
	 * Set through setMoneyButtonListener; it receives the tapped row's position, which indexes the
	 * same data list.
	 */
	MoneyButtonListener moneyButtonListener;
	
	public interface MoneyButtonListener
	{
		void onClick(int position);
	}
	
	public void setMoneyButtonListener(MoneyButtonListener moneyButtonListener)
	{
		this.moneyButtonListener = moneyButtonListener;
	}

	public ItemRecharge(Context mContext, List<JsonCHongZhi.Chargelist> data)
	{
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public int getCount()
	{
		return data.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recharge, parent, false);
		}

		TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
		TextView tv_tip = ViewHolder.get(convertView, R.id.tv_tip);
		TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);

		JsonCHongZhi.Chargelist chargelist = data.get(position);
		if (chargelist != null)
		{
			tv_num.setText(chargelist.fiment_amount + "演元");
			// The gift line appears only when gift_amount is present and not exactly "0". For
			// example "20" shows 赠送20演元, while "0" or null clears the line, so a recycled row
			// keeps no old gift text.
			if (chargelist.gift_amount != null && !"0".equals(chargelist.gift_amount))
			{
				tv_tip.setText("赠送" + chargelist.gift_amount + "演元");
			}else
			{
				tv_tip.setText("");
			}
			tv_money.setText("￥" + chargelist.cny_amount);
			// The price field acts as the button; a new listener on each bind captures this row's
			// position.
			tv_money.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					moneyButtonListener.onClick(position);
				}
			});
		}

		return convertView;
	}

}
