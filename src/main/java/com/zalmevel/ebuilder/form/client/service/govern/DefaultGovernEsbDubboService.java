/*
 * Implements GovernEsbDubboService with results that ignore every argument:
 * checkIsPhysicalTableByObjId returns false and each other method returns null. Nothing is
 * created, saved or read. The three write methods return null instead of a saved FormDataDto, and
 * every lookup of IDs, field values, option rows or record maps yields null rather than an empty
 * collection.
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
 * 治理端获取表单数据默认实现
 *
 */
public class DefaultGovernEsbDubboService implements GovernEsbDubboService {
    @Override
    public FormDataDto createFormData(Long objId, FormDataDto formDataDto, SimpleEmployee employee) {
        return null;
    }

    @Override
    public FormDataDto saveFormData(Long objId, FormDataDto formDataDto, SimpleEmployee employee) {
        return null;
    }

    @Override
    public FormDataDto saveFieldData(Long objId, FormDataDto formDataDto, SimpleEmployee employee) {
        return null;
    }

    /**
     * Returns a null Boolean. Assigning it to a primitive boolean or testing it directly in an if
     * unboxes it and throws NullPointerException, so callers should compare it with Boolean.TRUE.
     */
    @Override
    public Boolean checkEditRight(Long appId) {
        return null;
    }

    @Override
    public Map<String, Long> getFieldId(Long objId, String tenantKey) {
        return null;
    }

    @Override
    public Map<String, String> getGovernFieldIds(Long app_id, String name, String tenant_key,
                                                 AppSettingEnum appSettingEnum) {
        return null;
    }

    /**
     * This overload is keyed by obj_id instead of name. Both variants take (Long, X, String,
     * AppSettingEnum), so a call that passes a literal null as the second argument is ambiguous
     * and needs a cast to pick one.
     */
    @Override
    public Map<String, String> getGovernFieldIds(Long app_id, Long obj_id, String tenant_key,
                                                 AppSettingEnum appSettingEnum) {
        return null;
    }

    /**
     * Returns a null Long; unboxing it into a primitive long throws NullPointerException.
     */
    @Override
    public Long getObjId(Long appId, String name, String tenantKey) {
        return null;
    }

    @Override
    public Long getObjIdByTag(Long appId, String tag, String tenantKey) {
        return null;
    }

    @Override
    public Map<String, String> getGovernMainFieldIds(Long app_id, String name, String tenant_key,
                                                     AppSettingEnum appSettingEnum) {
        return null;
    }

    @Override
    public Map<String, String> getGovernDetailFieldIds(Long app_id, String name,
                                                       String tenant_key, AppSettingEnum appSettingEnum) {
        return null;
    }

    @Override
    public String getFieldValue(Long billid, Long fieldId, String tenantKey) {
        return null;
    }

    /**
     * Returns false for any objId and tenantKey. Because the result is a primitive, it never needs
     * a null check, unlike the other lookups here.
     */
    @Override
    public boolean checkIsPhysicalTableByObjId(Long objId, String tenantKey) {
        return false;
    }

    @Override
    public List<CaseInsensitiveMap<String, Object>> getFieldOption(Long fieldId, String tenantKey) {
        return null;
    }

    @Override
    public List<CaseInsensitiveMap<String, Object>> getOptionContent(Long objId, Long formDataId, String tenantKey,
                                                                     boolean isPhysical) {
        return null;
    }

    @Override
    public Map<String, Object> getDataByDataId(Long objId, Long dataId, String tenantKey, boolean isPhysical) {
        return null;
    }

    /**
     * Returns null even though the declared type is CaseInsensitiveMap. This override takes
     * tenantKey first, unlike the neighbouring read methods, which take it after the IDs.
     */
    @Override
    public CaseInsensitiveMap<String, Object> getDataByFormDataId(String tenantKey, Long objId, Long formDataId,
                                                  boolean isPhysical) {
        return null;
    }

    @Override
    public Map<String, Object> getData(Long formDataId, String tenantKey, boolean isPhysical) {
        return null;
    }

    @Override
    public List<CaseInsensitiveMap<String, Object>> getSubFormField(Long formId, String tenantKey) {
        return null;
    }

    @Override
    public List<CaseInsensitiveMap<String, Object>> getSubFormFieldContent(Long objId, Long formDataId, String tenantKey, boolean isPhysical) {
        return null;
    }

    /**
     * Returns null for any FormParam and user. The list variant below takes only a loose parameter
     * map and also returns null.
     */
    @Override
    public Map<String, Object> getFormData(FormParam params, SimpleEmployee user) {
        return null;
    }

    @Override
    public Map<String, Object> getFormDataList(Map<String, Object> param) {
        return null;
    }
}
