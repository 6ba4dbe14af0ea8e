/*
 * A grid page of the emoticon panel. It lists every code point from Emoji.FIRST to Emoji.LAST as a
 * one-character string, plus a delete key, and reports the tapped key's string to mListener. It
 * also supplies the first emoji, drawn as text, as its tab icon.
 */
package io.rong.toolkit.emoticon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import io.rong.toolkit.tools.RongUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情选择页: a grid of the emoji, the delete key last.
 */
public class EmojiPickerView extends BaseEmoticonPickerView {

    /**
     * Internal key for the delete cell. It is shown as a symbol, but the listener receives this
     * string.
     */
    private static final String DELETE = "/DEL";

    public EmojiPickerView(Context context) {
        super(context);
        final List<String> keys = new ArrayList<String>();
        // Inclusive bounds give 80 emoji. With the delete key that is 81 cells, so the 8-column
        // grid has 10 full rows and the delete key alone on the 11th.
        for (int codePoint = Emoji.FIRST; codePoint <= Emoji.LAST; codePoint++) {
            // These code points lie above U+FFFF, so toChars returns a surrogate pair and each key
            // is two chars long.
            keys.add(new String(Character.toChars(codePoint)));
        }
        keys.add(DELETE);
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, keys) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setGravity(Gravity.CENTER);
                cell.setMinHeight(RongUtils.dip2px(40));
                // Replaces the adapter's default text so the delete cell shows a symbol instead of
                // its internal key.
                cell.setText(DELETE.equals(keys.get(position)) ? "⌫" : keys.get(position));
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // Grid positions match keys indices, so position 80 sends the delete key.
                    mListener.onEmojiSelected(keys.get(position));
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The first emoji, drawn as the tab's icon. */
    @Override
    public Drawable obtainDrawable(Context context) {
        final String icon = new String(Character.toChars(Emoji.FIRST));
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        return new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                paint.setTextSize(getBounds().height() * 0.8f);
                // Shifting the baseline by minus half of (ascent + descent) puts the glyph's
                // vertical middle at the bounds' centre.
                canvas.drawText(icon, getBounds().exactCenterX(), getBounds().exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // Translucent, since only the glyph pixels are painted.
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
