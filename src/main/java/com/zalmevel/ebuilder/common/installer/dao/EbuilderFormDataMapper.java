/*
 * MyBatis mapper over the form and app data the installer reads and updates. Most reads take a
 * list of ids and return rows as hutool CaseInsensitiveMaps, so a column can be looked up as id or
 * ID alike. Most of those reads are paired with an update that takes one key plus the new values.
 * Parameters without @Param are bound by position, so changing their order changes what the mapped
 * statement receives.
 */
package com.zalmevel.ebuilder.common.installer.dao;

import cn.hutool.core.map.CaseInsensitiveMap;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermission;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbuilderFormDataMapper {
    List<CaseInsensitiveMap<String, Object>> getFormFieldMap(List<Object> arg0);

    void updateFormFieldParentIdById(Long arg0, String arg1);

    List<CaseInsensitiveMap<String, Object>> getWfpAddActionMap(List<Object> arg0);

    void updateWfpAddActionById(Long arg0, String arg1, String arg2);

    List<CaseInsensitiveMap<String, Object>> getWfpFieldMappingList(List<Object> arg0);

    /**
     * Returns one row: null when none matches, and MyBatis throws TooManyResultsException when
     * more than one does.
     */
    CaseInsensitiveMap<String, Object> getEbdfFieldInfo(Long arg0);

    void updateWfpFieldMappingById(Long arg0, String arg1, String arg2, String arg3);

    List<CaseInsensitiveMap<String, Object>> getEbuilderViewDesignerByIds(List<Object> arg0);

    /**
     * MyBatis keys mapped statements by method name, so this and the three-argument overload run
     * the same statement, and only this form binds viewId.
     */
    void updateEbuilderViewDesigner(@Param("id") Long id, @Param("pageId") Long pageId, @Param("viewId") Long viewId, @Param("compStr") String compStr);

    /** As above, the view id left as it is (the form service's installer). */
    void updateEbuilderViewDesigner(@Param("id") Long id, @Param("pageId") Long pageId, @Param("compStr") String compStr);

    List<CaseInsensitiveMap<String, Object>> getDataAssociationMap(List<Object> arg0);

    void updateDataAssociationById(Long arg0, String arg1);

    List<CaseInsensitiveMap<String, Object>> getListFieldActionMap(List<Object> arg0);

    void updateListFieldActionById(Long arg0, String arg1);

    void batchUpdateEncryptExportDetail(List<Long> arg0);

    void batchUpdateEncryptShareDetail(List<Long> arg0);

    List<CaseInsensitiveMap<String, Object>> getButtonActionMap(List<Object> arg0);

    /**
     * Takes a primitive long, unlike the other updates, so passing a null Long throws
     * NullPointerException at the call when it is unboxed.
     */
    void updateButtonActionById(long arg0, String arg1);

    List<CaseInsensitiveMap<String, Object>> getCreatorPermissions(List<Object> arg0);

    /**
     * Single-value read: null when no row matches, and TooManyResultsException from MyBatis when
     * several do.
     */
    String getPermissionKey(String arg0);

    List<CaseInsensitiveMap<String, Object>> getObjDatas(String arg0);

    /** Adds the "everyone may view" permission to each of the lists that has no member permission. */
    void addAllListPermissionWhereMissing(List<Long> listIds);

    // the form service's installer and physical tables: the members its callers use
    List<Map<String, Object>> noAllPermisionList(@Param("listIds") List<Long> listIds);

    /**
     * The list is bound under the name listPermissions, which is the name the mapped statement
     * uses for it.
     */
    void batchAddListPermission(@Param("listPermissions") List<ListPermission> listPermissions);

    List<CaseInsensitiveMap<String, Object>> getAppRefWorkflow(@Param("appRefWorkflowIds") List<Object> appRefWorkflowIds);

    /**
     * Keyed by workflow id, not by a row id like the other updates.
     */
    void updateAppRefWorkflowByWorkflowId(@Param("relatekey") Long relatekey, @Param("workflowid") Long workflowid);

    List<CaseInsensitiveMap<String, Object>> getEsbcustomOutformTable(@Param("customOutformTableIds") List<Object> customOutformTableIds);

    void updateEsbcustomOutformTableById(@Param("id") Long id, @Param("setFormId") Long setFormId);

    List<String> queryTableNamesStartWith(@Param("tableName") String tableName);
}
