/*
 * Shows a list of PerMindInfo entries. bindItem builds one sentence from the masked nickname and
 * the bracketed mind type name. bindMessage turns that sentence into colored, clickable text and
 * fills the time, the avatar and an optional description.
 */
package com.valdeza.ehealth.ui.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.PerMindInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.ehealth.util.NameMasker;

import java.util.List;

public class PerMindAdapter extends BaseRecyclerAdapter {
    List<PerMindInfo> mindList;

    public void setData(List<PerMindInfo> mindList) {
        this.mindList = mindList;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        PerMindInfo perMindInfo = mindList.get(position);
        // The bracketed type name is appended last, so bindMessage can find the span by length
        // alone: it is always the final mindType.length() characters.
        String mindType = "【" + perMindInfo.mindTypeName + "】";
        String mindStr = NameMasker.mask(perMindInfo.nickName) + "  送出一个" + mindType;
        bindMessage(holder, mindStr, perMindInfo.timeCommit, mindType, perMindInfo.userPhotoUrl, perMindInfo.mindDesp);
    }

    @Override
    public int getItemCount() {
        return mindList == null ? 0 : mindList.size();
    }

    private void bindMessage(CommonViewHolder holder, String contentStr, String timeStr, String mindType, String photoUrl, String mindDesc) {
        TextView tvContent = (TextView) holder.getView(R.id.tv_content);
        ImageView iv = (ImageView) holder.getView(R.id.iv_ava);
        // LinkMovementMethod draws a highlight behind a tapped ClickableSpan; a transparent
        // highlight color keeps the tap from showing a colored block.
        tvContent.setHighlightColor(Color.TRANSPARENT);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentStr);
        //超链接，心意
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Colors the span with the app primary color and drops the default link underline.
                ds.setColor(ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }
        };
        // Covers only the trailing type name, e.g. a 3-character mindType at the end of a
        // 12-character sentence spans indices 9 to 12.
        spannableStringBuilder.setSpan(clickableSpan, spannableStringBuilder.length() - mindType.length(), spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // A ClickableSpan receives taps only when its TextView uses LinkMovementMethod.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spannableStringBuilder);
        holder.setText(R.id.tv_time, DateUtil.formatDateString(timeStr, true, "yyyy-MM-dd HH:mm:ss"));
        // Uri.parse throws on null, so a missing photo URL is replaced by an empty string; avaRes
        // is passed for both fallback drawables.
        String imgUrl = photoUrl == null ? "" : photoUrl;
        int avaRes = AvatarRes.getDocAvatar(0, false);
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), iv, Uri.parse(imgUrl), true, avaRes, avaRes);
        boolean isShowDesc = !TextUtils.isEmpty(mindDesc);
        // Visibility is set on every bind because rows are recycled and may still show a previous
        // description.
        holder.setVisible(R.id.tv_msg, isShowDesc);
        if (isShowDesc) {
            holder.setText(R.id.tv_msg, mindDesc);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_send_gift;
    }
}
