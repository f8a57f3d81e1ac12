/*
 * Sends user-account requests for profile fetch and update, doctor data, status, favourites,
 * feedback, dictionary lists, sharing and doctor binding, and prepares image uploads for doctor
 * certification. Most methods build a request and pass it to getApiClient().send with this
 * presenter as the callback, keeping the Subscription in subscriptions. The upload path subscribes
 * to a fetch Observable itself, and getDictList passes its Observable to UserCache. submitDocAuth
 * compresses and encodes local images on an io thread before sendDocAuth posts them. onSuccess
 * caches the logged-in user's own profile, which logout clears along with the application's user.
 */
package com.valdeza.ehealth.ui.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.DocInfoAuthEvent;
import com.valdeza.ehealth.event.DoctorBindEvent;
import com.valdeza.ehealth.event.FavListsEvent;
import com.valdeza.ehealth.event.FeedbackEvent;
import com.valdeza.ehealth.event.FileUploadEvent;
import com.valdeza.ehealth.event.GuideAuthorGetEvent;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.event.SignDataEvent;
import com.valdeza.ehealth.event.UpdateDoctorEvent;
import com.valdeza.ehealth.event.UpdateUserInfoEvent;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.DictListRequest;
import com.valdeza.ehealth.model.param.DocAuthRequest;
import com.valdeza.ehealth.model.param.DoctorBindRequest;
import com.valdeza.ehealth.model.param.FavListRequest;
import com.valdeza.ehealth.model.param.FeedbackRequest;
import com.valdeza.ehealth.model.param.FileUploadRequest;
import com.valdeza.ehealth.model.param.ImShareRequest;
import com.valdeza.ehealth.model.param.SignDataRequest;
import com.valdeza.ehealth.model.param.UpdateDoctorRequest;
import com.valdeza.ehealth.model.param.UpdateUserInfoRequest;
import com.valdeza.ehealth.model.param.UserInfoRequest;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.EventActions;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import top.zibin.luban.Luban;

public class UserPresenter extends BaseUserPresenter {

    public void getSignStatus() {
        // No fields are set on this request before it is sent.
        SignDataRequest request = new SignDataRequest();
        Subscription subscription = getApiClient().send("signStatusStat.mo", request, SignDataEvent.class, this);
        subscriptions.add(subscription);
    }

    public void getGuideAuthor() {
        // This request is sent with a null body.
        Subscription subscription = getApiClient().send("guideAuthorGet.mo", null, GuideAuthorGetEvent.class, this);
        subscriptions.add(subscription);
    }

    public void getUserInfo(long userId) {
        UserInfoRequest request = new UserInfoRequest();
        request.userId = userId;

        Subscription subscription = getApiClient().send("userInfoGet.mo", request, MyInfoEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Apart from the id card choice, every argument is copied as given, including empty strings.
     */
    public void updateUserInfo(String nickName, int gender, String birth, String userName, long height, long weight, String blood, String idCard, String authIdCard) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        // authIdCard takes precedence over idCard; if both are empty, idCard is not set.
        if (!TextUtils.isEmpty(authIdCard)) {
            request.idCard = authIdCard;
        } else if (!TextUtils.isEmpty(idCard)) {
            request.idCard = idCard;
        }
        request.nickName = nickName;
        request.birth = birth;
        request.gender = gender;
        request.userName = userName;
        request.height = height;
        request.weight = weight;
        request.blood = blood;

        Subscription subscription = getApiClient().send("userUpdate.mo", request, UpdateUserInfoEvent.class, this);
        subscriptions.add(subscription);
    }

    public void updateDoctor(DoctorDetail doctorDetail) {
        UpdateDoctorRequest request = UpdateDoctorRequest.doctor2Request(doctorDetail);

        Subscription subscription = getApiClient().send("doctorUpdate.mo", request, UpdateDoctorEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 上传文件
     */
    private void uploadFile(String filePath, long userId) {
        // In the path shown, filePath receives Base64 text from uploadBitmap, not a file path.
        FileUploadRequest request = new FileUploadRequest(userId, filePath);

        Observable<FileUploadEvent> observable = getApiClient().fetch("fileUpload.mo", request, FileUploadEvent.class, false);
        Observable<FileUploadEvent> newObs = observable.subscribeOn(Schedulers.io()) // 请求在新的线程中执行
                .unsubscribeOn(Schedulers.io()) // 在 io 线程中取消订阅
                .observeOn(AndroidSchedulers.mainThread()); // 最后在主线程中执行
        // userId goes to both callbacks along with this presenter, and the error path reports
        // through a newly built FileUploadEvent.
        Subscription s = newObs.subscribe(EventActions.successCallbackWithTab(userId, this), EventActions.errorCallbackWithTab(new FileUploadEvent(), userId, this));
        subscriptions.add(s);
    }

    /**
     * 上传图片
     */
    public void uploadBitmap(Bitmap bitmap, long userId) {
        // The bitmap is encoded on the calling thread; only the upload request itself runs on the
        // io scheduler.
        String b64Str =  BitmapUtil.bitmapToBase64(bitmap);
        uploadFile(b64Str, userId);
    }

    public void submitDocAuth(DocAuthRequest docAuth) {
        // Runs on Schedulers.io. Each of the six image fields that does not start with "http" is
        // treated as a local path, compressed with Luban, and replaced by Base64 of the first
        // output file; if compression yields no file, the path stays. Every field must be
        // non-null, since startsWith is called on each.
        Observable.create(new Observable.OnSubscribe<DocAuthRequest>() {
            @Override
            public void call(Subscriber<? super DocAuthRequest> childSubscriber) {
                // A copy of the given request is filled, so remote links are kept, local images
                // are replaced by their encoded text, and the caller's request keeps its paths.
                DocAuthRequest doc = new DocAuthRequest();
                doc.idcardImg1 = docAuth.idcardImg1;
                doc.idcardImg2 = docAuth.idcardImg2;
                doc.licensea1 = docAuth.licensea1;
                doc.licensea2 = docAuth.licensea2;
                doc.licenseb1 = docAuth.licenseb1;
                doc.licenseb2 = docAuth.licenseb2;
                List<File> dPhoto;
                try {
                    if (!docAuth.idcardImg1.startsWith("http")) {
                        dPhoto = Luban.with(ISATApplication.getInstance()).load(new File(docAuth.idcardImg1)).get();
                        if (dPhoto != null && dPhoto.size() > 0) {
                            doc.idcardImg1 = BitmapUtil.fileToBase64(dPhoto.get(0).getAbsolutePath());
                        }
                    }

                    if (!docAuth.idcardImg2.startsWith("http")) {
                        dPhoto = Luban.with(ISATApplication.getInstance()).load(new File(docAuth.idcardImg2)).get();
                        if (dPhoto != null && dPhoto.size() > 0) {
                            doc.idcardImg2 = BitmapUtil.fileToBase64(dPhoto.get(0).getAbsolutePath());
                        }
                    }

                    if (!docAuth.licensea1.startsWith("http")) {
                        dPhoto = Luban.with(ISATApplication.getInstance()).load(new File(docAuth.licensea1)).get();
                        if (dPhoto != null && dPhoto.size() > 0) {
                            doc.licensea1 = BitmapUtil.fileToBase64(dPhoto.get(0).getAbsolutePath());
                        }
                    }

                    if (!docAuth.licensea2.startsWith("http")) {
                        dPhoto = Luban.with(ISATApplication.getInstance()).load(new File(docAuth.licensea2)).get();
                        if (dPhoto != null && dPhoto.size() > 0) {
                            doc.licensea2 = BitmapUtil.fileToBase64(dPhoto.get(0).getAbsolutePath());
                        }
                    }

                    if (!docAuth.licenseb1.startsWith("http")) {
                        dPhoto = Luban.with(ISATApplication.getInstance()).load(new File(docAuth.licenseb1)).get();
                        if (dPhoto != null && dPhoto.size() > 0) {
                            doc.licenseb1 = BitmapUtil.fileToBase64(dPhoto.get(0).getAbsolutePath());
                        }
                    }

                    if (!docAuth.licenseb2.startsWith("http")) {
                        dPhoto = Luban.with(ISATApplication.getInstance()).load(new File(docAuth.licenseb2)).get();
                        if (dPhoto != null && dPhoto.size() > 0) {
                            doc.licenseb2 = BitmapUtil.fileToBase64(dPhoto.get(0).getAbsolutePath());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // One IOException stops all remaining images and goes to the error callback
                    // instead of emitting a request.
                    childSubscriber.onError(e);
                    return;
                }
                childSubscriber.onNext(doc);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<DocAuthRequest>() {
            @Override
            public void call(DocAuthRequest doc) {
                sendDocAuth(doc);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DocInfoAuthEvent event = new DocInfoAuthEvent();
                // The throwable itself is not passed on; listeners get a new DocInfoAuthEvent with
                // eventType 1001.
                event.eventType = 1001;
                UserPresenter.this.onFailure(event);
            }
        });
    }

    private void sendDocAuth(DocAuthRequest docAuth) {
        Subscription subscription = getApiClient().send("docInfoAuth.mo", docAuth, DocInfoAuthEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Returns true when any of the six image fields is null or empty.
     */
    public boolean isDocAuthIncomplete(DocAuthRequest docAuth) {
        if (TextUtils.isEmpty(docAuth.idcardImg1)
                || TextUtils.isEmpty(docAuth.idcardImg2)
                || TextUtils.isEmpty(docAuth.licensea1)
                || TextUtils.isEmpty(docAuth.licensea2)
                || TextUtils.isEmpty(docAuth.licenseb1)
                || TextUtils.isEmpty(docAuth.licenseb2)) {
            return true;
        } else {
            return  false;
        }
    }

    public void sendFeedback(FeedbackRequest feedbackRequest) {
        Subscription subscription = getApiClient().send("feedback.mo", feedbackRequest, FeedbackEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Clears the cached user info and the application's user, then logs out of iLive with a null
     * callback. No server request is sent.
     */
    public void logout() {
        UserCache.clearUserInfoCache();
        ISATApplication.getInstance().setUserInfo(null);
        ILiveLoginManager.getInstance().iLiveLogout(null);
    }

    public void getDictList(long dictType, long upId){
        DictListRequest request = new DictListRequest();
        request.dictType = dictType;
        request.upId = upId;

        Observable<DictListEvent> observable = getApiClient().fetch("dictList.mo", request, DictListEvent.class, false);
        // The third argument is upId when dictType is 0 and dictType otherwise; for example, type
        // 0 with upId 12 passes 12, while type 3 passes 3.
        UserCache.loadDictList(observable, this, dictType == 0 ? upId : dictType);
    }

    public void bindDoctor(String drnsCode, String mobileNo) {
        DoctorBindRequest request = new DoctorBindRequest();
        // Uses type 1 and carries drnsCode in account and mobileNo in password.
        request.type = 1;
        request.account = drnsCode;
        request.password = mobileNo;
        Subscription s = getApiClient().send("doctorBindAuthor.mo", request, DoctorBindEvent.class, this);
        subscriptions.add(s);
    }

    @Override
    public void onSuccess(BaseEvent baseEvent) {
        // A fetched profile is cached only when it is the logged-in user's own and a tid is
        // available; the application's tid is copied onto it first so the cached copy carries it.
        // All other profiles go through uncached.
        if (baseEvent instanceof MyInfoEvent) {
            MyInfoEvent myInfoEvent = (MyInfoEvent) baseEvent;
            UserInfo info = myInfoEvent.userObj;
            if (info != null) {
                if (ISATApplication.getTid() != null
                        && info.userId == ISATApplication.getLoginUserId()) {
                    info.tid = ISATApplication.getTid();
                    UserCache.saveUserInfo(info);
                }
            }
        }

        super.onSuccess(baseEvent);
    }

    public void getFavList(long userId, long consTypeQ){
        FavListRequest request = new FavListRequest(userId, consTypeQ);
        Subscription subscription = getApiClient().send("myFavList.mo", request, FavListsEvent.class, this);
        subscriptions.add(subscription);
    }

    public void shareIm(long id, String accountTo) {
        ImShareRequest request = new ImShareRequest();
        request.id = id;
        request.accountTo = accountTo;
        // The share type is fixed at 101 for every share sent here.
        request.shareType = 101L;
        Subscription subscription = getApiClient().send("imShare.mo", request, ImShareEvent.class, this);
        subscriptions.add(subscription);
    }
}
