/*
 * Opens an SMS app through an ACTION_SENDTO intent with the recipient set from the phone number
 * and the body passed as the "sms_body" extra.
 */
package com.valdeza.ehealth.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 短信工具类, 包含了发送短信的功能
 */
public class SmsUtils {
    /**
     * 发送短信
     */
    public static void sendSms(Context ctx, String phone, String content) {
        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);
        // Throws ActivityNotFoundException when no installed app handles the smsto: scheme.
        ctx.startActivity(intent);
    }
}
