/*
 * Binds news comments into rows that show the sender's avatar and nickname, the comment text, the
 * like count and the creation time. A reply's text starts with "@" and the receiver's nickname.
 * The reply button always forwards the row position to itemClickListener. The like count forwards
 * only when the comment is not yet liked, and otherwise shows a toast.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.news.Comment;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

public class CommentAdapter extends BaseRecyclerAdapter{

    /**
     * Comments in display order; a null list gives an empty view.
     */
    List<Comment> comments;
    public void setComments(List<Comment> comments){
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_comment_item;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        final Comment comment = getComment(position);
        ImageView img1 = (ImageView) holder.getView(R.id.iv_user_ava);
        UserInfo toSends = comment.userReceiveObj;
        UserInfo sends = comment.userSendObj;
        StringBuilder sb = new StringBuilder();
        // A reply gets "@", the receiver's nickname and a space before the text, so it reads like
        // "@nick Thanks".
        if (toSends != null) {
            sb.append("@" + toSends.nickName + " ");
        }
        sb.append(comment.comment);
        holder.setText(R.id.tv_comment_content, sb.toString());
        // With a sender, the avatar is loaded from the sender's photo URL, with a gender-based
        // default as placeholder and error image. Without a sender, the gender-0 default and an
        // empty nickname are shown.
        if (sends != null) {
            int docResId = AvatarRes.getDocAvatar(sends.gender, false);
            ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), img1,
                    Uri.parse(sends.getPhotoUrl()), true, true, docResId, docResId);
            holder.setText(R.id.tv_nickName, sends.nickName);
        } else {
            int docResId = AvatarRes.getDocAvatar(0, false);
            ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), img1,
                    Uri.parse(""), true, true, docResId, docResId);
            holder.setText(R.id.tv_nickName, "");
        }
        holder.setText(R.id.tv_thumb_number, String.valueOf(comment.numGood));
        // The creation time is formatted with the pattern yyyy-MM-dd HH:mm:ss.
        holder.setText(R.id.tv_time, DateUtil.formatDate(comment.timeCreate, true, "yyyy-MM-dd HH:mm:ss"));
        // The like count's selected state mirrors comment.fabulous.
        holder.getView(R.id.tv_thumb_number).setSelected(comment.fabulous);

        holder.setOnClickListener(R.id.iv_reply, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, view, position);
                }
            }
        });

        holder.setOnClickListener(R.id.tv_thumb_number, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-liked comment only shows a toast, so the receiver never gets a like
                // click for it.
                if (comment.fabulous) {
                    ToastUtil.show(ISATApplication.getInstance(), R.string.has_fabulous);
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments==null?0:comments.size();
    }

    public Comment getComment(int index){
        return comments.get(index);
    }
}
