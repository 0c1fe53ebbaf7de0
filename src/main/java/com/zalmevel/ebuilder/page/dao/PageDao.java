package com.zalmevel.ebuilder.page.dao;

import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * An app's pages (ebdp_page), as the page service answers the form service.
 */
@Mapper
public interface PageDao {

    /**
     * tenantKey may be null here, as listByPageIds passes it.
     */
    List<PageEntity> listByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    List<Long> listIdsByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);
}
