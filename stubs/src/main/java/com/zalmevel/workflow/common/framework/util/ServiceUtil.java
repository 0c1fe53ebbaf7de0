// Stand-in for ServiceUtil of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.framework.util;

import com.zalmevel.loom.core.util.ApplicationContextUtil;
import com.zalmevel.workflow.common.entity.org.WeaUser;

/** The program's service bean of a type, for the given user. */
public class ServiceUtil {
    public static <T> T getService(Class<T> type, WeaUser user) {
        return ApplicationContextUtil.getBean(type);
    }
}
