/*
 * Shows a medicine reminder as a modal dialog when the launching intent carries a medicine,
 * vibrating until the dialog closes. Without a medicine it shows a dialog offering exit or IM
 * re-login instead. onCreate reads the extras into fields and picks one of the two dialogs. In the
 * reminder dialog every button dismisses, and dismissal stops the vibration and finishes the
 * activity. The confirm button maps the reminder time back to a dose position and passes it to
 * MedicinePresenter.addMedicineLog.
 */
package com.valdeza.ehealth.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.presenter.LoginPresenter;
import com.valdeza.ehealth.ui.presenter.MedicinePresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.util.ToastUtil;

import java.util.Calendar;

import org.xutils.common.util.LogUtil;

/**
 * 服药时间到提醒的Dialog
 */
public class DialogActivity extends Activity {

    /**
     * Held as a field so the dismiss listener can cancel the vibration started in onCreate; stays
     * null on the other-device path.
     */
    private Vibrator vibrator;
    MedicineInfo medicine;
    private int slotIndex;
    /**
     * Compared with each dose time formatted by DateUtil2.getTimeFormat(), so the "currentTime"
     * extra must use that same format to match.
     */
    private String reminderTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        medicine = intent.getParcelableExtra("medicineInfo");
        slotIndex = intent.getIntExtra("index",0);
        reminderTime = intent.getStringExtra("currentTime");
        // A missing medicine extra selects the other-device dialog, and no vibration is started
        // then.
        if (medicine != null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            long[] pattern = {100, 400, 100, 400};
            // The pattern alternates off and on durations in milliseconds; repeat index 2 loops
            // back to the third entry, so after the first pass it keeps cycling 100 ms off and 400
            // ms on until cancel() runs on dismiss.
            vibrator.vibrate(pattern, 2);
            showMedicineDialog();
        } else {
            showOtherDeviceDialog();
        }
    }

    private void showMedicineDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (vibrator != null) {
                    vibrator.cancel();
                }
                finish();
            }
        });
        // Only outside taps are blocked; the back key still cancels the dialog, which also reaches
        // the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setTexts(medicine.barName, getSlotLabel(slotIndex) + " " + DateUtil2.formatTime(Calendar.getInstance().getTimeInMillis()));
        dialog.setLeftButton(getString(R.string.eat_drug), ContextCompat.getColor(this, R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断这条药品是否存在
                if (medicine == null) {
                    ToastUtil.show(DialogActivity.this, "");
                    dialog.dismiss();
                    return;
                }

                // pillSec is a bracketed, comma-separated list of millisecond values; e.g.
                // "[28800000, 43200000]" becomes "28800000,43200000" and splits into two entries,
                // each of which must parse as a long.
                String pillSecs = medicine.pillSec.replaceAll("\\[","").replaceAll("\\]","").replaceAll(" ","");
                String[] pillSecArr = pillSecs.split(",");
                // One-based dose position; it stays 1 when clockSec is negative, and ends at entry
                // count plus one if no entry matches.
                int index = 1;
                if(medicine.clockSec > -1){
                    for(String pillSec : pillSecArr){
                        //获取服药提醒准确时间
                        long pillMs = Long.valueOf(pillSec) - medicine.clockSec*1000L;
                        long pillTime = Long.valueOf(pillSec);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(pillMs);
                        String format = DateUtil2.getTimeFormat().format(calendar.getTime());
                        LogUtil.i("看下提醒的时间：" + format + " 获取的秒数：" + pillTime);
                        // The first entry whose shifted time formats to reminderTime fixes index;
                        // a match on the second entry leaves index at 2.
                        if(format.equals(reminderTime)){
                            break;
                        }
                        index++;
                    }
                }
                new MedicinePresenter().addMedicineLog(medicine.mhisId, DateUtil2.formatDateTime(Calendar.getInstance().getTime()),index);
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.cancel), ContextCompat.getColor(this, R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }



    /**
     * Neither the back key nor outside taps close it, so only the two buttons dismiss it, and
     * dismissal finishes the activity.
     */
    public void showOtherDeviceDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTexts(getString(R.string.im_login_other_device),null);
        dialog.setLeftButton(getString(R.string.exit), ContextCompat.getColor(ISATApplication.getInstance(), R.color.black), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityLauncher.openMainPageRelogin(DialogActivity.this, true);
            }
        });
        dialog.setRightButton(getString(R.string.relogin), ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e(DialogActivity.this + "");
                dialog.dismiss();
                // IM re-login is attempted only when cached user info exists; otherwise the button
                // just closes the activity.
                UserInfo userInfo = ISATApplication.getUserInfo();
                if (userInfo != null) {
                    LoginPresenter loginPresenter = new LoginPresenter();
                    loginPresenter.loginIm(userInfo.userId, userInfo.imUserSign);
                }
            }
        });
    }

    /**
     * Maps a slot position to the label put before the reminder time; positions outside 0 to 8
     * fall to the default branch.
     */
    public String getSlotLabel(int index) {

        switch (index) {
            case 0:
                return "";
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return "";
            case 4:
                return "";
            case 5:
                return "";
            case 6:
                return "";
            case 7:
                return "";
            case 8:
                return "";

            default:
                return "";
        }
    }
}
