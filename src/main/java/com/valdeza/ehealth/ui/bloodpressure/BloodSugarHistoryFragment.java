/*
 * Shows a family member's blood sugar history in two tabs: a curve view made of two line charts
 * and a list view. loadData asks BloodSugarPresenter for the list, and the BloodSugarListEvent
 * reply makes the fragment read the filtered and grouped data back from that same presenter. A
 * 1002 event, which BloodSugarAddFragment posts after a save, reloads the list. Clicking an entry
 * either opens the add page in repair mode for a missing slot or opens the report for an existing
 * reading.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BloodSugarListEvent;
import com.valdeza.ehealth.model.entity.document.BloodSugar;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.BloodSugarAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BloodSugarPresenter;
import com.valdeza.ehealth.ui.widget.chart.BloodSugarLineChart;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;

public class BloodSugarHistoryFragment extends BaseFragment implements View.OnClickListener {

    TextView curveTab;
    TextView listTab;
    LinearLayout curveLayout;
    LinearLayout listLayout;
    BloodSugarLineChart emptyChart;
    BloodSugarLineChart mealChart;
    RecyclerView recycler;

    BloodSugarAdapter historyAdapter;

    /**
     * The current year, taken once in initViews, is put in front of the adapter's date strings
     * when a repair date is built.
     */
    int year;

    long familyId;

    @Override
    public BloodSugarPresenter createPresenter() {
        return new BloodSugarPresenter();
    }

    Calendar calendar = Calendar.getInstance();
    /**
     * Defaults to true when the argument is missing. When false, tapping a repair entry does
     * nothing.
     */
    boolean editable = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            familyId = args.getLong("familyId");
            editable = args.getBoolean("editable", editable);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.blood_sugar_history);
    }

    @Override
    public void initViews() {
        year = calendar.get(Calendar.YEAR);
        curveTab = (TextView) rootView.findViewById(R.id.tv_curve);
        listTab = (TextView) rootView.findViewById(R.id.tv_list);
        curveLayout = (LinearLayout) rootView.findViewById(R.id.lin_curve);
        listLayout = (LinearLayout) rootView.findViewById(R.id.lin_list);
        emptyChart = (BloodSugarLineChart) rootView.findViewById(R.id.emptyLineChart);
        mealChart = (BloodSugarLineChart) rootView.findViewById(R.id.mealLineChart);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        historyAdapter = new BloodSugarAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                TextView textView = (TextView) v;
                // A tapped view whose text is the repair string and whose fragment is not editable
                // matches neither branch and is ignored.
                if (textView.getText().toString().equals(getString(R.string.repair)) && editable) {
                    String date = historyAdapter.getDate(position);
                    // For repair entries, the view's tag is a meal-type string, and it becomes the
                    // "type" argument that BloodSugarAddFragment parses.
                    String mealType = (String) v.getTag();
                    // Builds the date from the year, a hyphen and the date string from the
                    // adapter, and hands it to BloodSugarAddFragment as a fixed date.
                    date = year + "-" + date;
                    Bundle bundle = new Bundle();
                    bundle.putString("type", mealType);
                    bundle.putString("date", date);
                    bundle.putLong("familyId", familyId);
                    bundle.putBoolean("repair", true);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), BloodSugarAddFragment.class.getName(), bundle);
                } else if (!textView.getText().toString().equals(getString(R.string.repair))) {
                    // For other entries, the tag is the BloodSugar reading itself.
                    BloodSugar bloodSugar = (BloodSugar) textView.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bloodSugar", bloodSugar);
                    bundle.putLong("familyId", familyId);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), BloodReportFragment.class.getName(), bundle);
                }
            }
        });

        curveTab.setOnClickListener(this);
        listTab.setOnClickListener(this);

        // The list tab starts out selected.
        listTab.setSelected(true);
        super.initViews();
    }

    @Override
    public void loadData() {
        ((BloodSugarPresenter) presenter).listBloodSugars(familyId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blood_sugar_history;
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs use this listener. A click selects one tab and shows only its layout.
        curveTab.setSelected(v == curveTab);
        listTab.setSelected(v == listTab);
        listLayout.setVisibility(v.getId() == R.id.tv_list ? View.VISIBLE : View.GONE);
        curveLayout.setVisibility(v.getId() == R.id.tv_curve ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onEvent(BloodSugarListEvent event) {
        switch (event.eventType) {
            case 1000:
                // Both charts and the list read data that the presenter holds after its 1000
                // reply: readings marked true go to emptyChart, those marked false go to
                // mealChart, and the list gets readings grouped by time.
                emptyChart.setList(((BloodSugarPresenter) presenter).filterSugars(true));
                mealChart.setList(((BloodSugarPresenter) presenter).filterSugars(false));
                historyAdapter.setData(((BloodSugarPresenter) presenter).groupSugarsByTime());
                break;
            case 1001:
                showError(event);
                break;
            case 1002:
                loadData();
                break;
        }
    }
}
