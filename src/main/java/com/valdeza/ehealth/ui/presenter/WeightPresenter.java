/*
 * Loads, adds and deletes a user's weight records through getApiClient().send, and keeps the last
 * weight-list response, sorted, in weights. filterWeights reads that cache to keep the last week,
 * the last month or everything. averageWeights and groupWeightByDate summarize whatever list they
 * are given. ensureWeightsLoaded requests the list only while no list response has set the cache.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.HealthDelEvent;
import com.valdeza.ehealth.event.WeightAddEvent;
import com.valdeza.ehealth.event.WeightDataEvent;
import com.valdeza.ehealth.event.WeightListEvent;
import com.valdeza.ehealth.model.entity.document.Weight;
import com.valdeza.ehealth.model.param.HealthDataDelRequest;
import com.valdeza.ehealth.model.param.UserInfoRequest;
import com.valdeza.ehealth.model.param.WeightAddRequest;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * 体重 Presenter
 */
public class WeightPresenter extends BasePresenter {
    /**
     * Null until a WeightListEvent arrives; replaced by each later list response and sorted in
     * place by Weight's natural order.
     */
    List<Weight> weights;

    /**
     * delete health data
     *
     * @param measureDataId measure data id
     */
    public void deleteHealthData(long measureDataId) {
        HealthDataDelRequest param = new HealthDataDelRequest(measureDataId,
                3);
        Subscription subscription = getApiClient().send("healthDataDel.mo", param,
                HealthDelEvent.class, this);
        subscriptions
                .add(subscription);
    }

    /**
     * 浏览体重数据
     */
    public void loadWeights(long userId) {
        UserInfoRequest param = new UserInfoRequest();
        // The user id is sent as familyId.
        param.familyId = userId;
        Subscription subscription = getApiClient().send("weightGet.mo", param, WeightDataEvent.class,
                this);
        subscriptions.add(subscription);
    }

    /**
     * 录入体重数据
     */
    public void addWeight(long userId, String timeTest, float weight) {
        WeightAddRequest param = new WeightAddRequest(userId);
        param.timeTest = timeTest;
        param.weight = weight;
        Subscription subscription = getApiClient().send("weightAdd.mo", param, WeightAddEvent.class,
                this);
        subscriptions.add(subscription);
    }

    /**
     * 获取体重列表
     */
    public void loadWeightList(long userId) {
        UserInfoRequest param = new UserInfoRequest();
        param.familyId = userId;
        Subscription subscription = getApiClient().send("weightList.mo", param, WeightListEvent.class,
                this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof WeightListEvent) {
            // Sorting happens before super.onSuccess, so listeners get the sorted list, the same
            // instance filterWeights reads.
            weights = ((WeightListEvent) event).dataList;
            if (weights != null) {
                Collections.sort(weights);
            }
        }
        super.onSuccess(event);
    }

    /**
     * 按日期类型对数据进行过滤
     * 周 week
     * 月 month
     * 累计 all
     */
    public List<Weight> filterWeights(String type) {
        List<Weight> newData = new ArrayList<>();
        if (weights != null && weights.size() > 0) {
            // type must be non-null; "all" returns the cached list itself rather than a copy.
            if (type.equals("all")) {
                // 累计显示
                newData = weights;
            } else {
                Calendar calendar = Calendar.getInstance(); // 开始时间是当前时间
                calendar.setTime(new Date());
                if (type.equals("week")) {
                    // 显示一周数据
                    calendar.add(Calendar.DAY_OF_MONTH, -7);
                } else if (type.equals("month")) {
                    // 显示一月数据
                    calendar.add(Calendar.MONTH, -1);
                }
                // Only records strictly later than this point are kept; a type other than week or
                // month leaves the start at the current time, so only future records pass.
                long startTime = calendar.getTimeInMillis();
                for (Weight weight : weights) {
                    Calendar itemCalendar = DateUtil2.parseDateTimeToCalendar(weight.timeTest);
                    long itemTime = itemCalendar.getTimeInMillis();
                    if (itemTime > startTime) {
                        // 如果结束时间大于开始时间
                        newData.add(weight);
                    }
                }
            }
        }
        return newData;
    }

    /**
     * 检查体重是否加载
     */
    public void ensureWeightsLoaded(long userId) {
        // Only a null cache triggers a request; a list already loaded, even an empty one, is not
        // reloaded.
        if (weights == null) {
            loadWeightList(userId);
        }
    }

    /**
     * 计算体重平均
     */
    public float[] averageWeights(List<Weight> data) {
        // Index 0 holds the mean weight, 1 the mean BMI and 2 the mean fat rate; null or empty
        // data leaves all three at 0.
        float[] average = new float[3];

        if (data != null && data.size() > 0) {
            float weightSum = 0;
            float bmiSum = 0;
            float fatRateSum = 0;

            for (Weight weight : data) {
                weightSum += weight.weight;
                bmiSum += weight.bmi;
                fatRateSum += weight.fatRate;
            }
            average[0] = weightSum / data.size();
            average[1] = bmiSum / data.size();
            average[2] = fatRateSum / data.size();
        }
        return average;
    }

    public Map<String, Float> groupWeightByDate(List<Weight> data) {
        // Records are keyed by their date formatted with DateUtil2.formatDate, so all readings of
        // one day share a key, and keys stay in first-seen order.
        Map<String, Float> chartData = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        // 求一天中两次称重平均值
        if (data != null && data.size() > 0) {
            for (Weight weight : data) {
                Calendar itemCalendar = DateUtil2.parseDateTimeToCalendar(weight.timeTest);
                String key = DateUtil2.formatDate(itemCalendar.getTimeInMillis());
                float weightSave = 0;
                boolean isSave = false;
                if (chartData.containsKey(key)) {
                    isSave = true;
                    weightSave = chartData.get(key);
                }
                // 如果有多次记录
                int count = counts.containsKey(key) ? counts.get(key) : 0;
                float finalWeight = weightSave + weight.weight;
                if (isSave) {
                    // The stored value is a running mean: readings 60 and 62 on one day give
                    // (60×1+62)/2 = 61, and a third reading of 64 gives (61×2+64)/3 = 62. The
                    // first reading of a day is stored as is, since weightSave is then 0.
                    finalWeight = (weightSave * count + weight.weight) / (count + 1);
                }
                counts.put(key, count + 1);
                chartData.put(key, finalWeight);
            }
        }
        return chartData;
    }
}
