/*
 * Shows a stored image full screen until the user taps anywhere on it. FileUtil2 turns the
 * "filename" extra into a path. decodeSampledBitmap then reads the bounds, picks a power-of-two
 * sample size aimed at half the display, decodes the image and rotates it by its EXIF orientation.
 * The view is filled only when a bitmap comes back.
 */
package com.valdeza.ehealth.ui.activity.tim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.util.FileUtil2;

import java.io.IOException;

public class ImageViewActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // The fullscreen flag is set before setContentView, so the layout is shown without the
        // status bar.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView( R.layout.activity_image_view );

        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root);
        rootView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        } );
        Intent intent=getIntent();
        String filename=intent.getStringExtra("filename");

        ImageView imageView = (ImageView) findViewById( R.id.image );
        Bitmap bitmap = decodeSampledBitmap(FileUtil2.getFilePath(filename));
        if(bitmap != null){
            imageView.setImageBitmap( bitmap );
        }
    }

    //decode bitmap
    private Bitmap decodeSampledBitmap(String fileName) {

        // Returns null after a file-not-found toast when decoding fails, and returns null without
        // a toast when reading EXIF throws, so the caller checks for null.
        Bitmap bitmap=null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(fileName, options);

        int width = options.outWidth;
        int height = options.outHeight;

        int windowWidth;
        int windowHeight;

        // The target is half the display on the image's longer side: a 3000x4000 image on a
        // 1920-high display gives 960 high and 960 * 3000 / 4000 = 720 wide.
        if (width > height) {
            windowWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
            windowHeight = (windowWidth * height) / width;
        } else {
            windowHeight = getWindowManager().getDefaultDisplay().getHeight() / 2;
            windowWidth = (windowHeight * width) / height;

        }

        // Starting from half the size, the sample size doubles while both sides still exceed the
        // target. For 3000x4000 into 720x960, 2000 and 1500 give 2, then 1000 and 750 give 4, and
        // 500 stops it, so the image decodes at about 750x1000.
        int sampleSize = 1;
        if (height > windowHeight || width > windowWidth) {
            int heightSize = height / 2;
            int widthSize = width / 2;

            // 计算出实际高宽和目标高宽的比率
            while ((heightSize / sampleSize) > windowHeight
                    && (widthSize / sampleSize) > windowWidth) {
                sampleSize *= 2;
            }
        }

        try {
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;

            // This matrix only rotates; no scaling to the target follows the sampling.
            Matrix matrix=new Matrix();

            bitmap=BitmapFactory.decodeFile(fileName, options);

            if(bitmap == null) {
                Toast.makeText(this, getString( R.string.file_not_found ), Toast.LENGTH_SHORT).show();
                return null;
            }

            ExifInterface exifInterface = new ExifInterface(fileName);
            int result= exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (result){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;

            }
            bitmap= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return bitmap;
        } catch (IOException e) {
            return null;
        }

    }
}
