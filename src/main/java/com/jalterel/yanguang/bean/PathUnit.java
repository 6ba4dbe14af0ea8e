package com.jalterel.yanguang.bean;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/**
 * One area of the venue overview: its outline in image pixels, the closed path drawn for it,
 * its area_id and sell_status ("1" = sold out).
 */
public class PathUnit {
    public List<PointF> points;
    public String area_id;
    public String sell_status;
    public Path path = new Path();

    public PathUnit(List<PointF> points, String area_id, String sell_status) {
        this.points = points;
        this.area_id = area_id;
        this.sell_status = sell_status;
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        path.close();
    }

    /**
     * Whether the image point (x, y) lies inside the closed path (even-odd rule, counted on the
     * path's points).
     */
    public boolean contains(float x, float y) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            PointF a = points.get(i), b = points.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
