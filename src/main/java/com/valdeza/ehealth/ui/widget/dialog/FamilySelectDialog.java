/*
 * Shows the families in a bottom-sheet list. Tapping a row reports that family, or null for the
 * adapter's last row, and then closes the dialog. The list reuses the shared layout_recycleview
 * layout and overrides its background, padding and bottom margin for the dialog.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.FamilyListAdapter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;

import java.util.List;

/**
 * 选择家庭的dialog
 */

public class FamilySelectDialog extends Dialog {

    RecyclerView recyclerView;

    FamilyListAdapter adapter;

    List<FamilyInfo> families;

    /**
     * Id of the family to mark, passed to FamilyListAdapter.
     */
    long selectedId;

    OnFamilySelectListener listener;

    public FamilySelectDialog(Context context, List<FamilyInfo> families, long selectedFamilyId, OnFamilySelectListener listener) {
        super(context, R.style.dialog_fullscreen);
        this.families = families;
        selectedId = selectedFamilyId;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recycleview);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setBackgroundResource(R.color.white);
        // Zeroing the padding here and the bottom margin below removes the layout's spacing so the
        // list sits flush in the dialog. The margin cast assumes the recycler's parent provides
        // MarginLayoutParams.
        recyclerView.setPadding(0, 0, 0, 0);

        ((ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams()).bottomMargin = 0;

        adapter = new FamilyListAdapter(families, selectedId);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                final FamilyInfo selected;
                // The last adapter position reports null instead of a family. For example, with
                // getItemCount() of 4, positions 0 to 2 report families and position 3 reports
                // null.
                if (position == adapter.getItemCount() - 1)
                    selected = null;
                else
                    selected = adapter.getFamily(position);
                // The listener must be non-null; the dialog closes after the callback returns.
                listener.onFamilySelected(selected);
                dismiss();
            }
        });

        recyclerView.setAdapter(adapter);
    }

    public void showAtBottom() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        show();
    }

    /**
     * 选择家庭的回调接口
     */
    public interface OnFamilySelectListener {

        public void onFamilySelected(FamilyInfo family);
    }
}
