/*
 * Provides the shared lifecycle for the app's toolbar screens. onCreate sets retention and the
 * options menu, builds the presenter and registers with EventBus. onCreateView then inflates the
 * subclass layout, injects views, wires the error-page retry and runs initToolbar, initTitle and
 * initViews, whose default calls loadData. Subclasses supply the layout id, title and presenter,
 * and hook in through loadData, onCommitAction, onErrorMessage and getMenuId. Error display, the
 * progress dialog and analytics page tracking are kept here, so subclasses only call showError,
 * showLoading and hideLoading.
 */
package com.valdeza.ehealth.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.ui.fragment2.OrderListFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.widget.CustomizedProgressDialog;
import com.valdeza.ehealth.ui.widget.PageStateLayout;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.x;

/**
 * P is the type that createPresenter returns; subclasses without a presenter use the raw type and
 * return null.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements Toolbar.OnMenuItemClickListener {
    public P presenter;
    public View rootView;
    public Toolbar toolbar;
    public TextView titleView;
    public PageStateLayout pageStateLayout;
    /**
     * Copied from isShowBackIcon in onCreate and read later in initToolbar, so an override takes
     * effect before the view exists.
     */
    boolean navIconEnabled = true;
    /**
     * Created on first showProgress and reset to null in onDetach.
     */
    ProgressDialog progressDialog;

    /**
     * classPath is a fully qualified fragment class name, and data becomes that fragment's
     * arguments; the application context is used, so no activity is needed.
     */
    public static Fragment instantiateFragment(String classPath, Bundle data) {
        return Fragment.instantiate(ISATApplication.getInstance(), classPath, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining by default keeps fields, rootView included, across activity recreation, and
        // onCreateView relies on that to reuse the view.
        setRetainInstance(isRetainInstance());
        setHasOptionsMenu(true);
        navIconEnabled = isShowBackIcon();
        presenter = createPresenter();
        // EventBus throws if an object registers twice, so registration happens only when it is
        // not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public boolean isRetainInstance() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept rootView is reused as is, unless its page-state layout is showing an error; in
        // that case the view is inflated again so the page loads from scratch.
        if (rootView != null) {
            pageStateLayout = (PageStateLayout) rootView.findViewById(R.id.mLayout);
            if (pageStateLayout == null || !pageStateLayout.isError()) {
                // 布局已经初始化，直接返回
                return rootView;
            }
        }
        // getLayoutId must return a positive resource id, otherwise creation fails here before
        // anything is inflated.
        if (getLayoutId() <= 0) {
            throw new IllegalArgumentException("布局id不正确");
        }
        rootView = inflater.inflate(getLayoutId(),container,false);
        // xUtils fills the subclass's annotated view fields from rootView before any init hook
        // runs.
        x.view().inject(this,rootView);
        pageStateLayout = (PageStateLayout) rootView.findViewById(R.id.mLayout);
        if (pageStateLayout!=null){
            pageStateLayout.setErrorClickListener(errorClickListener);
        }
        // Order matters: initToolbar finds titleView, which setTitle needs, and initViews runs
        // last so that loadData sees every view.
        initToolbar();
        initTitle();
        initViews();
        return rootView;
    }

    /**@FunctionTag 初始化标题栏*/
    public void initToolbar() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        titleView = (TextView) rootView.findViewById(R.id.tv_center_title);
        if (toolbar != null) {
            // Only the icon depends on the flag; the navigation click listener is set either way.
            if (navIconEnabled)
                toolbar.setNavigationIcon(R.drawable.ic_toolbar_blue);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick();
                }
            });
            initMenu();
            toolbar.setOnMenuItemClickListener(this);
        }
    }

    /**@FunctionTag 初始化菜单*/
    public void initMenu() {
        // Clearing first keeps repeated calls from stacking menu items; a menu id of -1 means no
        // menu.
        toolbar.getMenu().clear();
        if (getMenuId() != -1)
            toolbar.inflateMenu(getMenuId());
    }

    public abstract int getLayoutId();

    /**
     * Subclasses that look up their own views must do so before calling super, because this
     * triggers loadData.
     */
    public void initViews() {
        loadData();
    }

    public abstract String getTitle();

    public void initTitle() {
        setTitle(getTitle());
    }

    public void loadData() {

    }

    public abstract P createPresenter();

    View.OnClickListener errorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onErrorClick();
        }
    };

    /**
     * Tapping the error page retries by running loadData again.
     */
    public void onErrorClick() {
        loadData();
    }

    public void onErrorMessage(String msg) {

    }

    public void setTitle(String title) {
        // A null title leaves the title text as the layout set it.
        if (titleView != null && title != null)
            titleView.setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages are named by the concrete subclass's simple name, and each start in onResume is
        // paired with an end in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(getContext());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The action_commit item is routed to onCommitAction. Every item, handled or not, returns
        // false.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;

            case R.id.action_commit:
                onCommitAction();
                break;
        }
        return false;
    }

    public void onCommitAction() {

    }

    public boolean isShowBackIcon() {
        return true;
    }

    public int getMenuId() {
        return -1;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog belongs to the old activity, so it is dropped and built again on next use.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released on destroy. Subclasses may return a null presenter.
        if (presenter != null)
            presenter.onDestroy();
        if (!(this instanceof OrderListFragment))
            EventBus.getDefault().unregister(this);
    }

    /**@FunctionTag EventBus默认订阅方法*/
    @Subscribe
    public void onEvent(String msg) {
    }

    public void showError(BaseEvent event) {
        showError(event, false);
    }

    /**
     * With no page-state layout, the message is a toast. With content showing, showInPage picks
     * onErrorMessage over a toast. Otherwise the error page replaces the content; for example, a
     * failed first load shows the message on the error page.
     */
    public void showError(BaseEvent event, boolean showInPage) {
        hideLoading();
        // The application context is used for the message lookup, so it does not depend on the
        // activity.
        Context context = ISATApplication.getInstance();
        String msg = ActivityLauncher.getErrorMessage(context, event);
        if (pageStateLayout == null) {
            ToastUtil.show(getActivity(), msg);
        } else {
            if (pageStateLayout.isContentShown()) {
                if (showInPage)
                    onErrorMessage(msg);
                else
                    ToastUtil.show(getActivity(), msg);
            } else
                pageStateLayout.showError(msg);
        }
    }

    public void onNavigationClick() {
        if (getActivity() != null)
            getActivity().finish();
    }

    public void showLoading() {
        showProgress(true);
    }

    /**
     * The dialog is built once per attached activity, so the cancelable flag from the first call
     * sticks for later calls until the fragment detaches.
     */
    public void showProgress(boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new CustomizedProgressDialog(getActivity());
            progressDialog.setCancelable(cancelable);
        }
        progressDialog.show();
    }

    public void hideLoading() {
        // This is a no-op when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideKeyboard(){
        // Nothing happens when no view has focus or the focused view has no window token.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null) {
                InputMethodManager imManager = (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imManager.hideSoftInputFromWindow(binder,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
