/*
 * Previews a local image and hands the user's choice back to the caller. onCreate reads the "path"
 * extra and wires the title bar's action to return that path with the state of the original-size
 * checkbox. showImage reads the image bounds, picks a power-of-two sample size, labels the
 * checkbox with the file size, and shows the decoded bitmap scaled to the display and rotated by
 * its EXIF orientation. A file that does not exist, or one with neither bytes nor readable bounds,
 * closes the activity without a result.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.widget.chat.TemplateTitle;

import java.io.File;
import java.io.IOException;

public class ImagePreviewActivity extends Activity {

    private String imagePath;
    private CheckBox isOriCheckBox;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_image_preview );

        imagePath=getIntent().getStringExtra( "path" );
        isOriCheckBox = (CheckBox) findViewById( R.id.isOri);

        TemplateTitle mTitleBar = (TemplateTitle) findViewById( R.id.imagePreviewTitle );
        mTitleBar.setMoreTextAction(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The result carries the path unchanged and isOri as a boolean; setResult runs
                // before finish so the caller receives it.
                Intent intent = new Intent();
                intent.putExtra( "path", imagePath );
                intent.putExtra( "isOri",isOriCheckBox.isChecked());
                setResult( RESULT_OK, intent );
                finish();
            }
        } );

        showImage();
    }

    private void showImage(){
        if(imagePath.equals( "" )){
            return;
        }
        File imgFile = new File(imagePath);
        if(imgFile.exists()){
            BitmapFactory.Options op = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and
            // allocates no pixels.
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, op);
            if(imgFile.length() == 0 && op.outWidth == 0) {
                finish();
                return;
            }
            // A zero-length file with readable bounds gets a size derived from its pixels for the
            // label: 600x300 gives 180000 / 3 = 60000 bytes.
            long s = imgFile.length();
            if(s == 0) {
                s = op.outWidth * op.outHeight / 3;
            }
            int width = op.outWidth;
            int height = op.outHeight;

            int windowWidth;
            int windowHeight;
            // The longer side of the image is fitted to the matching display side and the other
            // follows the aspect ratio: a 4000x3000 image on a 1080-wide display gives a 1080x810
            // window.
            if (width > height) {
                windowWidth = getWindowManager().getDefaultDisplay().getWidth();
                windowHeight = (windowWidth * height) / width;
            } else {
                windowHeight = getWindowManager().getDefaultDisplay().getHeight();
                windowWidth = (windowHeight * width) / height;

            }

            // Starting from half the size, the sample size doubles while both sides still exceed
            // the window. For 4000x3000 into 1080x810, 1500 > 810 and 2000 > 1080 give 2; then 750
            // is not above 810, so decoding runs at 2.
            int sampleSize = 1;
            if (height > windowHeight || width > windowWidth) {
                int heightSize = height / 2;
                int widthSize = width / 2;
                while ((heightSize / sampleSize) > windowHeight && (widthSize / sampleSize) > windowWidth) {
                    sampleSize *= 2;
                }
            }
            isOriCheckBox.setText(getString(R.string.chat_image_preview_ori)
                    + "(" + formatSize(s) + ")");

            ExifInterface exifInterface = null;
            try {
                op.inSampleSize = sampleSize;
                op.inJustDecodeBounds = false;

                // These factors map the sampled size onto the window. In the example, 1080 / 2000
                // and 810 / 1500 both give 0.54, so the matrix shrinks the decoded bitmap to the
                // window size.
                float scaleWidth = ((float) windowWidth) / (width / sampleSize);
                float scaleHeight = ((float) windowHeight) / (height / sampleSize);
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);

                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, op);
                if (bitmap == null) {
                    Toast.makeText(ImagePreviewActivity.this, getString(R.string.chat_image_preview_load_err), Toast.LENGTH_SHORT).show();
                    return;
                }
                exifInterface = new ExifInterface(imagePath);
                int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // The 90, 180 and 270 degree EXIF tags are applied. Other orientations keep the
                // decoded orientation.
                switch (result) {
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
                // createBitmap applies the scale and any rotation in one filtered pass, and its
                // output is the bitmap that is shown.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                ImageView imageView = (ImageView) findViewById( R.id.image );
                imageView.setImageBitmap( bitmap );
            } catch (IOException e) {
                Toast.makeText(ImagePreviewActivity.this, getString(R.string.chat_image_preview_load_err), Toast.LENGTH_SHORT).show();
            }
        }else{
            finish();
        }
    }

    /**
     * Formats a byte count using integer division, so values round down: 500 gives 500B, 1536
     * gives 1K and 5000000 gives 4M.
     */
    private String formatSize(long s) {
        StringBuilder sb = new StringBuilder();

        if(s < 1024) {
            sb.append(s);
            sb.append("B");
        } else if(s < 1024 * 1024) {
            s = s / 1024;
            sb.append(s);
            sb.append("K");
        } else {
            s = s / 1024 / 1024;
            sb.append(s);
            sb.append("M");
        }

        return sb.toString();
    }
}
