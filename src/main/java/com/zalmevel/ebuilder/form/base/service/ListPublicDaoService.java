/*
 * Declares one lookup: a form's list detail fields for a tenant, with a suffix argument.
 */
package com.zalmevel.ebuilder.form.base.service;

import com.zalmevel.ebuilder.form.common.entity.list.ListField;

import java.util.List;

public interface ListPublicDaoService {

    /**
     *  获取表单组件对应的未读字段(查询条件回显表单名称等非自定义字段)
     * @param formId
     * @param tenantKey
     * @return
     */
    List<ListField> getListDetailFields(Long formId, String tenantKey, String suffix);
}
