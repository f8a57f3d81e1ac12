/*
 * Settings page for a one-to-one chat whose partner is given by the "identify" argument: it shows
 * the partner's name and avatar, toggles pinning, opens the partner's profile and clears the chat
 * history. loadData asks RelationPresenter for the conversation, and the ConversationListEvent
 * answer fills the header and, when the relation id is positive, enables the switch with the
 * stored sortTop state. Flipping the switch sends updateRelation for relId. Confirming the clear
 * dialog deletes the C2C conversation and its local messages through TIMManager, then posts
 * ImEvent(1) on the default bus. Events produced by other presenters are ignored.
 */
package com.valdeza.ehealth.ui.contact;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ConversationListEvent;
import com.valdeza.ehealth.event.ImEvent;
import com.valdeza.ehealth.event.RelationInfoEvent;
import com.valdeza.ehealth.event.RelationUpdateEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.tim.NomalConversation;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.RelationPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.lib.util.ToastUtil;
import com.valdeza.lib.widget.switchbutton.SwitchButton;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 会话聊天设置页
 */

public class ImSettingFragment extends BaseFragment implements View.OnClickListener {


    TextView tvGroupName, tvClear;
    ImageView ivAvatar;
    SwitchButton switchTop;

    /**
     * Relation id of this chat; it stays 0 until an event supplies a positive one, and the switch
     * listener sends nothing while it is 0.
     */
    long relId;
    String identify;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            identify = data.getString("identify");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.im_set);
    }

    public RelationPresenter newPresenter() {
        return new RelationPresenter();
    }

    @Override
    public void initViews() {
        ivAvatar = (ImageView) rootView.findViewById(R.id.iv_ava);
        ivAvatar.setOnClickListener(this);
        tvGroupName = (TextView) rootView.findViewById(R.id.tv_group_name);

        switchTop = (SwitchButton) rootView.findViewById(R.id.sb_set);
        // The switch stays disabled until a positive relation id arrives.
        switchTop.setEnabled(false);

        tvClear = (TextView) rootView.findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(this);

        switchTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked switch is sent as sortTop 1 and an unchecked one as 0, matching how
                // the event handlers read sortTop.
                long top = isChecked ? 1 : 0;
                if (relId > 0) {
                    ((RelationPresenter) presenter).updateRelation(top, relId, 1, null, null, null, null);
                }
            }
        });

        super.initViews();
    }

    @Override
    public void loadData() {
        ((RelationPresenter) presenter).loadConversationList(identify);
    }

    @Subscribe
    public void onEvent(RelationInfoEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // Only a positive relation id enables pinning; otherwise the switch stays as it
                // was.
                if (event.relId > 0) {
                    relId = event.relId;
                    switchTop.setEnabled(true);
                    if (event.imRelationObj != null) {
                        switchTop.setChecked(event.imRelationObj.sortTop == 1);
                    }
                }
                break;
            case 1001:
                showError(event);
                // If the relation cannot be loaded, the error is shown and the page is left.
                onNavigationClick();
                break;
        }
    }

    @Subscribe
    public void onEvent(ConversationListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // Only the first conversation is used; an empty or missing list leaves the page.
                if (event.dataList != null && event.dataList.size() > 0) {
                    final NomalConversation data = event.dataList.get(0);

                    // relId is zeroed before setChecked, so that if the switch reports this change
                    // to its listener, the relId > 0 guard stops an update from being sent; the
                    // real id is stored right after.
                    relId = 0;
                    if (data.relId > 0) {
                        switchTop.setEnabled(true);
                        switchTop.setChecked(data.sortTop == 1);
                    }
                    relId = data.relId;

                    tvGroupName.setText(data.getName());

                    // The fallback avatar chosen by gender and sysType is used as both the
                    // placeholder and the error image.
                    int res = AvatarRes.getAvatarByType(data.gender, data.sysType);

                    ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(),
                            ivAvatar, Uri.parse(data.getPhotoUrl()), true, res, res);
                } else {
                    onNavigationClick();
                }

                break;
            case 1001:
                showError(event);
                onNavigationClick();
                break;
        }
    }

    @Subscribe
    public void onEvent(RelationUpdateEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            // Only failures are handled; on success the switch already shows the new state.
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_im_set;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ava:
                // A null or non-numeric identify fails to parse and leaves 0, and the tap is then
                // ignored.
                long userId = 0;
                try {
                    userId = Long.valueOf(identify);
                } catch (Exception e) {
                }
                if (userId == 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putLong("userId", userId);
                bundle.putBoolean("finish", true);
                ActivityLauncher.startCommonPageWithBundle(getContext(), UserDetailFragment.class.getName(), bundle);
                break;
            case R.id.tv_clear:
                showClearDialog();
                break;
        }
    }

    private void showClearDialog() {
        new CustomDialog(getContext());
        CustomDialog dialog = new CustomDialog(getContext());
        final CustomDialog finalDialog = dialog;
        // The dialog is shown first and then given its text and buttons.
        dialog.show();
        finalDialog.setTexts(getString(R.string.clear_msg_content), null);
        finalDialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
            }
        });
        finalDialog.setRightButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                // The clear happens only after confirmation: it removes both the C2C conversation
                // with identify and its local messages, and ImEvent(1) lets other subscribers
                // react.
                TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C,
                        identify);
                ToastUtil.show(getContext(), R.string.clear_success);
                EventBus.getDefault().post(new ImEvent(1));
            }
        });
    }
}
