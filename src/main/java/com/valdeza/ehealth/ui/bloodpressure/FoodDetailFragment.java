/*
 * Shows one saved meal record, passed in as a parcelable Food argument, read-only, with its photos
 * in a three-column grid that opens the picture previewer. When editable, the toolbar action opens
 * a small popup with two entries. One captures the scroll view as an image off the main thread and
 * opens a share dialog; the other asks FoodPresenter to delete the record. A successful delete,
 * reported as a HealthDelEvent, tells the list to reload and closes the page.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FoodListEvent;
import com.valdeza.ehealth.event.HealthDelEvent;
import com.valdeza.ehealth.model.entity.document.Food;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.CommonViewHolder;
import com.valdeza.ehealth.ui.adapter.PhotoGridAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FoodPresenter;
import com.valdeza.ehealth.ui.widget.dialog.ShareDialog;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorBuilder;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorDialog;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.lib.screen.ScreenUtil;
import com.valdeza.lib.toast.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FoodDetailFragment extends BaseFragment {

    TextView tvDate; //日期
    TextView tvTime; //完成时间
    TextView tvContent; //饮食内容
    RecyclerView rvPhotos;
    PhotoGridAdapter photoAdapter;
    /**
     * Record shown here; loadData leaves the views blank when it is null.
     */
    Food food;
    /**
     * The record's image paths wrapped as LocalMedia so the grid and the previewer can use them;
     * built in loadData.
     */
    List<LocalMedia> mediaList;
    /**
     * The view captured as the screenshot when sharing.
     */
    NestedScrollView scrollView;

    /**
     * true unless the arguments say otherwise; when false, getMenuId returns -1 instead of the
     * more menu.
     */
    boolean editable = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_food_detail;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            food = bundle.getParcelable("food");
            editable = bundle.getBoolean("editable", editable);
        }
    }

    @Override
    public int getMenuId() {
        if (!editable) {
            return -1;
        } else {
            return R.menu.menu_more_food;
        }
    }

    /**
     * The menu action opens the popup rather than saving anything.
     */
    @Override
    public void onCommitAction() {
        showMoreMenu();
    }

    @Override
    public String getTitle() {
        // The meal name for food.eatType followed by 详情, so food must be set before the title is
        // read.
        return HealthUtil.getMealName(food.eatType) + "详情";
    }

    public FoodPresenter newPresenter() {
        return new FoodPresenter();
    }

    @Override
    public void initViews() {
        int dp80 = DensityUtil.dp2px(getContext(), 80);
        int photoWidth = (ScreenUtil.getScreenWidth(getActivity()) - dp80) / 3;
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        tvTime = (TextView) rootView.findViewById(R.id.tv_time);
        rvPhotos = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        tvContent = (TextView) rootView.findViewById(R.id.tv_content);

        // No add-picture listener and no delete buttons, so the grid only displays and previews.
        photoAdapter = new PhotoGridAdapter(null, photoWidth);
        photoAdapter.setShowDelete(false);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                PictureSelector.create(getActivity()).externalPicturePreview(position, mediaList);
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);

        rvPhotos.setLayoutManager(layoutManager);
        rvPhotos.setAdapter(photoAdapter);
        rvPhotos.setNestedScrollingEnabled(false);
        super.initViews();
    }

    @Override
    public void loadData() {
        if (food == null) {
            return;
        }
        tvDate.setText(food.logDate);
        tvTime.setText(food.getShortTime());
        tvContent.setText(food.content);

        // Each path becomes an image-type LocalMedia, the same form the add screen uses; a missing
        // or empty list gives an empty grid.
        List<String> imagePathList = food.imgList;
        // mediaList is non-null from here on, even with no images, which the preview click relies
        // on.
        mediaList = new ArrayList<>();
        if (imagePathList != null && imagePathList.size() > 0) {
            for (String imagePath : imagePathList) {
                LocalMedia media = new LocalMedia();
                media.setMimeType(PictureMimeType.ofImage());
                media.setPath(imagePath);
                mediaList.add(media);
            }
        }
        photoAdapter.setMedias(mediaList);
    }

    private void showMoreMenu() {
        // A new dialog is built on every tap, while moreMenuAdapter is shared between them.
        final IndicatorDialog dialog = new IndicatorBuilder(getActivity())
                .width(DensityUtil.dp2px(getContext(), 98))
                .bgColor(-1)
                .radius(12)
                .arrowColor(-1)
                .arrowPosition(689)
                .dimEnabled(true)
                .dimAmount(0.9f)
                .gravity(4)
                .layoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false))
                .adapter(moreMenuAdapter)
                .create();
        // The listener is set again on each call so that it dismisses the dialog built in this
        // call; positions 0 and 1 match the labels bound in moreMenuAdapter.
        moreMenuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                if (position == 0) {
                    shareScreenshot();
                } else if (position == 1) {
                    ((FoodPresenter) presenter).deleteHealthData(food.eatId);
                }
                dialog.dismiss();
            }
        });

        //弹窗锚定在菜单按钮上，没有时用整个工具栏
        int count = toolbar.getChildCount();
        // The loop does not stop at the first match, so if there are several ActionMenuView
        // children the last one becomes the anchor.
        View anchor = toolbar;
        for (int i = 0; i < count; i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ActionMenuView) {
                anchor = child;
            }
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(anchor);
    }

    private void shareScreenshot() {
        showLoading();
        // Capture runs on a computation thread and its result is handled on the main thread, where
        // the toast and the dialog are shown.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String path = BitmapUtil.captureScreen(getActivity(), scrollView);
                subscriber.onNext(path);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        // An empty path counts as a failed capture; this branch and the error
                        // handler both hide the loading indicator.
                        if (TextUtils.isEmpty(path)) {
                            ToastUtil.showToast(getContext(), R.string.screen_shot_fail);
                            hideLoading();
                            return;
                        }
                        hideLoading();
                        // Share text is the share_content string filled with the food label, sent
                        // along with the image path.
                        new ShareDialog(getActivity(), getString(R.string.share_content, getString(R.string.food)), path).showAtBottom();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        ToastUtil.showToast(getContext(), R.string.screen_shot_fail);
                    }
                });
    }

    /**
     * Fixed two-row menu for the popup: row 0 is share and row 1 is delete.
     */
    BaseRecyclerAdapter moreMenuAdapter = new BaseRecyclerAdapter() {
        @Override
        public void bindItem(CommonViewHolder holder, int position) {
            TextView tv = (TextView) holder.getView(R.id.tv_text);
            // The cast requires tv_text to sit in a RelativeLayout; zeroing the left margin and
            // adding CENTER_HORIZONTAL centres the label in the narrow popup.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (position == 0) {
                tv.setText(R.string.share);
            } else if (position == 1) {
                tv.setText(R.string.delete_record);
            }
        }

        @Override
        public int getLayoutRes() {
            return R.layout.layout_filter_text;
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    };

    @Subscribe
    public void onEvent(HealthDelEvent event) {
        // On 1000 it toasts the delete, asks the list to reload with code 1002, then leaves the
        // page; on 1001 it shows the error.
        switch (event.eventType) {
            case 1000:
                ToastUtil.showToast(getContext(), R.string.delete_success);
                FoodListEvent foodListEvent = new FoodListEvent(1002);
                EventBus.getDefault().post(foodListEvent);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
