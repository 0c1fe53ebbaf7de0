/*
 * MyBatis mapper over page layout rows. Each @Param name is the key the mapped SQL statement uses
 * for that argument. Every read takes a tenantKey along with the page ids, layout ids or terminal
 * type it selects by. Writes either create one or many PageLayoutEntity rows and update one, or
 * set a single column (thumbnail file id, e-code id, source code or delete type) for a layout or
 * page. Those single-column writes take tenantKey and a caller-supplied updateTime.
 */
package com.zalmevel.ebuilder.designer.sdk.dao;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.designer.vo.ThumbnailVO;
import java.sql.Timestamp;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Layouts of pages, one per terminal (ebdd_page_layout). */
@Mapper
public interface PageLayoutDao {

    List<PageLayoutEntity> listLayoutByPageId(@Param("pageId") Long pageId, @Param("tenantKey") String tenantKey);

    List<PageLayoutEntity> listLayoutByPageIds(@Param("pageIds") List<Long> pageIds, @Param("tenantKey") String tenantKey);

    List<PageLayoutEntity> listByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    /**
     * Returns a single entity, so under MyBatis no matching row yields null and more than one
     * matching row raises an error. isNoTenantPage reaches the statement as a plain boolean.
     */
    PageLayoutEntity getLayoutByPageId(@Param("pageId") Long pageId, @Param("terminalType") TerminalType terminalType, @Param("isNoTenantPage") boolean isNoTenantPage, @Param("tenantKey") String tenantKey);

    /**
     * Takes a list of page ids and returns ThumbnailVO rows rather than layout entities.
     */
    List<ThumbnailVO> listThumbnailByPageId(@Param("pageIds") List<Long> pageIds, @Param("tenantKey") String tenantKey);

    /**
     * Returns the thumbnail as a String, the same type that saveThumbnail accepts as fileId.
     */
    String getThumbnailByLayoutId(@Param("layoutId") Long layoutId, @Param("tenantKey") String tenantKey);

    List<Long> listPageIdByLayoutIds(@Param("layoutIds") List<Long> layoutIds, @Param("tenantKey") String tenantKey);

    int getPageLayoutCount(@Param("pageId") Long pageId, @Param("tenantKey") String tenantKey);

    void create(@Param("layout") PageLayoutEntity layout);

    void batchCreate(@Param("layouts") List<PageLayoutEntity> layouts);

    void update(@Param("layout") PageLayoutEntity layout);

    void saveThumbnail(@Param("layoutId") Long layoutId, @Param("fileId") String fileId, @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey);

    void saveEcodeId(@Param("pageId") Long pageId, @Param("terminalType") TerminalType terminalType, @Param("ecodeId") Long ecodeId, @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey);

    void saveSourceCode(@Param("pageId") Long pageId, @Param("terminalType") TerminalType terminalType, @Param("sourceCode") String sourceCode, @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey);

    void changeDeleteTypeByPageId(@Param("pageId") Long pageId, @Param("deleteType") int deleteType, @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey);
}
