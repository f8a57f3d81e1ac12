package com.valdeza.ehealth.ui.fragment.appoint;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valdeza.ehealth.R;

/**
 * @Description 某一天的预约订单
 */
public class AppointDayFragment extends AppointListFragment {

    /**
     * The order list of AppointListFragment for one day: every status ("-1"), and the "day"
     * argument that AppointScheduleFragment passes as the subscribe_day of each request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cateType = "-1";
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("day");
        }
    }

    @Override
    public String getTitle() {
        return key == null ? "预约日程" : key + " 预约";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_list;
    }
}
