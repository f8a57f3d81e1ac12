// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** What an offline push carries, and doNotify to show it as a system notification. */
public class TIMOfflinePushNotification {
    private static final String CHANNEL = "tim_offline_push";
    private final String title;
    private final String content;
    private final TIMConversationType conversationType;
    private final String conversationId;
    private final String senderIdentifier;

    TIMOfflinePushNotification(String title, String content, TIMConversationType conversationType,
                               String conversationId, String senderIdentifier) {
        this.title = title;
        this.content = content;
        this.conversationType = conversationType;
        this.conversationId = conversationId;
        this.senderIdentifier = senderIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getSenderIdentifier() {
        return senderIdentifier;
    }

    public void doNotify(Context context, int iconResId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title).setContentText(content).setSmallIcon(iconResId).setAutoCancel(true);
        manager.notify(CHANNEL, (conversationType + conversationId).hashCode(), builder.build());
    }
}
