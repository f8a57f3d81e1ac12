/*
 * Shows one evaluation's detail in a bottom sheet: a list of rated items, the written comment, and
 * a row of draw-type tags. onCreate binds the views and then sends two requests with this dialog
 * as the callback, one keyed by evaluation id and one by order id. onSuccess fills the item list
 * and comment from the first answer and the tag layout from the second. A failure is shown as a
 * toast and the dialog stays open.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DrawListEvent;
import com.valdeza.ehealth.event.EvaDetailEvent;
import com.valdeza.ehealth.model.entity.order.EvaDetail;
import com.valdeza.ehealth.model.param.BusiRequest;
import com.valdeza.ehealth.model.param.EvaDetailRequest;
import com.valdeza.ehealth.network.api.EventApiFactory;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.adapter.EvaAdapter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * 显示评价详情的dialog：评论内容由comment字段赋值，诊断取药情况由drawList赋值。
 * 此界面中，标签选项不能修改。
 */

public class EvaluationDialog extends Dialog implements EventCallback {

    private ImageView closeButton;

    private RecyclerView recycler;

    private EvaAdapter adapter;

    private TextView titleView;

    private TagFlowLayout tagLayout;

    private EditText suggestEdit;

    private View editLine;

    /**
     * Sent in the detail request and handed to EvaAdapter; a non-zero value also makes the comment
     * field read-only.
     */
    private long evaId;

    /**
     * Order id sent in the draw-detail request.
     */
    private long orderId;

    public EvaluationDialog(Context context, long evaId, long orderId) {
        super(context, R.style.dialog_fullscreen);
        this.evaId = evaId;
        this.orderId = orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_eva);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        initViews();
        requestData();
    }

    private void requestData() {
        // Both requests go out together and can answer in either order. onSuccess tells them
        // apart by event type.
        EventApiFactory.create().send("evaInfoGet.mo", new EvaDetailRequest(evaId), EvaDetailEvent.class, this);
        EventApiFactory.create().send("drawDetList.mo", new BusiRequest(orderId), DrawListEvent.class, this);
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.tv_title);
        recycler = (RecyclerView)findViewById(R.id.recycler);
        adapter = new EvaAdapter(evaId);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);

        tagLayout = (TagFlowLayout)findViewById(R.id.flowLayout);
        suggestEdit = (EditText)findViewById(R.id.et_suggest);
        closeButton = (ImageView)findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        editLine = findViewById(R.id.edit_line);     //  下划线

        // For an existing evaluation the comment is only displayed: both focus flags are cleared,
        // so neither touch nor keyboard can edit it.
        if (evaId != 0) {
            suggestEdit.setFocusable(false);
            suggestEdit.setFocusableInTouchMode(false);
        }
    }

    public void showAtBottom() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        show();
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof EvaDetailEvent) {
            EvaDetail evaObj = ((EvaDetailEvent)event).evaObj;
            // An empty comment hides both the text field and its underline.
            if (TextUtils.isEmpty(evaObj.comment)) {
                suggestEdit.setVisibility(View.GONE);
                editLine.setVisibility(View.GONE);
            }
            // If comment is null, String.valueOf writes the text "null", but the check above has
            // already hidden the field in that case.
            suggestEdit.setText(String.valueOf(evaObj.comment));
            adapter.setEvas(evaObj.evaDetList);
        } else if (event instanceof DrawListEvent) {
            List<String> drawList = ((DrawListEvent)event).drawTypeList;
            // A null tag list leaves the tag layout untouched.
            if (drawList != null) {
                tagLayout.setAdapter(new TagAdapter(drawList) {
                    @Override
                    public View getView(FlowLayout parent, int position, Object o) {
                        String text = (String)o;
                        return createTagView(parent, position, text);
                    }

                    public View createTagView(FlowLayout parent, int position, String text) {
                        TextView tagView = (TextView)LayoutInflater.from(EvaluationDialog.this.getContext()).inflate(R.layout.layout_eva_draw_text, parent, false);
                        tagView.setText(text);
                        return tagView;
                    }
                });
                // The tags are drawn selected and the layout is disabled, so they show as chosen
                // and cannot be toggled.
                tagLayout.setSelected(true);
                tagLayout.setEnabled(false);
            }
        }
    }

    @Override
    public void onFailure(BaseEvent event) {
        // The message is built with the application context and shown with the dialog's context;
        // the dialog is not dismissed.
        String msg = ActivityLauncher.getErrorMessage(ISATApplication.getInstance(), event);
        ToastUtil.show(getContext(), msg);
    }
}
