// Stand-in for the maker's Alipay wrapper: there is no Alipay here, so pay() reports payFail() on the main thread,
// unless a test has called TestPayments.setPaid(true).
package com.valdeza.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AliPay {
    private final PayListener listener;
    private final String orderInfo;

    public AliPay(PayListener listener, String orderInfo, Activity activity) {
        this.listener = listener;
        this.orderInfo = orderInfo;
    }

    public void pay() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TestPayments.isPaid()) {
                    listener.paySuccess();
                } else {
                    listener.payFail();
                }
            }
        });
    }
}
