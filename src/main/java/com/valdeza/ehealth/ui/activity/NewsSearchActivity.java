/*
 * Search screen with a history list and hot-key tags, which shows results in a fragment chosen by
 * keyType. keyType and an optional starting key come from the launching intent. History is loaded
 * from NewsDao per keyType and saved back in onDestroy. Hot keys are requested from the presenter
 * and return as a HotKeysEvent that builds the tag layout. A keyboard search, a tag or a history
 * row all lead to doSearch, which records the key and puts the result fragment in place of the
 * search panel; clearing the text shows the panel again.
 */
package com.valdeza.ehealth.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.HotKeysEvent;
import com.valdeza.ehealth.model.database.NewsDao;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.SearchHistoryAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.news.AuthorSearchFragment;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.plan.PlanSearchListFragment;
import com.valdeza.ehealth.ui.presenter.HotKeysPresenter;
import com.valdeza.lib.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewsSearchActivity extends BaseActivity implements View.OnClickListener {

    HotKeysPresenter presenter;
    List<String> historyList;
    TagFlowLayout tagLayout;
    List<String> tagList = new ArrayList<>();
    RecyclerView historyRecycler;
    SearchHistoryAdapter historyAdapter;
    EditText searchEditText;
    FrameLayout searchContainer;
    LinearLayout searchRoot;
    BaseFragment currentFragment;
    NewsDao model;
    TextView cancelView;
    String keyword;
    int keyType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        EventBus.getDefault().register(this);
        presenter = new HotKeysPresenter();
        model = NewsDao.newInstance();
        final Intent intent = getIntent();
        keyword = intent.getStringExtra("key");
        // The field's default of 0 is the fallback when the intent has no keyType.
        keyType = intent.getIntExtra("keyType", keyType);
        // History is stored per keyType, so each search type keeps its own list.
        historyList = model.loadHistory(keyType);
        initViews();
        loadData();
    }

    private void initViews() {
        searchContainer = findViewById(R.id.searchContent);
        searchRoot = findViewById(R.id.lin_search_root);
        searchEditText = findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end, for example after setText fills in a tag or history
                // entry.
                Selection.setSelection(s, s.length());
                // Emptying the box removes the results and shows the history and tags again.
                if(s.length() == 0) hideResult();
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        tagLayout = findViewById(R.id.flowLayout_tag);
        historyRecycler = findViewById(R.id.recycler_view_history);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ISATApplication.getInstance());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyRecycler.setLayoutManager(linearLayoutManager);
        historyAdapter = new SearchHistoryAdapter();
        historyRecycler.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Clicks are told apart by view. The clear icon is checked first and deletes one
                // entry. Any other TextView clears all history, both in storage and in the list.
                // Anything else reruns that entry as a search.
                if(view.getId() == R.id.iv_clear){
                    //清除一个
                    String temp = historyAdapter.getItem(position);
                    model.deleteHistory(false, temp, keyType);
                    historyList.remove(temp);
                    refreshHistory();
                } else if (view instanceof TextView){
                    //清除全部
                    historyList.clear();
                    model.deleteHistory(true,null, keyType);
                    refreshHistory();
                } else {
                    String temp = historyAdapter.getItem(position);
                    searchEditText.setText(temp);
                    doSearch();
                }
            }
        });
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        if(!TextUtils.isEmpty(keyword)) {
            searchEditText.setText(keyword);
        }
        refreshHistory();
    }
    //刷新搜索记录
    public void refreshHistory(){
        // Only index 10 is removed. Since doSearch adds one key at a time at the front, a list of
        // 11 goes back to 10 and the oldest entry is dropped.
        if(historyList.size() > 10){
            historyList.remove(10);
        }
        historyAdapter.setData(historyList);
    }

    private void initTags(){
        // The adapter wraps the tagList current at call time; HotKeysEvent swaps the list and
        // calls this again.
        tagLayout.setAdapter(new TagAdapter<String>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                return createTagView(parent, position, s);
            }

            public View createTagView(FlowLayout parent, int position, String s) {
                TextView tag;
                tag = (TextView) getLayoutInflater().inflate(R.layout.layout_tag_text, parent, false);
                tag.setText(s);
                return tag;
            }
        });
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A tag click fills the box and searches at once, the same way as a history row.
                String tag = tagList.get(position);
                searchEditText.setText(tag);
                doSearch();
                return false;
            }
        });
    }

    private void doSearch() {
        String key = searchEditText.getText().toString();
        // Empty input only shows a toast; history and results stay as they are.
        if(TextUtils.isEmpty(key)){
            ToastUtil.show(ISATApplication.getInstance(), R.string.input_search_tip);
        }else{
            View currentFocus = getCurrentFocus();
            if(currentFocus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // New keys go to the front, but a repeat keeps its old place: with history [a, b],
            // searching b leaves [a, b].
            if(!historyList.contains(key)) {
                historyList.add(0, key);
            }
            refreshHistory();
            showResult(key);
        }
    }

    public void showResult(String key) {
        searchRoot.setVisibility(View.GONE);
        //搜索结果
        currentFragment = new PublisherFragment();
        if(keyType == 1) {
            currentFragment = new AuthorSearchFragment();
        } else if(keyType == 2){
            currentFragment = new PlanSearchListFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        currentFragment.setArguments(bundle);
        // replace drops any earlier result fragment in the container, so there is only one result
        // view at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.searchContent, currentFragment)
                .commit();
    }

    public void hideResult() {
        searchRoot.setVisibility(View.VISIBLE);
        // currentFragment still points to the removed fragment afterwards; a later remove of it
        // runs again.
        if(currentFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(currentFragment)
                    .commit();
        }
    }

    public void loadData() {
        presenter.getHotKeys(keyType);
        // initViews has already put the starting key in the box, so doSearch can read it from
        // there; initViews must therefore run before this.
        if(!TextUtils.isEmpty(keyword)) {
            doSearch();
        }
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History is written back per keyType when the screen is destroyed, including the edits
        // made in this session.
        model.saveHistory(historyList, keyType);
        EventBus.getDefault().unregister(this);
        presenter.onDestroy();
    }

    @Subscribe
    public void onEvent(HotKeysEvent event) {
        // Only events from this screen's own presenter count, and only eventType 1000 replaces the
        // tags.
        if(event.presenter == null || event.presenter != presenter) return;
        if(event.eventType == 1000) {
            tagList = event.keys;
            initTags();
        }
    }

}
