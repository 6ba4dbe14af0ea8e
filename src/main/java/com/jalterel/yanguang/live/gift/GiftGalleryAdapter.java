/*
 * Shows the gift list with the item_gift row layout, tints each gift name with colorLightBlue and
 * keeps at most one gift selected. Binding writes the row position into the item view's tag and
 * draws the check overlay from checkDatas. onClick uses that tag to toggle the tapped gift, clear
 * every other flag, refresh the attached rows through notifyCheck and pass the result to the
 * listener. Its logic matches GiftAdapter apart from the row layout and the name colour.
 */
package com.jalterel.yanguang.live.gift;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GiftGalleryAdapter extends RecyclerView.Adapter<GiftGalleryAdapter.ViewHolder> implements View.OnClickListener {
    private LayoutInflater mInflater;
    private List<Gift> mDatas;
    private Context mContext;
    private ViewTreeObserver vto;
    private int height;
    private int width;
    private RecyclerView rv_gift;
    /**
     * Holds the selection flags by adapter position, allocated once from the list size. The list
     * must keep that length for every bound position to be a valid index here.
     */
    public boolean[] checkDatas;
    private boolean canCheck = true;

    public GiftGalleryAdapter(Context uContext, List<Gift> datats) {
        mContext = uContext;
        mInflater = LayoutInflater.from(mContext);
        mDatas = datats;
        checkDatas = new boolean[mDatas.size()];
    }

    public void setView(RecyclerView rv_gift) {
        this.rv_gift = rv_gift;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_gift;
        RelativeLayout rl_check;
        TextView tv_gift_price;
        TextView tv_gift_name;
        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_gift, viewGroup, false);
        GiftGalleryAdapter.ViewHolder viewHolder = new GiftGalleryAdapter.ViewHolder(view);
        viewHolder.iv_gift = (SimpleDraweeView) view.findViewById(R.id.iv_gift);
        viewHolder.tv_gift_name = (TextView) view.findViewById(R.id.tv_gift_name);
        viewHolder.tv_gift_price = (TextView) view.findViewById(R.id.tv_gift_price);
        viewHolder.rl_check = (RelativeLayout) view.findViewById(R.id.rl_check);
        // One listener serves all rows. onClick tells rows apart only by the position tag written
        // in onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Gift gift = mDatas.get(position);
        viewHolder.itemView.setTag(position);
        // Reapplied on every bind, so a recycled row always carries this colour whatever it showed
        // before.
        viewHolder.tv_gift_name.setTextColor(mContext.getResources().getColor(R.color.colorLightBlue));
        viewHolder.tv_gift_name.setText(gift.getGift_name());
        // For example, "10" becomes "10演元". A null price shows as "null演元", because Java string
        // concatenation turns null into "null".
        viewHolder.tv_gift_price.setText(gift.getPrice() + "演元");

        // A controller is built only for a non-empty URL. Passing the old controller lets Fresco
        // reuse it for the new image, and animations start by themselves.
        if (!TextUtils.isEmpty(gift.getGift_image())) {
            Uri uri = Uri.parse(gift.getGift_image());
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(uri).setAutoPlayAnimations(true)
                    .setOldController(viewHolder.iv_gift.getController())
                    .build();
            viewHolder.iv_gift.setController(draweeController);
        }
        if(checkDatas != null){
            if (checkDatas[position] == true) {
                viewHolder.rl_check.setVisibility(View.VISIBLE);
            } else {
                // A recycled row that showed the check mark for another gift loses it.
                viewHolder.rl_check.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Repaints the overlays of the attached children directly instead of calling a notify method,
     * so no rebind or item animation runs. Rows that are not attached get the right state the next
     * time they are bound. Nothing happens before setView or when the list has no children.
     */
    public void notifyCheck() {
        if (rv_gift != null && rv_gift.getChildCount() > 0) {
            for (int i = 0; i < rv_gift.getChildCount(); i++) {
                View itemView = rv_gift.getChildAt(i);
                if(checkDatas != null){
                    RelativeLayout rl_check = (RelativeLayout)itemView.findViewById(R.id.rl_check);
                    // The tag holds the position from the last bind of this row, which is also its
                    // index in checkDatas.
                    if (checkDatas[(Integer) itemView.getTag()] == true) {
                        rl_check.setVisibility(View.VISIBLE);
                    } else {
                        rl_check.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, taps leave checkDatas untouched.
        if (mOnItemClickListener != null) {
            Object o = v.getTag();
            if (o != null) {
                int checkPosition = (Integer) v.getTag();
                // With four gifts at [true, false, false, false], tapping position 0 clears it to
                // all false, while tapping position 3 gives [false, false, false, true].
                for(int i = 0 ;i < checkDatas.length;i++){
                    if (checkPosition == i) {
                        if (checkDatas[i] == true) {
                            checkDatas[i] = false;
                        } else {
                            checkDatas[i] = true;
                        }
                    } else {
                        checkDatas[i] = false;
                    }
                }
                notifyCheck();
                // Reports after the overlays are updated. isChecked is false when the tap
                // deselected the gift that was already chosen.
                mOnItemClickListener.onItemClick(v, checkPosition,checkDatas[checkPosition]);
            }
        }
    }

    /**
     * The only receiver of selection changes. While it is null, onClick returns without doing
     * anything.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Receives the tapped row, its adapter position and whether that gift is now the selected one.
     */
    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view, int position,boolean isChecked);
    }

    public void setCanCheck(boolean canCheck){
        this.canCheck = canCheck;
    }
}
