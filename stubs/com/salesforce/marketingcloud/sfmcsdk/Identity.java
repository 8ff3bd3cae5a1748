// Stand-in for the Salesforce Marketing Cloud SDK's identity component (push service, not served by
// any registry): keeps the profile id it is given in the public field profileId (null until set)
// and logs it; nothing is sent anywhere.
package com.salesforce.marketingcloud.sfmcsdk;

import android.util.Log;

public class Identity {
    public volatile String profileId;

    public void setProfileId(String profileId) {
        this.profileId = profileId;
        Log.i("SFMCSdk", "profile id " + profileId);
    }
}
