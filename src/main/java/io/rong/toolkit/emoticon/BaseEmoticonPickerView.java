/*
 * Abstract LinearLayout base for one emoticon page; it stores a single IEmoticonSelectedListener
 * that subclasses read through mListener, and EmoticonView's page adapter sets it on each page it
 * instantiates. Subclasses supply obtainDrawable for their button image.
 */
package io.rong.toolkit.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 基础表情选择界面
 */
public abstract class BaseEmoticonPickerView extends LinearLayout {

	/**
	 * Null until setEmoticonSelectedListener runs; subclasses must allow for that.
	 */
	protected IEmoticonSelectedListener mListener;

	public BaseEmoticonPickerView(Context context) {
		super(context);
	}

	public BaseEmoticonPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置表情选中监听器
	 *
	 * @param listener     表情选中监听器
	 */
	public void setEmoticonSelectedListener(IEmoticonSelectedListener listener) {
		mListener = listener;
	}


	public IEmoticonSelectedListener getEmoticonSelectedListener() {
		return mListener;
	}

    /**
     * 获取表情按钮drawable
     *
     * @param context      Context
     * @return  表情按钮drawable
     */
    public abstract Drawable obtainDrawable(Context context);
}
