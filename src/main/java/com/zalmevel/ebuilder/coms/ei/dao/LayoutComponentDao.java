/*
 * Declares the database access used when an application's designer data is published or imported.
 * The first two methods collect an app's page and form extension ids, which match the extendIds
 * parameters of the component, page dataset and master component queries. Updates write back
 * component configs, dataset sources and master components in batches. Every list method takes a
 * tenant key, while the update and insert methods take only the rows.
 */
package com.zalmevel.ebuilder.coms.ei.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.common.module.designer.entity.CodeExecLogEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentPropEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Reading and rewriting of the designer data of an application when it is published or imported. */
@Mapper
public interface LayoutComponentDao {

    /**
     * Returns the page extension ids of one app within the tenant.
     */
    List<Long> listEbPageExtendedIds(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);

    /**
     * Returns the form extension ids of one app within the tenant.
     */
    List<Long> listEbFormExtendedIds(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);

    List<CodeExecLogEntity> listExeLogs(@Param("tenantKey") String tenantKey);

    /**
     * Loads components for the given extension ids, with noFlushCompTypes passed as a separate
     * list of component types.
     */
    List<LayoutComponentEntity> listComponentByExtendId(@Param("extendIds") List<Long> extendIds, @Param("noFlushCompTypes") List<String> noFlushCompTypes, @Param("tenantKey") String tenantKey);

    /**
     * Accepts both explicit dataset ids and extension ids.
     */
    List<PageDatasetEntity> listPageDataset(@Param("ids") List<Long> ids, @Param("extendIds") List<Long> extendIds, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> listLayoutComponent(@Param("compIds") List<String> compIds, @Param("tenantKey") String tenantKey);

    /**
     * Each map is one component row; the whole list goes in one call.
     */
    void updateLayoutComponentConfig(@Param("comps") List<Map<String, Object>> comps);

    void updatePageDatasetSource(@Param("datasets") List<PageDatasetEntity> datasets);

    /**
     * Paged: the Page argument sets the page number and size, and MyBatis-Plus fills in the
     * records and total before returning it.
     */
    Page<MasterComponentEntity> listMasterComponent(Page<MasterComponentEntity> page, @Param("tenantKey") String tenantKey);

    List<MasterComponentEntity> listMasterComponentByExtendId(@Param("extendIds") List<Long> extendIds, @Param("tenantKey") String tenantKey);

    void updateMasterComponent(@Param("masters") List<MasterComponentEntity> masters);

    List<LayoutComponentPropEntity> listByCompIds(@Param("compIds") List<String> compIds, @Param("tenantKey") String tenantKey);

    /**
     * Finds property rows by their values, from which the owning component ids can be read.
     */
    List<LayoutComponentPropEntity> listCompIdsByPropValues(@Param("propValues") List<String> propValues, @Param("tenantKey") String tenantKey);

    /**
     * Paged like listMasterComponent.
     */
    Page<LayoutComponentPropEntity> listCustomLink(Page<LayoutComponentPropEntity> page, @Param("tenantKey") String tenantKey);

    /**
     * Inserts all given property rows in one call.
     */
    void batchInsert(@Param("props") List<LayoutComponentPropEntity> props);
}
