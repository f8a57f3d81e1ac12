/*
 * Holds process-wide state that the rest of the app reads through static accessors, and sets up
 * shared services when the process starts. onCreate stores the static instance, initializes xUtils
 * and loads the saved user. Only in the main process does it register the offline push handler,
 * build the one-shot location client, start fetching the OCR token and enable crash reporting.
 * Static getters such as getTid and getLoginUserId read the current UserInfo and turn missing
 * values into null or 0. Location results arrive in onLocationChanged, which stores them, posts
 * them on the default EventBus and derives a city-level area code.
 */
package com.valdeza.ehealth;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.order.Fund;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.util.AppIconHelper;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.bugly.imsdk.crashreport.CrashReport;
import com.tencent.qalsdk.sdk.MsfSdkUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class ISATApplication extends MultiDexApplication implements AMapLocationListener {
    /**
     * Set in onCreate; every static accessor that reads instance fields depends on onCreate having
     * already run in this process.
     */
    private static ISATApplication instance;

    UserInfo userInfo;
    //userFund
    Fund fund;
    private AMapLocationClient locationClient;
    public static boolean ocrReady;
    private AMapLocation location;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        x.Ext.setDebug(false);

        // Loaded before the main-process check, so every process of the app starts with whatever
        // user loadUser returns.
        userInfo = new AccountService().loadUser();

        // 保证程序只在主进程中初始化一次
        if (MsfSdkUtils.isMainProcess(this)) {
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification notification) {
                    notification.doNotify(getApplicationContext(), AppIconHelper.getAppIconResId());
                }
            });

            // The location client exists only in the main process; startLocation relies on this
            // branch having run.
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(this);

            initLocationOption();

            initOcr();

            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",  true);
        }


    }

    /**
     * Requests an OCR access token asynchronously; ocrReady stays false until onResult fires and
     * is set back to false if a later attempt fails.
     */
    public  void initOcr() {
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                ocrReady = true;
            }

            @Override
            public void onError(OCRError error) {
                ocrReady = false;
                error.printStackTrace();
            }
        }, getApplicationContext(),  "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }

    public AMapLocation getLocation() {
        return location;
    }

    private void initLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One-shot mode with address fields requested, so a result carries the city and area code
        // that onLocationChanged reads.
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
    }

    /**
     * Logged in means the current user has a non-empty tid; getTid already folds a null user and
     * an empty tid into null.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getTid());
    }

    /**
     * 获取当前用户的TID
     * @return tid，无用户或tid为空时返回null
     */
    public static String getTid() {
        if (getUserInfo() == null || TextUtils.isEmpty(getUserInfo().tid)) {
            return null;
        } else {
            return getUserInfo().tid;
        }
    }

    /**
     * Returns 0 when there is no user or the stored userId is zero or negative, so 0 is the value
     * for no user.
     */
    public static long getLoginUserId() {
        if (getUserInfo() == null || getUserInfo().userId <= 0) {
            return 0;
        } else {
            return getUserInfo().userId;
        }
    }

    /**
     * Same rule as getLoginUserId: 0 for no user or a familyId that is not positive.
     */
    public static long getFamilyId() {
        if (getUserInfo() == null || getUserInfo().familyId <= 0) {
            return 0;
        } else {
            return getUserInfo().familyId;
        }
    }

    /**
     * Reads the field through the static instance, so a call before onCreate would throw a
     * NullPointerException.
     */
    public static UserInfo getUserInfo() {
        return instance.userInfo;
    }

    /**
     * Null when no user is loaded; otherwise whatever getExpertObj returns for that user.
     */
    public static DoctorDetail getExpertDetail() {
        UserInfo info = getUserInfo();
        if (info != null) {
            return info.getExpertObj();
        }
        return null;
    }

    /**
     * Replaces only the in-memory user; nothing in this method writes it to storage.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static Fund getFund() {
        return instance.fund;
    }

    public void setFund(Fund fund) {
        this.fund  = fund;
    }

    public static ISATApplication getInstance() {
        return instance;
    }

    /**
     * Creates each directory under external storage if it is missing; mkdirs also creates missing
     * parents.
     */
    public static void createStorageDirs() {
        File file = new File(StoragePaths.appDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(StoragePaths.imageDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(StoragePaths.cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(StoragePaths.shareDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(StoragePaths.audioDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Maps both null and "" to "", so callers always get a non-null string.
     */
    public static String emptyIfNull(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            return value;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }

    /**
     * Precondition: called in the main process, where onCreate built locationClient; in other
     * processes the field stays null.
     */
    public void startLocation() {
        locationClient.startLocation();
    }

    private String city;

    public String getCity(){
        return city;
    }
    private String adCode;

    public String getAdCode(){
        return adCode;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 means success; on failure the previous location, city and adCode are kept
        // and only the error text is logged.
        if (aMapLocation.getErrorCode() == 0) {
            location = aMapLocation;
            // The post happens before city and adCode are updated, so a subscriber that reads
            // getCity() or getAdCode() while handling it can still see the previous values.
            EventBus.getDefault().post(location);
            city = aMapLocation.getCity();
            String code = aMapLocation.getAdCode();
            // 后两位替换为00，取到市级编码
            if(!TextUtils.isEmpty(code) && code.length() > 2)
                adCode = code.substring(0,code.length()-2)+ "00";
            LogUtil.e("城市:"+city+"--"+adCode+"---"+code);
        } else {
            LogUtil.e(aMapLocation.getErrorInfo()+"++");
        }
    }

}
