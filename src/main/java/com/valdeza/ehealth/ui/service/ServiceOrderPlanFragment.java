/*
 * Shows one service order's header and its list of plans, and lets the user add, edit, delete and
 * open plans. The order comes from the fragment arguments: bindServiceInfo fills the header from
 * it, and loadData asks ServicePlanPresenter for the plans, which arrive as a
 * ServicePlanListEvent. Swiping a row shows a menu built by menuCreator. Edit opens
 * ServicePlanFragment; delete calls the presenter, and the row at selectedPosition is removed once
 * a successful ServicePlanDelEvent arrives. Saved plans come back as a ServiePlanEvent from any
 * presenter and are merged with addOrUpdate. The patient label opens the health document, fetching
 * the family info first when the order lacks it.
 */
package com.valdeza.ehealth.ui.service;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FamilyInfoGetEvent;
import com.valdeza.ehealth.event.ServicePlanDelEvent;
import com.valdeza.ehealth.event.ServicePlanListEvent;
import com.valdeza.ehealth.event.ServiePlanEvent;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.entity.order.ServiceOrder;
import com.valdeza.ehealth.model.entity.order.ServicePlanInfo;
import com.valdeza.ehealth.ui.adapter.ServicePlanAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.bloodpressure.HealthDocumentFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ServicePlanPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.ServiceUtils;
import com.valdeza.lib.ui.ToastUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.greenrobot.eventbus.Subscribe;

public class ServiceOrderPlanFragment extends BaseFragment implements View.OnClickListener {

    ImageView packImage;
    TextView serviceName, userName, progress, startTime;
    TextView patientView;
    ImageView addButton;

    SwipeMenuRecyclerView planList;
    ServicePlanAdapter planAdapter;
    /**
     * Read from the "order" argument. bindServiceInfo, loadData and onClick use it with no null
     * check, so the argument is required.
     */
    ServiceOrder order;
    /**
     * Row whose swipe menu was used last. The delete reply removes the row at this position, so
     * the list must not change between the request and the reply.
     */
    int selectedPosition;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            order = bundle.getParcelable("order");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.service_plan);
    }

    public ServicePlanPresenter buildPresenter() {
        return new ServicePlanPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_plan;
    }

    @Override
    public void initViews() {
        packImage = (ImageView) rootView.findViewById(R.id.iv_pack_img);
        serviceName = (TextView) rootView.findViewById(R.id.tv_service_name);
        userName = (TextView) rootView.findViewById(R.id.tv_user_name);
        startTime = (TextView) rootView.findViewById(R.id.tv_start_time);
        progress = (TextView) rootView.findViewById(R.id.tv_progress);
        patientView = (TextView) rootView.findViewById(R.id.tv_patient);
        addButton = (ImageView) rootView.findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        patientView.setOnClickListener(this);

        planList = (SwipeMenuRecyclerView) rootView.findViewById(R.id.recycler_view);
        planList.setLayoutManager(new LinearLayoutManager(getContext()));
        planList.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, 0));

        planAdapter = new ServicePlanAdapter(this);
        planList.setSwipeMenuCreator(menuCreator);
        planList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                // Stored here because the delete reply arrives later; the edit branch reads it at
                // once.
                selectedPosition = menuBridge.getAdapterPosition();
                // The edit item comes first on the rows that have it; the last item deletes.
                if (planAdapter.getItemViewType(selectedPosition) == -1 && menuBridge.getPosition() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("orderId", order.orderId);
                    // Edit sends the plan along with orderId, whereas the add button sends orderId
                    // alone.
                    bundle.putParcelable("planInfo", planAdapter.getItem(selectedPosition));
                    ActivityLauncher.startCommonPageWithBundle(getContext(), ServicePlanFragment.class.getName(), bundle);
                } else {
                    // The loading view stays up until the ServicePlanDelEvent handler hides it.
                    showLoading();
                    ((ServicePlanPresenter) presenter).deletePlan(planAdapter.getItem(selectedPosition).planId);
                }
            }
        });
        planList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A row opens its record page as its record icon does (the icon carries the plan).
                onClick(itemView.findViewById(R.id.iv_img));
            }
        });
        planList.setAdapter(planAdapter);
        bindServiceInfo();

        super.initViews();
    }

    public void bindServiceInfo() {
        int icon = ServiceUtils.getPackIconRes(order.servType);
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), packImage, Uri.parse(order.getServImgUrl()), true, icon, icon);
        serviceName.setText(order.servName);
        // Shows the short service type name, a full-width colon, then the accepting user's name.
        userName.setText(getString(ServiceUtils.getServiceTypeNameResSimple(order.servType)) + "：" + order.acceptName);
        // Made visible here, but its text is filled in only when the plan list arrives.
        progress.setVisibility(View.VISIBLE);
        startTime.setText("开始日期：" + order.getAcceptTime());
    }

    @Override
    public void loadData() {
        // The page shows loading until the ServicePlanListEvent reply replaces it with content,
        // the empty state or an error.
        pageStateLayout.showLoading();
        ((ServicePlanPresenter) presenter).loadPlans(order.orderId);
    }

    @Subscribe
    public void onEvent(ServicePlanListEvent event) {
        if (event.presenter != presenter) return;

        switch (event.eventType) {
            case 1000:
                // The progress label is written before the empty check, so it is updated even when
                // no plans come back.
                progress.setText("服务进度：" + ((ServicePlanPresenter) presenter).calculateCompletionRate(event.dataList));
                if (event.dataList == null || event.dataList.size() == 0) {
                    pageStateLayout.showEmpty();
                } else {
                    pageStateLayout.showContent();
                    planAdapter.setData(event.dataList);
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ServicePlanDelEvent event) {
        if (event.presenter != presenter) return;
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.delete_success);
                // The row is removed locally instead of reloading the list. The empty state
                // appears once the last row is gone.
                planAdapter.removeAt(selectedPosition);
                if (planAdapter.getItemCount() == 0) {
                    pageStateLayout.showEmpty();
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ServiePlanEvent event) {
        // There is no presenter check here: a plan event from any presenter, including other
        // pages', is merged into the list. Only type 1000 is acted on, and the content view
        // replaces an earlier empty state once at least one row exists.
        switch (event.eventType) {
            case 1000:
                planAdapter.addOrUpdate(event.servPlanObj);
                int count = planAdapter.getItemCount();
                if (count > 0) {
                    pageStateLayout.showContent();
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(FamilyInfoGetEvent event) {
        if (event.presenter != presenter) return;
        // Hides the loading view that onClick showed before fetching the family info.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                Bundle bundle = new Bundle();
                openFamilyInfo(bundle, event.familyObj);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // The record icon's tag must hold the row's ServicePlanInfo; a row click also reaches this
        // branch through that icon.
        if (view.getId() == R.id.iv_img) {
            ServicePlanInfo planInfo = (ServicePlanInfo) view.getTag();
            bundle.putParcelable("planInfo", planInfo);
            ActivityLauncher.startCommonPageWithBundle(getContext(), ServicePlanRecordFragment.class.getName(), bundle);
        } else if (view.getId() == R.id.iv_add) {
            bundle.putLong("orderId", order.orderId);
            ActivityLauncher.startCommonPageWithBundle(getContext(), ServicePlanFragment.class.getName(), bundle);
        } else if (view.getId() == R.id.tv_patient) {
            FamilyInfo info = order.familyObj;
            // If the order carries no family info, it is fetched by familyId, and the page opens
            // from the FamilyInfoGetEvent handler.
            if (info == null) {
                showLoading();
                ((ServicePlanPresenter) presenter).loadFamilyInfo(order.familyId);
            } else {
                openFamilyInfo(bundle, info);
            }
        }
    }

    /**
     * Both patient paths meet here: the family info held in the order, or the one fetched by the
     * presenter.
     */
    public void openFamilyInfo(Bundle bundle, FamilyInfo familyInfo) {
        bundle.putParcelable("familyInfo", familyInfo);
        ActivityLauncher.startCommonPageWithBundle(getContext(), HealthDocumentFragment.class.getName(), bundle);
    }

    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Both swipe buttons use this one width of 50dp.
            int width = DensityUtil.dp2px(getContext(), 50f);
            // Rows of view type -1 get an edit button before delete; other rows get delete alone.
            // That order is why the click handler treats menu position 0 as edit only on -1 rows.
            if (viewType == -1) {
                SwipeMenuItem editItem = new SwipeMenuItem(getContext());
                editItem.setImage(R.drawable.ic_swipe_edit);
                editItem.setWidth(width);
                // -1 is the Android layout value for match-parent, so each button fills the row's
                // height.
                editItem.setHeight(-1);
                editItem.setBackgroundColorResource(R.color.common_bg);
                swipeRightMenu.addMenuItem(editItem);
            }

            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
            deleteItem.setImage(R.drawable.ic_swipe_delete);
            deleteItem.setWidth(width);
            deleteItem.setHeight(-1);
            deleteItem.setBackgroundColorResource(R.color.common_bg);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };
}
