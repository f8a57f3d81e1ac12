/*
 * Doctor dashboard: a header with the signed-in doctor's avatar, name, title and verification
 * badge, and a set of entries that each open another page. It has no presenter. loadData reads the
 * user and doctor records held by ISATApplication and runs on every onResume, so changes made on
 * sub-pages appear on return. initViews binds every entry to onClick, which picks the target page
 * from the view id. A sticky GoToBindPhoneEvent opens the phone-binding page once and is then
 * removed.
 */
package com.valdeza.ehealth.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.GoToBindPhoneEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.fragment.appoint.AppointScheduleFragment;
import com.valdeza.ehealth.ui.fragment.appoint.AppointServiceFragment;
import com.valdeza.ehealth.ui.contact.NoteListFragment;
import com.valdeza.ehealth.ui.doctor.PhoneBindFragment;
import com.valdeza.ehealth.ui.followup.FollowUpCalendarFragment;
import com.valdeza.ehealth.ui.followup.FollowUpFragment;
import com.valdeza.ehealth.ui.fragment2.OnlineServiceFragment;
import com.valdeza.ehealth.ui.mindgift.MindListFragment;
import com.valdeza.ehealth.ui.news.BindDoctorFragment;
import com.valdeza.ehealth.ui.news.MineNewsFragment;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.plan.PlanListFragment;
import com.valdeza.ehealth.ui.service.EditContentFragment;
import com.valdeza.ehealth.ui.service.MineDivideFragment;
import com.valdeza.ehealth.ui.service.ServiceHomeFragment;
import com.valdeza.ehealth.ui.service.ServiceScheduleFragment;
import com.valdeza.ehealth.ui.settings.SystemMessageFragment;
import com.valdeza.ehealth.ui.sign.SignListFragment2;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.DictUtil;
import com.valdeza.ehealth.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeDoctorFragment extends BaseFragment implements View.OnClickListener {

    TextView followUpView;
    TextView healthPlanView;
    TextView noticeView;

    TextView healthNumberView;
    RelativeLayout mindLayout;
    RelativeLayout divideLayout;

    ImageView avatarView;
    TextView nameView;
    TextView infoView;
    TextView authView;
    TextView healthNumberSymbolView;
    RelativeLayout topLayout;
    FrameLayout photoLayout;

    TextView familyDoctorView;
    TextView servicePackView;
    TextView inquiryView;
    TextView reportView;
    TextView appointmentView;
    TextView scheduleVisitView;
    TextView scheduleServiceView;
    TextView scheduleAppointView;
    TextView messagesSendView;
    TextView teachingView;

    ImageView messageView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_doctor;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.iv_doc_ava);
        avatarView.setOnClickListener(this);
        nameView = (TextView) rootView.findViewById(R.id.tv_doc_name);
        infoView = (TextView) rootView.findViewById(R.id.tv_info);
        authView = (TextView) rootView.findViewById(R.id.tv_authentication);
        healthNumberSymbolView = (TextView) rootView.findViewById(R.id.tv_health_number_symbol);
        healthNumberSymbolView.setOnClickListener(this);
        photoLayout = (FrameLayout) rootView.findViewById(R.id.fl_photo);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.re_top);
        // Pushes the top bar down by the status bar height so that it sits below the status bar.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
        lp.topMargin = StatusBarUtil.getStatusBarHeight(getContext());
        ViewTreeObserver vto = topLayout.getViewTreeObserver();
        // The photo area's height is known only after layout, so the status row is placed from a
        // one-shot global layout listener.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so later layout passes do not
                // keep resetting the margin.
                topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int photoParentHeight = photoLayout.getMeasuredHeight();
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.lin_status);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                // Margin is the photo area height minus the status bar height minus 12dp. Example:
                // a 600px photo area, a 72px status bar and 12dp at density 3 (36px) give 600 − 72
                // − 36 = 492px.
                params.topMargin = photoParentHeight - StatusBarUtil.getStatusBarHeight(getContext()) - DensityUtil.dp2px(getContext(), 12.0F);
                linearLayout.setLayoutParams(params);

            }
        });

        familyDoctorView = (TextView) rootView.findViewById(R.id.tv_family_doctor);
        familyDoctorView.setOnClickListener(this);
        servicePackView = (TextView) rootView.findViewById(R.id.tv_service_pack);
        servicePackView.setOnClickListener(this);
        inquiryView = (TextView) rootView.findViewById(R.id.tv_inquiry);
        inquiryView.setOnClickListener(this);
        reportView = (TextView) rootView.findViewById(R.id.tv_report);
        reportView.setOnClickListener(this);
        appointmentView = (TextView) rootView.findViewById(R.id.tv_appointment);
        appointmentView.setOnClickListener(this);
        scheduleVisitView = (TextView) rootView.findViewById(R.id.tv_schedule_visit);
        scheduleVisitView.setOnClickListener(this);
        scheduleServiceView = (TextView) rootView.findViewById(R.id.tv_schedule_service);
        scheduleServiceView.setOnClickListener(this);
        scheduleAppointView = (TextView) rootView.findViewById(R.id.tv_schedule_appoint);
        scheduleAppointView.setOnClickListener(this);
        messagesSendView = (TextView) rootView.findViewById(R.id.tv_messages_send);
        messagesSendView.setOnClickListener(this);
        teachingView = (TextView) rootView.findViewById(R.id.tv_teaching_materials);
        teachingView.setOnClickListener(this);
        followUpView = (TextView) rootView.findViewById(R.id.tv_follow_up);
        followUpView.setOnClickListener(this);
        healthPlanView = (TextView) rootView.findViewById(R.id.tv_health_plan);
        healthPlanView.setOnClickListener(this);
        noticeView = (TextView) rootView.findViewById(R.id.tv_notice);
        noticeView.setOnClickListener(this);
        healthNumberView = (TextView) rootView.findViewById(R.id.tv_health_number);
        healthNumberView.setOnClickListener(this);

        // The back icon from the shared header layout is hidden on this page.
        rootView.findViewById(R.id.iv_back).setVisibility(View.GONE);
        messageView = (ImageView) rootView.findViewById(R.id.iv_message);
        messageView.setOnClickListener(this);
        mindLayout = (RelativeLayout) rootView.findViewById(R.id.re_mind);
        mindLayout.setOnClickListener(this);
        divideLayout = (RelativeLayout) rootView.findViewById(R.id.re_divide);
        divideLayout.setOnClickListener(this);
        RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
        // The avatar's top margin is set in code to 26dp, converted to pixels for the screen
        // density.
        avatarParams.topMargin = DensityUtil.dp2px(getContext(), 26.0F);

        super.initViews();
    }



    @Override
    public void loadData() {
        // Either record may be null. Each block below runs only for a record that is present and
        // otherwise leaves its views unchanged.
        UserInfo userInfo = ISATApplication.getUserInfo();
        DoctorDetail doctor = ISATApplication.getExpertDetail();
        if (doctor != null) {
            infoView.setText(doctor.getShowTitle());
            // A statusCheck of 1 both selects the badge, so its selector background changes, and
            // shows the verified text. Any other value shows the unverified text.
            authView.setSelected(doctor.statusCheck == 1);
            if (doctor.statusCheck == 1) {
                authView.setText(R.string.has_authentication);
            } else {
                authView.setText(R.string.not_authentication);
            }
            // An authorId above 0 shows the health-number tag beside the badge and switches the
            // badge to the background with only a left rounded corner.
            boolean hasHealthNumber = doctor.authorId > 0;
            healthNumberSymbolView.setVisibility(hasHealthNumber ? View.VISIBLE : View.GONE);
            authView.setBackgroundResource(hasHealthNumber ? R.drawable.bg_general_green_red_left_corner_selector : R.drawable.bg_general_green_red_selector);
            // The family-doctor entry shows only when signStatus is 1.
            familyDoctorView.setVisibility((doctor.signStatus == 1) ? View.VISIBLE : View.GONE);
            // The inquiry, report, appointment and appointment-schedule entries show only when the
            // doctor type passes DictUtil.isSpecificDictId. Otherwise all four are hidden.
            boolean isDoc = DictUtil.isSpecificDictId(doctor.drType);
            inquiryView.setVisibility(isDoc ? View.VISIBLE : View.GONE);
            reportView.setVisibility(isDoc ? View.VISIBLE : View.GONE);
            appointmentView.setVisibility(isDoc ? View.VISIBLE : View.GONE);
            scheduleAppointView.setVisibility(isDoc ? View.VISIBLE : View.GONE);
        }
        if (userInfo != null) {
            nameView.setText(userInfo.getDocName());
            // The gender-based default avatar resource is passed twice after the photo URL, and
            // the same resource is used for both slots.
            int resId = AvatarRes.getDocAvatar(userInfo.gender, true);
            ImageLoaderFactory.getInstance().displayImageFull(getContext(), avatarView,
                    Uri.parse(userInfo.getPhotoUrl()),
                    true, true, resId, resId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made on the pages this screen opens.
        loadData();
    }


    @Override
    public void onClick(View v) {
        // A new bundle is made on each click, and only the notice entry fills it, with type 7.
        Bundle bundle = new Bundle();
        // The doctor record is read at click time. The entries that need it return early when it
        // is null.
        DoctorDetail doctor = ISATApplication.getExpertDetail();
        switch (v.getId()) {
            case R.id.iv_message:
                ActivityLauncher.startCommonPage(getContext(), SystemMessageFragment.class.getName());
                break;
            case R.id.re_mind:
                ActivityLauncher.startCommonPage(getContext(), MindListFragment.class.getName());
                break;
            case R.id.re_divide:
                ActivityLauncher.startCommonPage(getContext(), MineDivideFragment.class.getName());
                break;
            // The avatar opens the doctor's own detail page by userId.
            case R.id.iv_doc_ava:
                if (doctor == null) {
                    return;
                }
                ActivityLauncher.openDoctorDetailDefault(getContext(), doctor.userId);
                break;
            case R.id.tv_family_doctor:
                ActivityLauncher.startCommonPage(getContext(), SignListFragment2.class.getName());
                break;
            case R.id.tv_service_pack:
                ActivityLauncher.startCommonPage(getContext(), ServiceHomeFragment.class.getName());
                break;
            case R.id.tv_inquiry:
                ActivityLauncher.startCommonPage(getContext(), OnlineServiceFragment.class.getName());
                break;
            case R.id.tv_report:
                ActivityLauncher.openPatientReportList(getContext());
                break;
            case R.id.tv_appointment:
                ActivityLauncher.startCommonPage(getContext(), AppointServiceFragment.class.getName());
                break;
            case R.id.tv_schedule_visit:
                ActivityLauncher.startCommonPage(getContext(), FollowUpCalendarFragment.class.getName());
                break;
            case R.id.tv_schedule_service:
                ActivityLauncher.startCommonPage(getContext(), ServiceScheduleFragment.class.getName());
                break;
            case R.id.tv_schedule_appoint:
                ActivityLauncher.startCommonPage(getContext(), AppointScheduleFragment.class.getName());
                break;
            case R.id.tv_messages_send:
                ActivityLauncher.startCommonPage(getActivity(), NoteListFragment.class.getName());
                break;
            case R.id.tv_teaching_materials:
                ActivityLauncher.startCommonPage(getContext(), MineNewsFragment.class.getName());
                break;
            case R.id.tv_follow_up:
                ActivityLauncher.startCommonPage(getContext(), FollowUpFragment.class.getName());
                break;
            case R.id.tv_health_plan:
                ActivityLauncher.startCommonPage(getContext(), PlanListFragment.class.getName());
                break;
            case R.id.tv_notice:
                bundle.putInt("type", 7);
                ActivityLauncher.startCommonPageWithBundle(getContext(), EditContentFragment.class.getName(), bundle);
                break;
            // With an authorId above 0 this opens the publisher page for that author; otherwise it
            // opens the page for binding one.
            case R.id.tv_health_number_symbol:
                if (doctor == null) {
                    return;
                }
                if (doctor.authorId > 0) {
                    // Only authorId is known here, so the name and description are set to empty
                    // strings.
                    AuthorInfo authorInfo = new AuthorInfo();
                    authorInfo.authorId = doctor.authorId;
                    authorInfo.authorName = "";
                    authorInfo.desp = "";
                    Bundle bundlePublisher = new Bundle();
                    bundlePublisher.putParcelable("publisher", authorInfo);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), PublisherFragment.class.getName(), bundlePublisher);
                } else {
                    ActivityLauncher.startCommonPage(getContext(), BindDoctorFragment.class.getName());
                }
                break;
            // Routes the same way as the health-number symbol case above.
            case R.id.tv_health_number:
                if (doctor == null) {
                    return;
                }
                if (doctor.authorId > 0) {
                    AuthorInfo authorInfo1 = new AuthorInfo();
                    authorInfo1.authorId = doctor.authorId;
                    authorInfo1.authorName = "";
                    authorInfo1.desp = "";
                    Bundle bundlePublisher = new Bundle();
                    bundlePublisher.putParcelable("publisher", authorInfo1);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), PublisherFragment.class.getName(), bundlePublisher);
                } else {
                    ActivityLauncher.startCommonPage(getContext(), BindDoctorFragment.class.getName());
                }
                break;
        }
    }

    /**
     * Because the subscription is sticky, an event posted before this fragment subscribed is still
     * delivered when it subscribes.
     */
    @Subscribe(sticky = true)
    public void onEvent(GoToBindPhoneEvent event) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", "去绑定");
        ActivityLauncher.startCommonPageWithBundle(getContext(), PhoneBindFragment.class.getName(), bundle);
        // Removing the sticky event stops it from being delivered again, and reopening the binding
        // page, on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
    }
}
