// Stand-in for the host framework's PushNotificationEvent (com.hp.eos): an event carrying a push
// action, dispatched to the Lua side through GlobalSandbox.dispatchEvent.
package com.hp.eos.android.event.notification;

public class PushNotificationEvent {
    private final String action;

    public PushNotificationEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "PushNotificationEvent(" + action + ")";
    }
}
