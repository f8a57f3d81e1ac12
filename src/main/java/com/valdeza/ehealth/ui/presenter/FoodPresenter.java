/*
 * Loads a family member's food log page by page, adds food entries with optional photos, and
 * deletes health data entries. pageNum and foods are state shared between loadFoodList and its
 * reply: the request reads pageNum, and appendFoodPage in onSuccess advances it and grows foods,
 * so a list call should be answered before the next one is sent. Photos are encoded on the io
 * scheduler before the add request goes out.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.FoodAddEvent;
import com.valdeza.ehealth.event.FoodListEvent;
import com.valdeza.ehealth.event.HealthDelEvent;
import com.valdeza.ehealth.model.entity.document.Food;
import com.valdeza.ehealth.model.entity.document.FoodData;
import com.valdeza.ehealth.model.param.FoodAddRequest;
import com.valdeza.ehealth.model.param.FoodListRequest;
import com.valdeza.ehealth.model.param.HealthDataDelRequest;
import com.valdeza.ehealth.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FoodPresenter extends BasePresenter {
    private int pageNum = 1;
    /**
     * Holds every page loaded since the last refresh; each list reply hands this same list out as
     * its dataList.
     */
    private List<Food> foods = new ArrayList<>();
    /**
     * Set by loadFoodList and read when the reply arrives, to decide whether to start over.
     */
    boolean refreshing;

    public void deleteHealthData(long dataId) {
        HealthDataDelRequest request = new HealthDataDelRequest(dataId, 5);
        Subscription subscription =
        getApiClient().send("healthDataDel.mo", request, HealthDelEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadFoodList(String eatDate, boolean refresh, long familyId) {
        this.refreshing = refresh;
        FoodListRequest request = new FoodListRequest();
        request.logDate = eatDate;
        request.familyId = familyId;
        request.pageNum = pageNum;
        // A refresh asks for page 1 but leaves pageNum alone; the field is reset when the reply
        // comes in.
        if (refresh) {
            request.pageNum = 1;
        }
        Subscription subscription =
        getApiClient().send("foodList.mo", request, FoodListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void addFood(final long familyId, final long type, final String date, final String time, final String description, final List<String> photoList) {
        // An empty photo list skips encoding and submits with a null image list.
        if (photoList.size() > 0) {
            // Encode the photos off the main thread before submitting
            subscriptions.add(Observable.create(new Observable.OnSubscribe<List<String>>() {
                @Override
                public void call(Subscriber<? super List<String>> subscriber) {
                    List<String> imgs = new ArrayList<>();
                    for(String path : photoList) {
                        imgs.add(BitmapUtil.encodeImage(path));
                    }
                    subscriber.onNext(imgs);
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Action1<List<String>>() {
                @Override
                public void call(List<String> strings) {
                    // Called on the io thread that did the encoding, since nothing moves delivery
                    // to another thread.
                    submitFood(familyId, type, date, time, description, strings);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Any error while encoding is reported as a FoodAddEvent with eventType 1001
                    // through onFailure.
                    FoodAddEvent event = new FoodAddEvent();
                    event.eventType = 1001;
                    onFailure(event);
                }
            }));
        } else {
            submitFood(familyId, type, date, time, description, null);
        }
    }

    private void submitFood(long familyId, long type, String date, String time, String description, List<String> photoList) {
        FoodAddRequest request = new FoodAddRequest(familyId);
        request.eatType = type;
        request.logDate = date;
        request.logTime = time;
        request.content = description;
        request.imgList = photoList;
        Subscription subscription =
        getApiClient().send("foodAdd.mo", request, FoodAddEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent object) {
        if (object instanceof FoodListEvent) {
            appendFoodPage((FoodListEvent) object);
        }
        super.onSuccess(object);
    }

    /**
     * Example: with pageNum 3, a refresh reply clears foods and sets pageNum to 1 and then 2, so
     * the next non-refresh call asks for page 2. A page of exactly 10 items leaves end false; any
     * other count, or a null or empty page, sets it true.
     */
    private void appendFoodPage(FoodListEvent foodEvent) {
        List<Food> pageFoods = foodEvent.dataList;
        if (refreshing) {
            foods.clear();
            pageNum = 1;
        }
        ++pageNum;
        if (pageFoods != null && pageFoods.size() > 0) {
            foods.addAll(pageFoods);
            foodEvent.end = pageFoods.size() != 10;
        } else {
            foodEvent.end = true;
        }
        foodEvent.dataList = foods;
    }

    /**
     * Keeps dates in the order each first appears, thanks to LinkedHashMap, and sorts each day's
     * foods by Food's own ordering. Returns null, not an empty list, for null or empty input.
     */
    public List<FoodData> groupByDate(List<Food> dataList) {
        if (dataList != null && dataList.size()>0) {
            List<FoodData> foodDataList = new ArrayList<>();
            Map<String, List<Food>> dataMap = new LinkedHashMap<>();
            for (Food food : dataList) {
                String date = food.logDate;
                if (dataMap.containsKey(date)) {
                    dataMap.get(date).add(food);
                } else {
                    List<Food> foods = new ArrayList<>();
                    foods.add(food);
                    dataMap.put(date, foods);
                }
            }
            for (String date : dataMap.keySet()) {
                List<Food> dayFoods = dataMap.get(date);
                Collections.sort(dayFoods);
                FoodData foodData = new FoodData();
                foodData.logDate = date;
                foodData.foodList = dayFoods;
                foodDataList.add(foodData);
            }
            return foodDataList;
        }
        return null;
    }
}
