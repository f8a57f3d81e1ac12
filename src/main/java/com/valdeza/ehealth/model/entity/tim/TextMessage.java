/*
 * Turns chat text with emoticons into IM message elements and back. The Editable constructor walks
 * the input's ImageSpans in position order, making a face element for each span over digits and
 * text elements for what lies between them. getString rebuilds that digits-under-image form, and
 * getSummary flattens it into plain text with emoticon names. showMessage renders the getString
 * form in the bubble.
 */
package com.valdeza.ehealth.model.entity.tim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.adapter.message.ChatMessageAdapter;
import com.valdeza.ehealth.util.chat.EmojiList;
import com.tencent.TIMElem;
import com.tencent.TIMFaceElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 文本消息: text with emoticons. ChatInput puts an emoticon into the input as its index digits
 * covered by an ImageSpan; such a span becomes a face element, the rest text elements.
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * 构造文本消息,用于发送 (and for drafts)
     */
    public TextMessage(Editable s) {
        message = new TIMMessage();
        ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
        // The walk below needs the spans from left to right to cut out the text between them.
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return s.getSpanStart(a) - s.getSpanStart(b);
            }
        });
        // pos is the end of the text already turned into elements.
        int pos = 0;
        for (ImageSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // A span starting inside text already consumed overlaps an earlier one and is skipped.
            if (start < pos) {
                continue;
            }
            int index;
            try {
                index = Integer.parseInt(s.subSequence(start, end).toString());
            } catch (NumberFormatException e) {
                // A span whose covered text is not a number adds no face and leaves pos where it
                // is, so its characters go out as part of the next text element. E.g. "hi" + span
                // over "12" + "!" gives text "hi", face 12, text "!".
                continue;
            }
            addText(s.subSequence(pos, start).toString());
            TIMFaceElem face = new TIMFaceElem();
            face.setIndex(index);
            message.addElement(face);
            pos = end;
        }
        // Adds the tail after the last face; an empty Editable yields a message with no elements.
        addText(s.subSequence(pos, s.length()).toString());
    }

    private void addText(String text) {
        // Empty pieces, such as the gap between two adjacent emoticons, add no element.
        if (text.length() > 0) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            message.addElement(elem);
        }
    }

    /**
     * The elements as they appear in the input: text, and each emoticon as its index digits covered
     * by the emoticon's picture (assets emoticon/N.png), as ChatInput writes them.
     */
    public static CharSequence getString(List<TIMElem> elems, Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (TIMElem elem : elems) {
            if (elem instanceof TIMTextElem) {
                builder.append(((TIMTextElem) elem).getText());
            } else if (elem instanceof TIMFaceElem) {
                String index = String.valueOf(((TIMFaceElem) elem).getIndex());
                SpannableString face = new SpannableString(index);
                Bitmap bitmap = loadEmoticon(context, index);
                // Without a matching asset image, the face still shows as its bare index digits.
                if (bitmap != null) {
                    face.setSpan(new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE), 0, index.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                builder.append(face);
            }
        }
        return builder;
    }

    private static Bitmap loadEmoticon(Context context, String index) {
        // try-with-resources closes the asset stream; a missing file gives null.
        try (InputStream in = context.getAssets().open("emoticon/" + index + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private List<TIMElem> elems() {
        List<TIMElem> elems = new ArrayList<>();
        for (int i = 0; i < message.getElementCount(); i++) {
            elems.add(message.getElement(i));
        }
        return elems;
    }

    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, Context context) {
        // clearView empties the reused bubble first, so no content from the row's previous message
        // stays.
        clearView(viewHolder);
        TextView tv = new TextView(ISATApplication.getInstance());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Own messages get white text, others' black.
        tv.setTextColor(ISATApplication.getInstance().getResources().getColor(isSelf() ? R.color.white : R.color.black));
        tv.setText(getString(elems(), context));
        getBubbleView(viewHolder).addView(tv);
        showStatus(viewHolder);
    }

    /**
     * The text, with each emoticon as its bracketed name from EmojiList.
     */
    @Override
    public String getSummary() {
        StringBuilder summary = new StringBuilder();
        for (TIMElem elem : elems()) {
            if (elem instanceof TIMTextElem) {
                summary.append(((TIMTextElem) elem).getText());
            } else if (elem instanceof TIMFaceElem) {
                int index = ((TIMFaceElem) elem).getIndex();
                // Indexes outside EmojiList are left out of the summary rather than failing.
                if (index >= 0 && index < EmojiList.emojis.length) {
                    summary.append(EmojiList.emojis[index]);
                }
            }
        }
        return summary.toString();
    }

    @Override
    public void save() {

    }
}
