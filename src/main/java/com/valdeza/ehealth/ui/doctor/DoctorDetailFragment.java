/*
 * Displays one doctor's profile, identified by the drId and type values read from the fragment
 * arguments. It routes the page's actions: follow, gift, pre-registration, chat, services,
 * organisation home and share. loadData requests the expert detail and the special-service list.
 * The DoctorDetailEvent handler keeps the first returned doctor in doctorDetail, requests the
 * service list for that doctor's orgId and binds the views, and the list events then enable the
 * online and service buttons. Follow toggles go through a separate NewsTabPresenter that reports
 * back to this fragment's onSuccess and onFailure. Actions that read doctorDetail do nothing until
 * the detail has arrived.
 */
package com.valdeza.ehealth.ui.doctor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.BusiEvent;
import com.valdeza.ehealth.event.DoctorDetailEvent;
import com.valdeza.ehealth.event.IMApplyAddEvent;
import com.valdeza.ehealth.event.PreRegistAddEvent;
import com.valdeza.ehealth.event.ServiceListEvent;
import com.valdeza.ehealth.event.SpecialServiceListEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.order.GoodsSnapInfo;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.activity.BaseActivity;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.mindgift.GiftSendFragment;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.preregist.PreRegistFormFragment;
import com.valdeza.ehealth.ui.service.SpecialServiceFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.DoctorDynamicPresenter;
import com.valdeza.ehealth.ui.presenter.NewsTabPresenter;
import com.valdeza.ehealth.ui.widget.dialog.ShareDialog2;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AppIconHelper;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.StatusBarUtil;
import com.valdeza.lib.ui.ToastUtil;
import com.tencent.TIMConversationType;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class DoctorDetailFragment extends BaseFragment implements View.OnClickListener,EventCallback{

    ImageView backButton;

    ImageView focusButton;

    ImageView avatarView;

    TextView nameView;

    TextView doctorTitleView;

    TextView infoView;

    TextView healthNumberView;

    ImageView giftButton;

    TextView resumeView;

    TextView appointmentButton;

    TextView reportButton;

    TextView onlineButton;

    TextView serviceButton;

    LinearLayout notifyLayout;

    TextView noticeView;

    TextView askButton;

    TextView enterButton;

    LinearLayout bottomLayout;

    ScrollView contentScroll;

    FrameLayout topLayout;

    ImageView shareButton;

    TextView goodFieldView;

    TextView bgExpView;

    /**
     * Read from the arguments. When it is 4, the ask button sends a friend request instead of
     * opening chat, and its styling no longer follows the service list.
     */
    long type;
    /**
     * Doctor id from the arguments, left at 0 when no arguments were passed. Every request and
     * every launched page uses it.
     */
    long drId;
    /**
     * Null until a DoctorDetailEvent with a non-empty list arrives. onSuccess also updates its
     * follow flag and fan count in place.
     */
    DoctorDetail doctorDetail;

    /**
     * 服务列表
     */
    ArrayList<GoodsSnapInfo> goodsList;

    @Override
    public BasePresenter createPresenter() {
        return createDoctorPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((BaseActivity)getActivity()).initStatusBar();


        Bundle bundle = getArguments();
        if(bundle != null){
            type = bundle.getLong("type");
            drId = bundle.getLong("drId");
        }

    }

    public DoctorDynamicPresenter createDoctorPresenter(){
        return new DoctorDynamicPresenter();
    }

    @Override
    public void initViews() {


        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        focusButton = (ImageView) rootView.findViewById(R.id.iv_focus);
        focusButton.setOnClickListener(this);

        avatarView = (ImageView) rootView.findViewById(R.id.iv_doc_ava);

        nameView = (TextView) rootView.findViewById(R.id.tv_doc_name);
        doctorTitleView = (TextView) rootView.findViewById(R.id.tv_title);
        infoView = (TextView) rootView.findViewById(R.id.tv_info);
        giftButton = (ImageView) rootView.findViewById(R.id.iv_gift);
        giftButton.setOnClickListener(this);
        healthNumberView = (TextView) rootView.findViewById(R.id.tv_health_number);
        healthNumberView.setOnClickListener(this);
        resumeView = (TextView) rootView.findViewById(R.id.tv_resume);
        appointmentButton = (TextView) rootView.findViewById(R.id.tv_appointment);

        // Appointment stays disabled. The online and service buttons also start disabled and are
        // enabled only by the list events.
        appointmentButton.setEnabled(false);

        reportButton = (TextView) rootView.findViewById(R.id.tv_report);
        onlineButton = (TextView) rootView.findViewById(R.id.tv_online);
        serviceButton = (TextView) rootView.findViewById(R.id.tv_service);
        serviceButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        onlineButton.setOnClickListener(this);
        focusButton.setVisibility(View.VISIBLE);
        focusButton.setOnClickListener(this);

        onlineButton.setEnabled(false);
        serviceButton.setEnabled(false);

        notifyLayout = (LinearLayout) rootView.findViewById(R.id.ll_notice);
        noticeView = (TextView) rootView.findViewById(R.id.tv_notice);

        askButton = (TextView) rootView.findViewById(R.id.tv_ask);
        askButton.setOnClickListener(this);

        enterButton = (TextView) rootView.findViewById(R.id.tv_enter);
        enterButton.setOnClickListener(this);

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.lin_bottom);

        contentScroll = (ScrollView) rootView.findViewById(R.id.ll_content);

        topLayout = (FrameLayout) rootView.findViewById(R.id.fl_top);
        // The top bar is padded by the status bar height, and the scroll content is pushed below
        // both the status bar and a 36dp bar. For example, a 72px status bar with dp2px at density
        // 3 gives a top margin of 72 + 108 = 180px.
        topLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentScroll.getLayoutParams();
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(getContext()) + DensityUtil.dp2px(getContext(), 36.0F);

        shareButton = (ImageView) rootView.findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);

        goodFieldView = (TextView) rootView.findViewById(R.id.tv_good_field);
        bgExpView = (TextView) rootView.findViewById(R.id.tv_bg_exp);

        super.initViews();
    }

    /**
     * Both requests go out together. The service-list request is sent later from the detail event,
     * because it needs the doctor's orgId.
     */
    @Override
    public void loadData() {
        ((DoctorDynamicPresenter) presenter).loadExpertDetails(new long[]{drId});
        ((DoctorDynamicPresenter) presenter).loadSpecialServices(drId);
    }

    /**
     * Fills the profile views from one doctor and ignores null. Empty person, skill and experience
     * texts show R.string.empty, and the notice row is hidden when the notice is empty. The
     * health-number link appears only when authorId is above 0, and the follow button is selected
     * only when isFav is 1.
     */
    public void bindDoctor(DoctorDetail doctor){

        if(doctor == null) return;

        int res = AvatarRes.getDocAvatar(doctor.gender, true);

        // res, the gender-based avatar resource, is passed in both trailing arguments.
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), avatarView, Uri.parse(doctor.getPhotoUrl()), true, res, res);
        nameView.setText(doctor.userName);
        doctorTitleView.setText(doctor.titlesName);
        infoView.setText(doctor.getShowTitle(false));
        focusButton.setSelected(doctor.isFav == 1);
        healthNumberView.setVisibility(doctor.authorId > 0 ? View.VISIBLE : View.GONE);
        if(TextUtils.isEmpty(doctor.despPerson)){
            resumeView.setText(R.string.empty);
        }else{
            resumeView.setText(doctor.despPerson);
        }

        if(TextUtils.isEmpty(doctor.despSkill)){
            goodFieldView.setText(R.string.empty);
        }else{
            goodFieldView.setText(doctor.despSkill);
        }
        if(TextUtils.isEmpty(doctor.despExper)){
            bgExpView.setText(R.string.empty);
        }else{
            bgExpView.setText(doctor.despExper);
        }

        noticeView.setText(doctor.notice);
        notifyLayout.setVisibility(TextUtils.isEmpty(doctor.notice) ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()){
            case R.id.iv_back:
                onNavigationClick();
                break;
            case R.id.iv_focus:
                // 关注或取消关注，结果回调到本页面
                if(!focusButton.isSelected()){
                    new NewsTabPresenter(this).submitBusiOp(1014102L, 1000100105L, drId, 1L);
                }else{
                    new NewsTabPresenter(this).submitBusiOp(1014102L, 1000100105L, drId, 0L);
                }
                break;
            case R.id.tv_health_number:
                if(doctorDetail == null) return;
                // Only authorId is known here, so the publisher page gets an empty name and
                // description.
                AuthorInfo authorInfo = new AuthorInfo();
                authorInfo.authorId = doctorDetail.authorId;
                authorInfo.authorName = "";
                authorInfo.desp = "";
                bundle = new Bundle();
                bundle.putParcelable("publisher", authorInfo);
                ActivityLauncher.startCommonPageWithBundle(getContext(), PublisherFragment.class.getName(), bundle);
                break;
            case R.id.tv_report:{
                // The PreRegistAddEvent handler hides the loading shown here.
                showLoading();
                ((DoctorDynamicPresenter)presenter).addPreRegist(drId);
                break;
            }
            case R.id.tv_online:
                // Chat opens only once the service list has arrived with at least one item; before
                // that the tap does nothing.
                if(goodsList != null && goodsList.size() > 0){
                    ChatActivity.startWithSysType(getContext(), String.valueOf(drId), TIMConversationType.C2C,
                            1003105L);
                }
                break;
            case R.id.tv_service:
                bundle = new Bundle();
                bundle.putLong("drId", drId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), SpecialServiceFragment.class.getName(), bundle);
                break;
            case R.id.iv_gift:
                bundle = new Bundle();
                bundle.putLong("drId", drId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), GiftSendFragment.class.getName(), bundle);
                break;
            case R.id.tv_ask:
                // Type 4 sends a friend request whose result comes back as IMApplyAddEvent. Other
                // types open the same C2C chat as the online button, under the same non-empty
                // service-list rule.
                if(type == 4){
                    ((DoctorDynamicPresenter)presenter).addImFriend(String.valueOf(drId));
                }else{
                    if(goodsList != null && goodsList.size() > 0){
                        ChatActivity.startWithSysType(getContext(), String.valueOf(drId), TIMConversationType.C2C,
                                1003105L);
                    }
                }
                break;
            case R.id.tv_enter:
                if(doctorDetail == null) return;
                ActivityLauncher.openOrgHomeById(getContext(), doctorDetail.orgId);
                break;
            case R.id.iv_share:
                if(doctorDetail == null) return;
                // Shares the doctor's name and title with the app icon and a link that carries
                // drId as its userId parameter.
                new ShareDialog2(getActivity(), doctorDetail.getDocName(),
                        doctorDetail.getShowTitle(true), AppIconHelper.getAppIconResId(), "http://share.example:9901/doctorDetail?userId=" + drId, false).showAtBottom();
                break;
            default:
                break;
        }
    }

    @Override
    public String getTitle() {
        return null;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_doctor_detail_desc;
    }

    @Subscribe
    public void onEvent(PreRegistAddEvent event){
        // Ends the pre-registration loading state. Event type 1000 opens the form with the current
        // doctorDetail as a parcel; 1001 shows the error and the page stays.
        if(event.presenter != presenter) return;
        hideLoading();
        switch (event.eventType){
            case 1000:{
                Bundle bundle = new Bundle();
                bundle.putParcelable("doctorDetail", doctorDetail);
                ActivityLauncher.startCommonPageWithBundle(getActivity(), PreRegistFormFragment.class.getName(), bundle);
                break;
            }
            case 1001:
                showError(event);
                break;
            default:break;
        }
    }

    @Subscribe
    public void onEvent(DoctorDetailEvent event){
        // Only this presenter's detail results are handled, and only the first expert in the list
        // is used.
        if(event.presenter != presenter) return;
        // On 1000 the service-list request is built from the detail's orgId, so it always follows
        // the detail. A null or empty list leaves the page unbound. On 1001 the error is shown and
        // the page closes.
        switch (event.eventType){
            case 1000:
                if(event.expertList != null && event.expertList.size() > 0){
                    doctorDetail = event.expertList.get(0);
                    ((DoctorDynamicPresenter)presenter).loadServiceList(doctorDetail.orgId, drId, 2000104L);
                    bindDoctor(doctorDetail);
                }
                break;
            case 1001:
                showError(event);
                onNavigationClick();
                break;
            default:break;
        }
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // The cast assumes the follow callback delivers a BusiEvent. The local model takes the
        // server's currentStatus, and the fan count moves by one in that direction: with numFans
        // at 10, a status of 1 makes it 11 and any other value makes it 9.
        long currentStatus = ((BusiEvent)event).currentStatus;
        if(doctorDetail != null) {
            doctorDetail.isFav = currentStatus;

            if(doctorDetail.expertStatObj != null){
                if(doctorDetail.isFav == 1){
                    doctorDetail.expertStatObj.numFans++;
                }else{
                    doctorDetail.expertStatObj.numFans--;
                }
            }
        }
        // The button reflects currentStatus even when doctorDetail is still null.
        focusButton.setSelected(currentStatus == 1);
    }

    @Override
    public void onFailure(BaseEvent event) {
        // The toast uses the application instance rather than getContext().
        ToastUtil.showToast(ISATApplication.getInstance(), ActivityLauncher.getErrorMessage(ISATApplication.getInstance(), event));
    }

    @Subscribe
    public void onEvent(IMApplyAddEvent event){
        // The friend request shows no loading, so none is hidden here. Event type 1000 toasts and
        // closes the page; 1001 toasts the error message.
        if(event.presenter != presenter) return;
        switch (event.eventType){
            case 1000:
                ToastUtil.showToast(getContext(), R.string.request_success);
                onNavigationClick();
                break;
            case 1001:
                ToastUtil.showToast(ISATApplication.getInstance(), ActivityLauncher.getErrorMessage(ISATApplication.getInstance(), event));
                break;
            default:break;
        }
    }

    @Subscribe
    public void onEvent(SpecialServiceListEvent event){
        if(event.presenter != presenter) return;

        // Only event type 1000 is handled: the service button is enabled when the special-service
        // list is non-empty. On failure it stays disabled.
        switch (event.eventType){
            case 1000:
                serviceButton.setEnabled(event.dataList != null && event.dataList.size() > 0);
                break;
                default:break;
        }
    }

    @Subscribe
    public void onEvent(ServiceListEvent event){
        // Only this presenter's service list results are handled.
        if(event.presenter != presenter) return;
        hideLoading();
        switch (event.eventType){
            case 1000:
                    // The stored list gates both chat entry points in onClick. For type 4 the ask
                    // button keeps its style, since it sends a friend request whatever the
                    // services are.
                    goodsList = event.goodsSnapList;
                    boolean enable =  goodsList != null && goodsList.size() > 0;
                    onlineButton.setEnabled(enable);
                    if(type != 4) {
                        askButton.setBackgroundResource(enable ? R.color.colorPrimary : R.color.gray);
                        askButton.setTextColor(getResources().getColor(enable ? R.color.white : R.color.gray_text));
                    }
                break;
            case 1001:
                showError(event);
                break;
            default:break;
        }
    }
}
