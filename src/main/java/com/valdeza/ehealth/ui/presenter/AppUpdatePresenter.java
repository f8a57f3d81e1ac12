/*
 * Checks the server for a newer app version, shows an update dialog and downloads the APK with
 * progress in a notification, then opens it for install. checkUpdate sends the current version
 * code and name to checkAppVer.mo. The reply comes back through BasePresenter's callbacks, which
 * post a CheckVerEvent on EventBus. showUpdateDialog builds the dialog from that data, and its
 * update button calls downloadApk. downloadApk uses notification id 1001 for the whole download.
 */
package com.valdeza.ehealth.ui.presenter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.CheckVerEvent;
import com.valdeza.ehealth.model.entity.CheckVerRespData;
import com.valdeza.ehealth.model.param.VerCheckRequest;
import com.valdeza.ehealth.network.http.DownloadCallback;
import com.valdeza.ehealth.network.http.HttpClient;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.widget.dialog.Customized2ButtonsWindowDialog;
import com.valdeza.ehealth.util.AppIconHelper;
import com.valdeza.ehealth.util.FileUtil;
import com.valdeza.ehealth.util.SystemUtil;

import java.io.File;

import org.xutils.common.util.LogUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * App更新
 */
public class AppUpdatePresenter extends BasePresenter {

    /**
     * Set by downloadApk and then used by every download callback.
     */
    private NotificationManager notificationManager;
    /**
     * Replaced on each showUpdateDialog call; the button handler reads this field, so it acts on
     * the newest dialog.
     */
    Customized2ButtonsWindowDialog updateDialog;

    /**
     * 检测版本更新
     */
    public void checkUpdate() {
        int verCode = SystemUtil.getVersionCode(ISATApplication.getInstance());
        VerCheckRequest param = new VerCheckRequest(verCode, SystemUtil.getVersionName(ISATApplication.getInstance()));
        // Tracked so onDestroy cancels a pending check.
        Subscription subscription = getApiClient().send("checkAppVer.mo", param, CheckVerEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * 显示更新对话框
     */
    public void showUpdateDialog(final CheckVerRespData respData, final Context context) {

        // The dialog is created before the null check, so a null respData returns without showing
        // anything.
        updateDialog = new Customized2ButtonsWindowDialog(context);
        if (respData == null) {
            return;
        }
        // For a forced update (isForce 1) the dialog is made non-cancelable and the blue button
        // hidden; optional updates stay cancelable.
        if (respData.isForce == 1) {
            //强制升级
            updateDialog.setCancelable(false);
            updateDialog.hideBlueButton();
        } else {
            updateDialog.setCancelable(true);
        }
        updateDialog.setPrefixRes(R.string.check_for_updates);

        // The remark replaces the dialog message only when non-empty; otherwise the dialog keeps
        // its own message.
        if (respData.remark != null && !TextUtils.isEmpty(respData.remark)) {
            updateDialog.setMessage(respData.remark);
        }

        updateDialog.setBlueButton(R.string.update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no download URL the click does nothing and the dialog stays open.
                if (respData.url == null) {
                    return;
                }
                // A forced update only hides the dialog after changing its text, while an optional
                // one is dismissed; the download starts in both cases.
                if (respData.isForce == 1) {
                    updateDialog.setMessageRes(R.string.updates);
                    updateDialog.hide();
                } else {
                    updateDialog.dismiss();
                }
                downloadApk(respData.url, context);
            }
        });
        // A failure to show is only printed, so the caller continues.
        try {
            updateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载APK
     */
    public void downloadApk(String apkUrl, final Context contexts) {

        // The notification starts at 0 of 100; the same builder is updated by the callbacks below.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(contexts)
                .setSmallIcon(AppIconHelper.getAppIconResId())
                .setContentTitle(contexts.getString(R.string.app_name))
                .setContentText(contexts.getString(R.string.downloading, 0))
                .setProgress(100, 0, false);
        notificationManager = (NotificationManager) contexts
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1001, builder.build());
        // sd卡是否存在
        boolean isSDCard = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        final String apkPath;
        // A mounted external store uses StoragePaths.appDir; otherwise the APK goes under
        // ehealth/download in internal files.
        if (isSDCard) {
            apkPath = StoragePaths.appDir;
        } else {
            apkPath = contexts.getFilesDir().getAbsolutePath() + "/ehealth/download/";
        }
        // DownloadCallback writes the file into apkPath under a fixed name and reports progress,
        // failure and the finished file to the overrides below.
        HttpClient.get().url(apkUrl).build().execute(new DownloadCallback(apkPath, "com.valdeza.ehealth.apk") {

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {

                // On failure the text changes and setProgress(0, 0, false) removes the bar, but
                // the notification stays.
                builder.setContentText(contexts.getString(R.string.downloading_failed))
                        .setProgress(0, 0, false);
                notificationManager.notify(1001, builder.build());
            }

            @Override
            public void onResponse(File response, int id) {
                // On success the notification is removed and an ACTION_VIEW intent with the APK
                // MIME type and read permission on the file URI hands the file to the installer.
                notificationManager.cancel(1001);
                Intent intents = new Intent(Intent.ACTION_VIEW);
                intents.setDataAndType(FileUtil.getFileUri(response.getAbsolutePath(), contexts), "application/vnd.android.package-archive");
                intents.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                contexts.startActivity(intents);
            }

            @Override
            public void onProgress(float progress, long total, int id) {
                super.onProgress(progress, total, id);

                // The fraction becomes a whole percent, for example 0.427 gives 43.
                int percent = Math.round(progress * 100);
                LogUtil.e(percent + "");
                builder.setProgress(100, percent, false)
                        .setContentText(contexts.getString(R.string.downloading, percent));
                // The builder is updated on every call, but the notification is only re-posted on
                // multiples of 5, so 43 is skipped and 45 is posted.
                if (percent % 5 != 0) {
                    return;
                }
                // The re-post runs on the computation scheduler; this subscription is not added to
                // subscriptions.
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {

                        notificationManager.notify(1001, builder.build());
                    }
                }).subscribeOn(Schedulers.computation())
                        .subscribe();
            }

            @Override
            public void onBefore(okhttp3.Request response, int id) {
                super.onBefore(response, id);
            }
        });
    }

}
