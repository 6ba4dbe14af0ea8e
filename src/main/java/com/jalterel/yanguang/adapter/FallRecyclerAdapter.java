/*
 * Binds image items to rows of a RecyclerView built on BaseRecyclerAdapter: onCreate inflates an
 * item_fallimage row and wraps it in MyHolder, and onBind gives the row's SimpleDraweeView the
 * item's aspect ratio before loading its URL.
 */
package com.jalterel.yanguang.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.JsonShowInfo;
import com.facebook.drawee.view.SimpleDraweeView;

public class FallRecyclerAdapter extends
		BaseRecyclerAdapter<JsonShowInfo.ShowImgResp.Data> {

	@Override
	public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_fallimage, parent, false);
		return new MyHolder(view);
	}

	@Override
	public void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition,
			JsonShowInfo.ShowImgResp.Data data) {
		if (viewHolder instanceof MyHolder) {
			// The ratio arrives as a string and is parsed on every bind, so "1.5" becomes an
			// aspect ratio of 1.5; text that is not a number throws NumberFormatException here.
			Float ratio = Float.parseFloat(data.radio);
			// A zero ratio shows no image: a reused holder is cleared to how a new one starts.
			if (ratio != 0) {
				((MyHolder) viewHolder).imageView.setAspectRatio(ratio);
				((MyHolder) viewHolder).imageView.setImageURI(Uri
						.parse(data.url));
			} else {
				((MyHolder) viewHolder).imageView.setAspectRatio(0);
				((MyHolder) viewHolder).imageView.setImageURI((Uri) null);
			}
		}

	}

	/**
	 * Keeps the row's SimpleDraweeView, found once when the holder is created so that each bind
	 * skips the lookup.
	 */
	class MyHolder extends Holder {
		SimpleDraweeView imageView;

		public MyHolder(View itemView) {
			super(itemView);
			imageView = (SimpleDraweeView) itemView.findViewById(R.id.item_iv);
		}
	}
}
