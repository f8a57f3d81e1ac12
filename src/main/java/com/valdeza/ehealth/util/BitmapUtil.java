package com.valdeza.ehealth.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.support.v4.widget.NestedScrollView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.storage.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps: Base64 text for upload, decoding picked or cropped images, screenshots of a view, and
 * the system crop screen. Names used interchangeably by callers: decodeUri = decodeBitmap;
 * encodeImage(String) = encode = fileToBase64; bitmapToBase64 = encodeBitmap = encodeImage(Bitmap);
 * saveScreenshot = captureScreen = captureScrollView; startCrop = cropImage.
 */
public class BitmapUtil {

    /** Request code the crop screen answers with. */
    public static final int REQUEST_CROP = 909;

    /** The bitmap as PNG, in Base64 text. */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64Codec.encode(out.toByteArray());
    }

    public static String encodeBitmap(Bitmap bitmap) {
        return bitmapToBase64(bitmap);
    }

    public static String encodeImage(Bitmap bitmap) {
        return bitmapToBase64(bitmap);
    }

    /** The bytes of the image file, in Base64 text; "" when the file cannot be read. */
    public static String encodeImage(String path) {
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return Base64Codec.encode(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encode(String path) {
        return encodeImage(path);
    }

    public static String fileToBase64(String path) {
        return encodeImage(path);
    }

    /**
     * Decodes the image at the uri; for a file:// uri it is turned upright as its EXIF orientation
     * says. Null when it cannot be read or decoded.
     */
    public static Bitmap decodeUri(Uri uri) {
        Bitmap bitmap;
        try {
            InputStream in = ISATApplication.getInstance().getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return bitmap;
        }
        int degrees;
        try {
            int orientation = new ExifInterface(uri.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap decodeBitmap(Uri uri) {
        return decodeUri(uri);
    }

    /**
     * Draws the whole view (for a scroll view its full content) on white, saves it as a JPEG in
     * the share folder and returns the path; "" when that fails.
     */
    public static String saveScreenshot(Activity activity, View view) {
        View content = view;
        if ((view instanceof ScrollView || view instanceof NestedScrollView) && ((ViewGroup) view).getChildCount() > 0) {
            content = ((ViewGroup) view).getChildAt(0);
        }
        int width = content.getWidth();
        int height = content.getHeight();
        if (width <= 0 || height <= 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);
        File file = new File(StoragePaths.shareDir, "screenshot_" + System.currentTimeMillis() + ".jpg");
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }

    public static String captureScreen(Activity activity, NestedScrollView scrollView) {
        return saveScreenshot(activity, scrollView);
    }

    public static String captureScrollView(Activity activity, ScrollView scrollView) {
        return saveScreenshot(activity, scrollView);
    }

    /**
     * Opens the system crop screen on the image, square, writing the result to outputPath; the
     * fragment gets the answer with request code REQUEST_CROP.
     */
    public static void startCrop(Fragment fragment, Uri source, String outputPath) {
        File output = new File(outputPath);
        output.getParentFile().mkdirs();
        Uri outputUri = FileUtil.getUriForFile(fragment.getContext(), output);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Same as startCrop, for an image given by its file path. */
    public static void startCrop(Fragment fragment, String sourcePath, String outputPath) {
        startCrop(fragment, FileUtil.getUriForFile(fragment.getContext(), new File(sourcePath)), outputPath);
    }

    public static void cropImage(Fragment fragment, String sourcePath, String outputPath) {
        startCrop(fragment, sourcePath, outputPath);
    }
}
