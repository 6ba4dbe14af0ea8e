/*
 * Builds its layout in code: a 3-column grid of thumbnails above a send button. The image list is
 * filled once in onCreate from the media store, newest first. It falls back to the pictures folder
 * only when the store yields nothing. Tapping toggles an image in the selected list, dims it, and
 * enables send while anything is marked. Send returns the selected Uris in tap order as RESULT_OK.
 */
package io.rong.toolkit.plugin.image;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.rong.toolkit.tools.RongUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 图片选择: shows the device's images (the media store's, else the files in the pictures folder);
 * tapping marks or unmarks one, and send returns the marked images' Uris under EXTRA_RESULT.
 */
public class PictureSelectorActivity extends Activity {

    public static final String EXTRA_RESULT = "io.rong.toolkit.intent.extra.RETURN_RESULT";

    /**
     * All images shown, in grid order; filled once by loadImages before the adapter is set.
     */
    private final ArrayList<Uri> images = new ArrayList<Uri>();
    /**
     * Marked images in the order they were tapped, which is the order returned.
     */
    private final ArrayList<Uri> selected = new ArrayList<Uri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImages();
        final Button send = new Button(this);
        send.setText("发送");
        // Disabled until an image is marked, so send never returns an empty list.
        send.setEnabled(false);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT, selected));
                finish();
            }
        });
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Uri getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when given one; the size and scale type are still set
                // each time.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(PictureSelectorActivity.this);
                image.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, RongUtils.dip2px(110)));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Decoded again on the main thread whenever a cell is bound; a null thumbnail
                // leaves the cell blank.
                image.setImageBitmap(thumbnail(images.get(position)));
                // Dimmed cells mark the selection, so recycled cells must be reset here from the
                // selected list.
                image.setAlpha(selected.contains(images.get(position)) ? 0.4f : 1f);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = images.get(position);
                // remove returns false when the image was not marked, so one tap toggles: marked
                // images are unmarked, others added.
                if (!selected.remove(uri)) {
                    selected.add(uri);
                }
                // The tapped cell is updated directly, without redrawing the whole grid.
                view.setAlpha(selected.contains(uri) ? 0.4f : 1f);
                send.setEnabled(!selected.isEmpty());
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the grid take all space above the button.
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row becomes a content Uri built from the collection Uri plus the row id.
                images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // The folder is listed in any case, but its files are used only when the media store gave
        // no images.
        if (images.isEmpty() && files != null) {
            for (File file : files) {
                // The name is lowercased first, so extensions match in any case; other files are
                // skipped.
                if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                    images.add(Uri.fromFile(file));
                }
            }
        }
    }

    /** The image cut down to about 256 px, or null when it can't be read. */
    private Bitmap thumbnail(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Example: a 4000x3000 image gives 4000/256 = 15; the decoder rounds that down to a
            // power of two, 8, giving 500x375. Images up to 511 px on their longer side stay at 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure here, including a missing stream or a bad image, gives null.
            return null;
        }
    }
}
