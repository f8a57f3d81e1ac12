/*
 * Shows one pre-registration record, picked by the "perId" argument, and lets the viewer agree,
 * refuse, evaluate, open chats, open the doctor's page or open the patient's health document.
 * loadData asks PreRegistPresenter for the record, and the reply comes back over EventBus as a
 * PreRegistDetailEvent that fills preRegistInfo, the photo grid and the info rows. Agree and
 * refuse first store the requested status in pendingAuditStatus and then call updatePreRegist. The
 * PreRegistOpEvent handler applies that status to preRegistInfo only after the reply, redraws the
 * buttons and posts a PreRegistListEvent. Every click except back reads preRegistInfo, so the
 * detail must have loaded first.
 */
package com.valdeza.ehealth.ui.preregist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.event.PreRegistDetailEvent;
import com.valdeza.ehealth.event.PreRegistListEvent;
import com.valdeza.ehealth.event.PreRegistOpEvent;
import com.valdeza.ehealth.model.entity.PerRegistInfo;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PhotoGridAdapter;
import com.valdeza.ehealth.ui.bloodpressure.HealthDocumentFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PreRegistPresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.CancelSignDialog;
import com.valdeza.ehealth.ui.widget.dialog.EvaluationDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.lib.toast.ToastUtil;
import com.valdeza.lib.screen.ScreenUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

public class PreRegistDetailFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.ll_doc_wait)
    LinearLayout docWaitLayout;
    @ViewInject(R.id.ll_doc_info)
    LinearLayout docInfoLayout;
    @ViewInject(R.id.ll_patient_info)
    LinearLayout patientInfoLayout;

    @ViewInject(R.id.iv_back)
    ImageView backIcon;

    @ViewInject(R.id.item_doc_name)
    UserInfoItem docNameItem;
    @ViewInject(R.id.item_patient_name)
    UserInfoItem patientNameItem;
    @ViewInject(R.id.item_mobile)
    UserInfoItem mobileItem;
    @ViewInject(R.id.item_time)
    UserInfoItem timeItem;
    @ViewInject(R.id.item_disease)
    UserInfoItem diseaseItem;
    @ViewInject(R.id.tv_info_content)
    TextView infoContentText;
    @ViewInject(R.id.tv_doc_status)
    TextView docStatusText;
    @ViewInject(R.id.tv_send_user)
    TextView sendUserText;
    @ViewInject(R.id.tv_health_document)
    TextView healthDocumentText;
    @ViewInject(R.id.tv_agree)
    TextView agreeText;
    @ViewInject(R.id.tv_send_doc)
    TextView sendDocText;
    @ViewInject(R.id.tv_refuse)
    TextView refuseText;
    @ViewInject(R.id.tv_eva)
    TextView evaText;

    @ViewInject(R.id.tv_desp)
    TextView despText;

    @ViewInject(R.id.rv_photos)
    RecyclerView photosRecycler;
    @ViewInject(R.id.tv_patient_eva)
    TextView patientEvaText;
    @ViewInject(R.id.tv_go_doc)
    TextView goDocText;

    /**
     * Holds the loaded record. It stays null until a detail event of type 1000 arrives.
     */
    PerRegistInfo preRegistInfo;
    PhotoGridAdapter photoAdapter;
    /**
     * One list is shared by the photo adapter and the full-screen preview, so a tapped grid
     * position indexes the same list the grid shows.
     */
    List<LocalMedia> localMediaList = new ArrayList<>();
    /**
     * Set whenever the refuse dialog closes. It is copied into auditDesp on any successful update,
     * agree included.
     */
    String refuseReason;

    /**
     * pendingAuditStatus holds the requested audit status until the server confirms it.
     * originalStatus keeps the record's status from load time and is reused when the view is
     * redrawn after an update.
     */
    long pendingAuditStatus, originalStatus;

    /**
     * Stays 0 when the fragment gets no arguments.
     */
    long perId;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public PreRegistPresenter newPresenter() {
        return new PreRegistPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            perId = bundle.getLong("perId");
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // Each of the three columns gets an equal share of the screen width minus 48dp. For
        // example, on a 1080px screen at density 3, 48dp is 144px and (1080 - 144) / 3 = 312px per
        // cell.
        int dpTotal = DensityUtil.dpToPx(getContext(), 48f);
        int imgWidth = (ScreenUtil.getScreenWidth(getActivity()) - dpTotal) / 3;
        // The adapter starts with no media; the detail event supplies the list later.
        photoAdapter = new PhotoGridAdapter(null, imgWidth);
        // The grid is read-only here, so the delete badge is hidden.
        photoAdapter.setShowDelete(false);

        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                // The preview opens at the tapped index over localMediaList, the same list the
                // adapter displays.
                PictureSelector.create(PreRegistDetailFragment.this.getActivity()).externalPicturePreview(position, localMediaList);
            }
        });
        // Three columns that scroll vertically.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        photosRecycler.setLayoutManager(linearLayoutManager);
        photosRecycler.setAdapter(photoAdapter);

        // Click handling for all of these views is done by the single onClick switch below.
        sendDocText.setOnClickListener(this);
        sendUserText.setOnClickListener(this);
        healthDocumentText.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        refuseText.setOnClickListener(this);
        evaText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        sendDocText.setOnClickListener(this);
        patientEvaText.setOnClickListener(this);
        goDocText.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Sends the request with the perId read in onCreate; the answer arrives in the
        // PreRegistDetailEvent handler.
        super.loadData();
        ((PreRegistPresenter) presenter).loadPreRegistDetail(perId);
    }

    @Subscribe
    public void onEvent(PreRegistDetailEvent event) {
        // Loading is hidden for every event type, including errors of type 1001, which go to
        // showError.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                preRegistInfo = event.perRegistObj;
                // Each image URL becomes the path of a LocalMedia, so the grid and the preview
                // read the same entries. A null or empty imgList leaves the list as it was.
                if (preRegistInfo.imgList != null && preRegistInfo.imgList.size() != 0) {
                    for (String imgUrl : preRegistInfo.imgList) {
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(imgUrl);
                        localMediaList.add(localMedia);
                    }
                }
                photoAdapter.setMedias(localMediaList);
                photoAdapter.notifyDataSetChanged();

                // Saved because every later redraw passes this load-time status rather than
                // reading preRegistInfo.status again.
                originalStatus = preRegistInfo.status;
                // Buttons are drawn before the text rows are filled in.
                updateStatusView(preRegistInfo.auditStatus, preRegistInfo.status);

                docNameItem.setValue(preRegistInfo.drName);
                patientNameItem.setValue(preRegistInfo.serverName);
                mobileItem.setValue(preRegistInfo.serverPhone);
                // Only the first ten characters of serverTime are shown, so the string must hold
                // at least ten.
                timeItem.setValue(preRegistInfo.serverTime.substring(0, 10));
                diseaseItem.setValue(preRegistInfo.diseaseName);
                infoContentText.setText(preRegistInfo.desp);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    // auditStatus 2 means agreed, -1 means refused
    private void updateStatusView(long auditStatus, long status) {
        // Resets the description, the three layouts and the send-to-doctor button before choosing
        // a branch. The agree, refuse and chat-with-user buttons are not reset and keep their
        // previous visibility unless a branch changes them.
        despText.setVisibility(View.GONE);
        patientInfoLayout.setVisibility(View.VISIBLE);
        docInfoLayout.setVisibility(View.GONE);
        docWaitLayout.setVisibility(View.GONE);
        sendDocText.setVisibility(View.GONE);

        // When agreed, both chat buttons are shown and the agree and refuse buttons are removed.
        if (auditStatus == 2) {
            docStatusText.setText("" + (status == 3 ? "" : ""));
            sendDocText.setVisibility(View.VISIBLE);
            agreeText.setVisibility(View.GONE);
            sendUserText.setVisibility(View.VISIBLE);
            refuseText.setVisibility(View.GONE);
        } else if (auditStatus == -1) {
            // When refused, the visibility of the agree and refuse buttons is left unchanged, and
            // the audit description is shown beneath.
            docStatusText.setText("" + (status == 3 ? "" : ""));
            docWaitLayout.setVisibility(View.GONE);
            // An empty or null auditDesp is swapped for a literal before formatting, so format
            // never receives null.
            despText.setText(String.format(Locale.CHINA, "", TextUtils.isEmpty(preRegistInfo.auditDesp) ? "" : preRegistInfo.auditDesp));
            despText.setVisibility(View.VISIBLE);

        } else {
            // Any other audit status, for example 0 or 1, hides only the chat-with-user button.
            docStatusText.setText("" + (status == 3 ? "" : ""));
            sendUserText.setVisibility(View.GONE);
        }

        // Status 3 takes priority over the branches above. For example, auditStatus 2 with status
        // 3 still hides the wait layout and the send-to-doctor button.
        if (status == 3) {
            docWaitLayout.setVisibility(View.GONE);
            sendDocText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onNavigationClick();
                break;
            case R.id.tv_agree:
                // The status is only staged here; preRegistInfo changes when the PreRegistOpEvent
                // reply arrives.
                pendingAuditStatus = 2;
                ((PreRegistPresenter) presenter).updatePreRegist(preRegistInfo.perId, pendingAuditStatus, "");
                break;
            case R.id.tv_refuse:
                final CancelSignDialog dialog = new CancelSignDialog(getContext(), R.string.refuse_reason);
                dialog.showAtBottom();
                // This listener runs on every dismissal, so refuseReason is overwritten even when
                // the user cancels. Only a confirmed dialog sends the refusal.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        refuseReason = dialog.getReason();
                        if (dialog.isConfirmed()) {
                            pendingAuditStatus = -1;
                            ((PreRegistPresenter) presenter).updatePreRegist(preRegistInfo.perId, pendingAuditStatus, refuseReason);
                        }
                    }
                });
                break;
            case R.id.tv_eva:
            case R.id.tv_patient_eva:
                // Both evaluation buttons open the same dialog, keyed by the record's evaId and
                // perId.
                new EvaluationDialog(getContext(), preRegistInfo.evaId, preRegistInfo.perId).showAtBottom();
                break;
            case R.id.tv_go_doc:
                ActivityLauncher.openDoctorDetailDefault(getActivity(), preRegistInfo.drId);
                break;
            case R.id.tv_health_document:
                // The loading indicator stays up until the MyInfoEvent handler hides it. This
                // UserPresenter is a fresh instance, separate from the fragment's presenter.
                showLoading();
                UserPresenter userPresenter = new UserPresenter();
                userPresenter.getUserInfo(preRegistInfo.userId);
                break;
            case R.id.tv_send_doc:
                // Opens a one-to-one conversation with the doctor, passing the doctor id as a
                // string together with a fixed system type.
                ChatActivity.startWithSysType(getContext(), String.valueOf(preRegistInfo.drId), TIMConversationType.C2C, 1003105L);
                break;
            case R.id.tv_send_user:
                // Opens a chat with the patient by the record's userId.
                ActivityLauncher.openChat(getContext(), preRegistInfo.userId);
                break;
        }
    }

    @Subscribe
    public void onEvent(PreRegistOpEvent event) {
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getActivity(), "");
                // Applies the staged status and reason to the record, then redraws with the
                // load-time status rather than the record's current status.
                preRegistInfo.auditStatus = pendingAuditStatus;
                preRegistInfo.auditDesp = refuseReason;
                updateStatusView(preRegistInfo.auditStatus, originalStatus);
                // Posts a PreRegistListEvent of type 1002 so other subscribers can react to the
                // change.
                EventBus.getDefault().post(new PreRegistListEvent(1002));
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(MyInfoEvent event) {
        // Hides the loading indicator started by the health-document click, whatever the outcome.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                Bundle bundle = new Bundle();
                // The user parcelable is stored even when it is null. familyId is added only when
                // a user object came back.
                bundle.putParcelable("userInfo", event.userObj);
                if (event.userObj != null) {
                    bundle.putLong("familyId", event.userObj.familyId);
                }
                // HealthDocumentFragment is opened through the shared page launcher by class name.
                ActivityLauncher.startCommonPageWithBundle(getActivity(), HealthDocumentFragment.class.getName(), bundle);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pre_regist_detail;
    }
}
