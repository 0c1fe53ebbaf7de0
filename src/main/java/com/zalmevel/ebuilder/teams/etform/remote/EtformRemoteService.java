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
 *  默认实现为{@link DefaultEtformRemoteService}
 *
 */
public interface EtformRemoteService {

    /**
     * 获取应用列表
     *
     * @param simpleEmployee
     * @return java.util.List<com.zalmevel.ebuilder.teams.etform.table.app.bean.App>
     */
    List<App> getApps(SimpleEmployee simpleEmployee);

    /**
     * 获取表单列表
     *
     * @param tenantKey
     * @param appId     应用id
     * @param pageNo    当前页
     * @param pageSize  每页总数
     * @return java.util.List<com.zalmevel.ebuilder.teams.etform.table.obj.bean.SimpleObj>
     */
    List<SimpleObj> getObjs(String tenantKey, Long appId, Integer pageNo, Integer pageSize);

    //通过objid获取formid
    Long getFormId(String tenantKey, Long objId);

    /**
     * 获取表单列表
     *
     * @param tenantKey 租户信息
     * @param appId     应用id
     * @param objName   表名称
     * @param pageNo    当前页
     * @param pageSize  每页总数
     * @return java.util.List<com.zalmevel.ebuilder.teams.etform.table.obj.bean.SimpleObj>
     */
    List<SimpleObj> getObjs(String tenantKey, Long appId, String objName, Integer pageNo, Integer pageSize);

    /**
     * 根据dataId获取web业务对象数据列表
     *
     * @param tenantKey    租户信息
     * @param currentEmpId 当前登录人信息
     * @param objId        表单id
     * @param dataIds      数据列表
     * @return java.util.List<com.zalmevel.ebuilder.teams.etform.table.data.bean.SimpleData>
     */
    List<SimpleData> getDatasByIds(String tenantKey, Long currentEmpId, Long objId, List<Long> dataIds);

    /**
     * 获取所有业务对象数据列表
     *
     * @param simpleBrowserParam
     * @return java.util.List<com.zalmevel.ebuilder.teams.etform.table.data.bean.SimpleData>
     */
    List<SimpleData> getDatas(SimpleBrowserParam simpleBrowserParam);

    /**
     * 根据dataId获取web业务对象数据
     *
     * @param tenantKey    租户信息
     * @param currentEmpId 当前登录人信息
     * @param dataId       业务对象数据id
     * @return com.zalmevel.ebuilder.teams.etform.table.data.bean.SimpleData
     */
    SimpleData getData(String tenantKey, Long currentEmpId, Long dataId);

    /**
     * ebuilder特有，根据字段名称获取字段值
     * @param names
     * @param layoutTemplateId
     * @param simpleEmployee
     * @return
     */
    Map<String,RelateData> getEbuilderValueByNames(Set<String> names, Long layoutTemplateId, SimpleEmployee simpleEmployee);
    /**
     * Same lookup as the overload above, but keyed by a FieldLayout instead of an id.
     * Implementations give the same null-versus-empty contract callers already rely on.
     */
    Map<String,RelateData> getEbuilderValueByNames(Set<String> names, FieldLayout fieldLayout, SimpleEmployee simpleEmployee);

    /**
     * 获取虚拟字段
     * @param objId：表单id
     * @param currentEmployee：当前用户
     * @return 虚拟字段列表
     */
    List<FormField> getVirtualFormFields(Long objId, SimpleEmployee currentEmployee);

    /**
     * 获取用于过滤的虚拟字段
     * @param objId:表单id
     * @param currentEmployee：当前用户
     * @return 虚拟字段列表
     */
    List<FormField> getVirtualFormFieldsForFilter(Long objId, SimpleEmployee currentEmployee);

    /**
     * 获取关联配置用的虚拟字段
     * @param objId:表单id
     * @param currentEmployee：当前用户
     * @return 虚拟字段列表
     */
    List<FormField> getVirtualFormFieldsForRelateConfig(Long objId, SimpleEmployee currentEmployee);

    /**
     * 过滤虚拟字段
     * @param fieldList：要过滤的字段列表
     * @param currentUser：当前用户
     * @return 处理后的字段列表
     */
    List<FormField> filterOutVirtualEbuilderFields(List<FormField> fieldList, SimpleEmployee currentUser);
}
