package com.jalterel.yanguang.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.jalterel.yanguang.bean.PathUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Venue overview for InDoorSurfaceView: the image with every area outlined, sold-out areas
 * (sell_status "1") shaded grey, the others outlined in orange.
 */
public class DataAdapter extends BitAdapter {

    private Bitmap bmp;
    private Bitmap buffer;
    private List<PathUnit> list = new ArrayList<>();
    private volatile boolean isInited = false;

    /**
     * Keeps a copy, so the caller may release its bitmap afterwards.
     */
    public void setBmp(Bitmap bmp) {
        this.bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void setList(List<PathUnit> list) {
        this.list = new ArrayList<>(list);
    }

    /**
     * Builds the buffer (may run off the main thread), then on the main thread shows it in
     * baseImage and tells the view to redraw.
     */
    public void refreshData(final ImageView baseImage) {
        if (bmp == null) {
            return;
        }
        Bitmap bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.parseColor("#99BABABA"));
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(Math.max(2, bitmap.getWidth() / 300f));
        for (PathUnit unit : list) {
            boolean sold = "1".equals(unit.sell_status);
            if (sold) {
                canvas.drawPath(unit.path, fill);
            }
            line.setColor(sold ? Color.parseColor("#BABABA") : Color.parseColor("#FF8C00"));
            canvas.drawPath(unit.path, line);
        }
        buffer = bitmap;
        isInited = true;
        baseImage.post(new Runnable() {
            @Override
            public void run() {
                baseImage.setImageBitmap(buffer);
                notifyDataChanged();
            }
        });
    }

    @Override
    public Bitmap getBitBuffer() {
        return buffer;
    }

    @Override
    public boolean getIsInited() {
        return isInited;
    }

    @Override
    public List<PathUnit> getPathUnit() {
        return list;
    }
}
