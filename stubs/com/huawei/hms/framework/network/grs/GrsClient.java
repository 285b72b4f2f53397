// Stand-in for the vendor mobile services' route-lookup client (vendor code; it asks the vendor's
// route servers for a service's host in a country). No route server can be reached here: every
// lookup finds no route ("" / onCallBackFail), so callers take their own fallback host.
package com.huawei.hms.framework.network.grs;

import android.content.Context;

public class GrsClient {
    /** Error code of a lookup that found no route. */
    public static final int NO_ROUTE = -1;

    public GrsClient(Context context, GrsBaseInfo info) {
    }

    public String synGetGrsUrl(String serviceName, String key) {
        return "";
    }

    public void ayncGetGrsUrl(String serviceName, String key, IQueryUrlCallBack callback) {
        callback.onCallBackFail(NO_ROUTE);
    }

    /** Drops cached routes; none are cached. */
    public boolean forceExpire() {
        return true;
    }
}
