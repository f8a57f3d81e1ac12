// Stand-in for PictureSelector: picks images through the system's content picker or camera and hands the chosen files
// back as LocalMedia from the result Intent (content is copied to a local file so callers get a path). Preview shows
// one image in a dialog. Only the members this app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a pick, starts the system content picker or camera, and turns the Intent that comes back
 * into LocalMedia paths, keeping the last started pick in a static field so its options can shape
 * the result. Unlike the library, it shows no gallery or camera screen of its own, so whichever
 * app answers the Intent decides what the user sees.
 */
public final class PictureSelector {
    private static final String TAG = "PictureSelector";

    /** The pick last started; its options shape the result. */
    static PictureSelectionModel pending;
    private static Context appContext;

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        Context context = activity != null ? activity : fragment.getContext();
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    /**
     * The mimeType argument is ignored and the picker always offers images. In the library, this
     * argument chooses whether images, video or audio are offered.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, true);
    }

    void startForResult(Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (android.content.ActivityNotFoundException e) {
            Log.w(TAG, "no picker for " + intent.getAction(), e);
        }
    }

    /** Shows the image at position full screen; a tap closes it. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        Context context = activity != null ? activity : fragment.getActivity();
        if (context == null || medias == null || position < 0 || position >= medias.size()) {
            return;
        }
        String path = medias.get(position).getPath();
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (PictureMimeType.isHttp(path)) {
            Glide.with(context).load(path).into(imageView);
        } else if (path != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * The picked images of a result: the selection the pick started with, then each returned image (content copied
     * into the output directory, a camera thumbnail saved as JPEG there), at most maxSelectNum in all.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // The library reads the selection from extras that its own picker activity puts into the
        // result. Here the options come from the static pending pick, so a result handled after a
        // later pick has started uses that later pick's options.
        PictureSelectionModel model = pending;
        pending = null;
        List<LocalMedia> result = new ArrayList<>();
        if (model != null && model.selectionMode != PictureConfig.SINGLE) {
            result.addAll(model.selectionMedia);
        }
        if (data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                String path = toPath(uri, model);
                if (path != null) {
                    result.add(new LocalMedia(path, PictureMimeType.ofImage()));
                }
            }
            if (uris.isEmpty() && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                String path = saveBitmap((Bitmap) data.getExtras().get("data"), model);
                if (path != null) {
                    result.add(new LocalMedia(path, PictureMimeType.ofImage()));
                }
            }
        }
        if (model != null && model.maxSelectNum > 0 && result.size() > model.maxSelectNum) {
            result = new ArrayList<>(result.subList(0, model.maxSelectNum));
        }
        return result;
    }

    private static File outputDir(PictureSelectionModel model) {
        File dir = model != null && model.outputCameraPath != null ? new File(model.outputCameraPath)
                : appContext != null ? new File(appContext.getCacheDir(), "picture_selector") : null;
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String toPath(Uri uri, PictureSelectionModel model) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = outputDir(model);
        if (appContext == null || dir == null) {
            return uri.toString();
        }
        File target = new File(dir, "pick_" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
        try {
            InputStream in = appContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot copy " + uri, e);
            return null;
        }
    }

    private static String saveBitmap(Bitmap bitmap, PictureSelectionModel model) {
        File dir = outputDir(model);
        if (dir == null) {
            return null;
        }
        File target = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "cannot save camera picture", e);
            return null;
        }
    }
}
