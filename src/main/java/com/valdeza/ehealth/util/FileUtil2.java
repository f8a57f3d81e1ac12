package com.valdeza.ehealth.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valdeza.ehealth.storage.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File reading and writing under the app's storage folders (storage.StoragePaths) and the public
 * download folders. getFilePath(String) is the same as getPath(String).
 */
public class FileUtil2 {

    public enum FileType {
        AUDIO(StoragePaths.audioDir, ".amr");

        final String dir;
        final String suffix;

        FileType(String dir, String suffix) {
            this.dir = dir;
            this.suffix = suffix;
        }
    }

    /** A new, empty file of the type, named by the current time, in the type's folder. */
    public static File createFile(FileType type) {
        File dir = new File(type.dir);
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, name + type.suffix);
    }

    /** Path of a named file in the app folder. */
    public static String getPath(String fileName) {
        return StoragePaths.appDir + fileName;
    }

    public static String getFilePath(String fileName) {
        return getPath(fileName);
    }

    /**
     * Local path for a picked file's uri: the path itself for file:// uris, the media store's
     * path when the provider gives one, otherwise a copy of the content in the image cache
     * folder. Null when the content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = column >= 0 ? cursor.getString(column) : null;
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File copy = new File(StoragePaths.cacheDir, "pick_" + System.currentTimeMillis());
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            copy.getParentFile().mkdirs();
            OutputStream out;
            try {
                out = new FileOutputStream(copy);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            copyAndClose(in, out);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** True when the file exists in the public folder of the given type (e.g. DIRECTORY_DOWNLOADS). */
    public static boolean isFileExist(String fileName, String publicDirType) {
        return new File(Environment.getExternalStoragePublicDirectory(publicDirType), fileName).exists();
    }

    /** Writes data to the file in the public folder of the given type; null when writing fails. */
    public static File saveFile(byte[] data, String fileName, String publicDirType) {
        File dir = Environment.getExternalStoragePublicDirectory(publicDirType);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            writeFile(data, file);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the Base64 image text, decoded, to path; null when writing fails. */
    public static File saveToFile(String base64Image, String path) {
        File file = new File(path);
        try {
            writeFile(Base64Codec.decode(base64Image), file);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the bytes to the named file in the app folder (see getPath(String)). */
    public static void writeBytes(byte[] data, String fileName) {
        try {
            writeFile(data, new File(getPath(fileName)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file's content as UTF-8 text; null when it cannot be read. */
    public static String readText(File file) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyAndClose(new FileInputStream(file), out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Saves the drawable as a PNG in the share folder and returns its path; null when that fails. */
    public static String saveDrawableToFile(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        File file = new File(StoragePaths.shareDir, "share_" + System.currentTimeMillis() + ".png");
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void writeFile(byte[] data, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void copyAndClose(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
