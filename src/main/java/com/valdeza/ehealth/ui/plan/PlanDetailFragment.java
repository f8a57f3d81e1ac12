/*
 * Shows one plan's detail page. onCreate reads planId, drId, account and userId from the
 * arguments, initViews binds the header, the description WebView, the item list and the bottom
 * menu button, and loadData asks a PlanPresenter for the plan detail. Results come back as
 * EventBus events: PlanInfoEvent fills planInfo and the adapter, PlanOpEvent reacts to joining or
 * leaving, and ImShareEvent finishes a send to chat. Apart from PlanInfoEvent type 1002, events
 * are taken only from this fragment's own presenter. bindPlanInfo turns planInfo and the adapter's
 * items into visible state, and the handlers that change planInfo call it afterwards. The menu
 * button's text, set in bindPlanInfo, decides what a tap on it does in onClick, so the two must
 * stay in step.
 */
package com.valdeza.ehealth.ui.plan;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.PlanInfoEvent;
import com.valdeza.ehealth.event.PlanOpEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.document.PlanInfo;
import com.valdeza.ehealth.model.entity.document.PlanItemInfo;
import com.valdeza.ehealth.ui.activity.BaseActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PlanItemAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PlanPresenter;
import com.valdeza.ehealth.ui.widget.OrgTextView;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.dialog.PhotoMenuDialog;
import com.valdeza.ehealth.ui.widget.dialog.ShareDialog2;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AppIconHelper;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HtmlUtil;
import com.valdeza.ehealth.util.StatusBarUtil;
import com.valdeza.ehealth.util.ToastUtil;
import com.valdeza.ehealth.util.WebUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 计划详情
 */
public class PlanDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Its bottom margin is 78dp while the menu bar shows and 0 while the bar is hidden, as set by
     * setBottomBarVisible.
     */
    NestedScrollView scrollView;


    /**
     * Nested scrolling is turned off in initViews, so the outer scrollView scrolls the list
     * together with the header.
     */
    RecyclerView recyclerView;

    /**
     * Bottom bar that holds menuView; setBottomBarVisible shows or hides it.
     */
    LinearLayout menuLayout;

    ImageView backView;

    RelativeLayout topLayout;

    /**
     * Shown only for a joined plan that is not finished; its menu offers the exit confirmation.
     */
    ImageView moreView;

    /**
     * Placed left of moreView or against the parent's right edge, depending on updateShareLayout.
     */
    ImageView shareView;

    /**
     * Its text doubles as state: onClick compares it with string resources to choose join,
     * complete, send or remove.
     */
    TextView menuView;

    ImageView coverView;

    TextView titleView;

    TextView userNumView;

    TextView itemNumView;

    WebView webView;


    OrgTextView orgView;

    TextView planDirView;

    /**
     * Visible only when planInfo.isOk is 1.
     */
    TextView creamView;

    PlanItemAdapter itemAdapter;

    /**
     * Used for loading and for opPlan requests; sharing and sending use planInfo.planId instead.
     */
    long planId;
    /**
     * Kept so the PlanOpEvent handler knows which request succeeded: it is set to 1 before a join
     * and to 2 in the confirm dialog.
     */
    long opType; //1-加入，2-退出
    /**
     * Passed through unchanged as the last argument of every opPlan call here.
     */
    long drId;
    /**
     * Sent with the plan id to shareToIm when the menu reads send.
     */
    String account;

    /**
     * Null until the first PlanInfoEvent of type 1000 arrives with a plan.
     */
    PlanInfo planInfo;

    /**
     * 0 means no userId argument was given; loadData then uses the logged-in user's id.
     */
    long userId;//当前计划用户id

    /**
     * Delegates to newPresenter, so the casts of presenter to PlanPresenter in this class hold.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity)getActivity()).setTranslucentStatusBar();
        // A key that is missing leaves a long field at 0 and account at null, because Bundle
        // returns those defaults.
        Bundle bundle = getArguments();
        if(bundle != null){
            planId = bundle.getLong("planId");
            drId = bundle.getLong("drId");
            account = bundle.getString("account");
            userId = bundle.getLong("userId");
        }
    }

    public PlanPresenter newPresenter() {
        return new PlanPresenter();
    }

    @Override
    public void initViews() {

        backView = (ImageView)rootView.findViewById(R.id.iv_back);
        moreView = (ImageView)rootView.findViewById(R.id.iv_more);
        shareView = (ImageView)rootView.findViewById(R.id.iv_share);
        menuLayout = (LinearLayout)rootView.findViewById(R.id.lin_menu);
        menuView = (TextView)rootView.findViewById(R.id.tv_menu);
        coverView = (ImageView)rootView.findViewById(R.id.iv_img);
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        userNumView = (TextView)rootView.findViewById(R.id.tv_user_num);
        itemNumView = (TextView)rootView.findViewById(R.id.tv_num_item);
        webView = (WebView)rootView.findViewById(R.id.web_view);
        WebUtil.setupWebView(webView);
        orgView = (OrgTextView)rootView.findViewById(R.id.tv_orgName);
        creamView = (TextView)rootView.findViewById(R.id.tv_cream);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
        topLayout = (RelativeLayout)rootView.findViewById(R.id.re_top);
        // On Lollipop and later the top bar would sit under the translucent status bar, so it gets
        // a top margin of that height.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = StatusBarUtil.getStatusBarHeight(getContext());
            topLayout.setLayoutParams(lp);
        }


        menuView.setOnClickListener(this);
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        orgView.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));
        itemAdapter = new PlanItemAdapter();
        itemAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder rvh, View view, int position) {
                PlanItemInfo info = itemAdapter.getItem(position);
                // Taps do nothing while the adapter hides statuses. Otherwise, only rows whose
                // status label reads complete or go_complete open the item page.
                if(!itemAdapter.showStatus) return;
                TextView statusView = (TextView)view.findViewById(R.id.tv_status);
                String status = statusView.getText().toString();
                // The choice rests on the text shown in the row's tv_status, not on the item's
                // fields.
                if(status.equals(getString(R.string.complete)) || status.equals(getString(R.string.go_complete))){
                    openItemDetail(info, true);
                }
            }
        });
        recyclerView.setAdapter(itemAdapter);
        // Keeps the list from scrolling on its own inside the NestedScrollView.
        recyclerView.setNestedScrollingEnabled(false);
        planDirView = (TextView)rootView.findViewById(R.id.tv_plan_items);
        // Placeholder count until bindPlanInfo writes the real progress.
        planDirView.setText(getString(R.string.plan_dir, "0"));
        super.initViews();
    }

    @Override
    public void loadData() {
            // The logged-in id is stored in the field, so the userId comparison in the
            // PlanInfoEvent handler is then true.
            if(userId == 0){
                userId = ISATApplication.getLoginUserId();
            }
            ((PlanPresenter)presenter).loadPlanDetail(planId, userId);
    }


    /**
     * New params are built on each call, so a LEFT_OF rule from an earlier call never stays
     * alongside ALIGN_PARENT_RIGHT.
     */
    public void updateShareLayout(boolean isShowMore){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if(isShowMore) {
            moreView.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.LEFT_OF, R.id.iv_more);
        }else{
            moreView.setVisibility(View.GONE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        shareView.setLayoutParams(params);
    }


    /**
     * Packs the item and the isAdd flag under the keys that PlanItemDetailFragment.onCreate reads;
     * both callers here pass true.
     */
    public void openItemDetail( PlanItemInfo info, boolean isAdd){
        Bundle bundle = new Bundle();
        bundle.putParcelable("planItemInfo", info);
        bundle.putBoolean("isAdd", isAdd);
        ActivityLauncher.startCommonPageWithBundle(getContext(), PlanItemDetailFragment.class.getName(), bundle);
    }

    @Override
    public void onClick(View view) {
        if(view == backView){
            onNavigationClick();
        }else if(view == menuView){
            // The branch is chosen by the label bindPlanInfo last set; any other label, such as
            // add_plan or add_plan_again, falls to the join request.
            if(menuView.getText().toString().equals(getString(R.string.remove_plan))){
                showConfirmDialog(R.string.doctor_exit_plan_tip, R.string.remove);
            }else  if(menuView.getText().toString().equals(getString(R.string.go_complete_plan))){
                //完成计划
                PlanItemInfo info = itemAdapter.getCurrentItem();
                // getCurrentItem may return null, and then the tap does nothing.
                if(info != null){
                    openItemDetail(info, true);
                }

            }else if(menuView.getText().toString().equals(getString(R.string.send))){
                // The loading indicator stays until the ImShareEvent handler hides it.
                showLoading();
                ((PlanPresenter)presenter).shareToIm(planInfo.planId, account);
            }else{
                // opType is stored before the request so the success handler can run the join
                // branch.
                opType = 1;
                ((PlanPresenter)presenter).opPlan(planId, opType, 0, drId);
            }
        }else if(view == shareView){
            sharePlan();
        }else if(view == moreView){
            // The dialog's listener opens the exit confirmation, which sends opType 2 if
            // confirmed.
            PhotoMenuDialog menuDialog = new PhotoMenuDialog(getContext() , new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmDialog(R.string.exit_plan_tip, R.string.exit);
                }
            }, false, true);
            menuDialog.showAtBottom();
        }else if(view == orgView){
            //查找运营机构
            if(planInfo != null){
                Bundle bundle = new Bundle();
                // The plan's orgId is handed to PlanTabsFragment as its only argument.
                bundle.putLong("orgId", planInfo.orgId);
                ActivityLauncher.startCommonPageWithBundle(getContext(), PlanTabsFragment.class.getName(), bundle);
            }
        }
    }
    @Subscribe
    public void onEvent(PlanInfoEvent event) {
        // Type 1002 is posted by PlanItemDetailFragment after an item's operation succeeds, so it
        // is handled without the presenter check. Once every item is done the plan's status
        // becomes 1, and bindPlanInfo then shows add_plan_again.
        if(event.eventType == 1002){
            //打卡完成
            ((PlanPresenter)presenter).updateItem(itemAdapter.getPlanItems(), event.planItemInfo);
            itemAdapter.setShowStatus(true);
            //全部完成
            if(((PlanPresenter)presenter).allItemsDone(itemAdapter.getPlanItems())){//全部计划项完成，则整个计划为完成
                planInfo.status = 1;
            }
            bindPlanInfo();
            return;
        }
        // Other PlanPresenter instances post the same event class, so only this fragment's
        // presenter is answered.
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                planInfo = event.planObj;
                // A null plan leaves the page as it was.
                if(planInfo == null) return;
                // The last argument is true only when the plan shown belongs to the logged-in
                // user.
                itemAdapter.setData(event.dataList ,  planInfo.isAdd == 1, userId == ISATApplication.getLoginUserId());
                bindPlanInfo();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * Needs planInfo to be non-null and the adapter to hold the current items, because the
     * progress text is computed from them.
     */
    private void bindPlanInfo(){
        orgView.setIsOk(planInfo.isOk);
        titleView.setText(planInfo.planName);
        userNumView.setText(String.valueOf(planInfo.userNum));
        itemNumView.setText(String.valueOf(planInfo.numItem));
        webView.loadDataWithBaseURL(null, HtmlUtil.wrapHtmlContent(planInfo.planDesp, false), "text/html", "UTF-8", null);
        orgView.setText(planInfo.orgNames);
        creamView.setVisibility(planInfo.isOk == 1 ? View.VISIBLE : View.GONE);
        List<String>  imgList = planInfo.imgList;
        // Only the first image becomes the cover; a null or empty list leaves the cover unchanged.
        if(imgList != null && imgList.size() > 0){
            String img = imgList.get(0);
            ImageLoaderFactory.getInstance().displayImageResized(getContext(), coverView, Uri.parse(img), true, R.color.common_bg, R.color.common_bg);
        }
        List<PlanItemInfo> dataList;
        // Joined and status 1 gives add_plan_again with the bar shown. Joined and any other status
        // gives go_complete_plan with moreView shown. Not joined gives add_plan with the bar
        // shown.
        if(planInfo.isAdd == 1){
            if(planInfo.status == 1){
                //已完成
                menuView.setText(R.string.add_plan_again);
                updateShareLayout(false);
                setBottomBarVisible(true);
            }else {
                menuView.setText(R.string.go_complete_plan);
                updateShareLayout(true);
                // The bar is hidden while the adapter reports an item for today.
                setBottomBarVisible(!itemAdapter.hasTodayItem());
            }
        }else{
            updateShareLayout(false);
            menuView.setText(R.string.add_plan);
            setBottomBarVisible(true);
        }
        // go is the index of the first item with status 0, or the last index if none has status 0.
        // Statuses [1,1,0,0] give go 2 and show "3/4", [1,1,1] give "3/3", and an empty list gives
        // "1/0".
        int go = 0;
        int total = 0;
        dataList = itemAdapter.getPlanItems();
        if(dataList != null && dataList.size() > 0){
            total = dataList.size();
            boolean isOk = true;
            for(int i = 0; i< total; i++){
                if(dataList.get(i).status == 0){
                    isOk = false;//未完成
                    go = i;
                    break;
                }
            }
            if(isOk) go = total - 1;//全部完成
        }
        if(planInfo.isAdd == 1){
            planDirView.setText(getString(R.string.plan_dir, String.valueOf(go + 1)+"/"+total));
        }else{
            planDirView.setText(getString(R.string.plan_dir, String.valueOf(total)));
        }
    }

    /**
     * Changes the existing params object in place, with a 78dp margin converted to pixels by
     * DensityUtil.
     */
    public void setBottomBarVisible(boolean isVisible){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        if(isVisible) {
            menuLayout.setVisibility(View.VISIBLE);
            params.bottomMargin = DensityUtil.dp2px(getContext(), 78.0F);
        }else {
            menuLayout.setVisibility(View.GONE);
            params.bottomMargin = 0;
        }
    }




    @Subscribe
    public void onEvent(PlanOpEvent event) {
        if(event.presenter!= presenter){
            return;
        }
        switch (event.eventType) {
            case 1000:
                com.valdeza.lib.util.ToastUtil.show(getContext(), R.string.op_success);
                // After a join, the items are reset, isAdd becomes 1, the user count rises by one
                // and status becomes 0, so bindPlanInfo shows go_complete_plan.
                if(opType == 1){//加入计划
                    ((PlanPresenter)presenter).resetItems(itemAdapter.getPlanItems());
                    planInfo.isAdd = 1;
                    planInfo.userNum++;
                    planInfo.status = 0;
                    bindPlanInfo();
                   // Statuses are turned on after binding, so item taps start opening item pages.
                   itemAdapter.setShowStatus(true);
                }else if(opType == 2){//退出计划
                    //计划成功退出
                    onNavigationClick();
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    /**
     * Shares the plan's name, description, app icon and plan URL; does nothing before the plan has
     * loaded.
     */
    private void sharePlan(){
        if(planInfo == null) return;
        ShareDialog2 shareDialog = new ShareDialog2(getActivity(), planInfo.planName,
                planInfo.planDesp, AppIconHelper.getAppIconResId(), WebUtil.getPlanUrl(planInfo.planId), false);
        shareDialog.showAtBottom();
    }

    /**
     * Whatever the title and button label, the right button always sends opType 2. The dialog is
     * shown before its texts and buttons are set.
     */
    private void showConfirmDialog(int titleRes, int ok) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(titleRes), null);
        dialog.setRightButton(getString(ok), ContextCompat.getColor(getContext(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opType = 2;
                ((PlanPresenter)presenter).opPlan(planId, opType, 0, drId);
                dialog.dismiss();
            }
        });
        dialog.setLeftButton(getString(R.string.cancel), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    @Subscribe
    public void onEvent(ImShareEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // Closes the loading state opened by the send branch of onClick, for both success and
        // failure.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.send_success, R.drawable.ic_recharge_success);
                // A successful send shows a toast and leaves the page.
                onNavigationClick();
                break;
            case 1001:
                com.valdeza.lib.util.ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plan_detail;
    }

    @Override
    public String getTitle() {
        return null;
    }

}
