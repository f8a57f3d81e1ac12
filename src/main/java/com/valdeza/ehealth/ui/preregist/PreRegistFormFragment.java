/*
 * Collects and submits a patient's post-visit report to one doctor, with up to three photos,
 * impression ratings and selected tags. The doctor comes from the "doctorDetail" argument, the
 * user's name and bound phone prefill the form, and the visit date starts as today and can be
 * changed through a picker that refuses future days. Dictionaries requested through
 * EvaluationPresenter arrive as DictListEvent and fill either the tag flow or the impression list.
 * Commit validates the fields, encodes each picked image with BitmapUtil and hands everything to
 * PreRegistPresenter, whose PreRegistAddEvent leads to the success page.
 */
package com.valdeza.ehealth.ui.preregist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.PreRegistAddEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.param.PreRegistAddRequest;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.EvaAdapter;
import com.valdeza.ehealth.ui.adapter.PhotoGridAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.EvaluationPresenter;
import com.valdeza.ehealth.ui.presenter.PreRegistPresenter;
import com.valdeza.ehealth.ui.widget.EditItemLayout;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.PhoneUtil;
import com.valdeza.lib.toast.ToastUtil;
import com.valdeza.lib.util.ScreenUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

public class PreRegistFormFragment extends BaseFragment implements View.OnClickListener{

    @ViewInject(R.id.eil_doc_name)
    EditItemLayout docNameLayout;
    @ViewInject(R.id.eil_name)
    EditItemLayout nameLayout;
    @ViewInject(R.id.eil_mobile)
    EditItemLayout mobileLayout;
    @ViewInject(R.id.tv_time_action)
    TextView serverTimeView;
    @ViewInject(R.id.rv_photos)
    RecyclerView photoRecycler;
    @ViewInject(R.id.eil_disease)
    EditItemLayout diseaseLayout;
    @ViewInject(R.id.flowLayout)
    TagFlowLayout tagLayout;
    @ViewInject(R.id.et_desp)
    EditText despEdit;
    @ViewInject(R.id.et_doc_eva)
    EditText docEvalEdit;
    @ViewInject(R.id.recycler)
    RecyclerView impressionRecycler;

    /**
     * Read from the arguments in loadData. initViews uses its userName, commit uses its userId and
     * orgId, and the success page receives the whole object.
     */
    DoctorDetail doctorDetail;

    /**
     * Pixel width of one photo cell in the three-column grid, computed in initViews.
     */
    int itemWidth;
    String userName, phone;
    String serverTime;
    String diseaseName;
    String desp;  // 病情资料
    EvaAdapter impressionAdapter;
    PhotoGridAdapter photoAdapter;
    /**
     * Captured in onCreate and used later to build the tag views once the tag dictionary arrives.
     */
    LayoutInflater inflater;
    long doctorId;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public PreRegistPresenter newPresenter(){
        return new PreRegistPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater(savedInstanceState);
    }

    /**
     * Photos chosen in the gallery. The list is replaced by each gallery result, trimmed by delete
     * clicks, preselected when the gallery reopens, and read at commit to build imgPaths.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Cleared and rebuilt from selectedMedia on every commit, so repeated commits do not stack old
     * paths.
     */
    List<String> imgPaths = new ArrayList<>();

    EvaluationPresenter detailPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_patient_report;
    }

    @Override
    public int getMenuId() {
        return R.menu.commit_menu;
    }

    @Override
    public void initViews() {
        // detailPresenter is created before super.initViews(), and doctorDetail is first
        // dereferenced after that call. loadData uses the former and assigns the latter, so these
        // lines depend on loadData running in between.
        detailPresenter = new EvaluationPresenter();
        super.initViews();
        int padding = DensityUtil.dp2px(getContext(), 48.0F);
        // The 48 dp padding is subtracted from the screen width before it is split into three
        // columns. For example, on a 1080-pixel screen where 48 dp is 144 pixels, each cell is
        // (1080 - 144) / 3 = 312 pixels.
        itemWidth = (ScreenUtil.getScreenWidth(getActivity()) - padding) / 3;

        diseaseLayout.setHint("未确诊可不填");
        userName = ISATApplication.getUserInfo().userName;
        phone = ISATApplication.getUserInfo().getBindPhone();
        // The date is formatted the same way the picker writes it back, so showDatePicker can
        // parse the label text again.
        serverTime = DateUtil2.formatDate(new Date().getTime());
        serverTimeView.setText(serverTime);


        photoAdapter = new PhotoGridAdapter(photoListener, itemWidth);
        photoAdapter.setAddIconRes(R.drawable.ic_add_image);
        // Three matches the gallery's maxSelectNum and the grid's span count.
        photoAdapter.setMaxCount(3);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                PictureSelector.create(getActivity()).externalPicturePreview(position, selectedMedia);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        photoRecycler.setLayoutManager(gridLayoutManager);
        photoRecycler.setAdapter(photoAdapter);
        photoRecycler.setNestedScrollingEnabled(false);

        docNameLayout.setContent(doctorDetail.userName);
        // The doctor field is display-only; the request takes the doctor from doctorDetail.userId,
        // not from this text.
        docNameLayout.setEnable(false);
        nameLayout.setContent(userName);
        mobileLayout.setContent(phone);
        serverTimeView.setOnClickListener(this);

        impressionAdapter = new EvaAdapter(doctorId);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        impressionRecycler.setLayoutManager(linearLayoutManager);
        impressionRecycler.setAdapter(impressionAdapter);
    }

    @Override
    public void loadData() {
        super.loadData();
        // A missing "doctorDetail" key leaves this null, and initViews reads doctorDetail.userName
        // from it.
        doctorDetail = getArguments().getParcelable("doctorDetail");
        detailPresenter.loadDicts();
    }

    private PhotoGridAdapter.OnAddPicClickListener photoListener = new PhotoGridAdapter.OnAddPicClickListener() {


        @Override
        public void onAddPicClick(int type, int position) {
            // Type 0 comes from the add cell and type 1 from deleting the photo at position. The
            // gallery opens with the current selection preselected, allows the camera with shots
            // saved under StoragePaths.imageDir, and answers through onActivityResult with
            // CHOOSE_REQUEST.
            if (type == 0){
                // 去添加
                PictureSelector.create(getActivity())
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(3)
                        .imageSpanCount(4)
                        .isCamera(true)
                        .setOutputCameraPath(StoragePaths.imageDir)
                        .selectionMedia(selectedMedia)
                        .previewEggs(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }else if (type == 1){
                // 删除
                selectedMedia.remove(position);
                photoAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCommitAction() {
        super.onCommitAction();
        imgPaths.clear();
        if (selectedMedia != null && selectedMedia.size() > 0){
            for (LocalMedia media : selectedMedia){
                String imgPath = media.getPath();
                imgPaths.add(imgPath);
            }
        }
        // Values are reread from the views because the user may have edited them after prefill;
        // serverTime comes from the label that the date picker writes.
        userName = nameLayout.getContent();
        phone = mobileLayout.getContent();
        serverTime = serverTimeView.getText().toString();
        diseaseName = diseaseLayout.getContent();
        desp = despEdit.getText().toString();

        // Checks run in this order: name present, phone present, phone format, description. The
        // first failure shows a toast and returns before showLoading, so no request is sent.
        // diseaseName is not checked and may be empty.
        if (TextUtils.isEmpty(userName)){
            ToastUtil.show(getActivity(), "患者姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(phone)){
            ToastUtil.show(getActivity(), "患者手机不能为空");
            return;
        }
        if (!PhoneUtil.isMobileNumber(phone)){
            ToastUtil.show(getActivity(), "患者手机格式不正确");
            return;
        }
        if (TextUtils.isEmpty(desp)){
            ToastUtil.show(getActivity(), "请填写病情资料");
            return;
        }
        // The loading indicator stays up until onEvent(PreRegistAddEvent) calls hideLoading.
        showLoading();
        PreRegistAddRequest request = new PreRegistAddRequest();
        request.drId = doctorDetail.userId;
        request.serverName = userName;
        request.serverPhone = phone;
        request.serverTime = serverTime;
        request.diseaseName = diseaseName;
        request.desp = desp;
        // imgList is always a new list, empty when no photo was picked, with images encoded in
        // selection order. The presenter also receives the doctor's orgId, the impression ratings,
        // the free-text doctor evaluation, dictList and tagLayout's current selection.
        request.imgList = new ArrayList<>();
        if (imgPaths != null && imgPaths.size() > 0){

            for (String imgPath : imgPaths) {
                request.imgList.add(BitmapUtil.encodeImage(imgPath));
            }
        }
        ((PreRegistPresenter)presenter).addPreRegist(request, doctorDetail.orgId, impressionAdapter.getEvas(), docEvalEdit.getText().toString(), dictList, tagLayout.getSelectedList());
    }

    @Override
    public String getTitle(){
        return getString(R.string.patient_report_paper);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only a confirmed gallery result is taken, and it replaces selectedMedia wholesale
            // rather than appending; this works because the gallery was opened with the old
            // selection preselected. A cancelled gallery leaves the selection untouched.
            if (requestCode == PictureConfig.CHOOSE_REQUEST){
                // 图片选择结果回调
                selectedMedia = PictureSelector.obtainMultipleResult(data);
                photoAdapter.setMedias(selectedMedia);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The date label is the only view given this listener, so any click opens the picker at
        // the label's current date.
        showDatePicker(serverTimeView.getText().toString());
    }

    public void showDatePicker(String current) {
        TimePickerView.Builder builder = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Today goes through formatDate and then parseDate, the same conversion used for
                // serverTime, so it is compared in that form. A picked date later than it gives a
                // negative compareTo, shows the toast and leaves serverTime unchanged.
                Date toDate = DateUtil2.parseDate(DateUtil2.formatDate(new Date().getTime()));
                if (toDate.compareTo(date) < 0){
                    ToastUtil.show(getContext(), "不能选择大于当前的日期!");
                    return;
                }
                PreRegistFormFragment.this.serverTime = DateUtil2.formatDate(date.getTime());
                serverTimeView.setText(serverTime);
            }
        });
        // Only the year, month and day wheels are enabled; the three time wheels are off and
        // unlabelled.
        TimePickerView pickerView = builder.setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0F)
                .build();

        // The label must stay in DateUtil2's format, because the picker's starting date is parsed
        // from it.
        Date date = DateUtil2.parseDate(current);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        pickerView.setDate(calendar);
        pickerView.show();

    }

    @Subscribe
    public void onEvent(PreRegistAddEvent event){

        // Runs for every result and matches the showLoading in onCommitAction.
        hideLoading();
        switch (event.eventType){
            case 1000:
                // On success, the success page gets the same doctorDetail plus the perId of the
                // created report, and then onNavigationClick is called on this form.
                Bundle bundle = new Bundle();
                bundle.putParcelable("doctorDetail", doctorDetail);
                bundle.putLong("perId", event.perRegistObj.perId);
                ActivityLauncher.startCommonPageWithBundle(getActivity(), PreRegistSuccessFragment.class.getName(), bundle);
                onNavigationClick();
                break;

            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * Starts empty and is replaced by the tabId 1020101 list. That list is also the one the tag
     * adapter is built on, so the selection sent at commit refers to the same entries.
     */
    private List<Dict> dictList = new ArrayList<>();

    @Subscribe
    public void onEvent(DictListEvent event){

        switch (event.eventType){
            case 1000:
                // tabId 1020101 carries the tag choices and 2002 the impression types; other
                // tabIds are ignored on success.
                if (event.tabId == 1020101L){
                    dictList = event.dictList;
                    TagAdapter tagAdapter = new TagAdapter<Dict>(event.dictList) {
                        @Override
                        public View getView(FlowLayout parent, int position, Dict dict) {
                            return createTagView(parent, position, dict);
                        }

                        public View createTagView(FlowLayout parent, int position, Dict dict){
                            TextView textView = (TextView) inflater.inflate(R.layout.layout_eva_draw_text, parent, false);
                            textView.setText(dict.dictName);
                            return textView;
                        }
                    };
                    tagLayout.setAdapter(tagAdapter);
                    // Called after setAdapter so that its layout listener fires once the new tags
                    // are laid out.
                    setupTagFlow();
                }else if (event.tabId == 2002L) {
                    impressionAdapter.loadEvaTypes(event.dictList);
                }
                break;

            case 1001:
                // Every failure ends in onNavigationClick, whatever the tabId. Only the message
                // differs: a toast for the tags, showError for the impression types.
                if (event.tabId == 1020101L){
                    ToastUtil.show(getContext(),R.string.get_impression_fail);
                }else if (event.tabId == 2002L) {
                    showError(event);
                }

                onNavigationClick();
                break;

        }
    }


    public void setupTagFlow(){
        tagLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 模拟点击第一个标签
                TagView tagView = ((TagView)tagLayout.getChildAt(0));
                // With no tags there is nothing to press, so the listener removes itself and
                // stops.
                if (tagView == null) {
                    tagLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    return;
                }
                long time = System.currentTimeMillis();
                // The synthetic ACTION_UP sits at the first tag's horizontal centre and half its
                // height. For a tag at x 0 that is 120 by 40 pixels, the point is (60, 20).
                MotionEvent motionEvent = MotionEvent.obtain(time, System.currentTimeMillis(), MotionEvent.ACTION_UP, tagView.getX() + tagView.getWidth()/2, tagView.getHeight()/2, 0, 0, 0, 0, 0, 0, 0);
                // 使用反射设置 mMotionEvent
                Class clz = tagLayout.getClass();
                try {
                    // The event is written into TagFlowLayout's private mMotionEvent so that the
                    // following performClick acts on that point. If the field is missing or
                    // inaccessible, the trace is printed and performClick still runs.
                    Field field = clz.getDeclaredField("mMotionEvent");
                    field.setAccessible(true);
                    field.set(tagLayout, motionEvent);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                tagLayout.performClick();

                // Removing the listener after its first full run stops later layouts from clicking
                // the first tag again.
                tagLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

}
