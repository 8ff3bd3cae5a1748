// Stand-in for the Salesforce Marketing Cloud SDK's PushModuleInterface (push service, not served by
// any registry): the push module, which hands out its PushMessageManager.
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;

public interface PushModuleInterface {
    PushMessageManager getPushMessageManager();
}
