/*
 * Wraps a file-element chat message. One constructor wraps a received message and the other builds
 * one from a local path. showMessage renders the file name as plain text in the bubble, and
 * getSummary gives a fixed label. save downloads the file bytes, writes them to the public
 * Downloads directory and reports the outcome with toasts. Every method that reads the file
 * element takes it as element 0 of the wrapped message.
 */
package com.valdeza.ehealth.model.entity.tim;

import android.content.Context;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.adapter.message.ChatMessageAdapter;
import com.valdeza.ehealth.util.FileUtil2;
import com.tencent.TIMFileElem;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.io.File;

/**
 * 文件消息
 */
public class FileMessage extends Message {

    /**
     * 构造文件消息,用于接收
     */
    public FileMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * 构造文件消息,用于发送
     */
    public FileMessage(String filePath) {
        //创建消息
        message = new TIMMessage();

        //添加文件内容
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(filePath);
        // Keeps the text after the last slash: /sdcard/docs/report.pdf gives report.pdf. For a
        // path with no slash, lastIndexOf returns -1, so substring(0) keeps the whole string.
        elem.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));

        //将elem添加到消息
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        // The cast throws if the first element is not a TIMFileElem.
        TIMFileElem e = (TIMFileElem) message.getElement(0);
        TextView t = new TextView(ISATApplication.getInstance());
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // isSelf picks white text for the user's own messages and black for everyone else's.
        t.setTextColor(ISATApplication.getInstance().getResources().getColor(isSelf() ? R.color.white : R.color.black));
        t.setText(e.getFileName());
        //添加到父View
        getBubbleView(holder).addView(t);
        //显示消息状态
        showStatus(holder);
    }

    @Override
    public String getSummary() {
        return ISATApplication.getInstance().getString(R.string.summary_file);
    }

    @Override
    public void save() {
        // With no wrapped message there is nothing to download.
        if (message == null) return;
        final TIMFileElem e = (TIMFileElem) message.getElement(0);
        // The download completes asynchronously. On an error the user is told the save failed.
        e.getFile(new TIMValueCallBack<byte[]>() {

            @Override
            public void onError(int code, String desc) {
                Toast.makeText(ISATApplication.getInstance(), ISATApplication.getInstance().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(byte[] data) {
                String fileName = e.getFileName();
                // The name is split on slashes again so that only its last segment is used as the
                // saved file name, even if the element stores a path.
                String[] str = fileName.split("/");
                fileName = str[str.length - 1];
                // An existing file with the same name is left untouched and only reported; nothing
                // is overwritten.
                if (FileUtil2.isFileExist(fileName, Environment.DIRECTORY_DOWNLOADS)) {
                    Toast.makeText(ISATApplication.getInstance(), ISATApplication.getInstance().getString(R.string.save_exist), Toast.LENGTH_SHORT).show();
                } else {
                    File file = FileUtil2.saveFile(data, fileName, Environment.DIRECTORY_DOWNLOADS);
                    // A null from saveFile is treated as a failed write and gets the same toast as
                    // a download error.
                    if (file != null) {
                        Toast.makeText(ISATApplication.getInstance(), ISATApplication.getInstance().getString(R.string.save_succ) + "path : " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ISATApplication.getInstance(), ISATApplication.getInstance().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
