/*
 * Lets the user cancel an order or complain about it by picking a reason from radio buttons, with
 * an optional text field. Reasons are built from resource arrays, and complaint mode also requests
 * dictionary type 2003. Committing sends an order-step or complaint request with the dialog itself
 * as the callback. onSuccess separates a reason list from a commit result, and only a commit
 * result closes the dialog and reaches the caller's callback. Failures only show a toast.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.ComplaintEvent;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.OrderOpEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.param.ComplaintRequest;
import com.valdeza.ehealth.model.param.DictListRequest;
import com.valdeza.ehealth.model.param.OrderOpRequest;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.network.api.EventApiFactory;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * As its own EventCallback, the dialog receives the results of every request it sends, before
 * anything is passed to the caller.
 */
public class CancelOrderDialog extends Dialog implements DialogInterface.OnDismissListener
        , View.OnClickListener, EventCallback{

    TextView titleText;
    RadioGroup reasonGroup;
    EditText reasonInput;
    TextView commitButton;
    ImageView closeIcon;

    /**
     * True selects the cancel-order reasons, title and request. False selects the complaint
     * versions.
     */
    boolean cancelMode = false;
    EventCallback callback;

    long orderId;
    long userId;
    long doctorId;
    String remark;
    long hospitalId;

    public CancelOrderDialog(Context context, long orderId,long userId, long doctorId, long hospitalId,String remark,
                             boolean cancelMode, EventCallback callback) {
        super(context, R.style.dialog_fullscreen);
        this.callback = callback;
        this.cancelMode = cancelMode;
        this.orderId = orderId;
        this.userId = userId;
        this.doctorId = doctorId;
        this.hospitalId = hospitalId;
        this.remark = remark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_order);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Views must be bound before the dictionary request starts, because onSuccess writes the
        // returned reasons into reasonGroup.
        initViews();

        // Complaint mode first shows the local complaint_reason array. The server's list replaces
        // it when it arrives through onSuccess.
        if (!cancelMode) {
            // load the complaint reasons (dict type 2003) from the server
            DictListRequest request = new DictListRequest();
            request.dictType = 2003L;
            Observable observable = EventApiFactory.create().fetch("dictList.mo"
                    , request, DictListEvent.class, false);
            // Passing this as the callback routes the reply to onSuccess as a DictListEvent.
            new AccountService().loadDictList(observable, this, request.dictType);
        }
     }

    private void initViews() {
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title);
        reasonGroup = (RadioGroup) findViewById(R.id.rg_group);
        reasonInput = (EditText) findViewById(R.id.et_reason);
        commitButton = (TextView) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);

        setOnDismissListener(this);
        setCanceledOnTouchOutside(true);

        // ids stays null in cancel mode, so cancel reasons carry no id. Only the complaint branch
        // of onClick reads one.
        String[] reasons = null;
        int[] ids = null;
        if (cancelMode) {
            reasons = getContext().getResources().getStringArray(R.array.cancel_reason);
            reasonInput.setHint(R.string.other);
            titleText.setText(R.string.cancel_order);
        } else {
            reasons = getContext().getResources().getStringArray(R.array.complaint_reason);
            ids = getContext().getResources().getIntArray(R.array.complaint_id);
            reasonInput.setHint(R.string.complaint_doc);
            titleText.setText(R.string.complaint);
        }

        showReasons(buildReasons(reasons, ids));
    }

    /**
     * Pairs each name with the id at the same index. With three names and two ids, the third Dict
     * keeps its default dictId. A null names array gives an empty list.
     */
    private List<Dict> buildReasons( String[] reasons,int[] ids) {
        List<Dict> list = new ArrayList<>();
        if (reasons != null) {
            int index = 0;
            Dict dict;
            for (String name : reasons) {
                dict = new Dict();
                dict.dictName = name;
                if (ids != null && ids.length > index) {
                    dict.dictId = ids[index];
                }
                list.add(dict);
                index ++;
            }
        }
        return list;
    }

    public void showReasons(List<Dict> reasons) {
        // Clearing first lets a later list, such as the server's, replace the current buttons
        // without duplicating them.
        reasonGroup.removeAllViews();
        for (Dict name : reasons) {
            RadioButton button = new RadioButton(getContext());
            button.setButtonDrawable(R.drawable.radio_chose_selector);

            // One dimension serves both as the top margin between rows and as the left padding
            // between the radio drawable and the text.
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.divider_10);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(params);
            params.topMargin = margin;
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            button.setPadding(margin, 0, 0, 0);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            button.setText(name.dictName);
            // The tag holds the reason id that the complaint branch of onClick reads back.
            button.setTag(name.dictId);

            reasonGroup.addView(button);
        }
    }

    /**
     * Gravity and animation are set on the window before showing, so the dialog slides in along
     * the bottom edge.
     */
    public void showAtBottom() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        super.show();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    @Override
    public void onSuccess(BaseEvent event) {
        // A dictionary list only refreshes the options and leaves the dialog open. Any other
        // success is the reply to a commit, so the dialog closes and then the caller is told.
        if (event instanceof DictListEvent) {
            List<Dict> dicts = ((DictListEvent) event).dictList;
            showReasons(dicts);

        } else {
            dismiss();
            if (callback != null) {
                callback.onSuccess(event);
            }
        }
    }

    @Override
    public void onFailure(BaseEvent event) {
        // The dialog stays open with the user's choice and text, so the user can retry. A failed
        // dictionary load keeps the reasons from resources.
        ToastUtil.showToast(ISATApplication.getInstance(), ActivityLauncher.getErrorMessage(getContext(), event));
    }

    @Override
    public void onClick(View view) {
        if (cancelMode) {
            // When nothing is checked the id is -1, findViewById returns null, and reason stays
            // empty, which triggers the prompt below.
            int radioId = reasonGroup.getCheckedRadioButtonId();
            RadioButton button = (RadioButton) findViewById(radioId);
            String reason = "";
            if (button != null) {
                reason = button.getText().toString();
            }
            // Choosing the option whose text matches other_reason swaps in the typed text. If that
            // field is empty, it counts as no reason.
            if (reason.equals(getContext().getString(R.string.other_reason))) {
                reason = reasonInput.getText().toString();
            }
            if (TextUtils.isEmpty(reason)) {
                ToastUtil.showToast(getContext(), R.string.input_cancel_reason);
            } else {
                OrderOpRequest request = new OrderOpRequest(orderId, reason);
                EventApiFactory.create().send("orderStepOp.mo",
                        request, OrderOpEvent.class, this);
            }
        } else {//complaint
            int checkedRadioButtonId = reasonGroup.getCheckedRadioButtonId();
            RadioButton radioButton = (RadioButton) findViewById(checkedRadioButtonId);
            String reason = "";
            if (radioButton != null) {
                 reason = radioButton.getText().toString();
            }
            // In complaint mode a chosen reason is required. The typed complaint text is optional
            // and may be sent empty.
            if (TextUtils.isEmpty(reason)) {
                ToastUtil.showToast(getContext(), R.string.chose_complaint_reason);
                return;
            }
            // The id comes from the tag that showReasons set on this button.
            long reasonId = (long) radioButton.getTag();
            String complaint = reasonInput.getText().toString();
            ComplaintRequest request = new ComplaintRequest(orderId, userId, reasonId, doctorId, complaint, hospitalId, remark);
            EventApiFactory.create().send("busiCpt.mo",
                    request, ComplaintEvent.class, this);

        }
    }
}
