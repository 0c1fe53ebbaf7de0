/*
 * Declares lookups of a form's main fields and of its detail fields. Each takes a form id, an
 * operation type, a user, a needRight flag and object ids.
 */
package com.zalmevel.ebuilder.form.base.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * 连筛列支持
 */
public interface ReconbineFilterService {

    /**
     * 根据表单ID获取选人字段信息。
     *
     * @param objId 表单ID
     * @param tableAlias
     * @return 包含被引用表单相关字段信息的列表。
     */
    List<Map<String, Object>> getMainFieldsByObjId(Long formId, String oprType,SimpleEmployee user, boolean needRight,Long objId, String tableAlias,String tenantKey);
     /**
     * 根据表单ID获取表格类型字段信息。
     *
     * @param objId 表单ID
     * @return 包含被引用表单相关字段信息的列表。
     */
    List<Map<String, Object>> getDetailFieldsByObjId(Long formId, String oprType, SimpleEmployee user, boolean needRight,Long objId,Long detailObjId);

    /**
     * The same detail-field lookup, with an added detailTable argument.
     */
    List<Map<String, Object>> getDetailFieldsByObjId(Long formId, String oprType, SimpleEmployee user, boolean needRight, Long objId, Long detailObjId, Integer detailTable);

}
