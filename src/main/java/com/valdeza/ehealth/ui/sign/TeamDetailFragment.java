/*
 * Shows one team passed in as the "teamInfo" argument: name, signed count, description, a
 * banner-sized poster and a 4-column grid of members that is sorted before display. Clicks open
 * the edit page or the sign page, open the picture picker, or go back, and both page-opening
 * routes receive the same TeamInfo in a bundle. The photo and edit buttons appear only when the
 * logged-in user is the team leader. A poster change runs picker result, then crop into
 * promoImagePath, then decode, then TeamPresenter.updateTeam. A later TeamInfoUpdateEvent for this
 * team's id applies the new name and description in place.
 */
package com.valdeza.ehealth.ui.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.TeamInfoUpdateEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.TeamUpdateRequest;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.activity.BaseActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.MemberAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.TeamPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.FileUtil;
import com.valdeza.ehealth.util.LayoutSizes;
import com.valdeza.ehealth.util.StatusBarUtil;
import com.valdeza.lib.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 团队详情页
 */
public class TeamDetailFragment extends BaseFragment implements View.OnClickListener {
    UserInfoItem nameItem;
    ImageView backButton;
    ImageView photoButton;
    TextView updateButton;
    UserInfoItem signNumItem;
    RecyclerView membersRecycler;
    TextView descText;   //团队简述
    ImageView teamImage;  //团队海报图片
    TextView signText;
    TextView memberCountText;
    MemberAdapter memberAdapter;
    RelativeLayout membersLayout;
    TeamInfo teamInfo;
    /**
     * Fixed crop output file. The crop step writes to this path and the REQUEST_CROP branch reads
     * it back, so both must use the same value, and each new crop overwrites the last one.
     */
    String promoImagePath = StoragePaths.cacheDir + "promoTeam.jpg";

    @Override
    public BasePresenter createPresenter() {
        // onActivityResult casts the presenter to TeamPresenter, so newPresenter must keep
        // returning a TeamPresenter.
        return newPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.team_des);
    }

    public TeamPresenter newPresenter() {
        return new TeamPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).setStatusBarTranslucent();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments teamInfo stays null, and loadData then fills nothing.
            teamInfo = bundle.getParcelable("teamInfo");
        }
    }

    @Override
    public void initViews() {
        nameItem = (UserInfoItem) rootView.findViewById(R.id.uil_name);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        photoButton = (ImageView) rootView.findViewById(R.id.iv_photo);
        updateButton = (TextView) rootView.findViewById(R.id.tv_update);
        signNumItem = (UserInfoItem) rootView.findViewById(R.id.uil_sign_num);
        membersLayout = (RelativeLayout) rootView.findViewById(R.id.re_members);
        membersRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_members);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        membersRecycler.setLayoutManager(gridLayoutManager);
        descText = (TextView) rootView.findViewById(R.id.tv_des);
        teamImage = (ImageView) rootView.findViewById(R.id.iv_img);
        // The poster height matches the shared banner height, not the height set in the layout.
        teamImage.getLayoutParams().height = LayoutSizes.getBannerHeight();
        signText = (TextView) rootView.findViewById(R.id.tv_sign);
        signText.setOnClickListener(this);
        // On Lollipop and later the content draws under the translucent status bar, so the back
        // button gets a top margin equal to the status bar height. The new wrap_content
        // FrameLayout params replace whatever params the layout gave it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = StatusBarUtil.getStatusBarHeight(getContext());
            backButton.setLayoutParams(lp);
        }
        updateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        membersLayout.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        signText.setVisibility(View.VISIBLE);
        memberCountText = (TextView) rootView.findViewById(R.id.tv_team_member);
        super.initViews();
    }

    @Override
    public void loadData() {
        if (teamInfo != null) {
            // Only the leader sees the photo and edit controls. For anyone else their visibility
            // stays as the layout sets it.
            if (teamInfo.leaderId == ISATApplication.getLoginUserId()) {
                photoButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.VISIBLE);
            }
            List<UserInfo> members = teamInfo.userList;
            if (members != null) {
                // Sorts teamInfo.userList in place by UserInfo's natural order, so the adapter
                // below shows this same sorted list.
                Collections.<UserInfo>sort(members);
            }
            nameItem.setValue(teamInfo.getTeamName());
            // Adds the "人" (people) unit, so 12 becomes "12人".
            signNumItem.setValue(teamInfo.getNumSign() + "人");
            descText.setText(teamInfo.getDesp());
            memberAdapter = new MemberAdapter(teamInfo.userList, false);
            memberAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder itemHolder, View v, int position) {
                    UserInfo userInfo = memberAdapter.getItem(position);
                    // Opens the contacts page for the tapped member's user id.
                    ActivityLauncher.openCommonContacts(getContext(), userInfo.userId);
                }
            });
            membersRecycler.setAdapter(memberAdapter);
            // Loads the poster from the team's image string, parsed as a URI, into the
            // banner-sized view.
            ImageLoaderFactory.getInstance().displayImageResized(getContext(),
                    teamImage,
                    Uri.parse(teamInfo.getTeamImg()),
                    true,
                    R.color.line,
                    R.color.line);
            // Appends to the label's existing text, so a label "Members" with 5 items reads
            // "Members (5)".
            memberCountText.append(" (" + memberAdapter.getItemCount() + ")");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_team_detail;
    }

    @Override
    public void onClick(View v) {
        // The bundle is built for every click but only the edit and sign branches use it.
        Bundle bundle = new Bundle();
        bundle.putParcelable("teamInfo", teamInfo);
        switch (v.getId()) {
            case R.id.iv_photo:
                openPictureSelector();
                break;

            case R.id.tv_update:
                // The edit page reads the same "teamInfo" key in its own onCreate.
                ActivityLauncher.startCommonPageWithBundle(getContext(), TeamEditFragment.class.getName(), bundle);
                break;

            case R.id.tv_sign:
                ActivityLauncher.startCommonPageWithBundle(getContext(), TeamChoseFragment.class.getName(), bundle);
                break;

            case R.id.iv_back:
                onNavigationClick();
                break;
        }
    }

    /**
     * Single-image gallery with a camera button. The result comes back to onActivityResult under
     * PictureConfig.CHOOSE_REQUEST.
     */
    private void openPictureSelector() {
        // Camera shots are saved to the cache dir.
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(1)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .setOutputCameraPath(StoragePaths.cacheDir)// 自定义拍照保存路径
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .forResult(PictureConfig.CHOOSE_REQUEST);

    }

    /**
     * Reacts only to updates whose request carries this team's id. On type 1000 it shows a toast
     * and applies only the fields that are non-null, so a request without a name leaves the shown
     * name unchanged. Type 1001 is passed to showError.
     */
    @Subscribe
    public void onEvent(TeamInfoUpdateEvent event) {
        TeamUpdateRequest request = event.request;
        if (request != null && request.teamId == teamInfo.getTeamId()) {
            switch (event.eventType) {
                case 1000:
                    ToastUtil.show(getContext(), R.string.update_success);
                    if (request.teamName != null) {
                        nameItem.setValue(request.teamName);
                    }
                    if (request.desp != null) {
                        descText.setText(request.desp);
                    }
                    break;

                case 1001:
                    showError(event);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers and crops are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 图片选择
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        // Only the first selection is used, which matches maxSelectNum(1).
                        String path = selectList.get(0).getPath();
                        //启动裁剪
                        BitmapUtil.startCrop(this, FileUtil.getUriForFile(getContext(), new File(path)), promoImagePath);
                    }
                    break;
                case BitmapUtil.REQUEST_CROP: {
                    // A null intent is treated as no crop. The image itself is read from
                    // promoImagePath, not from the intent.
                    if (data == null) {
                        return;
                    }
                    Uri resultUri = Uri.fromFile(new File(promoImagePath));
                    Bitmap rotatedBitmap = BitmapUtil.decodeUri(resultUri);
                    // If decoding fails, nothing is shown and nothing is sent.
                    if (rotatedBitmap == null) {
                        return;
                    }
                    // The new poster is shown before the server answers. The update resends the
                    // currently displayed name and description along with the bitmap.
                    teamImage.setImageBitmap(rotatedBitmap);
                    ((TeamPresenter) presenter).updateTeam(teamInfo.getTeamId(), nameItem.getValue(),
                            descText.getText().toString(), rotatedBitmap);
                }
            }
        }
    }
}
