/*
 * Shows one ticket image from a URL in a full-width popup that closes when the image or the area
 * outside it is tapped. The caller supplies the width-to-height ratio, which fixes the image
 * height from the popup width.
 */
package com.jalterel.yanguang.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalterel.yanguang.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class TicketImgDialog extends PopupWindow{

    private Context context;
    public TicketImgDialog(Context context, String url,float aspectRatio) {
        super(context);
        this.context=context;
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_ticketimg, null);
        SimpleDraweeView simpleDraweeView=view.findViewById(R.id.iv);
        // The ratio is width divided by height, so 2.0 makes the image half as tall as it is wide.
        simpleDraweeView.setAspectRatio(aspectRatio);
        Uri uri=null;
        try{
             uri=Uri.parse(url);
        }catch (Exception e){}
        simpleDraweeView.setImageURI(uri);
        setContentView(view);
        setFocusable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // The transparent background is what lets an outside touch close the popup.
        setBackgroundDrawable(getDrawable());
        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image itself also closes the popup.
                dismiss();
            }
        });
    }

    private Drawable getDrawable() {
        ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
        bgdrawable.getPaint().setColor(context.getResources().getColor(android.R.color.transparent));
        return bgdrawable;
    }
}
