/*
 * Declares the MyBatis statements for master template components. They list by module, category
 * and layout type or by ids, find one by id and read the highest order in a category. They also
 * create, update, update the config only, and bulk-delete with the caller's update time. The
 * @Param names are the names the mapped statements use.
 */
package com.zalmevel.ebuilder.designer.sdk.dao;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import java.sql.Timestamp;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Master (template) components (ebdd_master_component). */
@Mapper
public interface MasterTemplateDao {

    /**
     * The withConfig flag passes to the statement; category and layoutType may narrow the list.
     */
    List<MasterComponentEntity> list(@Param("tenantKey") String tenantKey, @Param("belongModule") BelongModule belongModule, @Param("category") Long category, @Param("layoutType") LayoutType layoutType, @Param("withConfig") boolean withConfig);

    /**
     * The withDeleted flag passes to the statement to choose whether deleted rows are included.
     */
    List<MasterComponentEntity> listByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey, @Param("withDeleted") boolean withDeleted);

    MasterComponentEntity findById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    /**
     * Returns a boxed Integer, so a category with no rows can give null, which must be checked
     * before it is used as a number.
     */
    Integer getMaxOrder(@Param("category") Long category, @Param("tenantKey") String tenantKey, @Param("layoutType") LayoutType layoutType);

    void create(@Param("master") MasterComponentEntity master);

    void update(@Param("master") MasterComponentEntity master);

    /**
     * Takes the whole entity, as update does; it is a separate statement of its own.
     */
    void updateConfig(@Param("master") MasterComponentEntity master);

    void batchDelete(@Param("ids") List<Long> ids, @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey);
}
