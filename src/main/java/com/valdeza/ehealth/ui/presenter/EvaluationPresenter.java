/*
 * Submits an order evaluation together with optional rewards, and loads the dictionaries and
 * details those screens need. loadDicts sends two dictionary requests. onSuccess keeps one of the
 * dictionaries in dicts and sticky-posts every dictionary event to the default EventBus.
 * submitEvaluation then maps the selected indexes onto dicts to build the reward list, and sends
 * the evaluation and reward requests together, merging their replies into one EvaEvent. The
 * remaining loads go through getApiClient().send and the inherited onSuccess path.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.DrawEvent;
import com.valdeza.ehealth.event.DrawListEvent;
import com.valdeza.ehealth.event.EvaDetailEvent;
import com.valdeza.ehealth.event.EvaEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.order.Draw;
import com.valdeza.ehealth.model.entity.order.Eva;
import com.valdeza.ehealth.model.param.BuildDrawRequest;
import com.valdeza.ehealth.model.param.BusiRequest;
import com.valdeza.ehealth.model.param.DictListRequest;
import com.valdeza.ehealth.model.param.EvaDetailRequest;
import com.valdeza.ehealth.model.param.EvaRequest;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.util.EventActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class EvaluationPresenter extends BasePresenter {
    /**
     * Filled only after loadDicts succeeds; stays null until then, and submitEvaluation builds no
     * rewards while it is null.
     */
    private List<Dict> dicts;

    /***
     * 提交评价
     *
     * @param busiId    业务Id
     * @param orgId     机构Id
     * @param userTo    回答者Id
     * @param comment   评价说明
     * @param evaList   评价详情
     * @param selectSet 选择的打赏详情下标
     */
    public void submitEvaluation(long busiId, long orgId, long userTo, String comment, List<Eva> evaList, Set<Integer> selectSet) {
        EvaRequest temp = new EvaRequest(1000106105L);
        temp.busiId = busiId;
        temp.orgId = orgId;
        temp.userTo = userTo;
        temp.comment = comment;
        temp.evaDetList = evaList;

        BuildDrawRequest draw = null;

        // A reward request is built only when indexes are selected and dicts holds at least as
        // many entries as there are selections; otherwise draw stays null. Example: selectSet {0,
        // 2} with three dicts gives two Draw entries, built from dicts[0] and dicts[2].
        if (selectSet.size() > 0) {
            if (dicts != null && dicts.size() >= selectSet.size()) {
                List<Draw> drawList = new ArrayList<>();
                for (int index : selectSet) {
                    Dict dict = dicts.get(index);
                    drawList.add(new Draw(userTo, dict.dictId, busiId, 1000103102L, 1000106L));
                }
                draw = new BuildDrawRequest();
                draw.drawList = drawList;
            }
        }
        Observable<EvaEvent> mEva = getApiClient().fetch("busiEva.mo", temp, EvaEvent.class, false);
        Observable<DrawEvent> mDraw = getApiClient().fetch("busiDraw.mo", draw, DrawEvent.class, false);
        // zip emits only after both replies arrive, handing the reward reply in as handle and the
        // evaluation reply in as heart. It returns the evaluation event with the reward's drawId
        // copied in. If either request fails, the error callback reports it as an EvaEvent.
        Subscription subscription = Observable.zip(mDraw, mEva, new Func2<DrawEvent, EvaEvent, EvaEvent>() {
            @Override
            public EvaEvent call(DrawEvent handle, EvaEvent heart) {
                heart.drawId = handle.drawId;
                return heart;
            }

        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(EventActions.successCallback(this), EventActions.errorCallbackOfType(this, EvaEvent.class));
        subscriptions.add(subscription);

    }

    public void loadDicts() {
        AccountService service = new AccountService();
        DictListRequest param = new DictListRequest();
        // Two dictionary loads share one endpoint. onSuccess keeps as dicts only the list whose
        // tabId equals this upId.
        param.upId = 1020101L;
        Observable<DictListEvent> ds = getApiClient().fetch("dictList.mo", param, DictListEvent.class, false);
        service.loadDictList(ds, this, param.upId);

        // The second request is keyed by dictType instead of upId, and 2002 is passed to
        // loadDictList as its identifier.
        DictListRequest temp = new DictListRequest();
        temp.dictType = 2002;
        ds = getApiClient().fetch("dictList.mo", temp, DictListEvent.class, false);
        service.loadDictList(ds, this, temp.dictType);
    }

    /***
     * 加载评价详情
     */
    public void loadEvaluationDetail(long id) {
        EvaDetailRequest param = new EvaDetailRequest(id);
        Subscription subscription = getApiClient().send("evaInfoGet.mo", param, EvaDetailEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent result) {
        // postSticky keeps the latest dictionary event on the bus, so subscribers that register
        // later still receive it.
        if (result instanceof DictListEvent) {
            if (result.tabId == 1020101L) {
                dicts = ((DictListEvent) result).dictList;
            }
            // Dictionary events skip super.onSuccess and are handed to the default EventBus here;
            // all other events go to super.
            EventBus.getDefault().postSticky(result);
        } else {
            super.onSuccess(result);
        }
    }

    /***
     * 加载已选择的打赏明细
     */
    public void loadDrawDetails(long busiId) {
        BusiRequest param = new BusiRequest(busiId);
        Subscription subscription = getApiClient().send("drawDetList.mo", param, DrawListEvent.class, this);
        subscriptions.add(subscription);
    }
}
