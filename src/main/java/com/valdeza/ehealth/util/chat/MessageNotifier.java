/*
 * Turns incoming chat messages into a system notification while the app is in the background. The
 * single instance registers itself as an observer of MessageEvent when it is created, so messages
 * reach it only once the class has been initialised. Each message goes from update to
 * showNotification, which filters it and then posts or replaces one notification. Tapping the
 * notification opens MainActivity, and cancelNotification removes it.
 */
package com.valdeza.ehealth.util.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.MessageEvent;
import com.valdeza.ehealth.model.entity.tim.CustomMessage;
import com.valdeza.ehealth.model.entity.tim.FriendProfile;
import com.valdeza.ehealth.model.entity.tim.FriendshipInfo;
import com.valdeza.ehealth.model.entity.tim.GroupTipMessage;
import com.valdeza.ehealth.model.entity.tim.Message;
import com.valdeza.ehealth.model.entity.tim.MessageFactory;
import com.valdeza.ehealth.ui.activity.MainActivity;
import com.valdeza.ehealth.util.AppIconHelper;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMMessage;

import java.util.Observable;
import java.util.Observer;

/**
 * @brief 新消息通知
 * 
 */
public class MessageNotifier implements Observer
{
    private static final String TAG = "d";
    /**
     * With one fixed id, each new notification replaces the previous one instead of stacking, and
     * cancelNotification clears whichever one is showing.
     */
    private final int NOTIFICATION_ID = 1;
    private static int unusedCount;

    private void showNotification(TIMMessage message)
    {
        // Messages the factory cannot convert, and group tip messages, never produce a
        // notification.
        Message msg = MessageFactory.getMessage(message);
        if (msg == null) {
            return;
        }
        
        if (msg instanceof GroupTipMessage) {
            return;
        }

        // Ordinary messages always count as notifiable; only a custom message can opt out through
        // its own flag.
        boolean isNotification = true;
        if (msg instanceof CustomMessage) {
            isNotification = ((CustomMessage)msg).isNotification();
        }

        // All of these must hold: the app is not in the foreground, the conversation is a group or
        // one-to-one chat, someone else sent the message, the receive option is not
        // receive-without-notify, and the message is notifiable. For example, a one-to-one message
        // that arrives while the app is visible shows nothing.
        if (message != null
                && !AppForegroundTracker.getInstance().isForeground()
                && (message.getConversation().getType() == TIMConversationType.Group
                || message.getConversation().getType() == TIMConversationType.C2C)
                && !message.isSelf()  // 是非己方发送
                && message.getRecvFlag()!= TIMGroupReceiveMessageOpt.ReceiveNotNotify
                && isNotification) {

            String name = msg.getSender();  // 发送者
            // The sender id is replaced by the friend's profile name when a profile is known;
            // otherwise the raw id becomes the title.
            if (name != null) {
                FriendProfile profile = FriendshipInfo.getInstance().getProfile(name);
                if (profile != null) {
                    name = profile.getName();
                }
            }
            
            String subTitle = msg.getSummary();
            Log.d(TAG, "recv msg " + name + "---" + subTitle);

            NotificationManager notificationManager = (NotificationManager) ISATApplication
                    .getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ISATApplication.getInstance());
            Intent intent = new Intent(ISATApplication.getInstance(), MainActivity.class);
            // These flags bring an existing MainActivity to the top instead of starting another
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(ISATApplication.getInstance(), 0, intent, 0);
            builder.setContentTitle(name)
                    .setContentText(subTitle)
                    .setContentIntent(pendingIntent)
                    .setTicker(name + ":" + subTitle)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(AppIconHelper.getAppIconResId());
            
            // Auto-cancel is added after building so the notification disappears once tapped;
            // DEFAULT_ALL supplies the default sound, vibration and lights.
            Notification notification = builder.build();
            //设置自动取消
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    public void cancelNotification() {
        ((NotificationManager) ISATApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NOTIFICATION_ID);
    }

    @Override
    public void update(Observable observable, Object data)
    {
        if (observable instanceof MessageEvent)
        {
            // The observable passes the received TIMMessage as its data; a null payload is
            // ignored.
            TIMMessage msg = (TIMMessage) data;
            if (msg != null) {
                showNotification(msg);
            }
        }
    }

    private static MessageNotifier INSTANCE = new MessageNotifier();

    public static MessageNotifier getInstance()
    {
        return INSTANCE;
    }

    private MessageNotifier()
    {
        // Registration runs when the static instance is created during class initialisation.
        MessageEvent.getInstance().addObserver(this);
    }
}
