// Stand-in for the Salesforce Marketing Cloud SDK's PushMessageManager (push service, not served by
// any registry). A Marketing Cloud push is a RemoteMessage whose data has "_sid" = "SFMC". The push
// token and the handled messages are kept in public fields and logged; nothing is shown or sent.
package com.salesforce.marketingcloud.messages.push;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushMessageManager {
    private static final String TAG = "PushMessageManager";

    /** The last token given to setPushToken, or null. */
    public volatile String pushToken;
    /** Every Marketing Cloud push given to handleMessage, in order. */
    public final List<RemoteMessage> handledMessages = Collections.synchronizedList(new ArrayList<>());

    public static boolean isMarketingCloudPush(RemoteMessage message) {
        return message != null && "SFMC".equals(message.getData().get("_sid"));
    }

    public void setPushToken(String token) {
        pushToken = token;
        Log.i(TAG, "push token " + token);
    }

    /** Records the message when it is a Marketing Cloud push; returns whether it was. */
    public boolean handleMessage(RemoteMessage message) {
        if (!isMarketingCloudPush(message)) {
            return false;
        }
        handledMessages.add(message);
        Log.i(TAG, "handled push " + message.getData());
        return true;
    }
}
