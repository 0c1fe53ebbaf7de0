/*
 * MyBatis mapper that loads one PageDatasetEntity by page id, dataset id and tenant key, each
 * bound to the mapper statement under its @Param name.
 */
package com.zalmevel.ebuilder.coms.dev.base.dao;

import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface PageDatasetDao {
    PageDatasetEntity getPageDataSetEntity(@Param("pageId") Long pageId,
                                           @Param("datasetId") Long datasetId,
                                           @Param("tenantKey") String tenantKey);

}
