/*
 * Declares the MyBatis mapper for button permissions: reads by button, by list of buttons or by
 * template id, batch writes and deletes, and raw-map lookups of resources, departments and
 * channels by lists of string ids. Every method takes a tenantKey except addList and batchUpdate,
 * which take only entities.
 */
package com.zalmevel.ebuilder.form.sdk.dao.button;

import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 按钮权限
 */
@Mapper
public interface ButtonPermissionDao {
    List<ButtonPermission> getList(@Param("buttonId") Long buttonId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto searchDto);

    /**
     * The button id binds as "Id" with a capital I, so the statement must reference that name
     * rather than the Java name buttonId.
     */
    Long getButtonPermissionConditionId(@Param("Id") Long buttonId, @Param("tenantKey") String tenantKey);

    List<ButtonPermission> getListByButtonIds(@Param("list") List<Long> buttonIds, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto searchDto);

    void addList(@Param("list") List<ButtonPermission> list);

    void batchUpdate(ButtonPermission permission);

    void batchDeleteNotIn(@Param("list") List<Long> list, @Param("buttonId") Long buttonId, @Param("tenantKey") String tenantKey);

    /**
     * Takes the same id list, buttonId and tenantKey as batchDeleteNotIn; only the statement each
     * one runs differs.
     */
    void batchDeleteIn(@Param("list") List<Long> list, @Param("buttonId") Long buttonId, @Param("tenantKey") String tenantKey);

    void deleteByButtonId(@Param("tenantKey") String tenantKey, @Param("buttonId") Long buttonId);

    /**
     * Returns untyped Map rows whose keys are the column aliases the statement selects; the
     * department and channel lookups below work the same way.
     */
    List<Map> getResourcesByIds(@Param("list") List<String> idList, @Param("tenantKey") String tenantKey);

    List<Map> getDepartmentsByIds(@Param("list") List<String> idList, @Param("tenantKey") String tenantKey);

    List<Map> getChannelsByIds(@Param("list") List<String> idList, @Param("tenantKey") String tenantKey);

    /**
     * A boxed Integer return means a null result reaches the caller as null, not zero.
     */
    Integer checkChannelPermission(@Param("employeeId") String employeeId, @Param("channelId") String channelId,@Param("tenantKey") String tenantKey);

    /**
     * 获取按钮配置数量
     * @param buttonId
     * @param tenantKey
     * @return
     */
    Integer buttonPermissionCount(@Param("buttonId") Long buttonId, @Param("tenantKey") String tenantKey);

    List<ButtonPermission> getPermissionListByTempId(@Param("tempId") Long tplId, @Param("tenantKey") String tenantKey);

    /**
     * For a boolean return, MyBatis gives true when the update touches at least one row; the
     * caller supplies updateTime.
     */
    boolean deletePermissionByTempId(@Param("tempId") Long tplId, @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    /**
     *  根据按钮ids 获取其中有指定组织类型权限的按钮id
     * @param buttonIds
     * @param orgType
     * @param orgId
     * @param tenantKey
     * @return
     */
    List<Long> distinctButtonIdFilterByOrg(@Param("buttonIds")List<Long> buttonIds,@Param("orgType") String orgType, @Param("orgId") String orgId, @Param("tenantKey") String tenantKey);
}
