/*
 * Lets the user pick a department from a two-level list, with top-level entries on the left and
 * the chosen entry's children on the right. The constructor registers on the default EventBus and
 * requests the department dictionary, and dismissal unregisters. The answer may come before or
 * after onCreate, so whichever of the two comes second calls setupLists. setupLists preselects the
 * left entry that contains departId by replaying a left-row click, then marks departId on the
 * right. Picking a right row, or a left row without children, reports the filter to the listener
 * and closes the dialog.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.Filter;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.FilterAdapter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DictUtil;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择科室的分级选择dialog
 */

public class DepartFilterDialog extends Dialog implements DialogInterface.OnDismissListener {

    RecyclerView leftRecycler, rightRecycler;

    FilterAdapter leftAdapter;

    FilterAdapter rightAdapter;

    /**
     * Department to preselect; 0 means nothing is marked on the right side.
     */
    long departId;

    /**
     * Full dictionary from the event; stays null until the response arrives, which onCreate checks
     * before building the lists.
     */
    List<Dict> dictList;

    OnFilterSelectListener listener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        EventBus.getDefault().unregister(this);
    }

    public DepartFilterDialog(@NonNull Context context, long departId, OnFilterSelectListener listener) {
        super(context, R.style.dialog_fullscreen);
        this.departId = departId;
        this.listener = listener;
        // This registration pairs with the unregister in onDismiss, which is hooked up on the next
        // line.
        EventBus.getDefault().register(this);
        setOnDismissListener(this);
        new UserPresenter().getDictList(1005, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_depart_filter);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        leftRecycler = (RecyclerView)findViewById(R.id.recycler_left);
        rightRecycler = (RecyclerView)findViewById(R.id.recycler_right);

        leftRecycler.setLayoutManager(createLayoutManager());
        rightRecycler.setLayoutManager(createLayoutManager());

        // If the dictionary has not arrived yet, onEvent builds the lists once it does, because
        // leftRecycler is set by then.
        if (dictList != null)
            setupLists();
    }

    private void setupLists() {
        Dict topDict = DictUtil.findTopLevelDict(dictList, departId);

        leftAdapter = new FilterAdapter(false, R.drawable.list_gray_white_selector);
        rightAdapter = new FilterAdapter(true, R.drawable.filter_list_common_selector);

        leftAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                leftAdapter.selectedIndex = position;
                Filter filter = leftAdapter.getFilter(position);
                List<Filter> children = DictUtil.getChildDicts(dictList, filter.getId(), false);
                // A left entry with no children is a final choice. The view check lets the
                // programmatic replay below, which passes a null view, fill the lists without
                // reporting and closing.
                if (children == null || children.size() == 0) {
                    if (view != null) {
                        listener.onFilterSelected(filter, position);
                        dismiss();
                    }
                } else{
                    // Clears the right selection so a mark from the previous group does not carry
                    // over to the new children.
                    rightAdapter.selectedIndex = -1;
                    rightAdapter.setFilters(children);
                }
                leftAdapter.notifyDataSetChanged();
                // Keeps the clicked left entry in view and returns the right list to its top for
                // the new children.
                leftRecycler.getLayoutManager().scrollToPosition(position);
                rightRecycler.getLayoutManager().scrollToPosition(0);
            }
        });
        // Top-level entries are those whose parent id is 0.
        List<Filter> topFilters = DictUtil.getChildDicts(dictList, 0, false);
        leftAdapter.setFilters(topFilters);

        rightAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // A right-row click is always final: the filter is reported with its position and
                // the dialog closes.
                Filter filter = rightAdapter.getFilter(position);
                listener.onFilterSelected(filter, position);
                dismiss();
            }
        });

        // leftAdapter is attached first. The replayed click with a null holder and view then
        // selects topDict's row and fills the right list with its children.
        int index = leftAdapter.indexOfId(topDict.getId());
        leftRecycler.setAdapter(leftAdapter);
        if (index >= 0)
            leftAdapter.itemClickListener.onItemClick(null, null, index);

        // This runs after the replay, so indexOfId searches the children just loaded. The right
        // adapter is attached only afterwards, with its selection already set.
        if (departId != 0) {
            index = rightAdapter.indexOfId(departId);
            rightAdapter.selectedIndex = index;
            rightRecycler.getLayoutManager().scrollToPosition(index);
        }
        rightRecycler.setAdapter(rightAdapter);
    }

    public LinearLayoutManager createLayoutManager() {
        LinearLayoutManager manager= new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        return manager;
    }

    public void showAtBottom() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        show();
    }

    @Subscribe
    public void onEvent(DictListEvent event) {
        // Only events tagged 1005 are handled, the same id passed to getDictList in the
        // constructor.
        if (event.tabId != 1005)
            return;
        switch (event.eventType) {
            // On success, builds the lists now if onCreate has already found the views; otherwise
            // onCreate does it later.
            case 1000:
                dictList = event.dictList;
                if (leftRecycler != null)
                    setupLists();
                break;
            case 1001:
                // On failure, shows the error message and closes the dialog, which also
                // unregisters it from EventBus through onDismiss.
                ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
                dismiss();
        }
    }

    /**
     * 选择科室的回调接口
     */
    public interface OnFilterSelectListener {
        public void onFilterSelected(Filter filter, int position);
    }
}
