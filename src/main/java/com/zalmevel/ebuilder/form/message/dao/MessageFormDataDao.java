/*
 * MyBatis mapper for the data that reminder messages are built from: form objects and fields,
 * employees, departments and groups, receivers bounded by a show-level range, a bill's field
 * values, templates, role members, external contacts and detail-table rows. Most methods take a
 * tenant key, but it is bound under differing names (tenant_key, tenantKey, tenantkey), and each
 * must match the name used in the SQL mapping. Rows come back as hutool CaseInsensitiveMap, so
 * callers can read columns without caring about the letter case the database returns.
 */
package com.zalmevel.ebuilder.form.message.dao;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.zalmevel.ebuilder.form.remind.TableField;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 用于构建组装前端使用的数据
 */
@Mapper
public interface MessageFormDataDao {


    /**
     * Returns one form object row for an id within a tenant. MyBatis yields null when no row
     * matches.
     */
    CaseInsensitiveMap<String, Object> getEbdfObj(@Param("id") Long id, @Param("tenant_key") String tenant_key);

    /**
     * 根据id查询人员
     *
     * @param id
     * @return
     */
    CaseInsensitiveMap<String, Object> getEmployee(@Param("id") Long id, @Param("tenant_key") String tenantKey);

    /**
     * 根据id查询组织
     *
     * @param id
     * @return
     */

    CaseInsensitiveMap<String, Object> getDepartment(@Param("id") Long id, @Param("tenant_key") String tenant_key);

    /**
     * 根据id查询组
     *
     * @param id
     * @return
     */
    CaseInsensitiveMap<String, Object> getGroup(@Param("id") Long id, @Param("tenant_key") String tenantKey);

    /**
     * 获取表字段
     *
     * @param id
     * @param tenantKey
     * @return
     */
    List<CaseInsensitiveMap<String, Object>> getFormField(@Param("id") Long id, @Param("tenant_key") String tenantKey);

    /**
     * Looks up fields by object id rather than by form id. getFormFieldByObjIdPhysical below is
     * the physical-table counterpart with the same parameters.
     */
    List<CaseInsensitiveMap<String, Object>> getFormFieldByObjId(@Param("obj_id") Long objId, @Param("tenant_key") String tenantKey);

    /**
     * 获取表字段
     *
     * @param objId
     * @param tenantKey
     * @return
     */
    List<CaseInsensitiveMap<String, Object>> getFormFieldByObjIdPhysical(@Param("obj_id") Long objId, @Param("tenant_key") String tenantKey);

    /**
     * 根据人员ids集合查询所有人员集合
     *
     * @param ids
     * @param tenantKey
     * @return
     */
    List<CaseInsensitiveMap<String, Object>> getEmployeeAvater(@Param("dataIds") Set<Long> ids, @Param("tenant_key") String tenantKey);

    /**
     * The formId argument is bound under the name fromId, so the SQL must refer to fromId. Results
     * map to TableField objects rather than to case-insensitive maps.
     */
    List<TableField> getPhysicalFieldIdToDbNameByFormId(@Param("fromId") Long formId, @Param("tenant_key") String tenantKey);

    /**
     * 获取接受者[user]
     *
     * @param id
     * @param tenantKey
     * @param minShowLevel
     * @param maxShowLevel
     * @return
     */
    CaseInsensitiveMap<String, Object> getReceiverByUser(@Param("id") Long id, @Param("tenant_key") String tenantKey,
                                                         @Param("minShowLevel") Integer minShowLevel,
                                                         @Param("maxShowLevel") Integer maxShowLevel
    );

    /**
     * 获取接受者[user]
     *
     * @param ids
     * @param tenantKey
     * @return
     */
    List<CaseInsensitiveMap<String, Object>> getReceiverByUsers(@Param("ids") List<Long> ids, @Param("tenant_key") String tenantKey,
                                                                @Param("minShowLevel") Integer minShowLevel,
                                                                @Param("maxShowLevel") Integer maxShowLevel
    );

    /**
     * 获取接受者[user]
     *
     * @param ids
     * @param tenantKey
     * @return
     */
    List<CaseInsensitiveMap<String, Object>> getReceiverByUsersAndDep(@Param("ids") List<Long> ids, @Param("tenant_key") String tenantKey,
                                                                      @Param("minShowLevel") Integer minShowLevel,
                                                                      @Param("maxShowLevel") Integer maxShowLevel,
                                                                      @Param("depId")Long depId
    );

    /**
     * 获取接受者[Department]
     *
     * @param departmentId
     * @param tenantKey
     * @return
     */
    List<CaseInsensitiveMap<String, Object>> getReceiverByDepartment(@Param("departmentid") Long departmentId, @Param("tenant_key") String tenantKey,
                                                                     @Param("minShowLevel") Integer minShowLevel,
                                                                     @Param("maxShowLevel") Integer maxShowLevel
    );

    /**
     * 获取接受者[Department]
     *
     * @param depIds
     * @param tenantKey
     * @return
     */
    List<CaseInsensitiveMap<String, Object>> getReceiverByDepartments(@Param("depIds") List<Long> depIds, @Param("tenant_key") String tenantKey,
                                                                      @Param("minShowLevel") Integer minShowLevel,
                                                                      @Param("maxShowLevel") Integer maxShowLevel
    );

    /**
     * Virtual organisation ids are bound under the same depIds name as in
     * getReceiverByDepartments, with the same two show-level bounds.
     */
    List<CaseInsensitiveMap<String, Object>> getReceiverByVirtualOrgIds(@Param("depIds") List<Long> depIds, @Param("tenant_key") String tenantKey,
                                                                        @Param("minShowLevel") Integer minShowLevel,
                                                                        @Param("maxShowLevel") Integer maxShowLevel
    );

    /**
     * Only the tenant and the two show-level bounds are passed, so no id narrows this receiver
     * query.
     */
    List<CaseInsensitiveMap<String, Object>> getReceiverAll(@Param("tenant_key") String tenantKey,
                                                            @Param("minShowLevel") Integer minShowLevel,
                                                            @Param("maxShowLevel") Integer maxShowLevel
    );

    /**
     * 获取接受者[Group]
     *
     * @param channel
     * @param tenantKey
     * @return
     */
    List<CaseInsensitiveMap<String, Object>> getReceiverByGroup(@Param("channel") Long channel, @Param("tenant_key") String tenantKey,
                                                                @Param("minShowLevel") Integer minShowLevel,
                                                                @Param("maxShowLevel") Integer maxShowLevel
    );

    /**
     * 查询特为或者人/组/部门对应的数据
     *
     * @param billId
     * @param fieldId
     * @param tenantKey
     * @return
     */
    List<Long> getFormFieldValues(@Param("billid") Long billId, @Param("fieldId") Long fieldId, @Param("tenant_key") String tenantKey);

    /**
     * 渲染关键字[普通字段]
     *
     * @param billId
     * @param fieldId
     * @param tenantKey
     * @return
     */
    List<CaseInsensitiveMap<String, Object>> getNormalFieldValue(@Param("billid") Long billId, @Param("fieldId") Long fieldId, @Param("tenant_key") String tenantKey);

    /**
     * 渲染富文本关键字[文本,超链接,图片...]
     *
     * @param billId
     * @param fieldId
     * @param tenantKey
     * @return
     */
    List<CaseInsensitiveMap<String, Object>> getRichTextFieldValue(@Param("billid") Long billId, @Param("fieldId") Long fieldId, @Param("tenant_key") String tenantKey);

    /**
     * 获取模板[钉钉获取模板id]
     *
     * @param objId     表单id
     * @param tenantKey
     * @return
     */
    CaseInsensitiveMap<String, Object> getDnTemplate(@Param("obj_id") String objId, @Param("tenantkey") String tenantKey);

    /**
     * Binds the tenant as tenantKey, not tenant_key, takes a roleLevel with the role id, and
     * returns plain employee ids rather than maps.
     */
    List<Long> getEmpByRoleId(@Param("tenantKey") String tenantKey, @Param("roleId") Long roleId,@Param("roleLevel") Integer roleLevel);

    /**
     * 查询外部联系人
     * @param tenantKey
     * @return
     */
    List<CaseInsensitiveMap<String, Object>> getReceiverExternalAll(@Param("tenant_key") String tenantKey);


    /**
     * Returns a boxed Long, so an object with no matching row gives null, and unboxing that into a
     * long would throw.
     */
    Long getFormIdByObjId(@Param("objId") Long objId,@Param("tenantKey") String tenantKey);

    /**
     * Detail-table form ids come back as strings, although the parent form id is passed as a Long.
     */
    List<String> getDetailTableFormIds(@Param("formId")Long formId,@Param("tenantKey") String tenantKey);

    /**
     * The caller supplies the table name, which decides which detail table is read. Rows are
     * matched by form_data_id and tenant.
     */
    List<CaseInsensitiveMap<String,Object>> getDetailDataList(@Param("tableName")String tableName,@Param("form_data_id") Long formDataId,@Param("tenantKey") String tenantKey);

    /**
     * Returns a single String for a detail form id, or null when no row matches.
     */
    String getDetailTable(@Param("detailFormId") Long detailFormId,@Param("tenantKey")String tenantKey);







}
