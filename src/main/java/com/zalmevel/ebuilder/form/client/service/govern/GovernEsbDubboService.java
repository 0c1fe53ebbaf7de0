/*
 * Declares the form-data contract used on the governance side. It creates and saves FormDataDto
 * records for an employee, checks edit rights per app, and resolves entity IDs and field-ID maps
 * by app, name, tag or objId with an AppSettingEnum. It also reads field values, option rows,
 * record maps and sub-form rows per tenant. Several reads take an isPhysical flag that
 * checkIsPhysicalTableByObjId can supply for the same objId.
 */
package com.zalmevel.ebuilder.form.client.service.govern;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.param.FormParam;
import com.zalmevel.ebuilder.form.common.entity.appsetting.enums.AppSettingEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * 治理端获取表单数据服务
 */
public interface GovernEsbDubboService {

    /**
     * 创建表单数据
     */
    FormDataDto createFormData(Long objId, FormDataDto formDataDto, SimpleEmployee employee);

    /**
     * 保存表单数据
     */
    FormDataDto saveFormData(Long objId, FormDataDto formDataDto, SimpleEmployee employee);

    /**
     * 保存表单数据（特定字段）
     */
    FormDataDto saveFieldData(Long objId, FormDataDto formDataDto, SimpleEmployee employee);

    /**
     * 校验编辑权限
     */
    Boolean checkEditRight(Long appId);

    /**
     * Returns field IDs as Long values keyed by String, unlike the getGovern*FieldIds methods,
     * which map to String values.
     */
    Map<String, Long> getFieldId(Long objId, String tenantKey);

    /**
     * 根据名称获取字段id
     */
    Map<String, String> getGovernFieldIds(Long appId, String name, String tenantKey, AppSettingEnum appSettingEnum);

    /**
     * 根据实体ID获取字段id
     */
    Map<String, String> getGovernFieldIds(Long appId, Long objId, String tenantKey, AppSettingEnum appSettingEnum);


    /**
     * 根据名称获取实体ID
     */
    Long getObjId(Long appId, String name, String tenantKey);

    /**
     * 根据标签获取实体ID
     */
    Long getObjIdByTag(Long appId, String tag, String tenantKey);

    /**
     * The main and detail variants share the signature of the name-based getGovernFieldIds, so
     * callers pick between them by method name alone.
     */
    Map<String, String> getGovernMainFieldIds(Long appId, String name, String tenantKey, AppSettingEnum appSettingEnum);

    Map<String, String> getGovernDetailFieldIds(Long appId, String name, String tenantKey, AppSettingEnum appSettingEnum);

    String getFieldValue(Long billid, Long fieldId, String tenantKey);

    boolean checkIsPhysicalTableByObjId(Long objId, String tenantKey);

    List<CaseInsensitiveMap<String, Object>> getFieldOption(Long fieldId, String tenantKey);

    List<CaseInsensitiveMap<String, Object>> getOptionContent(Long objId, Long formDataId, String tenantKey, boolean isPhysical);

    Map<String, Object> getDataByDataId(Long objId, Long dataId, String tenantKey, boolean isPhysical);

    /**
     * tenantKey comes first here, while the other read methods take it after the IDs. Swapping a
     * String and a Long argument will not compile, but objId and formDataId are both Long and can
     * be swapped silently.
     */
    CaseInsensitiveMap<String, Object> getDataByFormDataId(String tenantKey,Long objId, Long formDataId, boolean isPhysical);

    Map<String, Object> getData(Long formDataId, String tenantKey, boolean isPhysical);

    List<CaseInsensitiveMap<String, Object>> getSubFormField(Long formId, String tenantKey);

    List<CaseInsensitiveMap<String, Object>> getSubFormFieldContent(Long objId, Long formDataId, String tenantKey, boolean isPhysical);


    Map<String, Object> getFormData(FormParam params, SimpleEmployee user);

    Map<String, Object> getFormDataList(Map<String, Object> param);
}
