/*
 * Shows a list of selected seats, one row each, with a colour swatch, area name plus seat label,
 * and price; each row's delete area removes its seat. The adapter edits the list it was given in
 * place and refreshes the view. It then tells two optional listeners: one gets the new item count,
 * the other gets which seat, by its y and x, was dropped.
 */
package com.jalterel.yanguang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.RegionSelectionSeatActivity;

import java.util.ArrayList;

public class SelectTickListAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, not a copy, so the changes made by addItem, removeItem and
     * removeAll show up in the owner's list too.
     */
    private ArrayList<RegionSelectionSeatActivity.SeatMark> seatMarks;
    private Context context;
    private LayoutInflater mInflater;
    private ItemCountListener itemCountListener;
    private ItemRemoveListener itemRemoveListener;

    public SelectTickListAdapter(Context context, ArrayList<RegionSelectionSeatActivity.SeatMark> seatMarks) {
        super();
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.seatMarks = seatMarks;
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return seatMarks == null ? 0 : seatMarks.size();
    }

    @Override
    public Object getItem(int position) {
        return seatMarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tickinfor_layout, parent, false);
        }
        ImageView iv_seatcolor = ViewHolder.get(convertView, R.id.iv_seatcolor);
        TextView tv_area_name = ViewHolder.get(convertView, R.id.tv_area_name);
        TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
        ImageView iv_delete = ViewHolder.get(convertView, R.id.iv_delete);
        RelativeLayout rl_delete = ViewHolder.get(convertView, R.id.rl_delete);

        // Color.parseColor throws IllegalArgumentException when the seat's colour string is not in
        // a form it accepts.
        iv_seatcolor.setBackgroundColor(Color.parseColor(seatMarks.get(position).seatInfo.c));
        tv_area_name.setText(seatMarks.get(position).area_name + "  " + seatMarks.get(position).seatInfo.sn);
        tv_price.setText("￥" + seatMarks.get(position).seatInfo.p);
        // A new listener is set on every bind so that a recycled row deletes the position it shows
        // now, not the one it was first built for.
        rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position);

            }
        });
        return convertView;
    }

    public void addItem(RegionSelectionSeatActivity.SeatMark mode) {
        seatMarks.add(mode);
        notifyDataSetChanged();
    }

    /**
     * Negative positions are ignored, while a position at or past the size throws from get.
     */
    public void removeItem(int position) {
        if (position >= 0) {
            // The coordinates are read before the removal, because the entry is gone afterwards.
            int x = seatMarks.get(position).x;
            int y = seatMarks.get(position).y;
            seatMarks.remove(position);
            notifyDataSetChanged();
            if (itemCountListener != null)
                itemCountListener.onItemCountChange(seatMarks.size());
            // Row receives y and column receives x; position is the index the seat had before
            // removal, so it may now name the next seat or lie past the end.
            if (itemRemoveListener != null)
                itemRemoveListener.onItemRemove(position, y, x);
        }
    }

    /**
     * 点击删除所有
     */
    public void removeAll() {
        // Only the count listener hears of a clear, with count 0, and the remove listener gets no
        // calls for each seat.
        seatMarks.clear();
        notifyDataSetChanged();
        if (itemCountListener != null)
            itemCountListener.onItemCountChange(seatMarks.size());
    }

    public void setItemRemoveListener(ItemRemoveListener itemRemoveListener) {
        this.itemRemoveListener = itemRemoveListener;
    }

    public void setOnItemCountListener(ItemCountListener itemCountListener) {
        this.itemCountListener = itemCountListener;
    }

    public interface ItemCountListener {
        void onItemCountChange(int count);
    }

    public interface ItemRemoveListener {
        void onItemRemove(int position, int row, int column);
    }
}
