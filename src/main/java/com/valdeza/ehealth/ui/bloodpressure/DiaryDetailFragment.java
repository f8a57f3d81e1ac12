/*
 * Shows one health diary as a swipeable image pager, with a header giving the publish date and the
 * page position, and offers edit and delete through a bottom menu. onCreate reads the diary and an
 * editable flag from the fragment arguments. initViews then builds the pager from the diary's
 * recList and content. Each page change updates currentPage and reruns loadData to redraw the
 * header. Delete goes through HealthDiaryPresenter, and the result comes back as a DelDiaryEvent
 * on the EventBus; on success the handler tells the list to reload and closes this page.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DelDiaryEvent;
import com.valdeza.ehealth.event.HealthDiaryListEvent;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.ui.activity.ISatCommonActivity;
import com.valdeza.ehealth.ui.adapter.ImagePagerAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.HealthDiaryPresenter;
import com.valdeza.ehealth.ui.widget.dialog.PhotoMenuDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 图文日记详情
 */
public class DiaryDetailFragment extends BaseFragment implements View.OnClickListener {

    ImageView backButton;

    ImageView moreButton;

    TextView dateView;

    ViewPager viewPager;

    ImagePagerAdapter pagerAdapter;

    HealthDiary diary;

    /**
     * Defaults to true, so a caller that leaves out the "editable" argument gets the more button.
     */
    boolean editable = true;

    /**
     * One-based page number shown in the header; it starts at 1 because the pager opens on its
     * first page.
     */
    int currentPage = 1;

    @Override
    public BasePresenter createPresenter() {
        return createDiaryPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ISatCommonActivity) getActivity()).setStatusBarColor(android.R.color.black);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // initViews reads fields of diary, so the arguments must carry a "healthDiary"
            // parcelable.
            diary = bundle.getParcelable("healthDiary");
            editable = bundle.getBoolean("editable", editable);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    public HealthDiaryPresenter createDiaryPresenter() {
        return new HealthDiaryPresenter();
    }

    @Override
    public void initViews() {
        backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        moreButton = rootView.findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);

        dateView = rootView.findViewById(R.id.tv_title);

        viewPager = rootView.findViewById(R.id.viewpager);

        // The adapter gets the diary's image list and its text; loadData later reads its page
        // count for the header.
        pagerAdapter = new ImagePagerAdapter(diary.recList, diary.content);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // ViewPager positions are zero-based, so selecting position 2 gives currentPage 3
                // and the header reads "3/count".
                currentPage = position + 1;

                loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(pagerAdapter);

        super.initViews();
    }

    @Override
    public void loadData() {
        // This runs on every loadData call, including each page change; nothing shows the button
        // again once it is hidden.
        if (!editable) {
            moreButton.setVisibility(View.GONE);
        }

        int count = pagerAdapter.getCount();
        // The date and the position are joined by a line break; for example, a diary with four
        // pages, viewed on its second page, shows the formatted date and then "2/4".
        dateView.setText(DateUtil2.formatChineseDate(diary.timePublish) + "\n" + currentPage + "/" + count);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                onNavigationClick();
                break;
            case R.id.iv_more:
                // This fragment is passed as the dialog's click listener, and the tv_menu1 and
                // tv_menu2 cases below handle those menu rows in this same switch.
                PhotoMenuDialog dialog = new PhotoMenuDialog(getContext(), this, true, false);
                dialog.showAtBottom();
                break;
            case R.id.tv_menu1:
                // Edit opens DiaryAddFragment with this page's own arguments, so it receives the
                // same "healthDiary" and "editable" values.
                ActivityLauncher.startCommonPageWithBundle(getContext(), DiaryAddFragment.class.getName(), getArguments());
                break;
            // Only the diary id is sent; the outcome arrives later as a DelDiaryEvent.
            case R.id.tv_menu2:
                ((HealthDiaryPresenter) presenter).deleteDiary(diary.diaryId);
                break;
        }
    }

    @Subscribe
    public void onEvent(DelDiaryEvent event) {

        // No presenter check is made, so any DelDiaryEvent posted while this fragment is
        // subscribed is handled here.
        switch (event.eventType) {
            // Type 1002 is the list event that HealthReportFragment answers with a full reload,
            // and it is posted before this page closes.
            case 1000:
                // 通知列表修改
                EventBus.getDefault().post(new HealthDiaryListEvent(1002));

                onNavigationClick();

                ToastUtil.show(getContext(), R.string.delete_success);
                break;
            case DelDiaryEvent.FINISH:
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image_text_diary;
    }
}
