/*
 * Joins a list of request ids into one comma-separated string and drops null entries; when
 * Util.isNotEmpty rejects the list, it returns null instead of a string.
 */
package com.zalmevel.ebuilder.parameterassist.workflow.list.api.rest.publicapi;

import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

//流程列表过滤无用数据接口
public class WflRequestListFilterDataRest {

    /***
     * @param requestIds
     * @param userId
     * @param tenantKey
     * @return java.lang.String
     */
    public static String buildCorrectDataCmd(List<Long> requestIds, Long userId, String tenantKey){
        String requestIdStr = null;
        if (Util.isNotEmpty(requestIds)){
            // Null elements are filtered out before conversion, so [101, null, 205] gives the two
            // converted ids joined by a single comma.
            requestIdStr = requestIds.stream().filter(Objects::nonNull)
                    .map(Util::null2String).collect(Collectors.joining(","));
        }
        return requestIdStr;
    }

}
