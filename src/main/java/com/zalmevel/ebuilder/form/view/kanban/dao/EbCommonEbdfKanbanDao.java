/*
 * Declares the MyBatis data access for kanban views and their field options. It covers inserting a
 * kanban and loading one by id, counting and listing views for an object within a tenant, reading
 * option rows for a field, and renaming or deleting a view. MyBatis generates the implementation
 * of this @Mapper interface at runtime. Where @Param is present, its value is the name the SQL
 * statement uses for that argument.
 */
package com.zalmevel.ebuilder.form.view.kanban.dao;

import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfKanban;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfOption;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonEbdfKanbanDao {

    int insert(EbdfKanban ebdfKanban);

    EbdfKanban selectByPrimaryKey(Long id);

    int getCount(@Param("objId") Long objId, @Param("tenantKey")String tenantKey, @Param("thirdPartyFlag") Integer thirdPartyFlag);

    List<ViewList> getList(@Param("tenantKey")String tenantKey, @Param("objId") Long objId, @Param("thirdPartyFlag") Integer thirdPartyFlag);

    List<EbdfOption> selectSystemOptionsByField(@Param("fieldId") String fieldId, @Param("tenantKey")String tenantKey);

    List<Map<String, Object>> getOptionValuesMap(@Param("form_data_id")String formDataId, @Param("fieldId")String kanbanFieldId);

    void renameMul(@Param("viewId") Long viewId, @Param("viewName") String viewName, @Param("nameLabelId") Long nameLabelId, @Param("tenantKey")String tenantKey, @Param("updateTime")Date updateTime);

    /**
     * The Java argument id reaches the SQL as viewId, the same name renameMul uses.
     */
    void deleteByKanbanId(@Param("viewId")Long id, @Param("tenantKey")String tenantKey, @Param("updateTime")Date updateTime);

    List<ViewList> getListByIds(@Param("tenantKey")String currentTenantKey, @Param("ids") List<Long> ids);
}
