/*
 * Wraps a video element. It builds one from a file path for sending, shows a frame of the video in
 * the chat bubble and, on tap, hands the file to an installed video player. The path is always
 * read from element 0, so a message built elsewhere must carry the video element first.
 */
package com.valdeza.ehealth.model.entity.tim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.adapter.message.ChatMessageAdapter;
import com.valdeza.ehealth.util.FileUtil;
import com.tencent.TIMMessage;
import com.tencent.TIMVideoElem;

/**
 * 小视频消息: one video element holding the video's file path.
 */
public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message) {
        // Element 0 must be a TIMVideoElem.
        this.message = message;
    }

    /**
     * 构造小视频消息,用于发送
     *
     * @param path 视频文件路径
     */
    public VideoMessage(String path) {
        message = new TIMMessage();
        TIMVideoElem elem = new TIMVideoElem();
        elem.setVideoPath(path);
        message.addElement(elem);
    }

    private String getPath() {
        return ((TIMVideoElem) message.getElement(0)).getVideoPath();
    }

    /**
     * A frame of the video (the video icon when none can be taken); a tap plays it in a video app.
     */
    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        ImageView imageView = new ImageView(ISATApplication.getInstance());
        // The frame is decoded from the file on every call of showMessage; null comes back when
        // the file cannot be read as a video.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb != null) {
            imageView.setImageBitmap(thumb);
        } else {
            imageView.setImageResource(R.drawable.ic_im_video);
        }
        getBubbleView(viewHolder).addView(imageView);
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(context);
            }
        });
        showStatus(viewHolder);
    }

    private void play(Context context) {
        Uri uri = FileUtil.getUri(getPath(), context);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // The read grant lets the player open the URI that FileUtil builds for the path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no app able to play video the tap does nothing, which avoids the
        // ActivityNotFoundException that startActivity would throw.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public String getSummary() {
        return ISATApplication.getInstance().getString(R.string.summary_video);
    }

    @Override
    public void save() {

    }
}
