/*
 * Static methods for followed and tagged request lists that each return a string without shared
 * state. The two attention methods return the constant 10000000000000000L as text, the tag methods
 * return the converted tagId, and getTodoListTree returns the converted subordinate id from its
 * parameter entity.
 */
package com.zalmevel.ebuilder.parameterassist.workflow.list.api.rest.publicapi;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.workflow.common.entity.list.requestlist.RequestListParamVoEntity;

public class WflRequestListOfAttentionRest {
    /**
     * @description: 获取关注的流程系统总数
     */
    public static String getAttentionedRequestCount(String tenantKey, long userId, String orderPara) {
        // String.valueOf on a long literal always gives its decimal digits, whatever tenant, user
        // and order arguments are passed.
        return String.valueOf(10000000000000000L);
    }

    /**
     * @description: 获取关注的流程列表
     * @param pageSize
     * @param pageNo 
     */
    public static String getAttentionedRequest(String tenantKey, long userId,int pageSize, int pageNo, String orderPara) {
        return String.valueOf(10000000000000000L);
    }

    /**
     * @description: 获取标签列表
     * @param tagId
     */
    public static String getTagedRequestListCount(String tenantKey, long tagId, long userId, String orderPara) {
        return Util.null2String(tagId);

    }

    /**
     * @description: 获取标签流程列表
     * @param tagId 
     * @param pageSize
     * @param pageNo 
     * @param orderPara 
     */
    public static String getTagedRequest(String tenantKey, long tagId, long userId, int pageSize, int pageNo, String orderPara) {
        return Util.null2String(tagId);
    }

    /**
     * @description: 获取待办代办列表树形结构
     */
    public static String getTodoListTree(String tenantKey, long userId, RequestListParamVoEntity listParamVoEntity) {
        // listParamVoEntity must not be null, because getSubordinateId() is called on it directly.
        return Util.null2String(listParamVoEntity.getSubordinateId());
    }
}
