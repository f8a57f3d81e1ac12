/*
 * Shows a family member's mood tags one page at a time, lets the user toggle tags on and off, and
 * submits the chosen mood ids for that family id through MoodPresenter. Loading starts in
 * loadData, and the resulting MoodListEvent fills the full list; the presenter then cuts the
 * visible page out of it using changeIndex. Page changes, tag clicks and the add result all work
 * on the shared selectedIds set. Submission is blocked when the page was opened with editable set
 * to false.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.MoodListEvent;
import com.valdeza.ehealth.event.MotionAddEvent;
import com.valdeza.ehealth.model.entity.document.MotionInfo;
import com.valdeza.ehealth.ui.adapter.MoodTagAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.MoodPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

/**
 * 情绪心情 初始页面
 */

public class MotionDataFragment extends BaseFragment implements View.OnClickListener {

    TagFlowLayout tagLayout;
    TextView changeView, confirmView;
    MoodTagAdapter adapter;

    /**
     * Full mood list from the last accepted MoodListEvent; it stays null until the first list
     * arrives.
     */
    List<MotionInfo> motions;
    /**
     * Page position handed to the presenter both to cut the visible page and to compute the next
     * one.
     */
    int changeIndex;
    long familyId;

    /**
     * Mood ids toggled by tag clicks; it is emptied on a page change and after a successful add.
     */
    Set<Long> selectedIds = new HashSet<>();

    /**
     * Read from the arguments under the key editable, defaulting to true; when false, the confirm
     * button does nothing.
     */
    boolean editable = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_motion_data;
    }

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getLong yields 0 when the key is absent, so the requests then run with family
            // id 0.
            familyId = bundle.getLong("familyId");
            editable = bundle.getBoolean("editable", editable);
        }
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_more_text;
    }

    @Override
    public String getTitle() {
        return getString(R.string.motion);
    }

    @Override
    public void onCommitAction(){
        // Opens the day statistics page with the same arguments, so it receives the same familyId.
        ActivityLauncher.startCommonPageWithBundle(getContext(), MotionDayFragment.class.getName(), getArguments());
    }

    public MoodPresenter buildPresenter() {
        return new MoodPresenter();
    }

    @Override
    public void initViews() {
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.flowLayout_tag);
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Relies on each tag view carrying its MotionInfo as its view tag.
                MotionInfo motion = (MotionInfo) view.getTag();
                // Set.remove returns false when the id was not present, so this toggles: the first
                // click adds the id and a second click removes it.
                if (!selectedIds.remove(motion.moodId)) {
                    selectedIds.add(motion.moodId);
                }
                return false;
            }
        });
        changeView = (TextView) rootView.findViewById(R.id.tv_change);
        confirmView = (TextView) rootView.findViewById(R.id.tv_confirm);
        changeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        requestMotions();
    }

    private void requestMotions() {
        ((MoodPresenter) presenter).getMoodList(familyId);
    }

    private void refreshMotions() {
        // The change button only appears once there are more than 10 moods; nothing in this class
        // hides it again.
        if (motions != null && motions.size() > 10) {
            changeView.setVisibility(View.VISIBLE);
        }
        // A fresh adapter is built on every refresh over just the current page, which redraws the
        // tags from scratch.
        adapter = new MoodTagAdapter(((MoodPresenter) presenter).getMotionPage(motions, changeIndex));
        tagLayout.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == changeView) {
            // Clearing first keeps ids from the page being left from being submitted with the new
            // one.
            selectedIds.clear();
            changeIndex = ((MoodPresenter) presenter).getNextPageIndex(motions, changeIndex);
            refreshMotions();
        } else if (view == confirmView) {
            if (!editable) {
                return;
            }
            // An empty selection only shows a hint and sends nothing.
            if (selectedIds.size() == 0) {
                ToastUtil.showToast(getContext(), R.string.please_chose_motion);
            } else {
                ((MoodPresenter) presenter).addMood(familyId, selectedIds);
            }
        }
    }

    @Subscribe
    public void onEvent(MoodListEvent event) {
        // Lists requested by other presenters are ignored.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                motions = event.dataList;
                refreshMotions();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(MotionAddEvent event) {
        switch (event.eventType) {
            case 1000:
                ToastUtil.showToast(getContext(), R.string.add_success);
                // After a successful add the selection is emptied and the same page is redrawn, so
                // no tag stays marked.
                selectedIds.clear();
                refreshMotions();
                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
