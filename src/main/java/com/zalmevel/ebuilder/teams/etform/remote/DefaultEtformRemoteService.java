/*
 * Implements EtformRemoteService with no behaviour: every method ignores its arguments and returns
 * null, not an empty list or map.
 */
package com.zalmevel.ebuilder.teams.etform.remote;

import com.zalmevel.common.form.excel.model.RelateData;
import com.zalmevel.common.form.layout.FieldLayout;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleBrowserParam;
import com.zalmevel.ebuilder.teams.etform.table.app.bean.App;
import com.zalmevel.ebuilder.teams.etform.table.data.bean.SimpleData;
import com.zalmevel.ebuilder.teams.etform.table.obj.bean.SimpleObj;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 默认实现，无任何功能
 *
 */
public class DefaultEtformRemoteService implements EtformRemoteService {

    /**
     * Both getEbuilderValueByNames overloads return null, so a caller that iterates the map
     * without a null check throws NullPointerException.
     */
    @Override
    public Map<String, RelateData> getEbuilderValueByNames(Set<String> names, Long objId, SimpleEmployee currentEmployee) {
        return null;
    }

    @Override
    public Map<String, RelateData> getEbuilderValueByNames(Set<String> names, FieldLayout fieldLayout, SimpleEmployee currentEmployee) {
        return null;
    }

    /**
     * The three virtual-field queries return null rather than an empty field list, so callers have
     * to treat null as no virtual fields.
     */
    @Override
    public List<FormField> getVirtualFormFields(Long objId, SimpleEmployee currentUser) {
        return null;
    }

    @Override
    public List<FormField> getVirtualFormFieldsForFilter(Long fieldValue, SimpleEmployee currentUser) {
        return null;
    }

    @Override
    public List<FormField> getVirtualFormFieldsForRelateConfig(Long fieldValue, SimpleEmployee currentUser) {
        return null;
    }

    /**
     * This returns null instead of the filtered input, so a caller that replaces its field list
     * with the result loses the original fields.
     */
    @Override
    public List<FormField> filterOutVirtualEbuilderFields(List<FormField> fieldList, SimpleEmployee currentUser) {
        return null;
    }

    /**
     * 获取应用列表
     *
     * @param simpleEmployee
     * @return java.util.List<com.zalmevel.ebuilder.teams.etform.table.app.bean.App>
     */
    @Override
    public List<App> getApps(SimpleEmployee simpleEmployee) {
        // No apps are returned, whatever employee is passed.
        return null;
    }

    /**
     * 获取表单列表
     *
     * @param tenantKey
     * @param appId     应用id
     * @param pageNo    当前页
     * @param pageSize  每页总数
     * @return java.util.List<com.zalmevel.ebuilder.teams.etform.table.obj.bean.SimpleObj>
     */
    @Override
    public List<SimpleObj> getObjs(String tenantKey, Long appId, Integer pageNo, Integer pageSize) {
        // The tenant key, app id and paging arguments are not read, and null is returned for any
        // page.
        return null;
    }

    /**
     * With no mapping from object id to form id, a null Long reaches the caller, and unboxing it
     * to long throws NullPointerException.
     */
    @Override
    public Long getFormId(String tenantKey, Long objId) {
        return null;
    }

    /**
     * 获取表单列表
     *
     * @param tenantKey 租户信息
     * @param appId     应用id
     * @param objName   表名称
     * @param pageNo    起始页
     * @param pageSize  页数
     * @return java.util.List<com.zalmevel.ebuilder.teams.etform.table.obj.bean.SimpleObj>
     */
    @Override
    public List<SimpleObj> getObjs(String tenantKey, Long appId, String objName, Integer pageNo, Integer pageSize) {
        return null;
    }

    /**
     * The requested data ids are not looked up, and the result is null even for an empty id list.
     */
    @Override
    public List<SimpleData> getDatasByIds(String tenantKey, Long employeeId, Long objId, List<Long> dataIds) {
        return null;
    }

    @Override
    public List<SimpleData> getDatas(SimpleBrowserParam simpleBrowserParam) {
        return null;
    }

    /**
     * A single-record lookup also yields null, which callers cannot tell apart from a record that
     * was not found.
     */
    @Override
    public SimpleData getData(String tenantKey, Long employeeId, Long dataId) {
        return null;
    }
}
