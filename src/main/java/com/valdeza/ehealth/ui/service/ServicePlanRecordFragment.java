/*
 * Shows one service plan either as a form for recording its execution or as the stored record.
 * planInfo.exeUser chooses the mode. Zero gives a completion title, the commit menu, deletable
 * photos and an editable text box. Any other value fills the text and photos from planInfo in
 * loadData and locks the text box. In the form, photos are picked with PictureSelector and kept in
 * selectedMedia, which onCommitAction sends with the text to ServicePlanPresenter.executePlan. A
 * successful ServiePlanEvent from this presenter shows a toast and closes the page.
 */
package com.valdeza.ehealth.ui.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ServiePlanEvent;
import com.valdeza.ehealth.model.entity.order.ServicePlanInfo;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PhotoGridAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ServicePlanPresenter;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.ui.ToastUtil;
import com.valdeza.lib.util.ScreenUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ServicePlanRecordFragment extends BaseFragment {

    ServicePlanInfo planInfo;
    EditText contentEdit;
    RecyclerView photoList;
    PhotoGridAdapter photoAdapter;
    /**
     * Photos shown in the grid, previewed on tap and sent on commit. onActivityResult replaces
     * this list with a new one, so every handler reads the field at the moment it runs.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getTitle, getMenuId and initViews use planInfo with no null check, so the argument
            // is required.
            planInfo = bundle.getParcelable("planInfo");
        }
    }

    @Override
    public String getTitle() {
        if (planInfo.exeUser != 0) {
            return getString(R.string.plan_record);
        } else {
            return getString(R.string.complete_plan);
        }
    }

    public ServicePlanPresenter buildPresenter() {
        return new ServicePlanPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_plan_record;
    }

    @Override
    public int getMenuId() {
        if (planInfo.exeUser == 0) {
            return R.menu.commit_menu;
        }
        return super.getMenuId();
    }

    @Override
    public void onCommitAction() {
        // Loading stays up until the ServiePlanEvent reply. The text is sent as typed, and may be
        // empty.
        showLoading();
        ((ServicePlanPresenter) presenter).executePlan(planInfo.planId, contentEdit.getText().toString(), selectedMedia);
    }

    @Override
    public void initViews() {
        contentEdit = (EditText) rootView.findViewById(R.id.et_content);
        photoList = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        int horizonPadding = DensityUtil.dp2px(getContext(), 48);
        // Three columns share the screen width minus 48dp of padding. For example, a 1080px screen
        // at density 3 has 144px of padding, which leaves (1080 - 144) / 3 = 312px for each cell.
        int itemWidth = (ScreenUtil.getScreenWidth(getActivity()) - horizonPadding) / 3;
        photoAdapter = new PhotoGridAdapter(mediaListener, itemWidth);
        // Photos can be deleted only in the editable mode.
        photoAdapter.setShowDelete(planInfo.exeUser == 0);
        photoAdapter.setAddIconRes(R.drawable.ic_add_image);
        // Matches the picker's maxSelectNum of 9 below.
        photoAdapter.setMaxCount(9);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
                // The preview index is the grid position, so the grid and selectedMedia must hold
                // the same photos in the same order.
                PictureSelector.create(getActivity()).externalPicturePreview(position, selectedMedia);

            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        photoList.setLayoutManager(gridLayoutManager);
        photoList.setAdapter(photoAdapter);
        super.initViews();
    }

    @Override
    public void loadData() {
        // Read-only mode: the text box shows the stored description and cannot take focus or show
        // a cursor. Setting minLines to 0 lets it shrink to fit the text.
        if (planInfo.exeUser != 0) {
            contentEdit.setText(planInfo.exeDesp);
            contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);
            contentEdit.setCursorVisible(false);
            contentEdit.setMinLines(0);
            List<String> picPaths = planInfo.exeRecList;
            // Stored paths become LocalMedia entries, so the grid and the preview use the same
            // type as newly picked photos. A missing or empty list leaves the grid empty.
            if (picPaths != null && picPaths.size() > 0) {
                selectedMedia.clear();
                for (String path : picPaths) {
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(path);
                    selectedMedia.add(localMedia);
                }
                photoAdapter.setMedias(selectedMedia);
            }
        }
    }

    private PhotoGridAdapter.OnAddPicClickListener mediaListener = new PhotoGridAdapter.OnAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            // Type 0 opens the picker and type 1 deletes the photo at the given position; any
            // other type does nothing.
            if (type == 0) {
                PictureSelector.create(getActivity())
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .imageSpanCount(4)
                        .isCamera(true)
                        .setOutputCameraPath(StoragePaths.imageDir)//自定义拍照保存路径
                        .selectionMedia(selectedMedia)
                        .previewEggs(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else if (type == 1) {
                // The photo is removed from selectedMedia, and the adapter is then told to redraw
                // the whole grid.
                selectedMedia.remove(position);
                photoAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                selectedMedia = PictureSelector.obtainMultipleResult(data);
                // The result replaces the list rather than adding to it, because the earlier
                // photos were passed to the picker as its starting selection.
                photoAdapter.setMedias(selectedMedia);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onEvent(ServiePlanEvent event) {
        // Only replies to this page's own commit are handled. On success it shows a toast and
        // leaves the page.
        if (event.presenter != presenter) return;
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.op_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

}
