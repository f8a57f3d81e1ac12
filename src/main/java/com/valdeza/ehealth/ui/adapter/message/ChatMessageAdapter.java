/*
 * Binds chat Message items into rows of a list, reusing recycled rows through a ViewHolder kept in
 * each row view's tag. On every bind it resets the right bubble, wires both avatars to the click
 * listener given at construction, and lets the message fill the holder through showMessage. It
 * then loads the peer avatar for non-group conversations from the URL and default set by
 * setAvatarInfo. It loads the current user's avatar from the application's user info.
 */
package com.valdeza.ehealth.ui.adapter.message;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.tim.Message;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.tencent.TIMConversationType;

import java.util.List;

public class ChatMessageAdapter extends ArrayAdapter<Message> {
    /**
     * Holder of the row being bound; it is replaced on each getView call, so it is only meaningful
     * during that call.
     */
    private ViewHolder holder;
    private int layoutRes;
    private AdapterView.OnItemClickListener itemClickListener;
    private View itemView;
    /**
     * Peer avatar URL shared by every row; it stays null until setAvatarInfo is called.
     */
    private String avatarUrl;
    /**
     * Placeholder and error image for the peer avatar; it is 0 until setAvatarInfo is called.
     */
    private int defaultAvatarRes;

    public ChatMessageAdapter(Context context, int resource, List<Message> list, AdapterView.OnItemClickListener listener) {
        super(context, resource, list);
        this.layoutRes = resource;
        itemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row already carries its ViewHolder in its tag from the inflate branch below,
        // so the view lookups are skipped.
        if (convertView != null) {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        } else {
            itemView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
            holder = new ViewHolder();
            holder.leftMessage = (RelativeLayout) itemView.findViewById(R.id.leftMessage);
            holder.rightMessage = (RelativeLayout) itemView.findViewById(R.id.rightMessage);
            holder.leftPanel = (RelativeLayout) itemView.findViewById(R.id.leftPanel);
            holder.rightPanel = (RelativeLayout) itemView.findViewById(R.id.rightPanel);
            holder.sendingProgress = (ProgressBar) itemView.findViewById(R.id.sending);
            holder.sendError = (ImageView) itemView.findViewById(R.id.sendError);
            holder.sender = (TextView) itemView.findViewById(R.id.sender);
            holder.rightDesc = (TextView) itemView.findViewById(R.id.rightDesc);
            holder.systemMessage = (TextView) itemView.findViewById(R.id.systemMessage);
            holder.rightAvatar = (ImageView) itemView.findViewById(R.id.rightAvatar);
            holder.leftAvatar = (ImageView) itemView.findViewById(R.id.leftAvatar);
            holder.noticeLayout = (LinearLayout) itemView.findViewById(R.id.ll_notice);
            holder.noticeText = (TextView) itemView.findViewById(R.id.tv_notice);
            // Storing the holder in the tag is what lets the recycled branch above find it again.
            itemView.setTag(holder);
        }
        // Set on every bind, before showMessage runs, so a recycled row starts from the blue
        // bubble rather than whatever the previous message left.
        holder.rightMessage.setBackgroundResource(R.drawable.ic_bubble_blue);
        // The listener is recreated on every bind so it captures this row's position; it reports
        // the clicked avatar view with a null parent and an id of 0.
        holder.leftAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, v, position, 0);
            }
        });
        holder.rightAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, v, position, 0);
            }
        });
        if (position < getCount()) {

            Message msg = getItem(position);
            msg.showMessage(holder, getContext());
            // Only non-group conversations get the adapter-wide peer avatar on the left side;
            // group rows keep what showMessage set.
            if (msg.getMessage().getConversation().getType() != TIMConversationType.Group) {
                if (avatarUrl == null) {
                    // Uri.parse needs a non-null string, so an unset URL becomes an empty URI and
                    // the image falls to defaultAvatarRes, passed for both placeholder and error.
                    avatarUrl = "";
                }
                ImageLoaderFactory.getInstance().displayImageResized(getContext(),
                        holder.leftAvatar, Uri.parse(avatarUrl), true, defaultAvatarRes, defaultAvatarRes);
            }
        }

        // The right avatar is always the logged-in user, whatever the message, with a default
        // picked by gender; it is skipped when no user info is held.
        UserInfo userInfo = ISATApplication.getUserInfo();
        if (userInfo != null) {
            int defaultRes = AvatarRes.getDefaultAvatar(userInfo.gender);
            ImageLoaderFactory.getInstance().displayImageResized(getContext(), holder.rightAvatar,
                    Uri.parse(userInfo.getPhotoUrl()), true, defaultRes, defaultRes);
        }
        return itemView;
    }

    /**
     * Stores the peer avatar source and calls notifyDataSetChanged so visible rows rebind and pick
     * it up.
     */
    public void setAvatarInfo(String avatarUrl, int defaultAvatarRes) {
        this.avatarUrl = avatarUrl;
        this.defaultAvatarRes = defaultAvatarRes;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once at inflation; the fields are public so Message.showMessage can
     * fill and toggle them.
     */
    public class ViewHolder {
        public TextView sender;
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        public RelativeLayout leftPanel;
        public RelativeLayout rightPanel;
        public ProgressBar sendingProgress;
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public TextView systemMessage;
        public ImageView sendError;
        public TextView rightDesc;
        public LinearLayout noticeLayout;
        public TextView noticeText;
    }
}
