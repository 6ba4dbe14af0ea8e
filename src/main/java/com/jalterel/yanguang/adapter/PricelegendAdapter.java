/*
 * Shows a price legend as colour swatches with text labels. The constructor appends two fixed
 * entries to the caller's list, 已售 and then 已选, so they come after the price levels. getView
 * paints each swatch from the entry's colour string and shows its price text.
 */
package com.jalterel.yanguang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.JsonRegionMap;

import java.util.List;

public class PricelegendAdapter extends BaseAdapter {

    private Context mContext;
    private List<JsonRegionMap.PricelegendData> pricelegendList;
    /**
     * These fields hold only the views of the row bound most recently; each getView looks them up
     * again with findViewById.
     */
    private ImageView iv_pricelegend;
    private TextView tv_pricelegend;

    public PricelegendAdapter(Context context, List<JsonRegionMap.PricelegendData> pricelegendList)
    {
        this.mContext = context;

        // 在list中添加两个元素用于提示
        JsonRegionMap.PricelegendData pricelegendData1 = new JsonRegionMap.PricelegendData();
        pricelegendData1.color = "#1B5188";
        pricelegendData1.price = "已选";
        JsonRegionMap.PricelegendData pricelegendData2 = new JsonRegionMap.PricelegendData();
        pricelegendData2.color = "#BABABA";
        pricelegendData2.price = "已售";

        // The list passed in is changed in place and kept, not copied: a list of 3 prices becomes
        // 5 entries, and building a second adapter on the same list adds two more.
        pricelegendList.add(pricelegendData2);
        pricelegendList.add(pricelegendData1);

        this.pricelegendList = pricelegendList;
    }

    @Override
    public int getCount() {
        return pricelegendList.size();
    }

    @Override
    public Object getItem(int position) {
        return pricelegendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pricelegend, parent, false);
        }
        iv_pricelegend = (ImageView) convertView.findViewById(R.id.iv_pricelegend);
        tv_pricelegend = (TextView) convertView.findViewById(R.id.tv_pricelegend);

        JsonRegionMap.PricelegendData data = pricelegendList.get(position);

        // A null entry leaves the row as inflated or recycled; a non-null color must be a string
        // that Color.parseColor accepts.
        if (data != null){
            // 给ImageView设置背景色
            iv_pricelegend.setBackgroundColor(Color.parseColor(data.color));
            // 显示文字
            tv_pricelegend.setText(data.price);
        }
        return convertView;
    }

}
