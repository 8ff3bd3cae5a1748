/*
 * Receives Firebase Cloud Messaging push messages and routes them in one of two ways. Messages
 * that the Marketing Cloud SDK recognizes are logged as a "campaign_details" analytics event and
 * then handed to that SDK's push manager, once the SDK and its push module report ready. Any other
 * message becomes a local notification only when it carries a data payload. Its title and text
 * come from data keys, and a notification block overrides them when present. sendNotification
 * ensures the channel exists, then builds a notification that opens the activity with the data as
 * extras.
 */
package com.hp.marykay.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hp.marykay.MaryKayActivity;
import com.hp.marykay.R;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import java.util.Map;

public class MyFcmMessageService extends FirebaseMessagingService {
    static String TAG = MyFcmMessageService.class.getSimpleName();

    /**
     * A fixed id means each new notification replaces the previous one if it is still shown.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = "";
        String title = "";
        String color = null;
        Log.i("Notification_test", remoteMessage + "");

        if (PushMessageManager.isMarketingCloudPush(remoteMessage)) {
            Log.i("Notification_test", remoteMessage + "");
            // The SDK calls back asynchronously, and the listeners capture remoteMessage to use
            // once both SDK and push module are ready.
            SFMCSdk.requestSdk(new SFMCSdkReadyListener() {
                @Override
                public void ready(SFMCSdk sfmcSdk) {
                    sfmcSdk.mp(new PushModuleReadyListener() {
                        @Override
                        public void ready(PushModuleInterface pushModuleInterface) {
                            Bundle params = new Bundle();
                            Map<String, String> sfmcData = remoteMessage.getData();
                            // The journey id is copied only when a journey name is present.
                            if (sfmcData.containsKey("sfmc_journey_name"))  {
                                params.putString("sfmc_journey_name", sfmcData.get("sfmc_journey_name"));
                                params.putString("sfmc_journey_id", sfmcData.get("sfmc_journey_id"));
                            }
                            if (sfmcData.containsKey("sfmc_activity_name")) {
                                params.putString("campaign", sfmcData.get("sfmc_activity_name"));
                            }

                            // Source and medium are set on every campaign event, whether or not
                            // journey or activity keys exist.
                            params.putString("source", "sfmc");
                            params.putString("medium", "push_notification");
                            Log.i("Notification_test param", params.toString());
                            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("campaign_details", params);
                            // Handed to the SDK's push manager only after the analytics event has
                            // been logged.
                            pushModuleInterface.getPushMessageManager().handleMessage(remoteMessage);
                        }
                    });
                }
            });
        } else {

            Log.d(TAG, "From: " + remoteMessage.getFrom());
            Bundle bundle = null;
            // The bundle is built only from a non-empty data map; a message with only a
            // notification block leaves it null and shows nothing here.
            if (!remoteMessage.getData().isEmpty()){
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                bundle = new Bundle();
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }

                // Text falls back from "message" to "body" to an empty string; for example, data
                // {body: "Hi"} gives "Hi".
                message = remoteMessage.getData().get("message");
                if (message == null) {
                    message = remoteMessage.getData().get("body");
                    if (message == null) {
                        message = "";
                    }
                }

                title = remoteMessage.getData().get("title");
                if (title == null) {
                    title = "";
                }


            }
            // Notification block values replace any taken from data, even when getBody or getTitle
            // return null.
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                message = remoteMessage.getNotification().getBody();
                title = remoteMessage.getNotification().getTitle();
                color = remoteMessage.getNotification().getColor();
            }
            if(bundle!=null)
                sendNotification(message, title, color, bundle);
        }
    }

    /**
     * Uses msg as both the collapsed text and the expanded BigTextStyle text. A tap opens the
     * activity and auto-cancel removes the notification.
     */
    private void sendNotification(String msg, String title, String color, Bundle data) {
        Log.i("push", "sendNotification");
        createChannel();
        NotificationManager mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MaryKayActivity.class);
        Bundle ndata = new Bundle();

        // Keys are lowercased, so keys such as "Title" and "title" collide and the one iterated
        // last wins.
        for (String key: data.keySet())
        {
            ndata.putString(key.toLowerCase(), data.getString(key));
        }

        intent.putExtras(ndata);

        // Clears the existing task so the activity starts fresh with these extras on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Log.i("push", "put extras");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced by the latest message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder notification = null;
        // Before API 26 the builder takes no channel; from API 26 it uses "channelID", the id
        // created in createChannel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this);
        } else {
            notification = new Notification.Builder(this, "channelID");
        }
        // Default color, kept when color is null or Color.parseColor throws.
        int colorValue = 0xffdd6f95;

        // Parse errors are ignored so the default color stays.
        try {
            if (color != null)
                colorValue = Color.parseColor(color);
        } catch (Throwable t) {

        }

        notification
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(msg))
                .setColor(colorValue)
                .setAutoCancel(true)
                .setContentText(msg);
        notification.setContentIntent(contentIntent);
        Notification n = notification.build();

        mNotificationManager.notify(NOTIFICATION_ID, n);
    }

    /**
     * Runs before every notification. Creating a channel that already exists leaves its importance
     * as the user or system set it.
     */
    public void createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        CharSequence name = "name";
        String description = "Description";
        // High importance lets notifications on this channel appear as heads-up alerts.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel("channelID", name, importance);
        mChannel.setDescription(description);
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mChannel);
    }
}
