/*
 * Renders a list of NomalConversation entries into item_conversation rows for BaseRecyclerAdapter,
 * which takes the layout from getLayoutRes and calls bindItem per position. Binding picks a
 * default avatar from gender and system type, or from the group type for groups. It also reads the
 * group's receive setting from GroupInfo to show a mute icon. It fills name, last message summary,
 * time, relation tag, consult state icon and unread badge. The list given to the constructor is
 * held by reference, not copied.
 */
package com.valdeza.ehealth.ui.adapter.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.tim.FriendshipInfo;
import com.valdeza.ehealth.model.entity.tim.GroupInfo;
import com.valdeza.ehealth.model.entity.tim.NomalConversation;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.CommonViewHolder;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil;
import com.tencent.TIMGroupReceiveMessageOpt;

import java.util.List;

import org.xutils.common.util.LogUtil;

public class ConversationAdapter extends BaseRecyclerAdapter {

    /**
     * May be null; getItemCount treats null as an empty list.
     */
    List<NomalConversation> conversations;

    public ConversationAdapter(List<NomalConversation> conversations) {

        this.conversations = conversations;
    }

    /**
     * Returns -1 when relId is 0 or less, otherwise 1 if sortTop is 1 and 0 if not; for example
     * relId 5 with sortTop 0 gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        NomalConversation conversation = getConversation(position);
        if (conversation.relId > 0) {
            if (conversation.sortTop == 1) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return -1;
        }

    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        Context context = holder.getItemView().getContext();
        NomalConversation conversation = getConversation(position);
        int defaultAvatarRes = AvatarRes.getAvatarByType(conversation.gender, conversation.sysType);

        // Stays false for one-to-one conversations; for groups it becomes true only when the
        // group's option is ReceiveNotNotify, and it drives iv_disturb.
        boolean isDisturb = false;
        // 判断是群组则加载群组icon
        if (conversation.groupType != 0) {
            defaultAvatarRes = R.drawable.ic_group_user;

            // Group types 2 and 3 replace the generic group icon; any other nonzero type keeps it.
            if (conversation.groupType == 2) {
                // 医生群
                defaultAvatarRes = R.drawable.ic_group_doc;
            } else if (conversation.groupType == 3) {
                // 医患群
                defaultAvatarRes = R.drawable.ic_group_doc_patient;
            }
            TIMGroupReceiveMessageOpt setting = GroupInfo.getInstance().getMessageOpt(conversation.account);
            isDisturb = (setting == TIMGroupReceiveMessageOpt.ReceiveNotNotify);
        }
        // The consult icon shows only when isBusiUser is 1 and sysType matches 1003105L; its image
        // is chosen by serving == 1.
        boolean isShowState = conversation.isBusiUser == 1;
        holder.setImageResource(R.id.iv_consult, conversation.serving == 1 ? R.drawable.ic_consult_ing : R.drawable.ic_consult_end);
        holder.setVisible(R.id.iv_consult, isShowState && conversation.sysType == 1003105L);

        // Selected state follows the same sortTop == 1 test that gives view type 1.
        holder.getItemView().setSelected(conversation.sortTop == 1);

        holder.setText(R.id.name, conversation.getName());
        holder.setText(R.id.last_message, conversation.getLastMessageSummary());
        holder.setText(R.id.message_time, DateUtil.formatTime(conversation.getLastMessageTime()));

        ImageView avatarIv = (ImageView) holder.getView(R.id.avatar);
        // The relation tag is shown only when familyId is positive, though its text is set either
        // way.
        holder.setVisible(R.id.tv_relation, conversation.familyId > 0);
        holder.setText(R.id.tv_relation, conversation.familyRelationName);
        ImageLoaderFactory.getInstance().displayImageFull(context, avatarIv, Uri.parse(conversation.getPhotoUrl()), true, true,
                defaultAvatarRes, defaultAvatarRes);

        // A count of 0 hides the badge; 1 to 9 uses point1 with the number, 10 to 99 uses point2
        // with the number, and above 99 uses point2 with time_more, so 150 shows that string.
        long unreadNum = conversation.getUnreadNum();
        TextView unReadTv = (TextView) holder.getView(R.id.unread_num);
        holder.setVisible(R.id.unread_num, unreadNum > 0 ? true : false);
        if (unreadNum > 0) {
            String numUnreadString = String.valueOf(unreadNum);
            if (unreadNum < 10) {
                Drawable circleView = context.getResources().getDrawable(R.drawable.point1);
                unReadTv.setBackgroundDrawable(circleView);
            } else {
                Drawable circleView = context.getResources().getDrawable(R.drawable.point2);
                unReadTv.setBackgroundDrawable(circleView);
                if (unreadNum > 99) {
                    numUnreadString = context.getResources().getString(R.string.time_more);
                }
            }
            unReadTv.setText(numUnreadString);
        }
        holder.setVisible(R.id.iv_disturb, isDisturb);

        // Logs whether the conversation's identifier is a friend, at error level, on every bind.
        LogUtil.e(FriendshipInfo.getInstance().isFriend(conversation.getIdentify()) + "####");
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_conversation;
    }

    public NomalConversation getConversation(int position) {
        return conversations.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so bindItem and getConversation are never reached.
        return conversations == null ? 0 : conversations.size();
    }
}
