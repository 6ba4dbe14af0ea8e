/*
 * Drives choosing a profile photo across several activity results. The expected order:
 * showImagePickDialog, then on 5001 or 5002 in onActivityResult copy a gallery pick with
 * copyImageUri, call cropImageUri, and on 5003 read the final image at getCurrentUri(). Each
 * camera shot or copy replaces the static currentUri with a new timestamped file in the cache
 * directory, and the crop writes to whatever currentUri then holds, so it must already be set when
 * cropImageUri runs.
 */
package com.jalterel.yanguang.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalterel.yanguang.permission.Acp;
import com.jalterel.yanguang.permission.AcpListener;
import com.jalterel.yanguang.permission.AcpOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 头像选择: camera (request 5001) or gallery (5002), then a square crop (5003). Every step writes
 * to the current file, whose file Uri getCurrentUri() returns.
 */
public class ImageUtils {

    public static final int REQUEST_CODE_CAMERA = 5001;
    public static final int REQUEST_CODE_GALLERY = 5002;
    public static final int REQUEST_CODE_CROP = 5003;

    /**
     * Static, so every step and every caller shares it; it stays null until a camera shot or copy
     * creates the first file.
     */
    private static Uri currentUri;

    public static Uri getCurrentUri() {
        return currentUri;
    }

    /** a new file per pick, so the image views don't show a cached older picture */
    private static Uri newUri(Activity activity) {
        // Falls back to the internal cache when external storage is not available.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        currentUri = Uri.fromFile(new File(dir, "head_" + System.currentTimeMillis() + ".jpg"));
        return currentUri;
    }

    public static void showImagePickDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("设置头像").setItems(new String[]{"拍照", "从相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The camera path goes through a permission request first; the gallery
                            // path asks for none here.
                            openCamera(activity);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
                        }
                    }
                }).show();
    }

    private static void openCamera(final Activity activity) {
        Acp.getInstance(activity).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app writes the photo into the new file, which becomes
                        // getCurrentUri().
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri(activity));
                        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
                    }

                    @Override
                    public void onDenied(List<String> permission) {
                    }
                });
    }

    /** copies the picked image into a new current file */
    public static void copyImageUri(Activity activity, Uri uri) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            // The new file replaces currentUri before the copy, so the crop that follows writes
            // over this copy.
            OutputStream out = new FileOutputStream(newUri(activity).getPath());
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read signals end of stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            out.close();
        } catch (Exception e) {
            // On failure the current file may be empty or partial, and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * crops the image to a width x height square into the current file and answers 5003; without
     * a crop app on the device the image is center-cropped here
     */
    public static void cropImageUri(Activity activity, Uri uri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // Output goes to currentUri, not to uri; when both point to the same file the crop
        // overwrites its own source.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Lets the crop app read the source Uri and write the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_CROP);
            // The crop app's answer comes later through onActivityResult, so nothing more is done
            // here.
            return;
        } catch (ActivityNotFoundException ignored) {
        }
        try {
            // The fallback reads uri as a file path, so it works for file Uris such as those
            // newUri makes.
            Bitmap source = BitmapFactory.decodeFile(uri.getPath());
            int side = Math.min(source.getWidth(), source.getHeight());
            // Centered square: a 4000x3000 photo gives side 3000 at x offset 500 and y offset 0.
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            OutputStream out = new FileOutputStream(currentUri.getPath());
            Bitmap.createScaledBitmap(square, width, height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Delivers a 5003 result with RESULT_OK to the activity, as a crop app would, so the
            // caller handles both cases the same way.
            activity.createPendingResult(REQUEST_CODE_CROP, new Intent(), 0).send(Activity.RESULT_OK);
        } catch (Exception e) {
            // An image that can't be decoded or written ends here, and no 5003 result is sent.
            e.printStackTrace();
        }
    }
}
