/*
 * Shows a three-column disease picker: top-level departments on the left, sub-departments in the
 * middle and diseases on the right, all built by the FilterPresenter from the sick list it loads.
 * Choosing a left entry fills the middle column. Choosing the left entry with id 0 instead hides
 * the middle column and lists every disease. Choosing a middle entry fills the right column. In
 * selection mode (the "chose" argument) tapping diseases toggles them in selectedDiseases up to
 * maxCount, and the commit button posts them on the EventBus; otherwise tapping a disease opens
 * the doctor list for it.
 */
package com.valdeza.ehealth.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DiseaseChoseEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.Filter;
import com.valdeza.ehealth.model.entity.Sick;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.FilterAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FilterPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;

public class DiseaseChoseFragment extends BaseFragment implements EventCallback {

    RecyclerView leftRecycler;
    RecyclerView middleRecycler;
    RecyclerView rightRecycler;
    FilterAdapter leftAdapter;
    FilterAdapter rightAdapter;
    FilterAdapter middleAdapter;

    /**
     * Sub-department picked in the middle column. It is null while the id-0 left entry is active,
     * and is then filled from the tapped disease's first department before the doctor list opens.
     */
    Dict selectedDept;
    /**
     * Diseases picked so far, seeded from the "diseaseList" argument and passed by reference
     * inside the DiseaseChoseEvent posted on commit.
     */
    ArrayList<Sick> selectedDiseases;
    TextView commitView;
    /* 选择模式 */
    boolean chose;
    /**
     * Upper bound on selectedDiseases in selection mode, replaced by the "maxSick" argument when
     * present; the right-column click refuses to add once the size reaches it.
     */
    int maxCount = 6;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_more_disease;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: selection mode off and maxCount 6.
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedDiseases = bundle.getParcelableArrayList("diseaseList");
            if (selectedDiseases == null) {
                selectedDiseases = new ArrayList<>();
            }
            chose = bundle.getBoolean("chose");
            maxCount = bundle.getInt("maxSick", maxCount);
        }
    }

    @Override
    public String getTitle() {
        if (chose) {
            // A single-disease picker gets its own literal title, multi-select uses the
            // special-area string, and browse mode uses the more-disease string.
            if (maxCount == 1) {
                return "选择疾病";
            } else {
                return getString(R.string.special_area);
            }
        }
        return getString(R.string.more_disease);
    }

    public FilterPresenter newPresenter() {
        // The presenter receives this fragment as its EventCallback, so its results come back
        // through onSuccess and onFailure.
        return new FilterPresenter(this);
    }

    @Override
    public void initViews() {
        commitView = (TextView) rootView.findViewById(R.id.tv_top_commit);
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onNavigationClick before handing the current list to subscribers of
                // DiseaseChoseEvent.
                onNavigationClick();
                DiseaseChoseEvent event = new DiseaseChoseEvent();
                event.diseaseList = selectedDiseases;
                EventBus.getDefault().post(event);
            }
        });
        // The commit button and its count are shown only in selection mode.
        if (chose) {
            commitView.setVisibility(View.VISIBLE);
            updateCommitCount();
        }
        leftRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_left);
        middleRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_middle);
        rightRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_right);
        leftRecycler.setLayoutManager(newLayoutManager());
        middleRecycler.setLayoutManager(newLayoutManager());
        rightRecycler.setLayoutManager(newLayoutManager());
        leftAdapter = new FilterAdapter(false, R.drawable.list_common_selector);
        middleAdapter = new FilterAdapter(false, R.drawable.list_gray_white_selector);
        // Only the right adapter is created with true; it is the one whose rows carry selection
        // state through setSelectedPositions.
        rightAdapter = new FilterAdapter(true, R.drawable.filter_list_common_selector);
        leftAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Runs for real taps and also when onSuccess calls it with a null holder and view,
                // so it must rely only on the position.
                leftAdapter.selectedIndex = position;
                Filter newDept = leftAdapter.getFilter(position);
                leftAdapter.notifyDataSetChanged();
                leftRecycler.getLayoutManager().scrollToPosition(position);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightRecycler.getLayoutParams();
                // Id 0 marks the all-diseases entry: the middle column is hidden and the right
                // column's weight goes from 1 to 2 to take the freed space.
                if (newDept.getId() == 0) {
                    middleRecycler.setVisibility(View.GONE);
                    layoutParams.weight = 2;
                    selectedDept = null;
                    // Arguments 0, 0 ask the presenter for diseases without a department
                    // restriction.
                    List<Filter> filters = ((FilterPresenter) presenter).getSicksByDept(0, 0);
                    if (chose) {
                        markSelected(filters);
                    } else {
                        // In browse mode no right row is highlighted; in selection mode
                        // highlighting follows selectedDiseases instead.
                        rightAdapter.selectedIndex = -1;
                    }
                    rightAdapter.setFilters(filters);
                    rightRecycler.getLayoutManager().scrollToPosition(0);
                } else {
                    middleRecycler.setVisibility(View.VISIBLE);
                    layoutParams.weight = 1;
                    // For a real department the right column is emptied until a sub-department is
                    // chosen, so it never keeps diseases from the previous department.
                    List<Filter> filters = ((FilterPresenter) presenter).getFiltersFor(newDept, false);
                    middleAdapter.selectedIndex = -1;
                    middleAdapter.setFilters(filters);
                    middleRecycler.getLayoutManager().scrollToPosition(0);
                    rightAdapter.setFilters((List<Filter>) null);
                }
            }
        });
        middleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                Filter newMiddle = middleAdapter.getFilter(position);
                // Middle entries are Dict objects, whose upId and dictId select the diseases of
                // that sub-department.
                selectedDept = (Dict) newMiddle;
                middleAdapter.selectedIndex = position;
                middleAdapter.notifyDataSetChanged();
                middleRecycler.getLayoutManager().scrollToPosition(position);
                List<Filter> filters = ((FilterPresenter) presenter).getSicksByDept(selectedDept.upId, selectedDept.dictId);
                if (chose) {
                    markSelected(filters);
                } else {
                    rightAdapter.selectedIndex = -1;
                }
                rightAdapter.setFilters(filters);
                rightRecycler.getLayoutManager().scrollToPosition(0);
            }
        });
        // Filled again in onSuccess once the diseases are loaded; this call only covers data the
        // presenter already has.
        leftAdapter.setFilters(((FilterPresenter) presenter).getDeptFilters(0));
        rightAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                Sick sick = (Sick) rightAdapter.getFilter(position);
                if (chose) {
                    // The row's selected state, set from markSelected, decides whether the tap
                    // removes or adds the disease.
                    if (view.isSelected()) {
                        removeDisease(sick.getId());
                    } else {
                        // Example: with maxCount 6 and six diseases already chosen, a seventh tap
                        // only shows the limit toast and changes nothing.
                        if (selectedDiseases.size() >= maxCount) {
                            ToastUtil.show(getContext(), getResources().getString(R.string.max_disease_tip, maxCount));
                            return;
                        }
                        selectedDiseases.add(sick);
                    }
                    updateCommitCount();
                    // Recomputes the highlighted positions from the list after the change, then
                    // redraws.
                    markSelected(rightAdapter.getFilters());
                    rightAdapter.notifyDataSetChanged();
                } else {
                    // When no sub-department was chosen, as in the all-diseases view, the
                    // disease's first department stands in so DoctorListFragment still receives a
                    // "dict".
                    if (selectedDept == null && sick.deptList != null && sick.deptList.size() > 0) {
                        selectedDept = sick.deptList.get(0);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("sick", sick);
                    bundle.putParcelable("dict", selectedDept);
                    bundle.putBoolean("disease", true);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), DoctorListFragment.class.getName(), bundle);
                    onNavigationClick();
                }
            }
        });
        leftRecycler.setAdapter(leftAdapter);
        middleRecycler.setAdapter(middleAdapter);
        rightRecycler.setAdapter(rightAdapter);
        super.initViews();
    }

    /**
     * Removes only the first entry whose diseaseId matches, then stops; an id with no match leaves
     * the list unchanged.
     */
    private void removeDisease(long diseaseId) {
        Iterator<Sick> iterator = selectedDiseases.iterator();
        while (iterator.hasNext()) {
            Sick next = iterator.next();
            if (next.diseaseId == diseaseId) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Translates the selected diseases into row positions of the given list and hands them to the
     * right adapter. Each selected disease is matched by diseaseId against the filter ids and
     * contributes only its first matching index. Example: selected diseaseIds 5 and 9 against
     * filter ids [3, 5, 7, 9] give positions {1, 3}. Cost is selected count times list size.
     */
    private void markSelected(List<Filter> filters) {
        Set<Integer> hashSet = new HashSet<>();
        int size = selectedDiseases.size();
        for (int i = 0; i < size; i++) {
            Sick sick = selectedDiseases.get(i);
            int filterCount = filters.size();
            for (int j = 0; j < filterCount; j++) {
                Filter filter = filters.get(j);
                if (sick.diseaseId == filter.getId()) {
                    LogUtil.e(sick.nameCn + "--" + sick.diseaseId + "---" + j);
                    hashSet.add(j);
                    break;
                }
            }
        }
        rightAdapter.setSelectedPositions(hashSet);
    }

    @Override
    public void loadData() {
        // The loading state stays until the presenter reports back through onSuccess or onFailure.
        pageStateLayout.showLoading();
        requestFilters();
    }

    private void requestFilters() {
        ((FilterPresenter) presenter).loadSicks();
    }

    /**
     * 根据当前选择的疾病更新提交文字
     */
    public void updateCommitCount() {
        // Example: two selected diseases give "(2)  " followed by the commit string; a null or
        // empty list gives a count of 0.
        int count = 0;
        if (selectedDiseases != null && selectedDiseases.size() > 0) {
            count = selectedDiseases.size();
        }
        commitView.setText("(" + count + ")  " + getString(R.string.commit));
    }

    public LinearLayoutManager newLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // A null or empty sickList shows the empty state and leaves the columns untouched.
        if (((FilterPresenter) presenter).sickList != null && ((FilterPresenter) presenter).sickList.size() != 0) {
            leftAdapter.setFilters(((FilterPresenter) presenter).getDeptFilters(0));
            if (leftAdapter.getItemCount() > 0) {
                // Simulates a tap on the first department so the middle and right columns are
                // populated without user input.
                leftAdapter.itemClickListener.onItemClick(null, null, 0);
            }
            pageStateLayout.showContent();
        } else {
            pageStateLayout.showEmpty();
        }
    }

    @Override
    public void onFailure(BaseEvent event) {
        showError(event);
    }
}
