/*
 * Manages checkup pre-registrations: creating one, listing them by status, fetching one and
 * changing one's status. Creation chains three calls. After the add request returns, an evaluation
 * request and a risk-factor drawing request are sent together and zipped. A single
 * PreRegistAddEvent then reaches the presenter: the original add event when both follow-ups
 * succeed, or a built error event otherwise. The other methods each send one request with this
 * presenter as the callback.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.DrawEvent;
import com.valdeza.ehealth.event.EvaEvent;
import com.valdeza.ehealth.event.PreRegistAddEvent;
import com.valdeza.ehealth.event.PreRegistDetailEvent;
import com.valdeza.ehealth.event.PreRegistListEvent;
import com.valdeza.ehealth.event.PreRegistOpEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.order.Draw;
import com.valdeza.ehealth.model.entity.order.Eva;
import com.valdeza.ehealth.model.param.BuildDrawRequest;
import com.valdeza.ehealth.model.param.EvaRequest;
import com.valdeza.ehealth.model.param.PreRegistAddRequest;
import com.valdeza.ehealth.model.param.PreRegistDetailRequest;
import com.valdeza.ehealth.model.param.PreRegistListRequest;
import com.valdeza.ehealth.model.param.PreRegistOpRequest;
import com.valdeza.ehealth.util.EventActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 体检预约presenter
 *
 */

public class PreRegistPresenter extends BasePresenter
{

	/**
	 * 添加预约
	 *
	 * @param addRequest 申请预约请求
	 * @param orgId      客户端机构ID
	 * @param evaList    评价的详细列表
	 * @param comment    评价详情
	 * @param dictList   风险因素列表源数据
	 * @param indexes    评价风险因素的索引
	 */
	public void addPreRegist(final PreRegistAddRequest addRequest, final long orgId, final List<Eva> evaList, final String comment, final List<Dict> dictList, final Set<Integer> indexes)
	{
		// fetch returns an Observable instead of taking the presenter as callback, which lets the
		// add response feed the follow-up calls before anything is delivered.
		Subscription subscription = getApiClient().fetch("perRegistAdd.mo", addRequest, PreRegistAddEvent.class, false)
				.flatMap(new Func1<PreRegistAddEvent, Observable<PreRegistAddEvent>>()
				{
					@Override
					public Observable<PreRegistAddEvent> call(final PreRegistAddEvent event)
					{
						// 提交评价请求
						EvaRequest request = new EvaRequest(1000111101L);
						// The evaluation and the drawings both point at the perId the server
						// returned for the new registration, so they can only be built after the
						// add succeeds.
						request.busiId = event.perRegistObj.perId;
						request.orgId = orgId;
						request.userTo = addRequest.drId;
						request.comment = comment;
						request.evaDetList = evaList;

						Observable<DrawEvent> observable;
						List<Draw> list;
						BuildDrawRequest drawRequest = null;
						// The drawing list is built only when some indexes were chosen and
						// dictList has at least that many entries; otherwise drawRequest stays
						// null and busiDraw.mo is still called with it. Each index picks a Dict by
						// position, e.g. indexes {0, 2} with three dicts make two Draw rows, for
						// the dictIds of entries 0 and 2.
						if (indexes.size() > 0 && dictList != null && dictList.size() >= indexes.size())
						{
							list = new ArrayList<>();
							for (int i : indexes)
							{
								Dict dict = dictList.get(i);
								Draw draw = new Draw(event.perRegistObj.drId, dict.dictId, event.perRegistObj.perId, 1000111102L, 1000111L);
								list.add(draw);
							}
							drawRequest = new BuildDrawRequest();
							drawRequest.drawList = list;
						}
						// 提交风险因子的画像对象
						observable = getApiClient().fetch("busiDraw.mo", drawRequest, DrawEvent.class, false);
						// 和评价事件进行组合
						return Observable.zip(getApiClient().fetch("busiEva.mo", request, EvaEvent.class, false), observable, new Func2<EvaEvent, DrawEvent, PreRegistAddEvent>()
						{
							@Override
							public PreRegistAddEvent call(EvaEvent evaEvent, DrawEvent drawEvent)
							{
								if (evaEvent.rtnCode == 1 && drawEvent.rtnCode == 1)
								{
									return event;
								}
								PreRegistAddEvent errorEvent = new PreRegistAddEvent();
								errorEvent.rtnCode = 0;
								errorEvent.rtnMsg = "提交评价或画像出现错误";
								return errorEvent;
							}
						});
					}
				})
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(EventActions.successCallback(this), EventActions.errorCallbackOfType(this, PreRegistAddEvent.class));
		subscriptions.add(subscription);
	}

	public void loadPreRegistList(long status)
	{
		PreRegistListRequest request = new PreRegistListRequest();
		// The list is always for the logged-in user; status only filters it.
		request.userId = ISATApplication.getLoginUserId();
		request.status = status;
		Subscription subscription = getApiClient().send("perRegistList.mo", request, PreRegistListEvent.class, this);
		subscriptions.add(subscription);
	}

	public void loadPreRegistDetail(long preId)
	{
		PreRegistDetailRequest request = new PreRegistDetailRequest();
		// The argument named preId fills the request's perId field.
		request.perId = preId;
		Subscription subscription = getApiClient().send("perRegistGet.mo", request, PreRegistDetailEvent.class, this);
		subscriptions.add(subscription);
	}

	public void updatePreRegist(long preId, long status, String desp)
	{
		PreRegistOpRequest request = new PreRegistOpRequest();
		request.perId = preId;
		request.desp = desp;
		request.status = status;
		Subscription subscription = getApiClient().send("perRegistOp.mo", request, PreRegistOpEvent.class, this);
		subscriptions.add(subscription);
	}
}
