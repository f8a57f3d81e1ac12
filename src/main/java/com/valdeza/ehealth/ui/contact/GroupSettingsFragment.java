/*
 * Shows and edits one group's settings: avatar, name, notice, creation time, a member grid,
 * do-not-disturb and pin switches, and a disband or exit button. loadData requests the group
 * detail by the "identify" id. The matching GroupDetailEvent sets isOwner and myRelation, fills
 * the members, and then calls bindGroup, which depends on both being set first. Only owners get
 * click targets that open the avatar, name and notice editors. Later events reload the detail,
 * rebind it, or close the page.
 */
package com.valdeza.ehealth.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.GroupDeleteEvent;
import com.valdeza.ehealth.event.GroupDetailEvent;
import com.valdeza.ehealth.event.GroupUpdateEvent;
import com.valdeza.ehealth.event.RelationAddEvent;
import com.valdeza.ehealth.event.RelationDelEvent;
import com.valdeza.ehealth.event.RelationUpdateEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.im.Group;
import com.valdeza.ehealth.model.entity.im.Relation;
import com.valdeza.ehealth.model.entity.tim.GroupInfo;
import com.valdeza.ehealth.ui.activity.GroupMemberChoseActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.RelationAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.GroupPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.widget.switchbutton.SwitchButton;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupReceiveMessageOpt;

import org.greenrobot.eventbus.Subscribe;

/**
 * 群组设置
 */

public class GroupSettingsFragment extends BaseFragment implements View.OnClickListener{
    RelativeLayout noticeLayout;
    TextView noticeText;
    ImageView arrowView;
    UserInfoItem timeItem;
    ImageView avatarView;
    TextView commitButton;
    UserInfoItem nameItem;
    UserInfoItem imageItem;
    RecyclerView membersRecycler;
    SwitchButton disturbSwitch;
    SwitchButton sortSwitch;

    /**
     * From the "identify" argument; used for the detail request and the receive-message option.
     */
    String groupId;
    /**
     * Null until the first detail event, so onClick and the member taps do nothing useful before
     * then.
     */
    Group group;
    /**
     * True when the group's owner string equals the logged-in user id as a string.
     */
    boolean isOwner = false;//展示需要判定群主
    /**
     * The current user's relation in this group, found by the presenter; the sort switch sends
     * updates only while it is non-null.
     */
    Relation myRelation;

    RelationAdapter membersAdapter;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("identify");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_group;
    }

    @Override
    public String getTitle() {
        return getString(R.string.group_message);
    }

    public GroupPresenter newPresenter() {
        return new GroupPresenter();
    }

    @Override
    public void initViews() {
        membersRecycler = (RecyclerView)rootView.findViewById(R.id.recycle_members);
        // Members are laid out five per row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false);
        membersRecycler.setLayoutManager(manager);

        imageItem = (UserInfoItem)rootView.findViewById(R.id.item_img);
        avatarView =(ImageView)rootView.findViewById(R.id.iv_img);
        nameItem = (UserInfoItem)rootView.findViewById(R.id.item_group_name);
        noticeLayout = (RelativeLayout)rootView.findViewById(R.id.re_notice);
        noticeText = (TextView)rootView.findViewById(R.id.tv_notice);
        arrowView = (ImageView)rootView.findViewById(R.id.iv_arrow);
        timeItem = (UserInfoItem)rootView.findViewById(R.id.item_time);
        commitButton = (TextView)rootView.findViewById(R.id.tv_commit);

        disturbSwitch =(SwitchButton)rootView.findViewById(R.id.sb_disturb);
        disturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setReceiveMessage(b);
            }
        });

        sortSwitch =(SwitchButton)rootView.findViewById(R.id.sb_sort);
        sortSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // On maps to sortTop 1 and off to 0, sent with the relation id and the fixed 1 and
                // null arguments.
                long sortTop = b ? 1 : 0;
                if (myRelation != null) ((GroupPresenter)presenter).updateRelation(sortTop,myRelation.relId,1,null,null,null,null);
            }
        });

        // The initial do-not-disturb state comes only from the local GroupInfo cache; if the user
        // is not in the group the switch stays unchecked.
        if (GroupInfo.getInstance().isInGroup(groupId)) {
            TIMGroupReceiveMessageOpt opt = GroupInfo.getInstance().getMessageOpt(groupId);
            if (opt == TIMGroupReceiveMessageOpt.ReceiveNotNotify) disturbSwitch.setChecked(true);
        }

        membersAdapter = new RelationAdapter();
        membersAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                Relation relation = membersAdapter.getRelation(position);
                Bundle bundle = new Bundle();
                // Type 1 opens member adding: ContactSelectFragment2 for groupType 1, otherwise
                // GroupMemberChoseActivity. Type 2 opens the selector with the other members'
                // relations. Any other type opens that member's user detail.
                if (relation.type == 1) {
                    if (group.groupType == 1) {
                        bundle.putBoolean("chose",true);
                        bundle.putLong("groupType", group.groupType);
                        bundle.putString("groupId", group.groupId);
                        ActivityLauncher.startCommonPageWithBundle(getContext(), ContactSelectFragment2.class.getName(), bundle);
                    }else {
                        Intent it = new Intent(getContext(), GroupMemberChoseActivity.class);
                        it.putExtra("groupType", group.groupType);
                        it.putExtra("groupId", group.groupId);
                        startActivity(it);
                    }
                }else if (relation.type == 2) {
                    if (membersAdapter.getItemCount() == 0) return;

                    bundle.putBoolean("chose",true);
                    bundle.putLong("groupType", group.groupType);
                    bundle.putString("groupId", group.groupId);
                    bundle.putParcelableArrayList("list",((GroupPresenter)presenter).filterOtherRelations(membersAdapter.getRelations()));
                    ActivityLauncher.startCommonPageWithBundle(getContext(), ContactSelectFragment2.class.getName(), bundle);
                }else {
                    // The relation's account must be numeric, because Long.valueOf throws
                    // NumberFormatException otherwise.
                    bundle.putLong("userId", Long.valueOf(relation.account));
                    ActivityLauncher.startCommonPageWithBundle(getContext(), UserDetailFragment.class.getName(), bundle);
                }
            }
        });
        membersRecycler.setAdapter(membersAdapter);
        super.initViews();
    }

    /**
     * Called from the detail and update events, and reads isOwner and myRelation, which the detail
     * handler sets before calling it.
     */
    private void bindGroup(Group group) {
        this.group = group;

        ImageLoaderFactory.getInstance().displayImageFull(getContext(), avatarView, Uri.parse(group.getFaceUrl())
                , true, true, R.color.white, R.color.white);

        imageItem.setHasArrow(isOwner);
        nameItem.setValue(group.groupName);
        nameItem.setHasArrow(isOwner);
        arrowView.setVisibility(isOwner ? View.VISIBLE : View.INVISIBLE);
        noticeText.setText(group.notice);
        noticeText.setVisibility(TextUtils.isEmpty(group.notice) ? View.GONE : View.VISIBLE);
        // timeCreate is parsed to a Calendar and reformatted through its millisecond value.
        timeItem.setValue(DateUtil2.formatDate(DateUtil2.parseDateTimeToCalendar(group.timeCreate).getTimeInMillis()));
        // The commit listener is attached only once a group is bound.
        commitButton.setOnClickListener(this);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)avatarView.getLayoutParams();
        // Owners get editable avatar, name and notice rows with arrows and a disband label.
        // Non-owners get an exit label, no arrows, and a 16dp right margin on the avatar.
        if (isOwner) {
            imageItem.setOnClickListener(this);
            nameItem.setOnClickListener(this);
            noticeLayout.setOnClickListener(this);
            commitButton.setText(R.string.disband_group);
        }else {
            commitButton.setText(R.string.exit_group);
            params.rightMargin = DensityUtil.dp2px(getContext(), 16);
        }

        // The pin switch works only when the user's own relation was found.
        sortSwitch.setEnabled(myRelation != null ? true : false);
        Relation relation = myRelation;
        // myRelation is cleared while the stored pin state is applied, so the sort listener's null
        // check skips updateRelation and showing the state sends no request. It is then restored.
        myRelation = null;
        if (relation != null) sortSwitch.setChecked(relation.sortTop ==1);
        myRelation = relation;
    }

    private void setReceiveMessage(boolean isDisturb) {
        // Off means ReceiveAndNotify and on means ReceiveNotNotify, so "do not disturb" still
        // receives messages without notifying.
        TIMGroupReceiveMessageOpt opt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
        if (isDisturb) opt = TIMGroupReceiveMessageOpt.ReceiveNotNotify;

        // Both callbacks are empty, so neither success nor failure changes the switch or shows
        // anything.
        TIMGroupManager.getInstance().modifyReceiveMessageOpt(groupId, opt, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public void loadData() {
        ((GroupPresenter)presenter).loadGroupDetail(groupId);
    }


    @Subscribe
    public void onEvent(GroupDetailEvent event) {
        // Only answers to this fragment's own detail request are handled.
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                Group group = event.imGroupObj;
                // isOwner must be set before setRelations and bindGroup, because both use it.
                isOwner = group.owner.equals(String.valueOf(ISATApplication.getLoginUserId()));

                membersAdapter.setRelations(isOwner, event.dataList);
                myRelation = ((GroupPresenter)presenter).findSelfRelation(event.dataList);
                bindGroup(group);
                break;
            case 1001:
                showError(event);
                // A failed detail load closes the page, since nothing can be shown.
                onNavigationClick();//失败关闭页面
                break;
        }
    }

    @Subscribe
    public void onEvent(GroupDeleteEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }


    @Subscribe
    public void onEvent(RelationUpdateEvent event) {
        // Only failures are shown; a successful pin update changes nothing here.
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1001:
                showError(event);
                break;
        }
    }

    //修改群信息
    @Subscribe
    public void onEvent(GroupUpdateEvent event) {
        // Updates from any presenter are applied, but only once a group is loaded and only when
        // the ids match.
        if (event.eventType != 1000) return;
        if (group == null || event.imGroupObj == null || !group.groupId.equals(event.imGroupObj.groupId)) return;

        bindGroup(event.imGroupObj);
    }

    @Subscribe
    public void onEvent(RelationAddEvent event) {
        // Any successful member addition reloads the whole detail and member list.
        if (event.eventType != 1000) return;

        loadData();
    }


    @Subscribe
    public void onEvent(RelationDelEvent event) {
        if (event.eventType != 1000) return;

        // Owners reload to show the removal, and non-owners close the page.
        if (isOwner) {//群主监听刷新
            loadData();
        }else {//成员监听关闭
            onNavigationClick();
        }
    }


    @Override
    public void onClick(View view) {
        // Clicks are ignored until the first detail event has bound a group.
        if (group == null) return;

        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);

        switch (view.getId()) {
            case R.id.re_notice:
                // The same editor page is used for both fields: type 2 edits the notice and type 1
                // edits the name.
                bundle.putInt("type", 2);
                ActivityLauncher.startCommonPageWithBundle(getContext(), GroupUpdateFragment.class.getName(), bundle);
                break;
            case R.id.item_img:
                // Passing "group" puts GroupAddFragment in its avatar-editing mode.
                ActivityLauncher.startCommonPageWithBundle(getContext(), GroupAddFragment.class.getName(), bundle);
                break;
            case R.id.item_group_name:
                bundle.putInt("type", 1);
                ActivityLauncher.startCommonPageWithBundle(getContext(), GroupUpdateFragment.class.getName(), bundle);
                break;
            case R.id.tv_commit://解散群组 退群
                // Owners are asked to disband the group, and other members to leave it.
                showDeleteOrExitDialog(isOwner);
                break;
        }
    }

    public void showDeleteOrExitDialog(final boolean isDelete) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        String content = getString(isDelete ? R.string.confirm_delete_group : R.string.confirm_exit_group);
        dialog.setTexts(content, null);
        dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming disbands the group by id, or removes the logged-in user from it. This
                // handler does not dismiss the dialog.
                if (isDelete) {
                    ((GroupPresenter) presenter).deleteGroup(group.groupId);
                } else {
                    ((GroupPresenter) presenter).removeMember(group.groupId, String.valueOf(ISATApplication.getLoginUserId()));
                }
            }
        });
    }

}
