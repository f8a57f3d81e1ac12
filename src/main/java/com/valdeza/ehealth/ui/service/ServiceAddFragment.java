/*
 * Lets a user fill in a service pack form and submit it as a new pack. If a SpecialService comes
 * in the arguments under "service", it instead loads that pack's full info and shows it for
 * editing. Each text field is edited in EditContentFragment, launched for a result with request
 * codes 1 to 5. Pack content items come back from CustomPackContentFragment under code 105, and
 * onActivityResult writes every returned value into its view. ServicePresenter does the loading
 * and saving, and its results arrive as EventBus events; each handler drops events whose presenter
 * is not this fragment's. The fields service and ptId are shared state: fillViews sets them from
 * loaded data, the itemTp dialog sets ptId, and onCommitAction copies the whole form into service
 * before calling addService.
 */
package com.valdeza.ehealth.ui.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PersonListEvent;
import com.valdeza.ehealth.event.ServInfoEvent;
import com.valdeza.ehealth.event.ServiceAddUpdateEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.PackContentItem;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PackContentAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ServicePresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 创建服务包
 */
public class ServiceAddFragment extends BaseFragment implements View.OnClickListener {

    UserInfoItem itemName;
    UserInfoItem itemTag;
    UserInfoItem itemTp;
    UserInfoItem itemRange;
    LinearLayout descLayout;

    TextView descText;
    RecyclerView recycler;
    UserInfoItem itemCustom;
    LinearLayout processLayout;
    TextView processText;
    EditText packTime;
    EditText oriPrice;
    EditText price;
    EditText divide;
    TextView commitButton;

    PackContentAdapter adapter;

    /**
     * Null in create mode. It is set from the arguments in onCreate, replaced by the loaded object
     * on a successful ServInfoEvent, and created by onCommitAction on the first valid submit.
     * Whether it is null decides the menu, the adapter mode, what loadData fetches and what the
     * commit button does.
     */
    SpecialService service;
    /**
     * Id of the Dict chosen for itemTp, set by fillViews or by the ListDialog selection. The
     * default 0 means nothing is chosen, and onCommitAction refuses to submit while it is 0.
     */
    long ptId;

    @Override
    public BasePresenter createPresenter() {
        // Every later cast of presenter to ServicePresenter relies on this factory returning one.
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A non-null value here puts the fragment in edit mode, which getMenuId, the adapter
            // constructor in initViews and loadData all check.
            service = bundle.getParcelable("service");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.create_service_pack);
    }

    public ServicePresenter buildPresenter(){
        return new ServicePresenter();
    }

    @Override
    public int getMenuId() {
        // The update menu appears only when an existing pack was passed in; create mode uses
        // whatever the base class returns.
        if (service != null) {
            return R.menu.menu_update;
        }
        return super.getMenuId();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service_add;
    }

    @Override
    public void initViews() {
        itemName = (UserInfoItem) rootView.findViewById(R.id.item_name);
        itemTag = (UserInfoItem) rootView.findViewById(R.id.item_tag);
        itemTp = (UserInfoItem) rootView.findViewById(R.id.item_tp);
        itemRange = (UserInfoItem) rootView.findViewById(R.id.item_range);
        descLayout = (LinearLayout) rootView.findViewById(R.id.ll_desc);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        recycler.setNestedScrollingEnabled(false);
        itemCustom = (UserInfoItem) rootView.findViewById(R.id.item_custom);
        processLayout = (LinearLayout) rootView.findViewById(R.id.ll_process);
        processText = (TextView) rootView.findViewById(R.id.tv_process);
        packTime = (EditText) rootView.findViewById(R.id.et_pack_time);
        oriPrice = (EditText) rootView.findViewById(R.id.et_ori_price);
        price = (EditText) rootView.findViewById(R.id.et_price);
        divide = (EditText) rootView.findViewById(R.id.et_divide);
        commitButton = (TextView) rootView.findViewById(R.id.tv_commit);

        itemName.setOnClickListener(this);
        itemTag.setOnClickListener(this);
        itemRange.setOnClickListener(this);
        descLayout.setOnClickListener(this);
        processLayout.setOnClickListener(this);
        itemCustom.setOnClickListener(this);
        itemTp.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // The flag is true only in create mode. onCreate has already read service, so the
        // adapter's mode is fixed when the views are built.
        adapter = new PackContentAdapter(service == null);

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, 0));
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View childView, int position) {
                // Tapping a row sends that item and its index to CustomPackContentFragment under
                // request code 105, so the edited item can be merged back at the same position in
                // onActivityResult.
                PackContentItem item = adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("item", item);
                bundle.putInt("position", position);
                startActivityForResult(ActivityLauncher.buildCommonIntentWithBundle(getContext(), CustomPackContentFragment.class.getName(), bundle), 105);
            }
        });
        super.initViews();
    }

    @Override
    public void loadData() {
        // In edit mode the form stays empty until ServInfoEvent succeeds and fillViews runs.
        if (service != null) {
            ((ServicePresenter) presenter).loadServInfo(service.servId);
        }
        // The dictionary list is requested in both modes because the itemTp dialog cannot open
        // without it.
        loadService();
    }

    public void loadService(){
        ((ServicePresenter) presenter).loadDictList();
    }

    /**
     * Does nothing while service is null. The int days is turned into text for the EditText. A
     * status of 1 gives the commit button the downline text on a red background; any other status
     * gives the online text on blue.
     */
    private void fillViews(){
        if (service != null) {
            itemName.setValue(service.servName);
            itemTag.setValue(service.tags);
            itemTp.setValue(service.ptName);
            ptId = service.ptId;
            itemRange.setValue(service.scopeCustom);
            descText.setText(service.desp);
            processText.setText(service.useProcess);
            packTime.setText(String.valueOf(service.days));
            oriPrice.setText(service.priceOri);
            price.setText(service.price);
            divide.setText(service.dealUser);
            // The loaded content list goes into the adapter, which initViews built in edit mode
            // because service came from the arguments.
            adapter.setItems(service.servItemList);
            if (service.status == 1) {
                commitButton.setText(R.string.downline);
                commitButton.setBackgroundResource(R.drawable.btn_common_red_selector);
            } else {
                commitButton.setText(R.string.online);
                commitButton.setBackgroundResource(R.drawable.btn_common_blue_selector);
            }
        }
    }

    @Override
    public void onCommitAction() {
        String name = itemName.getValue();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getContext(), R.string.please_input_pack_name);
            return;
        }
        String tag = itemTag.getValue();
        if (TextUtils.isEmpty(tag)) {
            ToastUtil.show(getContext(), R.string.please_input_marks);
            return;
        }

        // The pack must have a dictionary entry chosen in itemTp; typed text cannot stand in for
        // it.
        if (ptId == 0) {
            ToastUtil.show(getContext(), R.string.please_chose_pt);
            return;
        }

        String range = itemRange.getValue();
        if (TextUtils.isEmpty(range)) {
            ToastUtil.show(getContext(), R.string.please_input_pack_range);
            return;
        }

        String desc = descText.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            ToastUtil.show(getContext(), R.string.please_input_pack_desc);
            return;
        }

        String pro = processText.getText().toString();
        if (TextUtils.isEmpty(pro)) {
            ToastUtil.show(getContext(), R.string.please_input_pack_process_tip);
            return;
        }

        // At least one content item must be marked selected in the adapter.
        if (!adapter.hasSelected()) {
            ToastUtil.show(getContext(), R.string.please_chose_pack_content);
            return;
        }

        String time = packTime.getText().toString();
        int timeNumb;
        try {
            // Integer.valueOf throws on empty text, on non-digits such as "7d" and on values
            // outside int range, and any of these shows the days prompt. The parsed value becomes
            // service.days.
            timeNumb = Integer.valueOf(time);
        } catch (Exception e) {
            ToastUtil.show(getContext(), R.string.please_input_use_days);
            return;
        }

        String ori = oriPrice.getText().toString();

        try {
            // This parse is only a format check; the result is thrown away and the original text
            // is stored in priceOri.
            Float.valueOf(ori);
        } catch (Exception e) {
            ToastUtil.show(getContext(), R.string.please_input_ori_price);
            return;
        }

        String p = price.getText().toString();

        try {
            // The same format check applies to the sale price, which is also stored as text.
            Float.valueOf(p);
        } catch (Exception e) {
            ToastUtil.show(getContext(), R.string.please_input_price);
            return;
        }

        String div = divide.getText().toString();

        try {
            // The divide field must parse as an int, but it is stored as the raw text in dealUser.
            Integer.valueOf(div);
        } catch (Exception e) {
            ToastUtil.show(getContext(), R.string.please_input_divide);
            return;
        }

        showLoading();
        // The entity is created only after all checks pass, so a failed check leaves service null
        // and the commit button keeps calling onCommitAction.
        if (service == null) {
            service = new SpecialService();
        }
        service.servName = name;
        service.priceOri = ori;
        service.price = p;
        service.desp = desc;
        service.tags = tag;
        service.days = timeNumb;
        service.dealUser = div;
        service.ptId = ptId;
        service.scopeCustom = range;
        service.useProcess = pro;
        // Only the items marked selected are sent, not the adapter's full list.
        service.servItemList = adapter.getSelectedItems();

        ((ServicePresenter) presenter).addService(service);
    }

    @Override
    public void onClick(View view) {
        // Each text field opens EditContentFragment with a type and its current content. The
        // request code equals the type, and onActivityResult uses it to pick the view that
        // receives the edited text.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.item_name:
                bundle.putInt("type", 1);
                bundle.putString("content", itemName.getValue());
                startActivityForResult(ActivityLauncher.buildCommonIntentWithBundle(getContext(), EditContentFragment.class.getName(), bundle), 1);
                break;
            case R.id.item_tag:
                bundle.putInt("type", 2);
                bundle.putString("content", itemTag.getValue());
                startActivityForResult(ActivityLauncher.buildCommonIntentWithBundle(getContext(), EditContentFragment.class.getName(), bundle), 2);
                break;
            case R.id.item_range:
                bundle.putInt("type", 3);
                bundle.putString("content", itemRange.getValue());
                startActivityForResult(ActivityLauncher.buildCommonIntentWithBundle(getContext(), EditContentFragment.class.getName(), bundle), 3);
                break;
            case R.id.item_tp:
                // getDicts returns null until loadDictList has delivered. In that case the else
                // branch shows a wait message and requests the list again instead of opening the
                // dialog.
                List<Dict> dicts = ((ServicePresenter)presenter).getDicts();
                if (dicts != null) {
                    new ListDialog(getContext(), itemTp.getValue(), dicts, new ListDialog.OnDictSelectedListener() {
                        @Override
                        public void onDictSelected(Dict dict, int position) {
                            itemTp.setValue(dict.dictName);
                            // Only this selection or fillViews changes ptId, which the ptId check
                            // in onCommitAction depends on.
                            ptId = dict.dictId;
                        }
                    }).showAtBottom();
                } else {
                    ToastUtil.show(getContext(), R.string.net_error_wait);
                    loadService();
                }
                break;
            case R.id.ll_desc:
                bundle.putInt("type", 4);
                bundle.putString("content", descText.getText().toString());
                startActivityForResult(ActivityLauncher.buildCommonIntentWithBundle(getContext(), EditContentFragment.class.getName(), bundle), 4);
                break;
            case R.id.ll_process:
                bundle.putInt("type", 5);
                bundle.putString("content", processText.getText().toString());
                startActivityForResult(ActivityLauncher.buildCommonIntentWithBundle(getContext(), EditContentFragment.class.getName(), bundle), 5);
                break;
            case R.id.item_custom:
                // Starts CustomPackContentFragment with no item or position, unlike a row tap, and
                // the result is still handled under request code 105.
                startActivityForResult(ActivityLauncher.buildCommonIntent(getContext(), CustomPackContentFragment.class.getName()), 105);
                break;
            case R.id.tv_commit:
                // In create mode the commit button validates and adds. In edit mode it passes the
                // current service object to updateService as it stands, without going through
                // onCommitAction.
                if (service == null) {
                    onCommitAction();
                } else {
                    ((ServicePresenter) presenter).updateService(service);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("content");
                switch (requestCode) {
                    case 1:
                        itemName.setValue(content);
                        break;
                    case 2:
                        itemTag.setValue(content);
                        break;
                    case 3:
                        itemRange.setValue(content);
                        break;
                    case 4:
                        descText.setText(content);
                        break;
                    case 5:
                        processText.setText(content);
                        break;
                    case 105:{
                        PackContentItem  item = data.getParcelableExtra("item");
                        // -1 is the default when the result carries no position. The item, the
                        // adapter's list and the position go to addPackItem, and the index it
                        // returns is marked selected.
                        int position = data.getIntExtra("position", -1);
                        ServicePresenter p = (ServicePresenter) presenter;
                        position = p.addPackItem(item,adapter.getItems(), position);
                        adapter.addSelected(position);
                    }
                    break;
                }
            }
        }
    }
    /**
     * Only error results matter here; code 1000 is deliberately a no-op and 1001 shows the error.
     */
    @Subscribe
    public void onEvent(PersonListEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ServiceAddUpdateEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        // Hiding loading before the switch ends the spinner started in onCommitAction whatever the
        // outcome. On success the user sees a toast and onNavigationClick leaves the page.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.op_success);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(ServInfoEvent event) {
        if (event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                service = event.servObj;
                fillViews();
                break;
            case 1001:
                showError(event);
                onNavigationClick();
                break;
        }
    }

}
