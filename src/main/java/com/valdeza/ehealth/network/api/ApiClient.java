/*
 * Builds Retrofit services for the server's JSON API and sends every call through one shared
 * OkHttp client. That client's interceptor checks connectivity, refuses calls once the session is
 * marked expired, signs the body, and adds version, sequence and token headers. Clients are cached
 * per base URL by forUrl and all share that one OkHttp client, so the interceptor and session flag
 * in use belong to whichever instance built it first. A response code of 900 or more expires the
 * session until a token-free request, such as login, gets a response below 900.
 */
package com.valdeza.ehealth.network.api;

import android.text.TextUtils;

import com.valdeza.ehealth.ApiException;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.SignUtil;
import com.valdeza.ehealth.util.SystemUtil;
import com.valdeza.lib.util.DigestUtil;
import com.valdeza.lib.util.ValidUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class ApiClient {

    /**
     * Shared by every instance; volatile so the double-checked initialisation in initHttpClient
     * publishes it fully built.
     */
    private static volatile OkHttpClient httpClient;
    /**
     * Keyed by the exact base URL string and filled lazily by forUrl.
     */
    private static Map<String, ApiClient> instances = new HashMap<>();

    private JsonApi service;

    /**
     * Set by any response code of 900 or more and cleared by any response below that; while set,
     * only token-free URLs get through.
     */
    private boolean sessionExpired = false;

    // Base URLs are settings: system properties ehealth.api.base / ehealth.mirror.base.
    static final String API_BASE = System.getProperty("ehealth.api.base", "http://api.example/");
    static final String MIRROR_BASE = System.getProperty("ehealth.mirror.base", "http://mirror.example/");

    /**
     * Compared with the full request URL string, so a query string or another base URL stops a
     * match; these requests skip the expiry check and never carry a tid header.
     */
    private String[] tokenFreeUrls = {API_BASE + "sk/userLogin.mo", API_BASE + "sk/userRegist.mo",
            API_BASE + "sk/verifyCodeSend.mo"};
    /**
     * Requests to these URLs go out without a signData header.
     */
    private String[] doctorAuthUrls = {API_BASE + "sk/doctorInfoAuth.mo",
            API_BASE + "sk/docInfoAuth.mo"};

    /**
     * Returns the cached client for this base URL, or builds and stores one, so each URL's
     * Retrofit service is created once.
     */
    public static ApiClient forUrl(String url) {
        ApiClient client = instances.get(url);
        if (client == null) {
            client = new ApiClient(url);
            instances.put(url, client);
        }
        return client;
    }

    public static ApiClient getDefault() {
        return forUrl(API_BASE);
    }

    /**
     * The signInterceptor field is initialised before this body runs, so initHttpClient can hand
     * it to the builder; Gson converts bodies and replies, and the RxJava adapter makes calls
     * return Observables.
     */
    private ApiClient(String url) {
        initHttpClient();
        service = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(JsonApi.class);
    }

    private void initHttpClient() {
        if (httpClient == null) {
            synchronized (ApiClient.class) {
                if (httpClient == null) {
                    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                    // Logging is added after signing, so it would see the final headers, but level
                    // NONE keeps it silent.
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    httpClient = new OkHttpClient.Builder()
                            .addInterceptor(signInterceptor)
                            .addInterceptor(loggingInterceptor)
                            .retryOnConnectionFailure(true)
                            .connectTimeout(25L, TimeUnit.SECONDS)
                            .build();
                }
            }
        }

    }

    private Interceptor signInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String net_check = request.header("net_check");
            String hasFile = request.header("hasFile");
            String tid = ISATApplication.getTid();
            String url = request.url().toString();
            // Exact string match on the full URL; for example API_BASE + "sk/userLogin.mo" with no
            // query counts as token-free.
            boolean tokenFree = Arrays.asList(tokenFreeUrls).contains(url);
            // A net_check header marks a connectivity probe: the marker is stripped and the local
            // network check skipped; any other request fails with code -200 when no network is
            // available.
            if (net_check != null) {
                request = request.newBuilder().removeHeader("net_check").build();
            } else if (!ValidUtil.isNetworkAvailable(ISATApplication.getInstance())) {
                throw new ApiException(-200, ISATApplication.getInstance().getString(R.string.no_net));
            }
            // Letting token-free calls through even when expired is what allows a later response
            // to clear the flag.
            if (!tokenFree && sessionExpired) {
                throw new ApiException("登录标识已失效");
            }
            boolean doctorUrl = Arrays.asList(doctorAuthUrls).contains(url);
            String ver = DateUtil2.getCompactDate();
            // One millisecond timestamp serves both as the seqId header and as the suffix of the
            // signed text.
            long seqId = new Date().getTime();

            // 签名：请求体 + seqId，带文件或医生认证的请求不签名
            String digestHex = "";
            // The signed text is the UTF-8 body followed by seqId, e.g. body {} with seqId 1000
            // gives "{}1000". The hasFile marker is stripped whenever present, even on a
            // doctor-auth URL.
            if (hasFile == null && !doctorUrl) {
                String jsonText = bodyToString(request.body());
                byte[] digest = SignUtil.sign("YOUR_SIGN_KEY".getBytes(), jsonText + seqId);
                digestHex = DigestUtil.digest(digest);
            } else if (hasFile != null) {
                request = request.newBuilder().removeHeader("hasFile").build();
            }
            Request signedRequest = request.newBuilder()
                    .addHeader("ver", ver)
                    .addHeader("appType", String.valueOf(1007100L))
                    .addHeader("seqId", String.valueOf(seqId))
                    .addHeader("appVer", SystemUtil.getVersionName(ISATApplication.getInstance()))
                    .build();
            // The tid header is added only when the application has a token and the URL is not
            // token-free.
            if (tid != null && !tokenFree) {
                signedRequest = signedRequest.newBuilder().addHeader("tid", tid).build();
            }
            // digestHex stays empty for file uploads and doctor-auth URLs, so those requests carry
            // no signData.
            if (!TextUtils.isEmpty(digestHex)) {
                signedRequest = signedRequest.newBuilder().addHeader("signData", digestHex).build();
            }
            Response response = chain.proceed(signedRequest);
            // A code of 900 or more expires the session, clears the stored user, reports the URL
            // to analytics and posts an ApiException with code 900 on the EventBus.
            if (response != null && response.code() >= 900) {
                sessionExpired = true;
                ISATApplication.getInstance().setUserInfo((UserInfo) null);

                String erro = "900错误了:" + signedRequest.url().toString();
                com.umeng.analytics.MobclickAgent.reportError(ISATApplication.getInstance(), erro);

                ApiException e = new ApiException(900, "服务器连接超时");
                EventBus.getDefault().post(e);
                // Ordinary requests close the response and throw, so the caller gets an error; a
                // net_check probe gets the 900 response back instead.
                if (net_check == null) {//一般请求则不给回调，检测网络除外
                    response.close();
                    throw e;
                }
            } else {
                sessionExpired = false;
            }
            return response;
        }
    };

    /**
     * Both accessors go through the per-URL cache, so repeated calls return the same service
     * object.
     */
    public static JsonApi service() {
        return getDefault().service;
    }

    /**
     * Points at MIRROR_BASE; EventApiImpl uses it when isOther is true.
     */
    static JsonApi backupService() {
        return forUrl(MIRROR_BASE).service;
    }

    /**
     * Reads the body into an okio buffer as UTF-8; a null body or a write failure yields an empty
     * string, so the signature then covers only seqId.
     */
    private static String bodyToString(RequestBody body) {
        try {
            Buffer buffer = new Buffer();
            if (body != null)
                body.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (IOException e) {
            return "";
        }

    }
}
