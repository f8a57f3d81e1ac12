/*
 * Lets the user write one text and send it to contacts picked on a separate selection screen, to
 * tags checked in a three-column grid, or to both. loadData asks the ContactPresenter for the
 * tags, and the ContactTagListEvent answer fills the grid adapter. Tapping the contacts label
 * launches ContactSelectFragment with request code 1000, and onActivityResult merges the returned
 * accounts into selectedAccounts. Sending collects the checked tag ids and the picked accounts for
 * sendNote, and the SendImNoteEvent answer either navigates back or shows the error. Each request
 * shows a loading indicator that only the matching EventBus subscriber hides.
 */
package com.valdeza.ehealth.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ContactTagListEvent;
import com.valdeza.ehealth.event.SendImNoteEvent;
import com.valdeza.ehealth.model.entity.contact.TagInfo;
import com.valdeza.ehealth.model.entity.im.ChildItem;
import com.valdeza.ehealth.ui.adapter.GroupTagAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ContactPresenter;
import com.valdeza.ehealth.ui.widget.recycleview.FullyGridLayoutManager;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 群发消息
 */

public class GroupMessageFragment extends BaseFragment implements View.OnClickListener {

    RecyclerView recyclerView;
    EditText etContent;
    TextView tvSend, tvAddContacts;
    GroupTagAdapter adapter;

    /**
     * IM accounts picked so far; they build up over repeated picks, and the check in
     * onActivityResult keeps duplicates out.
     */
    List<String> selectedAccounts = new ArrayList<>();

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public ContactPresenter newPresenter() {
        return new ContactPresenter();
    }

    @Override
    public void loadData() {
        super.loadData();
        // The ContactTagListEvent handler hides this indicator for both success and failure.
        showLoading();
        ((ContactPresenter) presenter).loadTags();
    }

    @Override
    public void initViews() {
        super.initViews();
        adapter = new GroupTagAdapter(R.layout.item_group_tools);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        etContent = (EditText) rootView.findViewById(R.id.et_content);
        tvAddContacts = (TextView) rootView.findViewById(R.id.tv_add_contacts);
        tvSend = (TextView) rootView.findViewById(R.id.tv_send);

        tvSend.setOnClickListener(this);
        tvAddContacts.setOnClickListener(this);

        // Tags are laid out three per row.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used in onClick; cancelled or failed selections are ignored.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            List<ChildItem> dataList = data.getParcelableArrayListExtra("dataList");
            if (dataList == null) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            // Only accounts not already in selectedAccounts are added, and their display names are
            // joined with commas; e.g. with A already held and A, B, C returned, the label becomes
            // "nameB,nameC" and the list becomes A, B, C.
            for (int i = 0; i < dataList.size(); i++) {
                ChildItem child = dataList.get(i);
                if (!selectedAccounts.contains(child.getIMAccount())) {
                    if (builder.length() != 0) {
                        builder.append(",");
                    }
                    builder.append(child.getShowName());
                    selectedAccounts.add(child.getIMAccount());
                }
            }
            // The label is replaced by the names added in this pass only; accounts from earlier
            // passes stay in selectedAccounts.
            tvAddContacts.setText(builder);
        }
    }

    @Subscribe
    public void onEvent(ContactTagListEvent event) {
        hideLoading();
        // 1000 means success and 1001 means failure; any other type only hides the indicator.
        switch (event.eventType) {
            case 1000:
                adapter.setNewData(event.dataList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(SendImNoteEvent event) {
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getActivity(), "群发成功");
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_tools;
    }

    @Override
    public String getTitle() {
        return "编辑信息";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_contacts:
                Bundle bundle = new Bundle();
                bundle.putBoolean("choose", true);
                // These flags configure ContactSelectFragment as a chooser for the service
                // category, and that screen returns its picks as a result.
                bundle.putString("cateType", getString(R.string.service));
                bundle.putBoolean("commit", false);

                Intent intent = ActivityLauncher.buildCommonIntentWithBundle(getContext(), ContactSelectFragment.class.getName(), bundle);
                getActivity().startActivityForResult(intent, 1000);
                break;
            case R.id.tv_send:
                // The tag id of every checked item is sent as a string.
                List<TagInfo> listAll = adapter.getData();
                List<String> tags = new ArrayList<String>();
                for (int i = 0; i < listAll.size(); i++) {
                    if (listAll.get(i).isCheck()) {
                        tags.add(listAll.get(i).tagId + "");
                    }
                }
                // At least one recipient is needed, either a picked contact or a checked tag.
                if (selectedAccounts.isEmpty() && tags.isEmpty()) {
                    ToastUtil.show(getActivity(), "请选择群发的对象");
                    return;
                }

                // This only rejects empty text; whitespace-only content still passes.
                if (TextUtils.isEmpty(etContent.getText())) {
                    ToastUtil.show(getActivity(), "请填写群发内容");
                    return;
                }

                // The SendImNoteEvent handler hides this indicator.
                showLoading();
                ((ContactPresenter) presenter).sendNote(tags, selectedAccounts, etContent.getText().toString());
                break;
        }
    }
}
