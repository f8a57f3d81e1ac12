package com.valdeza.ehealth.model.entity.tim;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.ui.activity.tim.ImageViewActivity;
import com.valdeza.ehealth.ui.adapter.message.ChatMessageAdapter;
import com.valdeza.ehealth.util.FileUtil2;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 图片消息: one image element holding the picture's file path.
 */
public class ImageMessage extends Message {

    /**
     * Largest side of the picture in the bubble, in dp.
     */
    private static final int MAX_SIZE_DP = 150;

    public ImageMessage(TIMMessage message) {
        // Element 0 must be a TIMImageElem.
        this.message = message;
    }

    /**
     * 构造图片消息,用于发送
     *
     * @param path  图片路径
     * @param isOri 是否发送原图 (level 0 original, 1 compressed)
     */
    public ImageMessage(String path, boolean isOri) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        elem.setLevel(isOri ? 0 : 1);
        message.addElement(elem);
    }

    private String getPath() {
        return ((TIMImageElem) message.getElement(0)).getPath();
    }

    /**
     * The picture, at most 150dp on its longer side; a tap opens it full screen.
     */
    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        int maxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_SIZE_DP,
                context.getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(ISATApplication.getInstance());
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(maxSize);
        imageView.setMaxHeight(maxSize);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageLoaderFactory.getInstance().displayImage(context, imageView, Uri.fromFile(new File(getPath())), true);
        getBubbleView(viewHolder).addView(imageView);
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullScreen(context);
            }
        });
        showStatus(viewHolder);
    }

    /**
     * ImageViewActivity shows a file of the app's cache directory by name, so the picture is copied
     * there first (once, under a name made from the message id).
     */
    private void openFullScreen(Context context) {
        String name = "image_" + message.getMsgUniqueId();
        if (!new File(FileUtil2.getFilePath(name)).exists()) {
            byte[] data = readImage();
            if (data == null) {
                Toast.makeText(context, context.getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                return;
            }
            FileUtil2.writeBytes(data, name);
        }
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra("filename", name);
        context.startActivity(intent);
    }

    private byte[] readImage() {
        try {
            return Files.readAllBytes(new File(getPath()).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getSummary() {
        return ISATApplication.getInstance().getString(R.string.summary_image);
    }

    /**
     * Saves the picture into Downloads under its file name; an existing file of that name is kept.
     */
    @Override
    public void save() {
        if (message == null) return;
        ISATApplication app = ISATApplication.getInstance();
        String fileName = new File(getPath()).getName();
        byte[] data = readImage();
        if (data == null) {
            Toast.makeText(app, app.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
        } else if (FileUtil2.isFileExist(fileName, Environment.DIRECTORY_DOWNLOADS)) {
            Toast.makeText(app, app.getString(R.string.save_exist), Toast.LENGTH_SHORT).show();
        } else {
            File file = FileUtil2.saveFile(data, fileName, Environment.DIRECTORY_DOWNLOADS);
            if (file != null) {
                Toast.makeText(app, app.getString(R.string.save_succ) + "path : " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, app.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
