/*
 * Declares the MyBatis statements for page extension rows. They read by page ids or one page,
 * create one or many, set one version id on many pages, and change a page's delete type. The
 * @Param names are the names the mapped statements use.
 */
package com.zalmevel.ebuilder.designer.sdk.dao;

import com.zalmevel.ebuilder.common.module.designer.entity.PageExtendedEntity;
import java.sql.Timestamp;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Extension rows of pages (ebdd_page_extend). */
@Mapper
public interface PageExtendDao {

    /**
     * The withDeleted flag passes to the statement to choose whether deleted rows are included.
     */
    List<PageExtendedEntity> getExtendListByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey, @Param("withDeleted") boolean withDeleted);

    PageExtendedEntity getExtendByPageId(@Param("pageId") Long pageId, @Param("tenantKey") String tenantKey);

    void create(@Param("extend") PageExtendedEntity extend);

    void batchCreate(@Param("extendList") List<PageExtendedEntity> extendList);

    /**
     * One version id string is applied to every page id in the list, within one tenant.
     */
    void updatePageVersion(@Param("pageIds") List<Long> pageIds, @Param("versionId") String versionId, @Param("tenantKey") String tenantKey);

    /**
     * Keyed by page id with a plain int delete type and the caller's update time.
     */
    void changeDeleteTypeByPageId(@Param("pageId") Long pageId, @Param("deleteType") int deleteType, @Param("updateTime") Timestamp updateTime);
}
