package com.zalmevel.ebuilder.form.base.service;

import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * 连筛列支持
 */
public interface ReconbineFilterVformService {

    /**
     * 根据表单ID获取选人字段信息。
     *
     * @param objId 表单ID
     * @param tableAlias
     * @return 包含被引用表单相关字段信息的列表。
     */
    List<Map<String, Object>> getMainFieldsByObjId(@ElogPrimaryKey Long objId, String tenantKey, SimpleEmployee user, Long formId, String tableAlias, boolean includeHiddenField, Integer cardType);

    /**
     * 根据表单ID获取选人字段信息。
     *
     * @param objId 表单ID
     * @param tableAlias
     * @param needRight
     * @return 包含被引用表单相关字段信息的列表。
     */
    List<Map<String, Object>> getMainFieldsByObjId(Long objId, String tenantKey, SimpleEmployee user, Long formId,String tableAlias, boolean needRight);

    /**
     * 根据表单ID获取选人字段信息。
     *
     * @param objId 表单ID
     * @param tableAlias
     * @return 包含被引用表单相关字段信息的列表。
     */
    List<Map<String, Object>> getMainFieldsByObjId(Long objId, String tenantKey, SimpleEmployee user,Long formId, String tableAlias);
     /**
     * 根据表单ID获取表格类型字段信息。
     *
     * @param objId 表单ID
     * @return 包含被引用表单相关字段信息的列表。
     */
    List<Map<String, Object>> getDetailFieldsByObjId(Long objId, String tenantKey, SimpleEmployee user, Long formId,Long detailObjId);

    /**
     * 根据表单ID获取表单信息（描述，名称等）
     * @param objId 表单ID
     * @return 包含被引用表单相关字段信息的列表。
     */
    List<Map<String, Object>> getDetailFormByObjId(Long objId, SimpleEmployee user,String tenantKey);
}
