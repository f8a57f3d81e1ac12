/*
 * Lets the user write a health diary entry with up to nine photos, either as a new entry or as an
 * edit of a diary passed in the arguments. onCreate reads the "healthDiary" parcel and "familyId",
 * and loadData fills the editor and selectedMedia when a diary is present. The photo grid adapter,
 * the gallery picker and the preview all work on selectedMedia, which onActivityResult replaces
 * with the picker's result. onCommitAction sorts the chosen paths into web URLs and local files,
 * then asks HealthDiaryPresenter to update or publish. The outcome comes back on the EventBus as
 * HealthDiaryAddEvent or DiaryEditEvent, where code 1000 takes the success path and 1001 the error
 * path.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DelDiaryEvent;
import com.valdeza.ehealth.event.DiaryEditEvent;
import com.valdeza.ehealth.event.HealthDiaryAddEvent;
import com.valdeza.ehealth.event.HealthDiaryListEvent;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PhotoGridAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.HealthDiaryPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.toast.ToastUtil;
import com.valdeza.lib.display.ScreenUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

/**
 * 类介绍:实施健康日记
 */
public class DiaryAddFragment extends BaseFragment {
    /**
     * Bound through the ViewInject annotation; no findViewById call for it appears in initViews.
     */
    @ViewInject(R.id.rv_photos)
    RecyclerView photoList;

    @ViewInject(R.id.et_content)
    EditText contentEdit;

    PhotoGridAdapter photoAdapter;

    /**
     * Non-null only when editing; it decides between update and publish in onCommitAction, and
     * between the detail and add titles in getTitle.
     */
    HealthDiary diary;
    /**
     * Sent with publishDiary and passed on to the page opened after an update; it stays 0 when the
     * fragment has no arguments.
     */
    long familyId;
    /**
     * Shared with the picker as its preselection, with the preview and with the adapter;
     * onActivityResult swaps in a new list object and hands it to the adapter through setMedias.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Rebuilt on every commit: a path that PictureMimeType.isHttp accepts goes to remoteUrls, and
     * any other path goes to localPaths.
     */
    List<String> localPaths = new ArrayList<>();
    List<String> remoteUrls = new ArrayList<>();

    //上传图片的监听器
    private PhotoGridAdapter.OnAddPicClickListener photoClickListener =
            new PhotoGridAdapter.OnAddPicClickListener() {
                //type 0点击添加图片，1点击删除图片
                @Override
                public void onAddPicClick(int type, final int position) {
                    // Type 0 opens the gallery with the camera enabled and the cap set to 9, the
                    // same as the adapter's max count, and passes selectedMedia so the current
                    // photos show as selected; the result comes back in onActivityResult under
                    // CHOOSE_REQUEST.
                    if (type == 0) {
                        PictureSelector.create(getActivity())
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(9).imageSpanCount(4).isCamera(true)
                                .setOutputCameraPath(StoragePaths.imageDir)
                                .selectionMedia(selectedMedia)
                                .previewEggs(true)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    } else if (type == 1) {
                        // The removal hits the same list the adapter draws from, so the whole grid
                        // is redrawn afterwards.
                        selectedMedia.remove(position);
                        photoAdapter.notifyDataSetChanged();
                    }
                }
            };

    @Override
    public BasePresenter createPresenter() {
        return createDiaryPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            diary = arg.getParcelable("healthDiary");
            familyId = arg.getLong("familyId");
        }
    }

    @Override
    public void onCommitAction() {
        String content = contentEdit.getText().toString();
        // Empty text stops the commit with a toast, even when photos are selected.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getContext(), R.string.please_input_diary_content);
            return;
        }
        showLoading();
        // Both lists are cleared first so a second commit does not repeat paths. Example: an
        // edited diary that keeps one web image and adds one gallery picture ends with
        // remoteUrls=[that URL] and localPaths=[the file path].
        localPaths.clear();
        remoteUrls.clear();
        if (selectedMedia != null && selectedMedia.size() > 0) {
            String path;
            for (LocalMedia media : selectedMedia) {
                path = media.getPath();
                if (PictureMimeType.isHttp(path)) {
                    remoteUrls.add(path);
                } else {
                    localPaths.add(path);
                }
            }
        }
        // An update sends the diary id and both lists; a publish sends only localPaths, together
        // with familyId.
        if (diary != null) {
            ((HealthDiaryPresenter) presenter).updateDiary(diary.diaryId, content, localPaths, remoteUrls);
        } else {
            ((HealthDiaryPresenter) presenter).publishDiary(content, localPaths, familyId);
        }
    }

    @Override
    public String getTitle() {
        if(diary!=null){
            return getString(R.string.diary_detail);
        }
        return getString(R.string.diary_add);
    }

    public HealthDiaryPresenter createDiaryPresenter() {
        return new HealthDiaryPresenter();
    }

    @Override
    public int getMenuId() {
        return R.menu.commit_menu;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_diary_add;
    }

    @Override
    public void initViews() {
        // Each cell is the screen width minus 48dp, split over the 3 grid columns. Example: if
        // 48dp converts to 144px on a 1080px-wide screen, each item is (1080-144)/3 = 312px.
        int maxHorizontalOffset = DensityUtil.dip2px(getContext(), 48.0F);
        int itemWidth = (ScreenUtil.getScreenWidth(getActivity()) - maxHorizontalOffset) / 3;
        photoAdapter = new PhotoGridAdapter(photoClickListener, itemWidth);
        photoAdapter.setAddIconRes(R.drawable.ic_add_image);
        photoAdapter.setMaxCount(9);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Tapping a photo opens the picker library's preview of selectedMedia at that
                // position.
                PictureSelector.create(getActivity()).externalPicturePreview(position, selectedMedia);

            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(photoAdapter);
        photoList.setNestedScrollingEnabled(false);
        super.initViews();
    }

    @Override
    public void loadData() {
        // Runs only in edit mode. It puts the cursor after the existing text and wraps each
        // recList path in a LocalMedia, so stored images appear in the grid like picked ones.
        // Later, onCommitAction's isHttp check sorts them.
        if (diary != null) {
            contentEdit.setText(diary.content);
            contentEdit.setSelection(contentEdit.getText().length());
            List<String> recList = diary.recList;
            if (recList != null && recList.size() > 0) {
                selectedMedia.clear();
                LocalMedia media;
                for (String path : recList) {
                    media = new LocalMedia();
                    media.setPath(path);
                    selectedMedia.add(media);
                }
                photoAdapter.setMedias(selectedMedia);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // The picker result replaces the list object rather than merging into it, so the
            // adapter has to be pointed at the new list before it is redrawn.
            selectedMedia = PictureSelector.obtainMultipleResult(data);
            photoAdapter.setMedias(selectedMedia);
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(HealthDiaryAddEvent event) {
        // Either outcome ends the loading state that onCommitAction started.
        hideLoading();
        switch (event.eventType) {
            // On 1000, the fragment posts HealthDiaryListEvent(1002) for other subscribers, shows
            // publish_success and closes this page; on 1001, it only shows the error.
            case 1000:
                EventBus.getDefault().post(new HealthDiaryListEvent(1002));
                ToastUtil.show(getContext(), R.string.publish_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(DiaryEditEvent event) {
        hideLoading();
        switch (event.eventType) {
            case 1000:
                // After an update, the fragment posts the list event, then posts
                // DelDiaryEvent.FINISH, which makes any open DiaryTextFragment close itself. It
                // then opens a fresh page for event.data and closes this one.
                EventBus.getDefault().post(new HealthDiaryListEvent(1002));
                ToastUtil.show(getContext(), R.string.update_success);
                //更新过后需要更新UI
                EventBus.getDefault().post(new DelDiaryEvent(DelDiaryEvent.FINISH));

                Bundle bundle = new Bundle();
                // Uses the same keys onCreate reads, so the new page gets the updated diary and
                // the same familyId.
                bundle.putParcelable("healthDiary", event.data);
                bundle.putLong("familyId",familyId);
                List<String> recList = event.data.recList;
                // A diary without pictures opens the text-only page; one with pictures opens
                // DiaryDetailFragment.
                if(recList == null || recList.size() == 0){
                    ActivityLauncher.startCommonPageWithBundle(getContext(), DiaryTextFragment.class.getName(), bundle);
                }else{
                    ActivityLauncher.startCommonPageWithBundle(getContext(), DiaryDetailFragment.class.getName(), bundle);
                }

                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
