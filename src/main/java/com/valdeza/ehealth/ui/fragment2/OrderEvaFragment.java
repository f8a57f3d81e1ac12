/*
 * Order evaluation screen with two modes, chosen by evaId. When evaId is 0, the user scores each
 * evaluation type, picks impression tags and writes a comment, then submits. When evaId is
 * nonzero, the same views show a stored evaluation read-only. onCreate takes the service and
 * accepting-user ids from the order argument. loadData asks the EvaluationPresenter for
 * dictionaries or for the stored details, and the EventBus handlers fill the tag layout and the
 * EvaAdapter from the replies. A successful submit is re-posted as an EvaEvent of type 2 carrying
 * servId, and then the screen closes.
 */
package com.valdeza.ehealth.ui.fragment2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.DrawListEvent;
import com.valdeza.ehealth.event.EvaDetailEvent;
import com.valdeza.ehealth.event.EvaEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.order.Eva;
import com.valdeza.ehealth.model.entity.order.EvaDetail;
import com.valdeza.ehealth.model.entity.order.OrderDetail;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.adapter.EvaAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.EvaluationPresenter;
import com.valdeza.lib.util.Toaster;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderEvaFragment extends BaseFragment implements View.OnClickListener{
    RecyclerView recyclerView;
    EditText commentInput;

    /**
     * Nonzero means an existing evaluation is being viewed. It drives the title, the read-only
     * comment field, the hidden commit button and which data loadData fetches.
     */
    long evaId;

    TextView commitButton;

    TagFlowLayout tagLayout;

    long servId;
    /**
     * servId and serviceId both hold the order's servId and are passed to submitEvaluation as
     * separate arguments.
     */
    long serviceId;

    /**
     * Id of the user who accepted the order, or 0 when neither the order nor its goods snapshot
     * has one.
     */
    long userId;

    EvaAdapter adapter;

	LayoutInflater inflater;

    @Override
    public com.valdeza.ehealth.ui.presenter.BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_eva;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
		// Kept for the tag adapters, which build their tag views later, from the event handlers.
		inflater = getLayoutInflater(savedInstanceState);
        if(bundle!=null){
            evaId = bundle.getLong("evaId");
            OrderDetail order=bundle.getParcelable("orderDetail");
            if(null!=order){
                servId=order.servId;
                serviceId=order.servId;
                UserInfo userInfo=order.acceptUserObj;

                // Falls back to the user in the goods snapshot when the order itself has no
                // accepting user.
                if(null==userInfo&&null!=order.goodsSnapObj){
                    userInfo=order.goodsSnapObj.acceptUserObj;
                }
                if(null!=userInfo){
                    userId=userInfo.userId;
                }
            }
        }
    }

    @Override
    public String getTitle() {
        if(evaId!=0L) return getString(R.string.mine_eva);
        return getString(R.string.eva);
    }

    public EvaluationPresenter newPresenter(){
        return new EvaluationPresenter();
    }

    @Override
    public void onCommitAction(){
        // 获取印象
        Set<Integer> sels = tagLayout.getSelectedList();
        // Every evaluation item needs a positive score. The loop stops at the first unscored item,
        // whose toast names its type. With a null or empty list the check passes.
        boolean res = true;
        List<Eva> evas = adapter.getEvas();
        if(evas!=null&&evas.size()>0){
            for(Eva eva : evas){
                if(!checkScore(eva)){res = false;break;}
            }
        }
        if(res){
            // At least one impression tag must be chosen before the comment text, the scores and
            // the selected tag positions are submitted.
            if(sels.size()==0) Toaster.show(getContext(),R.string.chose_draw);
            else {
                showLoading();
                ((EvaluationPresenter) presenter).submitEvaluation(servId,serviceId,userId,commentInput.getText().toString(),
                        adapter.getEvas(),sels);
            }
        }
    }

    private boolean checkScore(Eva eva){
        if(eva.score>0){
            return true;
        }
        Toaster.show(getContext(),getString(R.string.judge_service,eva.evaTypeName));
        return false;
    }

    @Override
    public void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler);
        // evaId goes to the adapter as well as deciding below whether the comment field is locked
        // and the commit button hidden.
        adapter = new EvaAdapter(evaId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        tagLayout = rootView.findViewById(R.id.flowLayout);
        commentInput = rootView.findViewById(R.id.et_suggest);
        commitButton = rootView.findViewById(R.id.tv_commit);
        commitButton.setOnClickListener(this);
        if(evaId!=0L){
            commentInput.setFocusable(false);
            commentInput.setFocusableInTouchMode(false);
            commitButton.setVisibility(View.GONE);
        }
        super.initViews();
    }

    @Override
    public void loadData() {
        // New evaluation: load the dictionaries for impression tags and evaluation types. Existing
        // evaluation: load the impression list by servId and the evaluation by evaId.
        if(evaId==0L) {
            ((EvaluationPresenter) presenter).loadDicts();
        }
        else{
            // 评价详情,1.印象详情 2.评价详情
            commentInput.setFocusable(false);
            commentInput.setFocusableInTouchMode(false);
            ((EvaluationPresenter) presenter).loadDrawDetails(servId);
            ((EvaluationPresenter) presenter).loadEvaluationDetail(evaId);
        }
    }

    @Subscribe
    public void onEvent(DictListEvent event){
        // Dictionary replies are told apart by tabId: 1020101 fills the tag layout and 2002 loads
        // the scoring rows into the adapter. On failure of either, the screen closes after the
        // message.
        switch (event.eventType){
            case 1000:
                // impression tags
                if(event.tabId==1020101L){
                    tagLayout.setAdapter(new com.zhy.view.flowlayout.TagAdapter<Dict>(event.dictList) {
                        @Override
                        public View getView(FlowLayout parent, int position, Dict o) {
                            return createDictTag(parent,position,o);
                        }

						public View createDictTag(FlowLayout flowLayout,int position, Dict dict) {
							final TextView tv = (TextView) inflater.inflate(R.layout.layout_eva_draw_text, flowLayout, false);
							tv.setText(dict.dictName);
							return tv;
						}
                    });
                }
                // evaluation types
                else if(event.tabId==2002L){
                    adapter.loadEvaTypes(event.dictList);
                }
                break;
            case 1001:
                if(event.tabId==1020101L){
                    Toaster.show(getContext(),R.string.get_impression_fail);
                }
                else if(event.tabId==2002L) {
                    showError(event);
                }
                onNavigationClick();
                break;
        }
    }

    @Subscribe
    public void onEvent(EvaDetailEvent event){
        switch (event.eventType){
            case 1000:
                EvaDetail evaDetail = event.evaObj;
                // The saved comment fills the input, and the saved per-type scores replace the
                // adapter's items.
                commentInput.setText(""+evaDetail.comment);
                adapter.setEvas(evaDetail.evaDetList);
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(EvaEvent event){
        hideLoading();
        switch (event.eventType){
            case 1000:
                Toaster.show(getContext(),R.string.eva_success);
                // The same event object is reused: its type is set to 2 and servId is filled in
                // before it is posted again, so other subscribers learn which order was evaluated.
                // This handler also receives the re-post, and since type 2 matches neither case it
                // only hides loading again.
                event.eventType = 2;
                event.servId = servId;
                EventBus.getDefault().post(event);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(DrawListEvent event) {
        switch (event.eventType) {
            case 1000:
                List<String> drawList = event.drawTypeList;
                if(drawList!=null){
                    tagLayout.setAdapter(new com.zhy.view.flowlayout.TagAdapter<String>(drawList) {
                        @Override
                        public View getView(FlowLayout parent, int position, String o) {
                            return createDrawTag(parent,position,o);
                        }

                        public View createDrawTag(FlowLayout flowLayout,int position, String drawName) {
                            final TextView tv = (TextView) inflater.inflate(R.layout.layout_eva_draw_text, flowLayout, false);
                            tv.setText(drawName);
                            return tv;
                        }
                    });
                    // The impressions of a stored evaluation are shown as selected and made
                    // non-interactive.
                    tagLayout.setSelected(true);
                    tagLayout.setEnabled(false);
                }
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void onClick(View v) {
	    // Only the commit button registers this listener, so any click submits.
	    onCommitAction();
    }
}
