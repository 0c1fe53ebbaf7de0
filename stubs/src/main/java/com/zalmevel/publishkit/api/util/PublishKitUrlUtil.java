// Stand-in for PublishKitUrlUtil of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.util;

import java.util.List;

public class PublishKitUrlUtil {
    public String appendAppIdToUrl(String arg0, String arg1, List<String> arg2) {
        return null;
    }
    public String getBusinessIdFormUrl(String arg0) {
        return null;
    }
}
