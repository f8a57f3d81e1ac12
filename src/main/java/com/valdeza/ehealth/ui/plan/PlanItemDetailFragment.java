/*
 * Shows one plan item and lets the user mark it done. onCreate takes the PlanItemInfo and isAdd
 * flag packed by PlanDetailFragment.openItemDetail, and loadData fills the item title, plan name
 * and HTML content and sets up the complete button. A tap on that button sends opPlan with 3 and
 * the item id through a PlanPresenter. When the resulting PlanOpEvent succeeds, the item is marked
 * done and redrawn, a dialog is shown, and a PlanInfoEvent of type 1002 carrying the item is
 * posted so the detail page can update its list. Closing that dialog, by the user or after three
 * seconds, calls onNavigationClick.
 */
package com.valdeza.ehealth.ui.plan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PlanInfoEvent;
import com.valdeza.ehealth.event.PlanOpEvent;
import com.valdeza.ehealth.model.entity.document.PlanItemInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.PlanPresenter;
import com.valdeza.ehealth.ui.widget.dialog.PlanCompleteDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.HtmlUtil;
import com.valdeza.ehealth.util.WebUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 计划项详情
 */
public class PlanItemDetailFragment extends BaseFragment implements View.OnClickListener {

    TextView itemTitleView;

    WebView contentView;

    TextView completeView;

    TextView titleView;

    PlanItemInfo itemInfo;
    /**
     * When false, loadData hides the complete button.
     */
    boolean isAdd;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            itemInfo = bundle.getParcelable("planItemInfo");
            isAdd = bundle.getBoolean("isAdd");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.health_plan);
    }

    public PlanPresenter newPresenter() {
        return new PlanPresenter();
    }

    @Override
    public void initViews() {
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        completeView = (TextView)rootView.findViewById(R.id.tv_complete);
        itemTitleView = (TextView)rootView.findViewById(R.id.tv_item_title);
        contentView = (WebView)rootView.findViewById(R.id.web_view);
        WebUtil.setupWebView(contentView);
        completeView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        super.initViews();
    }

    @Override
    public void loadData() {
        // Runs again after a successful operation, so it redraws from itemInfo's current fields;
        // itemInfo must be non-null.
        itemTitleView.setText(itemInfo.itemTitle);
        titleView.setText("《"+itemInfo.planName+"》");
        contentView.loadDataWithBaseURL(null, HtmlUtil.wrapHtmlContent(itemInfo.itemContent, false), "text/html", "UTF-8", null);
        if(!isAdd) {
            completeView.setVisibility(View.GONE);
        }
        // A done item keeps a disabled button labelled complete.
        if(itemInfo.status == 1) {
            completeView.setText(R.string.complete);
            completeView.setEnabled(false);
        }
    }



    @Override
    public void onClick(View view) {
        // Only titleView and completeView have this listener, so the else branch is the complete
        // button.
        if(view == titleView){
            //打开计划详情
            ActivityLauncher.openPlanDetail(getContext(), itemInfo.planId);
        }else{
            ((PlanPresenter)presenter).opPlan(itemInfo.planId, 3, itemInfo.itemId, 0);
        }
    }

    @Subscribe
    public void onEvent(PlanOpEvent event) {
        if(event.presenter!= presenter){
            return;
        }
        switch (event.eventType) {
            case 1000:
                // status is set before loadData so the button turns disabled. The posted event
                // carries this same itemInfo object.
                itemInfo.status = 1;
                loadData();
                showCompleteDialog();
                PlanInfoEvent event1 = new PlanInfoEvent(1002);
                event1.planItemInfo = itemInfo;
                EventBus.getDefault().post(event1);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    private void showCompleteDialog(){
        final PlanCompleteDialog completeDialog = new PlanCompleteDialog(getContext());
        completeDialog.show();
        // Closes the dialog after 3000 ms if it is still showing.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(completeDialog.isShowing()){
                    completeDialog.dismiss();
                }
            }
        }, 3000);
        // Any dismissal, timed or by the user, calls onNavigationClick.
        completeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onNavigationClick();
            }
        });
        completeDialog.show();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_plan_item_detail;
    }
}
