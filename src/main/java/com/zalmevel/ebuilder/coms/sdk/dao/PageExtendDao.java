package com.zalmevel.ebuilder.coms.sdk.dao;

import com.zalmevel.ebuilder.common.module.designer.entity.PageExtendedEntity;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Reading of page extension rows by the component SDK (ebdd_page_extend). */
@Mapper
public interface PageExtendDao {

    PageExtendedEntity getExtendByPageId(@Param("pageId") Long pageId);

    /**
     * For callers that know only the component, not its page id.
     */
    PageExtendedEntity getPageExtendByCompId(@Param("compId") String compId);
}
