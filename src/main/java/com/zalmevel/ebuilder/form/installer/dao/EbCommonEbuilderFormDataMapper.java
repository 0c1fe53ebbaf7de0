/*
 * MyBatis mapper for install-time lookups and updates on designer views, data associations, list
 * permissions, encrypt details, app-workflow links and outform tables. MyBatis supplies the method
 * bodies, and each @Param name is the placeholder its SQL refers to. Most lookups return hutool
 * CaseInsensitiveMap rows, so callers can read columns without matching their case.
 */
package com.zalmevel.ebuilder.form.installer.dao;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermission;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface EbCommonEbuilderFormDataMapper {

    List<CaseInsensitiveMap<String, Object>> getEbuilderViewDesignerByIds(@Param("ebdvids") Collection<Object> ebdvids);

    void updateEbuilderViewDesigner(@Param("id")Long id, @Param("pageId")Long pageId, @Param("compStr")String compStr);

    List<CaseInsensitiveMap<String, Object>> getDataAssociationMap(@Param("associationids") Collection<Object> associationids);

    void updateDataAssociationById(@Param("id")Long id, @Param("pageId")String pageId);

    /**
     * Unlike the other lookups, this one returns plain maps, so column keys must be read with
     * their exact case.
     */
    List<Map<String, Object>> noAllPermisionList(@Param("listIds")List<Long> listIds);

    void batchAddListPermission(@Param("listPermissions")List<ListPermission> listPermissions);

    void batchUpdateEncryptExportDetail(@Param("newObjIds")List<Long> newObjIds);

    void batchUpdateEncryptShareDetail(@Param("newObjIds")List<Long> newObjIds);

    void updateAssociationMigrateFlag(List<Long> objIds);

    List<CaseInsensitiveMap<String, Object>> getAppRefWorkflow(@Param("appRefWorkflowIds") Collection<Object> appRefWorkflowIds);

    void updateAppRefWorkflowByWorkflowId(@Param("relatekey")Long relatekey, @Param("workflowid")Long workflowid);

    List<CaseInsensitiveMap<String, Object>> getEsbcustomOutformTable(@Param("customOutformTableIds") Collection<Object> customOutformTableIds);

    void updateEsbcustomOutformTableById(@Param("id")Long id, @Param("setFormId")Long setFormId);

    List<String> queryTableNamesStartWith(@Param("tableName") String tableName);
}
