/*
 * Declares the remote contract for reading form field definitions and saving form data, both
 * driven by parameter maps and answered with WeaResult maps. The getFields overloads add a
 * tenant-dataset flag and then a PublicFieldDto; handleFormDataDetial builds a FormDataDetailDto
 * from raw table values.
 */
package com.zalmevel.ebuilder.form.remote.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;

import java.util.Map;

public interface EbCommonEBDataSetService {

    public WeaResult<Map<String, Object>> getFields(Map<String, Object> params);

    public WeaResult<Map<String, Object>> getFields(Map<String, Object> params, boolean isTenantDataSet);

    public WeaResult<Map<String, Object>> getFields(Map<String, Object> params, boolean isTenantDataSet, PublicFieldDto publicFieldDto);

    public WeaResult<Map<String, Object>> saveFormData(Map<String, Object> params);

    public FormDataDetailDto handleFormDataDetial(Long tableId, Object tableValues, Long currentUserId, Map logParseParamsMap, Map params);
}
