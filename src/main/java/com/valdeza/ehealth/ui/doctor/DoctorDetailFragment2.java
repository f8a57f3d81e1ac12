/*
 * Shows a doctor's home page: profile, specialty tags, notice, service packages and evaluations,
 * with actions to follow, share, send a gift, chat, book an outpatient visit and open related
 * pages. The doctor id and a type value come from the fragment arguments, and loadData starts four
 * presenter requests. Results arrive as events, and each @Subscribe handler ignores events from
 * other presenters. The detail result starts a fifth request for the service list because that
 * request needs the doctor's orgId. Results fill shared fields that click handlers read later, so
 * some buttons stay disabled or do nothing until the matching result has arrived.
 */
package com.valdeza.ehealth.ui.doctor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.valdeza.ehealth.event.DrawDocListEvent;
import com.valdeza.ehealth.event.IMApplyAddEvent;
import com.valdeza.ehealth.event.OrderEvaluatedEvent;
import com.valdeza.ehealth.event.PreRegistAddEvent;
import com.valdeza.ehealth.event.ServiceListEvent;
import com.valdeza.ehealth.event.SpecialServiceListEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.order.Draw;
import com.valdeza.ehealth.model.entity.order.GoodsSnapInfo;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.activity.BaseActivity;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.CommonViewHolder;
import com.valdeza.ehealth.ui.adapter.EvaluatedAdapter;
import com.valdeza.ehealth.ui.adapter.SpecialPacketAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.fragment2.EvaluationListFragment;
import com.valdeza.ehealth.ui.mindgift.GiftSendFragment;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.preregist.PreRegistFormFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.DoctorDynamicPresenter;
import com.valdeza.ehealth.ui.presenter.NewsTabPresenter;
import com.valdeza.ehealth.ui.service.ServiceDetailFragment;
import com.valdeza.ehealth.ui.service.SpecialServiceFragment;
import com.valdeza.ehealth.ui.widget.dialog.ShareDialog2;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AppIconHelper;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.StatusBarUtil;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMConversationType;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * 医生首页
 */

public class DoctorDetailFragment2 extends BaseFragment implements View.OnClickListener,EventCallback {

    ImageView backView;
    ImageView focusView;
    ImageView avatarView;
    TextView nameView,doctorTitleView,infoView;
    ImageView giftView;
    TextView healthNumberView;
    TextView resumeView;
    TextView appointmentView,reportView,onlineView,serviceView;
    TextView noticeView;
    TextView askView,enterView;
    ScrollView contentScroll;
    FrameLayout topFrameLayout;
    LinearLayout bottomLayout,noticeLayout,commentListLayout,serviceLayout,serviceContentLayout;
    TagFlowLayout tagLayout;
    ImageView shareView;
    LinearLayout topLayout;
    TextView allDespView,allCommentView;

    /**
     * Read from the "type" argument; 4 turns the ask button into a friend request and leaves the
     * button's styling alone when the service list arrives. Stays 0 when there are no arguments.
     */
    long type;
    /**
     * Read from the "drId" argument and used as the id in every request and in the bundles passed
     * to other pages; 0 when there are no arguments.
     */
    long doctorId;
    /**
     * Null until the first detail result arrives; the share, health-number and organisation clicks
     * return early while it is null, and onSuccess updates its follow state in place.
     */
    DoctorDetail doctorDetail;
    /**
     * Filled by the service-list result; a non-empty list is what lets the ask and online buttons
     * open a chat.
     */
    ArrayList<GoodsSnapInfo> goodsSnapList;//商品列表
    /**
     * Built only when evaluations arrive, so the draw list can be pushed into it if that result
     * comes later.
     */
    EvaluatedAdapter commentAdapter;
    /**
     * Kept so it can go to both the comment adapter and the full evaluation page; null until its
     * result arrives.
     */
    ArrayList<Draw> drawList;

    /**
     * Tag paddings in pixels, converted once in onCreate and reused for every tag view.
     */
    int tagPaddingHorizontal;
    int tagPaddingVertical;

    @Override
    public BasePresenter createPresenter() {
        // Delegates to createDetailPresenter, whose return type gives the DoctorDynamicPresenter
        // that loadData, the click handlers and the event handlers cast to.
        return createDetailPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity)getActivity()).setStatusBarTransparent();
        Bundle bundle = getArguments();
        if(bundle!=null){
            type = bundle.getLong("type");
            doctorId = bundle.getLong("drId");
        }
        tagPaddingHorizontal = DensityUtil.dpToPx(getContext(),16f);
        tagPaddingVertical = DensityUtil.dpToPx(getContext(),6f);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_doctor_detail;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public DoctorDynamicPresenter createDetailPresenter() {
        return new DoctorDynamicPresenter();
    }

    @Override
    public void initViews() {
        backView = rootView.findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        focusView = rootView.findViewById(R.id.iv_focus);
        focusView.setOnClickListener(this);
        avatarView  = rootView.findViewById(R.id.iv_doc_ava);
        nameView = rootView.findViewById(R.id.tv_doc_name);
        doctorTitleView = rootView.findViewById(R.id.tv_title);
        infoView = rootView.findViewById(R.id.tv_info);
        giftView = rootView.findViewById(R.id.iv_gift);
        giftView.setOnClickListener(this);
        healthNumberView = rootView.findViewById(R.id.tv_health_number);
        healthNumberView.setOnClickListener(this);

        resumeView = rootView.findViewById(R.id.tv_resume);
        appointmentView = rootView.findViewById(R.id.tv_appointment);
        appointmentView.setEnabled(false);
        reportView = rootView.findViewById(R.id.tv_report);
        onlineView = rootView.findViewById(R.id.tv_online);
        serviceView = rootView.findViewById(R.id.tv_service);
        serviceView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        onlineView.setOnClickListener(this);
        focusView.setVisibility(View.VISIBLE);
        focusView.setOnClickListener(this);

        // Online chat and the service button stay disabled until their results arrive: onlineView
        // is enabled by the service-list event and serviceView by the special-service event, each
        // only for a non-empty list.
        onlineView.setEnabled(false);
        serviceView.setEnabled(false);

        noticeLayout = rootView.findViewById(R.id.ll_notice);
        noticeView = rootView.findViewById(R.id.tv_notice);

        askView =rootView.findViewById(R.id.tv_ask);
        askView.setOnClickListener(this);
        enterView = rootView.findViewById(R.id.tv_enter);
        enterView.setOnClickListener(this);
        bottomLayout = rootView.findViewById(R.id.lin_bottom);
        contentScroll = rootView.findViewById(R.id.ll_content);

        topFrameLayout = rootView.findViewById(R.id.fl_top);
        // The top frame sits under the transparent status bar, so its content is padded down by
        // the status bar height.
        topFrameLayout.setPadding(0,StatusBarUtil.getStatusBarHeight(getContext()),0,0);
        RelativeLayout.LayoutParams scrollParam = (RelativeLayout.LayoutParams) contentScroll.getLayoutParams();
        // The scroll view starts below both the status bar and a fixed 36dp band; changing the
        // height of the top frame means changing this value too.
        scrollParam.topMargin = StatusBarUtil.getStatusBarHeight(getContext()) + DensityUtil.dpToPx(getContext(),36f);
        commentListLayout = rootView.findViewById(R.id.lin_comment_list);
        allCommentView = rootView.findViewById(R.id.tv_all_comment);
        allCommentView.setOnClickListener(this);
        serviceLayout = rootView.findViewById(R.id.ll_service);
        serviceContentLayout = rootView.findViewById(R.id.ll_service_content);
        tagLayout = rootView.findViewById(R.id.flowLayout_tag);
        shareView = rootView.findViewById(R.id.iv_share);
        shareView.setOnClickListener(this);
        topLayout = rootView.findViewById(R.id.ll_top);
        allDespView = rootView.findViewById(R.id.tv_all_desp);
        allDespView.setOnClickListener(this);
        super.initViews();
    }

    /**
     * Starts four independent requests for the same doctor: profile, evaluations, draw list and
     * special services. Evaluations and draw list may be handled in either order, because both
     * handlers hand the draw list to the comment adapter.
     */
    @Override
    public void loadData() {
        ((DoctorDynamicPresenter) presenter).loadExpertDetails(new long[]{doctorId});
        ((DoctorDynamicPresenter) presenter).loadEvaluations(doctorId);
        ((DoctorDynamicPresenter) presenter).loadDrawList(doctorId);
        ((DoctorDynamicPresenter)presenter).loadSpecialServices(doctorId);
    }
    /**
     * Fills the header and profile sections from one detail; a null detail leaves the views
     * untouched.
     */
    public void  showDoctorDetail(DoctorDetail doctorDetail){
        if(doctorDetail==null){
            return;
        }
        // Gender-based default avatar resource, given to the image loader for both of its default
        // image arguments.
        int avatar = AvatarRes.getDocAvatar(doctorDetail.gender,true);
        ImageLoaderFactory.getInstance().displayImageResized(getContext(),avatarView,Uri.parse(doctorDetail.getPhotoUrl()),true,avatar,avatar);
        nameView.setText(doctorDetail.userName);
        doctorTitleView.setText(doctorDetail.titlesName);
        infoView.setText(doctorDetail.getShowTitle(false));
        // An isFav of 1 shows the followed icon; any other value shows the unfollowed one.
        focusView.setSelected(doctorDetail.isFav == 1);

        // The health-number link is shown only for a positive authorId, which the click handler
        // passes on to the publisher page.
        if(doctorDetail.authorId > 0){
            healthNumberView.setVisibility(View.VISIBLE);
        }else {
            healthNumberView.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(doctorDetail.despPerson)){
            resumeView.setText(R.string.empty);

        }else {
            resumeView.setText(doctorDetail.despPerson);
        }



        noticeView.setText(doctorDetail.notice);
        // The notice row is hidden for a null or empty notice.
        noticeLayout.setVisibility( TextUtils.isEmpty(doctorDetail.notice)? View.GONE : View.VISIBLE);

        String despSpecial = doctorDetail.despSpecial;
        // With no specialty text no adapter is set, so the tag layout keeps whatever it showed
        // before.
        if(!TextUtils.isEmpty(despSpecial)){
            // Full-width commas become ASCII commas first so either separator splits tags; "A，B,C"
            // gives three tags A, B and C. String.split drops trailing empty pieces, so "A,B,"
            // gives two tags.
            final String[] strings = despSpecial.replaceAll("，",",").split(",");
            tagLayout.setAdapter(new TagAdapter<String>(strings) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    return createTagView(parent,position,s);
                }
                public View createTagView(final FlowLayout parent,final int position,final String model){
                    final TextView child = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_tag_text,parent,false);
                    // The regex \n matches newline characters, so line breaks inside a tag are
                    // removed.
                    final String name = model.replaceAll("\\n","");
                    FlowLayout.MarginLayoutParams marginLayoutParams = (FlowLayout.MarginLayoutParams) child.getLayoutParams();
                    // 7.5dp gaps to the right of and below each tag separate neighbouring tags in
                    // the flow layout.
                    marginLayoutParams.rightMargin = DensityUtil.dpToPx(getContext(),7.5f);
                    marginLayoutParams.bottomMargin = DensityUtil.dpToPx(getContext(),7.5f);
                    child.setPadding(tagPaddingHorizontal,tagPaddingVertical,tagPaddingHorizontal,tagPaddingVertical);
                    child.setBackgroundResource(R.drawable.bg_sick_radius);
                    child.setText(name);
                    return child;
                }
            });
        }


    }


    @Override
    public void onClick(View v) {
        // One bundle serves the branches that need it; each adds only its own keys.
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case  R.id.iv_back:
                onNavigationClick();
                break;
            // The selected state mirrors the current follow status: 1 is sent to follow and 0 to
            // unfollow. The result is applied in onSuccess, not here.
            case R.id.iv_focus:
                //关注
                if(!focusView.isSelected()){
                    // A new NewsTabPresenter is built on each click with this fragment as its
                    // callback, so a failure comes back through onFailure as a toast.
                    new NewsTabPresenter(this).submitBusiOp(1014102L,1000100105L,doctorId,1L);
                }else {
                    new NewsTabPresenter(this).submitBusiOp(1014102L,1000100105L,doctorId,0L);
                }
                break;
            case R.id.iv_gift:
                //送心意
                bundle.putLong("drId",doctorId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), GiftSendFragment.class.getName(),bundle);
                break;
            case R.id.iv_share:
                //分享
                if(doctorDetail==null){
                    // Sharing needs the name and title from the detail, so the click does nothing
                    // before the detail loads.
                    return;
                }
                ShareDialog2 shareDialog2 = new ShareDialog2(getActivity(),doctorDetail.getDocName(),doctorDetail.getShowTitle(true),AppIconHelper.getAppIconResId(), "http://vip.doctor-share.example:9901/doctorDetail?userId=" + doctorId,false);
                shareDialog2.showAtBottom();
                break;
            case R.id.tv_all_comment:
                bundle.putLong("docId",doctorId);
                // drawList may still be null if its result has not arrived; it is passed as it is.
                bundle.putParcelableArrayList("drawList",drawList);
                ActivityLauncher.startCommonPageWithBundle(getContext(), EvaluationListFragment.class.getName(),bundle);

                break;
            case R.id.tv_all_desp:
                //全部描述
                ActivityLauncher.startCommonPageWithBundle(getContext(), DoctorDetailFragment.class.getName(),getArguments());
                break;
            case R.id.tv_ask:
                //咨询
                if(type == 4){
                    //添加好友
                    ((DoctorDynamicPresenter)presenter).addImFriend(String.valueOf(doctorId));
                }else if(goodsSnapList!=null && goodsSnapList.size()>0){
                    // Chat opens only when the service list has items; with an empty or not yet
                    // loaded list the click does nothing. Type 4 sends a friend request instead,
                    // answered in the IMApplyAddEvent handler.
                    ChatActivity.startWithSysType(getContext(),String.valueOf(doctorId),TIMConversationType.C2C,1003105L);
                }
                break;
            // The loading state shown here is hidden by the PreRegistAddEvent handler, which opens
            // the form on success.
            case R.id.tv_report:
                //门诊
                showLoading();
                ((DoctorDynamicPresenter) presenter).addPreRegist(doctorId);
                break;
            case R.id.tv_online:
                if(goodsSnapList!=null && goodsSnapList.size()>0){
                    ChatActivity.startWithSysType(getContext(),String.valueOf(doctorId),TIMConversationType.C2C,1003105L);
                }
                break;
            // tv_more is the id given to the generated "more" link under the packages, so both
            // views open the full package list.
            case R.id.tv_service:
            case R.id.tv_more:
                //专家的所有套餐
                bundle.putLong("drId",doctorId);
                ActivityLauncher.startCommonPageWithBundle(getContext(),SpecialServiceFragment.class.getName(),bundle);
                break;
            case R.id.tv_health_number:
                //个人健康号
                if(doctorDetail==null){
                    return;
                }
                // Only authorId is known here; name and description are set to empty strings.
                AuthorInfo authorInfo = new AuthorInfo();
                authorInfo.authorId = doctorDetail.authorId;
                authorInfo.authorName = "";
                authorInfo.desp = "";
                // A new bundle replaces the shared one, so only the publisher entry is passed.
                bundle = new Bundle();
                bundle.putParcelable("publisher",authorInfo);
                ActivityLauncher.startCommonPageWithBundle(getContext(),PublisherFragment.class.getName(),bundle);
                break;
            case R.id.tv_enter:
                //进入机构
                if(doctorDetail==null){
                    return;
                }
                // Opens the organisation home by the orgId from the loaded detail.
                ActivityLauncher.openOrgHomeById(getContext(),doctorDetail.orgId);
                break;
            default:break;
        }
    }

    @Subscribe
    public void onEvent(PreRegistAddEvent event){
        // Events carry the presenter that made the request; events from any other presenter are
        // ignored here.
        if(event.presenter!=presenter){
            return;
        }
        // Hides the loading state from the outpatient click for every result that reaches this
        // point, success or error.
        hideLoading();
        switch (event.eventType){
            case 1000:
                Bundle bundle = new Bundle();
                // The form receives the whole loaded detail, or null if the detail has not arrived
                // yet.
                bundle.putParcelable("doctorDetail",doctorDetail);
                ActivityLauncher.startCommonPageWithBundle(getActivity(), PreRegistFormFragment.class.getName(),bundle);
                break;
            case 1001:
                showError(event);
                break;
            default:break;
        }
    }

    @Subscribe
    public void onEvent(DoctorDetailEvent event){
            if(event.presenter!=presenter){
                return;
            }
            switch (event.eventType){
                case 1000:
                    if(event.expertList!=null && event.expertList.size()>0){
                        // Only the first entry is used, since the request asked for this single
                        // doctor id.
                        doctorDetail = event.expertList.get(0);
                        ((DoctorDynamicPresenter) presenter).loadServiceList(doctorDetail.orgId,doctorId,2000104L);
                        showDoctorDetail(doctorDetail);
                    }
                    break;
                case 1001:
                    showError(event);
                    // Without a detail the page has nothing to show, so it closes after the error.
                    onNavigationClick();
                    break;
                default:break;
            }

    }

    @Subscribe
    public void onEvent(DrawDocListEvent event){
        if(event.presenter!=presenter){
            return;
        }
        if(event.eventType == 1000){
            // Stored for the evaluation page and pushed into the adapter only if evaluations were
            // already built; otherwise the adapter is given it when it is created.
            drawList = event.drawList;
            if(commentAdapter!=null){
                commentAdapter.setDraws(drawList);
            }
        }

    }

    @Subscribe
    public void onEvent(OrderEvaluatedEvent event){
        if(event.presenter!=presenter){
            return;
        }
        switch (event.eventType){
            case 1000:
                // Rows are added by hand to a plain LinearLayout inside the scroll view; clearing
                // first stops a repeated result from duplicating them.
                commentListLayout.removeAllViews();
                commentAdapter = new EvaluatedAdapter(false);
                commentAdapter.setData(event.evaList,event.getAvgScore(),drawList,event.total);
                for (int i = 0; i < commentAdapter.getItemCount(); i++) {
                    // Each row uses the layout the adapter reports for its position, so different
                    // item kinds get their own layouts.
                    final CommonViewHolder commentView = CommonViewHolder.get(getContext(),null,commentListLayout,commentAdapter.getItemLayoutRes(i));
                    commentAdapter.bindItem(commentView,i);
                    commentListLayout.addView(commentView.getItemView());
                }
                boolean hasComment = false;
                if(event.evaList!=null && event.evaList.size()>0){
                    hasComment = true;
                }
                // The "all comments" link follows the returned list while the list area follows
                // event.total; with a total of 5 and an empty list, the area stays visible and the
                // link is hidden.
                allCommentView.setVisibility(hasComment ? View.VISIBLE :View.GONE);
                commentListLayout.setVisibility(event.total<=0 ? View.GONE :View.VISIBLE);
                break;
            case 1001:
                showError(event);
                break;
            default:break;
        }
    }


    @Subscribe
    public void onEvent(SpecialServiceListEvent event){
        if(event.presenter!=presenter){
            return;
        }
        switch (event.eventType){
            case 1000:
                // Cleared first so a repeated result replaces the package rows rather than
                // appending to them.
                serviceContentLayout.removeAllViews();
                final SpecialPacketAdapter serviceAdapter = new SpecialPacketAdapter(false);
                serviceAdapter.setServices(event.dataList);
                for (int i = 0; i < serviceAdapter.getItemCount(); i++) {
                    // Each row's listener captures its own service, so a click opens the detail
                    // page for that row.
                    final SpecialService service = serviceAdapter.getService(i);
                    final CommonViewHolder serViewHolder = CommonViewHolder.get(getContext(),null,serviceContentLayout,serviceAdapter.getLayoutRes());
                    final View serView = serViewHolder.getItemView();
                    serView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("service",service);
                            ActivityLauncher.startCommonPageWithBundle(getContext(), ServiceDetailFragment.class.getName(), bundle);
                        }
                    });
                    serviceAdapter.bindItem(serViewHolder,i);
                    serviceContentLayout.addView(serView);
                }
                    //显示更多
                    if(serviceAdapter.getItemCount() == 2){
                        TextView moreServiceView = new TextView(getContext());
                        moreServiceView.setId(R.id.tv_more);
                        moreServiceView.setText(R.string.scan_more_packet);
                        moreServiceView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        moreServiceView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                        moreServiceView.setGravity(Gravity.CENTER_HORIZONTAL);
                        serviceContentLayout.addView(moreServiceView);
                        moreServiceView.setOnClickListener(this);
                    }
                // The section and the service button both need at least one package. Error results
                // have no case here and change nothing.
                serviceLayout.setVisibility(serviceAdapter.getItemCount()>0 ? View.VISIBLE :View.GONE);
                serviceView.setEnabled(serviceAdapter.getItemCount()>0);
                break;
            default:break;
        }
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // Only the follow request uses this callback, so the event is cast to BusiEvent.
        BusiEvent busiEvent = (BusiEvent) event;
        long currentStatus = busiEvent.currentStatus;
        if(doctorDetail!=null){
            // currentStatus is the follow state after the request; the fan count moves by one, so
            // 10 becomes 11 after a follow and 9 after an unfollow.
            doctorDetail.isFav = currentStatus;
            if(doctorDetail.expertStatObj != null){
                if(doctorDetail.isFav == 1){
                    doctorDetail.expertStatObj.numFans++;
                }else {
                    doctorDetail.expertStatObj.numFans--;
                }
            }

        }
        // Without a detail the icon follows currentStatus directly.
        focusView.setSelected(doctorDetail != null ? doctorDetail.isFav == 1 : currentStatus == 1);
    }

    @Override
    public void onFailure(BaseEvent event) {
            // Uses the application instance both to show the toast and to look up the error text.
            ToastUtil.showToast(ISATApplication.getInstance(), ActivityLauncher.getErrorMessage(ISATApplication.getInstance(), event));
    }
    @Subscribe
    public void onEvent(IMApplyAddEvent event){
        if(event.presenter!=presenter){
            return;
        }
        switch (event.eventType){
            case 1000:
                // A sent friend request closes the page; a failure only shows a toast and the page
                // stays open.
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
    public void onEvent(ServiceListEvent event){
        // Only this presenter's service list results are handled.
        if(event.presenter!=presenter){
            return;
        }
        hideLoading();
        switch (event.eventType){
            case 1000:
                goodsSnapList = event.goodsSnapList;
                boolean isEnable = false;
                // A non-empty goods list enables online chat and the chat branch of the ask
                // button.
                if(goodsSnapList!=null && goodsSnapList.size()>0){
                    isEnable = true;
                }
                onlineView.setEnabled(isEnable);
                // For type 4 the ask button adds a friend rather than opening a chat, so its look
                // does not follow the goods list.
                if(type!=4){
                    askView.setBackgroundResource(isEnable ? R.color.colorPrimary :R.color.gray);
                    askView.setTextColor(getResources().getColor(isEnable ? R.color.white :R.color.gray_text));
                }
                break;
            case 1001:
                showError(event);
                break;
            default:break;
        }
    }

}
