/*
 * Keeps an append-only list of items and, when a header view is set, shows it at adapter position
 * 0, moving every item down by one. Subclasses create item holders in onCreate and fill them in
 * onBind, which gets the item's index in the list, not the adapter position. The same index is
 * passed to the item click listener, and a header inside a staggered grid is stretched across all
 * columns when it is attached.
 */
package com.jalterel.yanguang.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with an optional header view at position 0. Data positions given to
 * onBind and to the item click listener exclude the header. Under a StaggeredGridLayoutManager
 * the header spans all columns.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    private List<T> mDatas = new ArrayList<>();
    private View mHeaderView;
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // The header takes position 0, so RecyclerView is told that one row was inserted there.
        notifyItemInserted(0);
    }

    public void addDatas(List<T> datas) {
        mDatas.addAll(datas);
        // Items are appended to the list; nothing here removes or replaces them.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return (mHeaderView != null && position == 0) ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header holder wraps the one header view, so the header is only ever shown in one
            // row.
            return new Holder(mHeaderView);
        }
        return onCreate(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // Converts the adapter position to a list index, for example position 3 with a header
        // gives index 2, and without a header it stays 3.
        final int pos = mHeaderView == null ? position : position - 1;
        final T data = mDatas.get(pos);
        onBind(viewHolder, pos, data);
        // The listener is read at bind time, so a listener set later only applies to rows bound
        // after that.
        if (mListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(pos, data);
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only a row of the header type gets full span; the setFullSpan(false) call resets a
        // recycled row that may have been stretched before.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(
                    getItemViewType(holder.getLayoutPosition()) == TYPE_HEADER);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header when there is one.
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, T data);

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }
}
