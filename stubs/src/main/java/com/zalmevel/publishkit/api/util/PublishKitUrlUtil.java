// Stand-in for PublishKitUrlUtil of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.util;

import org.springframework.stereotype.Component;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Page URLs of published apps: the app id carried as a parameter, the business id read back. */
@Component
public class PublishKitUrlUtil {
    private static final Pattern BUSINESS_ID = Pattern.compile("[?&]businessId=([^&#]+)");
    private static final Pattern LAST_NUMBER = Pattern.compile("/(\\d+)(?:[/?#]|$)");

    /** Appends appId=<appId> to a URL that points at one of the business ids (and has no appId yet). */
    public String appendAppIdToUrl(String url, String appId, List<String> businessIds) {
        if (url == null || appId == null || appId.isEmpty() || url.contains("appId=")) {
            return url;
        }
        boolean matches = businessIds == null || businessIds.isEmpty() || businessIds.stream().anyMatch(url::contains);
        if (!matches) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "appId=" + appId;
    }

    /** The businessId parameter of a URL, else its last numeric path segment, else null. */
    public String getBusinessIdFormUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher m = BUSINESS_ID.matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        String last = null;
        Matcher n = LAST_NUMBER.matcher(url);
        while (n.find()) {
            last = n.group(1);
        }
        return last;
    }
}
