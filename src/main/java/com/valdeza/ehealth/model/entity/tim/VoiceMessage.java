/*
 * Wraps an IM message whose first element is a sound element and renders it as a chat bubble
 * showing a speaker icon and the duration. The constructors either wrap an existing TIMMessage or
 * build a new one holding a single TIMSoundElem, made from raw bytes or from a file path, with its
 * duration. showMessage lays out the icon and text, puts them into the bubble from the ViewHolder,
 * and sets a click listener that passes the icon's animation to playAudio. playAudio fetches the
 * sound bytes through the SDK callback, writes them to a new audio file, and plays that file with
 * the shared VoicePlayer. It animates the icon until playback stops.
 */
package com.valdeza.ehealth.model.entity.tim;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.adapter.message.ChatMessageAdapter;
import com.valdeza.ehealth.util.FileUtil2;
import com.valdeza.ehealth.util.chat.VoicePlayer;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 语音对象
 *
 */

public class VoiceMessage extends Message {
    private final static String TAG = "VoiceMessage";

    /**
     * 用于显示已有消息
     *
     * @param message 已有消息
     */
    public VoiceMessage(TIMMessage message) {
        // Any existing message is accepted as is, but showMessage and playAudio later cast element
        // 0 to TIMSoundElem, so the first element must be a sound element.
        this.message = message;
    }

    /**
     * 用于构造一条语音消息
     *
     * @param length 语音时长
     * @param data   语音数据
     */
    public VoiceMessage(long length, byte[] data) {
        // The sound element is the only element added, which keeps it at index 0, where
        // showMessage and playAudio look for it.
        this.message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setData(data);
        elem.setDuration(length);
        this.message.addElement(elem);
    }

    /**
     * 用于构造一条语音消息
     *
     * @param length 语音时长
     * @param path   语音文件路径
     */
    public VoiceMessage(long length, String path) {
        // Same as the byte-array constructor, except that the element refers to a file path
        // instead of holding the data.
        this.message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(path);
        elem.setDuration(length);
        this.message.addElement(elem);
    }

    /**
     * 显示消息
     *
     * @param viewHolder 界面样式
     * @param context    显示消息的上下文
     */
    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, final Context context) {
        // The views are created with the application instance, while the pixel sizes further down
        // use the display metrics of the passed context.
        final LinearLayout linearLayout = new LinearLayout(ISATApplication.getInstance());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        final ImageView imageView = new ImageView(ISATApplication.getInstance());
        // Own and received messages use mirrored resources, and either resource must be an
        // AnimationDrawable, because the next line casts the background to that type.
        imageView.setBackgroundResource(message.isSelf() ? R.drawable.right_voice : R.drawable.left_voice);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        TextView textView = new TextView(ISATApplication.getInstance());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(ISATApplication.getInstance().getResources().getColor(isSelf() ? R.color.white : R.color.black));
        // The label is the duration followed by a closing quote mark; for example, a duration of 5
        // gives 5’.
        textView.setText(String.valueOf(((TIMSoundElem) message.getElement(0)).getDuration()) + "’");

        // The icon is 14 dp wide and 18 dp high, converted to pixels; at a density of 2.0 that is
        // 28 by 36 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                context.getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());

        LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParamsHW = new LinearLayout.LayoutParams(width, height);
        // Own messages place the text before the icon, and received ones place the icon before the
        // text. The 10 px left margin always goes on the second view, which puts a gap between the
        // two.
        if (message.isSelf()) {
            linearLayout.addView(textView);
            layoutParamsHW.setMargins(10, 0 , 0, 0);
            imageView.setLayoutParams(layoutParamsHW);
            linearLayout.addView(imageView);
        } else {
            imageView.setLayoutParams(layoutParamsHW);
            linearLayout.addView(imageView);
            layoutParamsWW.setMargins(10, 0 , 0, 0);
            textView.setLayoutParams(layoutParamsWW);
            linearLayout.addView(textView);
        }

        // Clearing first stops a recycled holder from keeping views left over from an earlier
        // message under this layout.
        clearView(viewHolder);
        getBubbleView(viewHolder).addView(linearLayout);
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation of this bubble's own icon is passed on, so the tapped icon is the
                // one that animates.
                playAudio(animationDrawable);
            }
        });
        showStatus(viewHolder);
    }

    @Override
    public void save() {

    }

    @Override
    public String getSummary() {
        // The summary is a fixed string resource, the same for every voice message.
        return ISATApplication.getInstance().getString(R.string.summary_voice);
    }

    /**
     * 播放语音
     */
    private void playAudio(final AnimationDrawable animationDrawable) {
        TIMSoundElem e = (TIMSoundElem) message.getElement(0);
        // The sound bytes arrive asynchronously through this callback, not as a return value.
        e.getSound(new TIMValueCallBack<byte[]>() {

            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(byte[] data) {
                try {
                    // Each playback writes the bytes to a newly created audio file. The output
                    // stream is closed in finally before the file is reopened for reading, so the
                    // player reads the complete data.
                    File file = FileUtil2.createFile(FileUtil2.FileType.AUDIO);
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    FileInputStream fis = new FileInputStream(file);
                    VoicePlayer.getInstance().play(fis);
                    // The animation starts after play has been called. The stop listener then
                    // returns the icon to its first frame, so it looks idle again once playback
                    // ends.
                    animationDrawable.start();
                    VoicePlayer.getInstance().setStopListener(new VoicePlayer.PlaybackStopListener() {
                        @Override
                        public void onStop() {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }
                    });
                } catch (IOException e) {
                    // An IOException thrown before the start call leaves the animation stopped,
                    // and the error is only logged.
                    Log.e(TAG, "Failed to prepare audio file for playback", e);
                }


            }
        });
    }
}
