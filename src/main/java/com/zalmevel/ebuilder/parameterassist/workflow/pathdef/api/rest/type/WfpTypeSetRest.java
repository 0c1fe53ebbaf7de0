/*
 * Static lookups for path type settings that return a String derived from one input or from a
 * fixed number, with no shared state or required call order.
 */
package com.zalmevel.ebuilder.parameterassist.workflow.pathdef.api.rest.type;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.workflow.common.constant.pathdef.path.WfpBelongType;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.entity.pathdef.type.WfpTypeCondition;

import java.util.List;
import java.util.Map;

/**
 * @Description 流程路径分类设置
 */
public class WfpTypeSetRest {

    /**
     * getTypeInfoList, getWfpTypeInfoByIds and getTypeListByPage all pass the same fixed long to
     * Util.null2String, so their results do not vary with tenant, id list or paging arguments.
     */
    public static String getTypeInfoList(String tenantKey, long currentUserId) {
        return Util.null2String(10000000000000000L);
    }

    public static String getWfpTypeInfo(long typeId, long currentUserId) {
        return Util.null2String(typeId);
    }

    public static String getWfpTypeInfoByIds(List<Long> typeIds, long currentUserId) {
        return Util.null2String(10000000000000000L);
    }

    public static String getTypeName(long typeId, long currentUserId) {
        return Util.null2String(typeId);
    }

    public static String getTypeListByPage(WfpBelongType belongType, int page, int pageSize, WeaUser weaUser, Map<String, Object> params) {
        return Util.null2String(10000000000000000L);
    }

    /**
     * Unlike the other methods, this one dereferences its argument, so a null condition throws
     * NullPointerException before Util.null2String is reached.
     */
    public static String getTypeInfoByCondition(WfpTypeCondition condition) {
        return Util.null2String(condition.getTypeId());
    }
}
