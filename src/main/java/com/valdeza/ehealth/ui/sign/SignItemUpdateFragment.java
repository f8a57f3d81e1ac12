/*
 * Shows one item of a sign, either read-only or as an editable form, and saves or deletes it
 * through a SignItemPresenter. onCreate reads the arguments, makes a blank item when none is given
 * and turns on edit mode for type 2. initViews labels the bottom buttons, and onClick later
 * dispatches on those labels. loadData copies the item's ids into itemId, modeId and doctorId,
 * which the list pickers change and the save call reads. Doctor and item lists come back from the
 * presenter as EventBus events that open the pickers, and after a save or delete the page posts
 * reload events and closes.
 */
package com.valdeza.ehealth.ui.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PackItemListEvent;
import com.valdeza.ehealth.event.SignItemDateEvent;
import com.valdeza.ehealth.event.SignItemDelEvent;
import com.valdeza.ehealth.event.SignItemListEvent;
import com.valdeza.ehealth.event.SignItemUpdateEvent;
import com.valdeza.ehealth.event.TeamDoctorEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.sign.PackInfo;
import com.valdeza.ehealth.model.entity.sign.PackItemInfo;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.model.entity.sign.SignItemInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PhotoGridAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SignItemPresenter;
import com.valdeza.ehealth.ui.widget.SignItemLayout;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ServiceStatusUtils;
import com.valdeza.lib.toast.ToastUtil;
import com.valdeza.lib.display.ScreenUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SignItemUpdateFragment extends BaseFragment implements View.OnClickListener {
    ScrollView scrollView;
    SignItemLayout nameLayout, idCardLayout, telLayout;
    SignItemLayout timeLayout, itemLayout, modeLayout, doctorLayout, sexLayout;
    LinearLayout dataLayout;
    View modeLine;
    SignItemLayout packLayout;
    EditText descEdit;
    RecyclerView photoList;
    SignInfo signInfo;
    /**
     * The item being shown or edited; onCreate builds a blank one when the arguments carry none,
     * so it is never null after a bundle is read.
     */
    SignItemInfo itemInfo;
    PhotoGridAdapter photoAdapter;
    TextView leftButton, rightButton;
    LinearLayout bottomLayout;

    /**
     * 1 selects the plan fields (planTime, planDr); any other value selects the execution fields
     * (exeTime, exeDr).
     */
    int type;
    /**
     * Working copies filled in loadData, changed by the pickers and passed to updateSignItem on
     * save. A zero itemId or doctorId blocks the save.
     */
    long itemId;
    long modeId;
    long doctorId;
    /**
     * The photos on screen. On save each path is sorted into httpImages if PictureMimeType treats
     * it as an http path, or into localImages otherwise.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private List<String> httpImages = new ArrayList<>();
    private List<String> localImages = new ArrayList<>();

    //立即添加执行还是修改计划
    boolean update = false;
    /**
     * True only for a sign with isEnd above 0 and status 3; it hides the whole bottom button bar.
     */
    boolean isEnd = false;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            itemInfo = bundle.getParcelable("signItemInfo");
            signInfo = bundle.getParcelable("signInfo");
            update = bundle.getBoolean("update");
            // A new item starts with isHome -1 and, when the sign has packs, the first pack's id,
            // so the pack row has a value to show.
            if (itemInfo == null) {
                itemInfo = new SignItemInfo();
                itemInfo.isHome = -1;
                if (signInfo.signPackList != null && signInfo.signPackList.size() > 0) {
                    itemInfo.packId = signInfo.signPackList.get(0).packId;
                }
            }
            // Type 2 always means edit mode (see initViews).
            if (type == 2) {
                update = true;
            }
            // Example: isEnd 1 with status 3 gives true; isEnd 0 gives false whatever the status.
            isEnd = signInfo.isEnd > 0 ? signInfo.status == 3 : false;
        }
    }

    @Override
    public String getTitle() {
        // Plans are titled by mode alone. Records use the update title only when the item is saved
        // but has no executing doctor (exeDr 0), and the add title when it has no itemId yet.
        if (type == 1) {
            if (update) {
                return getString(R.string.update_plan);
            }
            return getString(R.string.performance_plan_detail);
        }

        if (itemInfo.itemId != 0l) {
            if (itemInfo.exeDr == 0) return getString(R.string.update_record);
            return getString(R.string.record_detail);
        }
        return getString(R.string.sign_item_add);
    }

    public SignItemPresenter newPresenter() {
        return new SignItemPresenter();
    }

    @Override
    public void initViews() {
        int padding = DensityUtil.dp2px(getContext(), 48.0F);
        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        // Three equal photo columns after 48dp of padding. For instance, if 48dp comes to 144 px,
        // a 1080 px screen gives (1080 - 144) / 3 = 312 px per column.
        int columnWidth = (screenWidth - padding) / 3;

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // Posted so the scroll runs after layout, keeping the form at its top when it opens.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });

        dataLayout = (LinearLayout) rootView.findViewById(R.id.lin_data);
        descEdit = (EditText) rootView.findViewById(R.id.et_desc);
        photoList = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        photoAdapter = new PhotoGridAdapter(photoClickListener, columnWidth);
        photoAdapter.setAddIconRes(R.drawable.ic_add_image);
        // Matches the gallery's maxSelectNum(3), so at most three photos are shown.
        photoAdapter.setMaxCount(3);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View view, int pos) {
                // Previews tap position pos within selectedMedia, so the adapter's order must
                // match that list.
                PictureSelector.create(getActivity()).externalPicturePreview(pos, selectedMedia);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(photoAdapter);
        photoList.setNestedScrollingEnabled(false);

        sexLayout = (SignItemLayout) rootView.findViewById(R.id.sil_sex);
        nameLayout = (SignItemLayout) rootView.findViewById(R.id.sil_name);
        idCardLayout = (SignItemLayout) rootView.findViewById(R.id.sil_idcard);
        telLayout = (SignItemLayout) rootView.findViewById(R.id.sil_tel);
        timeLayout = (SignItemLayout) rootView.findViewById(R.id.sil_time);
        itemLayout = (SignItemLayout) rootView.findViewById(R.id.sil_item);
        doctorLayout = (SignItemLayout) rootView.findViewById(R.id.sil_doctor);
        modeLayout = (SignItemLayout) rootView.findViewById(R.id.sil_mode);
        modeLine = rootView.findViewById(R.id.sil_mode_line);

        leftButton = (TextView) rootView.findViewById(R.id.tv_left);
        rightButton = (TextView) rootView.findViewById(R.id.tv_right);

        packLayout = (SignItemLayout) rootView.findViewById(R.id.sil_pack);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.lin_bottom);
        boolean leftVisible = false;
        boolean rightVisible = true;
        // onClick dispatches on the button labels, so the texts set here decide the actions. In
        // view mode, "update plan" is shown only to the sign's leader. In edit mode the right
        // button saves (commit for a new item, update for a saved one) and the left one deletes a
        // saved item.
        if (!update) {
            leftButton.setText(R.string.update_plan);
            rightButton.setText(R.string.performance_add);
            leftVisible = true;
            if (signInfo.leaderId != ISATApplication.getLoginUserId()) {
                leftVisible = false;
            }
        } else {
            // A nonzero itemIndex marks an item that is already saved: its right button reads
            // update and the delete button is shown. With itemIndex 0 the button reads commit and
            // no delete is offered.
            rightButton.setText(itemInfo.itemIndex != 0 ? R.string.update : R.string.commit);
            leftButton.setText(R.string.delete);
            leftVisible = itemInfo.itemIndex != 0;
        }
        leftButton.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
        rightButton.setVisibility(rightVisible ? View.VISIBLE : View.GONE);

        // The lin_data section is shown only for type 2 pages.
        if (type == 2) {
            dataLayout.setVisibility(View.VISIBLE);
        }

        if (isEnd) {
            bottomLayout.setVisibility(View.GONE);
        }
        super.initViews();
    }

    @Override
    public void loadData() {
        itemId = itemInfo.itemId;
        // The consult mode id is taken from isHome, which is -1 for a new item.
        modeId = itemInfo.isHome;
        nameLayout.setValue(signInfo.clientName);
        idCardLayout.setValue(signInfo.getShowCard());
        telLayout.setValue(signInfo.linkTel);
        sexLayout.setValue(signInfo.clientSex);
        // The presenter looks up the pack name from packId within the sign's pack list.
        packLayout.setValue(((SignItemPresenter) presenter).getPackName(itemInfo.packId, signInfo.signPackList));

        String timeText = itemInfo.exeTime;
        if (type == 1) {
            timeText = itemInfo.planTime;
            doctorId = itemInfo.planDr;
            doctorLayout.setValue(itemInfo.planDrName);
        } else {
            doctorId = itemInfo.exeDr;
            timeLayout.setValue(itemInfo.exeTime);
            doctorLayout.setValue(itemInfo.exeDrName);
        }
        // When the chosen time field is empty, today's date is shown in DateUtil2's format, the
        // same format showDatePicker later parses.
        timeText = TextUtils.isEmpty(timeText) ? DateUtil2.formatDate(Calendar.getInstance().getTimeInMillis()) : timeText;
        timeLayout.setValue(timeText);

        itemLayout.setValue(itemInfo.itemName);
        modeLayout.setValue(ServiceStatusUtils.getConsultTypeName(itemInfo.isHome));
        // Item and pack can be picked only while the item has no id; a saved item keeps its
        // service item and pack.
        if (itemId == 0) {
            itemLayout.showArrow();
            itemLayout.setOnClickListener(this);
            packLayout.showArrow();
            packLayout.setOnClickListener(this);
        }

        // In edit mode time, doctor and mode are picked and description and photos are edited. In
        // view mode they are read-only: there is no delete badge and no focus or cursor.
        photoAdapter.setShowDelete(update);
        if (update) {
            timeLayout.setOnClickListener(this);
            doctorLayout.setOnClickListener(this);
            modeLayout.setOnClickListener(this);
        } else {
            descEdit.setFocusable(false);
            descEdit.setFocusableInTouchMode(false);
            descEdit.setCursorVisible(false);
        }
        if (!TextUtils.isEmpty(itemInfo.exeDesp)) {
            // The description is stored as HTML and rendered into the edit box. With no
            // description the hint is cleared, so a read-only page shows an empty box.
            descEdit.setText(Html.fromHtml(itemInfo.exeDesp));
        } else {
            descEdit.setHint("");
        }
        List<String> imgList = itemInfo.imgList;
        if (imgList != null && imgList.size() > 0) {
            // Saved image paths are wrapped as LocalMedia so that saved and newly picked photos
            // share one list.
            selectedMedia.clear();
            for (String s : imgList) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(s);
                selectedMedia.add(localMedia);
            }
            photoAdapter.setMedias(selectedMedia);
        }
    }

    private void showDeleteDialog() {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        // The left button deletes (black) and the right one only dismisses. The delete result
        // comes back as a SignItemDelEvent.
        dialog.setTexts(getString(R.string.delete_sign_record_tip), null);
        dialog.setLeftButton(getString(R.string.delete), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SignItemPresenter) presenter).deleteSignItem(itemInfo.itemId, signInfo.signId, itemInfo.itemIndex);
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.consider), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker's result list replaces selectedMedia.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    photoAdapter.setMedias(selectedMedia);
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sil_doctor:
                // The presenter caches the team doctors. When the cache is empty they are loaded,
                // and the TeamDoctorEvent handler then opens the picker.
                List<UserInfo> userList = ((SignItemPresenter) presenter).userList;
                if (userList != null) {
                    showDoctorPicker(userList);
                    return;
                }
                ((SignItemPresenter) presenter).loadTeamDoctors(signInfo.signId);
                break;
            case R.id.sil_mode:
                showModePicker();
                break;
            case R.id.sil_pack:
                showPackPicker(signInfo.signPackList);
                break;
            case R.id.sil_item:
                // Same pattern as the doctors: a cached list opens at once; otherwise items for
                // every pack id of the sign are loaded and PackItemListEvent opens the picker.
                List<PackItemInfo> packItemList = ((SignItemPresenter) presenter).packItemList;
                if (packItemList != null) {
                    showItemPicker(packItemList);
                    return;
                }
                ((SignItemPresenter) presenter).loadPackItems(getPackIds(signInfo.signPackList));
                break;
            case R.id.sil_time:
                // The date picker opens at the date currently shown.
                showDatePicker(timeLayout.getValue());
                break;
            case R.id.tv_left:
                if (leftButton.getText().toString().equals(getString(R.string.delete))) {
                    showDeleteDialog();
                } else {
                    // This fragment's own arguments bundle is changed in place to edit mode with
                    // type 1 and then passed on to a new update page.
                    Bundle arguments = getArguments();
                    arguments.putBoolean("update", true);
                    arguments.putInt("type", 1);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), SignItemUpdateFragment.class.getName(), arguments);
                }
                break;
            case R.id.tv_right:
                String rightText = rightButton.getText().toString();
                if (rightText.equals(getString(R.string.commit)) || rightText.equals(getString(R.string.update))) {
                    // Both a service item and a doctor are required; each check shows its own
                    // toast and stops before any request.
                    if (itemId == 0) {
                        ToastUtil.show(getContext(), R.string.please_chose_service_item);
                        return;
                    }
                    if (doctorId == 0) {
                        ToastUtil.show(getContext(), R.string.chose_doctor);
                        return;
                    }
                    // The loading indicator is cleared in the SignItemUpdateEvent handler, which
                    // hides it before checking the result.
                    showLoading();
                    localImages.clear();
                    httpImages.clear();
                    if (selectedMedia != null && selectedMedia.size() > 0) {
                        for (LocalMedia median : selectedMedia) {
                            String path = median.getPath();
                            if (PictureMimeType.isHttp(path)) {
                                httpImages.add(path);
                                continue;
                            }
                            localImages.add(path);
                        }
                    }
                    ((SignItemPresenter) presenter).updateSignItem(type, signInfo.signId, itemId, itemInfo.itemIndex, doctorId, timeLayout.getValue(), descEdit.getText().toString(), localImages, httpImages, modeId);
                } else if (rightText.equals(getString(R.string.contact_doc))) {
                    openGroupChat();
                } else {
                    // The add-record label opens a new page of type 2 (edit mode) on the same
                    // arguments bundle, after setting its type in place.
                    Bundle arguments = getArguments();
                    arguments.putInt("type", 2);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), SignItemUpdateFragment.class.getName(), arguments);
                }
                break;
        }
    }

    private void openGroupChat() {
        // the sign's group chat id is "g" followed by the sign id
        List<String> groupIdList = new ArrayList<>();
        groupIdList.add("g" + signInfo.signId);
        // The chat opens once group details are fetched; onSuccess does not inspect the returned
        // list.
        TIMGroupManager.getInstance().getGroupDetailInfo(groupIdList, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onSuccess(List<TIMGroupDetailInfo> info) {
                openChat(info);
            }

            @Override
            public void onError(int i, String s) {
                // Error code 10007 shows the no-permission toast; every other error shows the
                // user-not-found toast.
                if (i == 10007) {
                    ToastUtil.show(getContext(), R.string.no_permission);
                    return;
                }
                ToastUtil.show(getContext(), R.string.user_not_exit);
            }

            public void openChat(List<TIMGroupDetailInfo> info) {
                ChatActivity.startWithSysType(getContext(), "g" + signInfo.signId, TIMConversationType.Group, 0L);
            }
        });
    }

    /**
     * The ids keep the pack list's order, and an empty list gives an empty array; a null list
     * throws.
     */
    public long[] getPackIds(List<PackInfo> list) {
        long[] longs = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            longs[i] = list.get(i).packId;
        }
        return longs;
    }

    @Subscribe
    public void onEvent(TeamDoctorEvent event) {
        // Events from another fragment's presenter are ignored. Code 1000 carries the doctors and
        // 1001 goes to showError.
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                showDoctorPicker(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(PackItemListEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                showItemPicker(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * This handler does not filter on presenter, so any SignItemUpdateEvent hides loading. On 1000
     * it tells the list to reload and closes the page.
     */
    @Subscribe
    public void onEvent(SignItemUpdateEvent event) {
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.commit_success);
                sendEvent();
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(SignItemDelEvent event) {
        // Like the update handler, a successful delete posts reloads and closes the page, but only
        // for this fragment's own presenter.
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.delete_success);
                sendEvent();
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    private void sendEvent() {
        // 1002 is the code SignItemListFragment.onEvent treats as reload; a SignItemDateEvent with
        // the same code is posted alongside.
        SignItemListEvent itemListEvent = new SignItemListEvent(1002);
        EventBus.getDefault().post(itemListEvent);

        SignItemDateEvent dateEvent = new SignItemDateEvent(1002);
        EventBus.getDefault().post(dateEvent);
    }

    private void showItemPicker(List<PackItemInfo> list) {
        // The list is built from the items of the current pack. Choosing an item also sets the
        // consult mode from the dict's upId, so item and mode change together.
        ListDialog dialog = new ListDialog(getContext(), itemLayout.getValue(), ((SignItemPresenter) presenter).toPackItemDicts(list, itemInfo.packId), new ListDialog.OnDictSelectedListener() {
            @Override
            public void onDictSelected(Dict dict, int pos) {
                itemId = dict.dictId;
                modeId = dict.upId;
                itemLayout.setValue(dict.getName());
                modeLayout.setValue(ServiceStatusUtils.getConsultTypeName(dict.upId));
            }
        });
        dialog.showAtBottom();
    }

    public void showDoctorPicker(List<UserInfo> list) {
        ListDialog dialog = new ListDialog(getContext(), doctorLayout.getValue(), ((SignItemPresenter) presenter).toUserDicts(list), new ListDialog.OnDictSelectedListener() {
            @Override
            public void onDictSelected(Dict dict, int pos) {
                doctorId = dict.dictId;
                doctorLayout.setValue(dict.getName());
            }
        });
        dialog.showAtBottom();
    }

    public void showModePicker() {
        // Modes come from the string array R.array.modes; the chosen dict's id becomes modeId.
        ListDialog dialog = new ListDialog(getContext(), modeLayout.getValue(), R.array.modes, new ListDialog.OnDictSelectedListener() {
            @Override
            public void onDictSelected(Dict dict, int pos) {
                modeId = dict.dictId;
                modeLayout.setValue(dict.getName());
            }
        });
        dialog.showAtBottom();
    }

    public void showPackPicker(List<PackInfo> list) {
        ListDialog dialog = new ListDialog(getContext(), packLayout.getValue(), ((SignItemPresenter) presenter).toPackDicts(list), new ListDialog.OnDictSelectedListener() {
            @Override
            public void onDictSelected(Dict dict, int pos) {
                packLayout.setValue(dict.getName());
                // Switching to a different pack clears the item and mode rows and resets itemId to
                // 0, so a save is refused until an item from the new pack is picked. Re-picking
                // the same pack keeps them.
                if (dict.getId() != itemInfo.packId) {
                    itemId = 0l;
                    itemLayout.setValue("");
                    modeLayout.setValue("");
                }
                itemInfo.packId = dict.getId();
            }
        });
        dialog.showAtBottom();
    }

    public void showDatePicker(String date) {
        // The boolean array shows only year, month and day columns, and the labels run in the same
        // order.
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                timeLayout.setValue(DateUtil2.formatDate(date.getTime()));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0F)
                .build();

        // The current row text is parsed back with DateUtil2, the same helper that formats both
        // the default and the picked date.
        Date date1 = DateUtil2.parseDate(date);
        Calendar instance = Calendar.getInstance();
        instance.setTime(date1);
        pvTime.setDate(instance);
        pvTime.show();
    }

    private PhotoGridAdapter.OnAddPicClickListener photoClickListener = new PhotoGridAdapter.OnAddPicClickListener() {
        @Override
        public void onAddPicClick(int from, int postion) {
            // 0 opens the gallery, 1 removes the picture at the given position
            if (from == 0) {
                // The current selection is pre-checked in the gallery. The result returns to
                // onActivityResult with code CHOOSE_REQUEST.
                PictureSelector.create(getActivity())
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(3)
                        .imageSpanCount(4)
                        .isCamera(true)
                        .setOutputCameraPath(StoragePaths.imageDir)
                        .selectionMedia(selectedMedia)
                        .previewEggs(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else if (from == 1) {
                // Removal edits selectedMedia itself, so the removed photo is no longer sent when
                // the item is saved.
                selectedMedia.remove(postion);
                photoAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_item_update;
    }
}
