/*
 * Shows a bottom-style payment chooser as a full-width popup with WeChat, Alipay and cancel
 * options. The constructor inflates the layout, puts 56dp icons above the two payment labels and
 * hands every option's clicks to the listener the caller passes in. The caller therefore tells the
 * options apart by view id and dismisses the popup itself. onlyAlipay can be called after
 * construction to drop the WeChat option.
 */
package com.jalterel.yanguang.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.common.DensityUtils;

//支付dialog
public class PayDialog  extends PopupWindow implements View.OnClickListener {

    private Context context;
    private TextView tv_wechat,tv_alipay;


    @Override
    public void onClick(View v) {

    }
    public PayDialog(Context context, View.OnClickListener dialogLisener) {
        super(context);
        this.context=context;
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_pay, null);
         tv_wechat = view.findViewById(R.id.tv_wechat);
         tv_alipay = view.findViewById(R.id.tv_alipay);
        TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        Drawable top = context.getResources().getDrawable(R.mipmap.ic_pay_wechat);
        // setCompoundDrawables draws the image at its current bounds, so the bounds must be set
        // first or the icon has no size; both sides use the same dp-to-px value, keeping the icon
        // square.
        top.setBounds(0, 0, DensityUtils.dp2px(context,56), DensityUtils.dp2px(context,56));
        tv_wechat.setCompoundDrawables(null, top, null, null);

        Drawable top1 = context.getResources().getDrawable(R.mipmap.ic_pay_alipay);
        top1.setBounds(0, 0, DensityUtils.dp2px(context,56), DensityUtils.dp2px(context,56));
        tv_alipay.setCompoundDrawables(null, top1, null, null);

        // All three views share the caller's listener, so the caller must switch on the clicked
        // view's id.
        tv_wechat.setOnClickListener( dialogLisener);
        tv_alipay.setOnClickListener( dialogLisener);
        tv_cancle.setOnClickListener( dialogLisener);
        setContentView(view);
        setFocusable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Together with focusable and outside-touchable, a non-null background lets a touch
        // outside the popup dismiss it; the paint is transparent, so nothing visible is drawn.
        setBackgroundDrawable(getDrawable());
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AddressAnimation);
    }



    private Drawable getDrawable() {
        ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
        bgdrawable.getPaint().setColor(context.getResources().getColor(android.R.color.transparent));
        return bgdrawable;
    }


    /**
     * GONE rather than INVISIBLE removes the WeChat option from the layout, so Alipay and cancel
     * close the gap.
     */
    public void onlyAlipay(){
        if(tv_wechat!=null)
            tv_wechat.setVisibility(View.GONE);
    }
}
