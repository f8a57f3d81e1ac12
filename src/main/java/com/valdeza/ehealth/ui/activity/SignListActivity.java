/*
 * Lists sign records by status in a tab strip above a ViewPager. On create and on error retry it
 * asks SignListPresenter for per-status totals. The SignDataEvent reply either builds six status
 * tabs, each a SignListFragment3, or shows an empty page whose button opens the organisation list.
 * Searching from the keyboard or the search icon hides the keyboard and broadcasts a SignListEvent
 * of type 1002, and getSearchText exposes the current query text.
 */
package com.valdeza.ehealth.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.SignDataEvent;
import com.valdeza.ehealth.event.SignListEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.sign.SignData;
import com.valdeza.ehealth.ui.adapter.CategoryPagerAdapter;
import com.valdeza.ehealth.ui.doctor.PhoneCardBindFragment;
import com.valdeza.ehealth.ui.home.OrgListFragment;
import com.valdeza.ehealth.ui.sign.SignListFragment3;
import com.valdeza.ehealth.ui.presenter.SignListPresenter;
import com.valdeza.ehealth.ui.widget.PageStateLayout;
import com.valdeza.ehealth.ui.widget.viewpaper.PagerSlidingTabStrip1;
import com.valdeza.ehealth.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SignListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its identity filters SignDataEvent replies, so events for other presenter instances are
     * dropped.
     */
    SignListPresenter presenter;

    /**
     * Initial tab from the "position" extra; the default passed is the field itself, which is
     * still 0 at that point.
     */
    int position;

    PageStateLayout stateLayout;  //界面状态布局
    TextView tvSign,tvSignSync;

    PagerSlidingTabStrip1 tabStrip;  //viewpager头部组件
    ViewPager viewPager;
    CategoryPagerAdapter pagerAdapter;

    ImageView ivBack; //后退
    EditText etSearch;
    ImageView ivSearch; //搜索

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        EventBus.getDefault().register(this);
        presenter = new SignListPresenter();
        Intent intent = getIntent();
        position = intent.getIntExtra("position", position);
        bindViews();
        reload();
    }

    private void bindViews() {
        // 查找界面组件
        stateLayout = (PageStateLayout) findViewById(R.id.mLayout);
        // Taps on the empty state go to onClick, where the btn_refresh case opens the organisation
        // list just like tv_sign.
        stateLayout.setEmptyClickListener(this); //为空时设置点击
        stateLayout.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload(); //异常时重新加载
            }
        });

        tvSign = (TextView) findViewById(R.id.tv_sign); //签约按钮
        tabStrip = (PagerSlidingTabStrip1) findViewById(R.id.tab_layout); //viewpager头部组件
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tvSign.setOnClickListener(this);

        tvSignSync = (TextView) findViewById(R.id.tv_sign_sync);  //签约同步
        tvSignSync.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.iv_back); //后退
        ivBack.setOnClickListener(this);

        etSearch = (EditText) findViewById(R.id.et_search);  //以下代码为：在键盘上进行搜索
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search key; other editor actions keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch(); //进行搜索
                    return true;
                }
                return false;
            }
        });

        ivSearch = (ImageView) findViewById(R.id.iv_search); //搜索按钮
        ivSearch.setOnClickListener(this);

    }

    /**
     * Called only after a nonzero total. The categories get status codes 0 to 5 as strings in tab
     * order, so a tab's index equals its code, and every page uses SignListFragment3. Each call
     * builds a new adapter.
     */
    public void setupCategories() {
        ArrayList<Category> categories = new ArrayList<>();

        categories.add(  //设置状态
                Category.createCategory(1, ISATApplication.getInstance().getString(R.string.all),
                        String.valueOf(0), 0, null, SignListFragment3.class.getName()));
        categories.add(
                Category.createCategory(1, ISATApplication.getInstance().getString(R.string.wait_pay),
                        String.valueOf(1), 0, null, SignListFragment3.class.getName()));
        categories.add(
                Category.createCategory(1, ISATApplication.getInstance().getString(R.string.unconfirm),
                        String.valueOf(2), 0, null, SignListFragment3.class.getName()));
        categories.add(
                Category.createCategory(1, ISATApplication.getInstance().getString(R.string.canceled),
                        String.valueOf(3), 0, null, SignListFragment3.class.getName()));
        categories.add(
                Category.createCategory(1, ISATApplication.getInstance().getString(R.string.serving),
                        String.valueOf(4), 0, null, SignListFragment3.class.getName()));
        categories.add(
                Category.createCategory(1, ISATApplication.getInstance().getString(R.string.complete),
                        String.valueOf(5), 0, null, SignListFragment3.class.getName()));
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), categories);

        viewPager.setAdapter(pagerAdapter);  //设置fragment列表
        tabStrip.setViewPager(viewPager);
        // Selecting the position after the adapter is set opens the requested tab; for example,
        // position 4 opens the serving tab.
        viewPager.setCurrentItem(position);
        // The limit equals the page count (6), so every status page stays alive once created
        // instead of being destroyed when scrolled away.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());//预加载
    }

    /**
     * The loading state stays until onEvent(SignDataEvent) handles a type 1000 reply.
     */
    public void reload() {
        stateLayout.showLoading();  //设置加载状态
        presenter.loadSignStatusStat();  //设置总数
    }


    private void submitSearch() {
        // The keyboard is hidden only when some view holds focus, because its window token is
        // needed for the call.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        postRefreshEvent();
    }

    public String getSearchText() {
        return etSearch.getText().toString();
    }

    /**
     * Posted on the default bus and not tied to a presenter, so every SignListEvent subscriber
     * receives it.
     */
    public void postRefreshEvent() {
        SignListEvent signListEvent = new SignListEvent(1002);
        EventBus.getDefault().post(signListEvent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * btn_refresh and tv_sign share one branch, so the empty-state button and the sign button lead
     * to the same page.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
            case R.id.tv_sign:
                ActivityLauncher.startCommonPage(SignListActivity.this, OrgListFragment.class.getName());
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                submitSearch();
                break;
            case R.id.tv_sign_sync:
                // The "sync" flag set to true is passed to PhoneCardBindFragment through the
                // common page launcher.
                Bundle bundle = new Bundle();
                bundle.putBoolean("sync", true);
                ActivityLauncher.startCommonPageWithBundle(SignListActivity.this, PhoneCardBindFragment.class.getName(), bundle);
                break;
        }
    }

    @Subscribe
    public void onEvent(SignDataEvent event){
        if (event.presenter!=presenter){
            return;
        }
        // Only type 1000 is handled; other types leave the layout in its current state.
        switch (event.eventType){
            case 1000:
                int pos = 0;
                // The total is the num of the entry with status 0, the same code as the first tab.
                // If that is 0 or missing, the empty page is shown and no tabs are built.
                int total = countByStatus(pos, event.dataList);
                if (total>0){
                    stateLayout.showContent();
                    setupCategories();
                }else {
                    stateLayout.showEmpty(R.string.no_sign_data, 0, true, R.string.to_sign); //设置对应的结果
                }
                break;
        }
    }

    /**
     * Returns the num of the first entry whose status equals the argument, or 0 for a null or
     * empty list or when nothing matches. Example: [{status 0, num 7}, {status 1, num 2}] gives 7
     * for status 0 and 0 for status 3.
     */
    public int countByStatus(int status, List<SignData> list ){ //遍历
       if (list!=null && list.size()>0){
           for (SignData data: list){
               if (data.status==status){
                   return data.num;
               }
           }
       }
       return 0;
    }
}
