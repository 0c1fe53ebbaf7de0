/*
 * Declares the MyBatis mapper for button actions: MyBatis builds the implementation from mapped
 * statements, and each @Param name is the name those statements use for that argument. Most reads
 * and deletes are scoped by a button id or action id together with a tenantKey.
 * getActionsNoTenantKey, getDataRuleActions, getEsbActions and the editor-table methods take no
 * tenant argument at all.
 */
package com.zalmevel.ebuilder.form.sdk.dao.button;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 按钮操作Dao
 */
@Mapper
public interface ButtonActionDao {
    List<ButtonAction> getList(@Param("buttonId") Long buttonId, @Param("tenantKey") String tenantKey);

    /**
     * The ids arrive as a String[] bound under "ids", unlike getButtonActionByIds, which takes a
     * List<Long>.
     */
    List<ButtonAction> getListByIds(@Param("ids") String[] btnActionIds, @Param("tenantKey") String tenantKey);

    List<ButtonAction> getActionsNoTenantKey(@Param("list") List<Long> buttonIds);

    ButtonAction getActionById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    List<ButtonAction> getByButtonIds(@Param("list") List<Long> buttonIds, @Param("tenantKey") String tenantKey);

    void addList(@Param("list") List<ButtonAction> list);

    void batchUpdate(ButtonAction action);

    void batchDeleteNotIn(@Param("list") List<Long> list, @Param("buttonId") Long buttonId, @Param("tenantKey") String tenantKey);

    void deleteByButtonId(@Param("tenantKey") String tenantKey, @Param("buttonId") Long buttonId);

    /**
     * For a boolean return on a delete, MyBatis reports true when at least one row was affected.
     */
    boolean deleteById(@Param("tenantKey") String tenantKey, @Param("id") Long id);

    Integer getNum(@Param("sql") String sql);

    /**
     * Takes a startNum/endNum window and no tenantKey.
     */
    List<ButtonAction> getDataRuleActions(@Param("startNum") Integer startNum, @Param("endNum") Integer endNum);

    /**
     * The return type is primitive int, so if the statement yields null MyBatis throws a
     * BindingException instead of returning zero; the same holds for the two order queries below.
     */
    int getNewShowOrder(@Param("buttonId") Long buttonId, @Param("tenantKey") String tenantKey);

    int getDeleteOrder(@Param("buttonId") Long buttonId, @Param("tenantKey") String tenantKey);

    int getSystemActionOrder(@Param("buttonId") Long buttonId, @Param("tenantKey") String tenantKey);

    Obj getObjByActionId(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    List<ButtonAction> getEsbActions();

    Integer updateEditorTableAdd(List<Long> ids);

    Integer updateEditorTableAddAll();

    List<Map<String, Object>> selectEditorTableAdd();

    List<ButtonAction> getUrlButtonActionList(@Param("objId") String objId, @Param("tenantKey") String tenantKey);

    /**
     * Like updateEditorTableAdd, the lone list argument binds under the default "list" and
     * "collection" names.
     */
    void batchUpdateActions(List<ButtonAction> actions);

    List<ButtonAction> getButtonActionByIds(@Param("ids") List<Long> buttonActionId, @Param("tenantKey") String tenantKey);

    List<ButtonAction> queryButtonActions(@Param("objIds") List<Long> objIds, @Param("tenantKey") String tenantKey);

    List<ButtonAction> queryButtonActionsByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);

    List<ButtonAction> queryAllUrlButtonActions(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);

}
