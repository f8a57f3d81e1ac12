/*
 * Dialog that shows a titled list of Dict entries in a RecyclerView and reports the one tapped.
 * The three constructors take a string-array resource, a string array or a ready Dict list. The
 * first two convert the strings so that each entry's dictId is its index. onCreate stretches the
 * window to full width and builds the adapter, layout manager and divider; a tap passes the Dict
 * and its position to the listener and dismisses. showAtBottom sets bottom gravity and a slide
 * animation before showing.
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
import android.view.WindowManager;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.DictAdapter;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表对话框
 */

public class ListDialog extends Dialog{
    public interface OnDictSelectedListener {
        void onDictSelected(Dict dict, int position);
    }

    OnDictSelectedListener listener;
    RecyclerView recyclerView;

    DictAdapter adapter;

    String title;
    List<Dict> items;

    public ListDialog(Context context, String title, int arrayRes,OnDictSelectedListener listener) {
        super(context, R.style.dialog_fullscreen);
        this.title = title;
        this.listener = listener;

        // The array is looked up through the application instance's resources, not through the
        // context passed in.
        String[] array = ISATApplication.getInstance().getResources().getStringArray(arrayRes);
        items = toDictList(array);
    }

    public ListDialog(Context context, String title,String[] array, OnDictSelectedListener listener) {
        super(context, R.style.dialog_fullscreen);
        this.title = title;
        this.listener = listener;
        items = toDictList(array);
    }

    /**
     * The list is stored as given, not copied, so changes made to it before onCreate appear in the
     * adapter.
     */
    public ListDialog(Context context, String title, List<Dict> list, OnDictSelectedListener listener) {
        super(context, R.style.dialog_fullscreen);
        this.title = title;
        this.listener = listener;
        this.items = list;
    }

    /**
     * Example: {"A", "B"} becomes dictId 0 named "A" and dictId 1 named "B"; an empty array gives
     * an empty list.
     */
    private List<Dict> toDictList(String[] array) {
        List<Dict> list = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            String name = array[i];
            Dict dict = new Dict();
            dict.dictId = i;
            dict.dictName = name;
            list.add(dict);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recycleview_fixed);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setBackgroundResource(R.color.white);
        // Clears the padding and bottom margin set by the layout so the list sits flush in the
        // dialog. The cast requires the RecyclerView's layout params to be MarginLayoutParams.
        recyclerView.setPadding(0, 0, 0, 0);
        ((ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams()).bottomMargin = 0;
        adapter = new DictAdapter(title, items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.line, getContext(), R.dimen.divider, R.dimen.divider_16));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
                // The Dict comes from adapter.getDict, and the adapter's position is passed to the
                // listener unchanged.
                Dict dict = adapter.getDict(position);
                listener.onDictSelected(dict, position);
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void showAtBottom() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        show();
    }

}
