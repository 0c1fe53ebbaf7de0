/*
 * A context subtype that carries a QueryDatasMapper together with run identity copied from an
 * EbuilderPackingContext. When the packing context is null, the copy is skipped, but the mapper is
 * still stored. subClassFlag defaults to dao_switch_handle, the name the base class's Jackson
 * mapping uses for this type.
 */
package com.zalmevel.ebuilder.common.packing.handle.context;

import com.zalmevel.ebuilder.common.packing.dao.QueryDatasMapper;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;

import java.io.Serializable;
import java.util.Objects;

public class EbPackingDaoSwitchContext extends EbPackingBaseContext implements Serializable {
    private static final long serialVersionUID = 5391968577577842720L;

    private QueryDatasMapper queryDatasMapper;

    /**
     * 区分子类标志
     */
    private String subClassFlag = "dao_switch_handle";

    /**
     * Copies the list exportIds but not the single exportId, and segmentType is filled from
     * getExportType. The mapper is stored even when packingContext is null.
     */
    public EbPackingDaoSwitchContext(EbuilderPackingContext packingContext, QueryDatasMapper queryDatasMapper) {
        if (Objects.nonNull(packingContext)){
            super.setTaskId(packingContext.getPackingTaskId());
            super.setIetype(packingContext.getIetype());
            super.setExportIds(packingContext.getExportIds());
            super.setServiceName(packingContext.getServiceName());
            super.setEmployeeId(packingContext.getEmployeeId());
            super.setUserName(packingContext.getUsername());
            super.setTenantKey(packingContext.getTenantKey());
            super.setEteamsId(packingContext.getEteamsId());
            super.setSegmentType(packingContext.getExportType());
        }
        this.queryDatasMapper = queryDatasMapper;
    }

    public EbPackingDaoSwitchContext() {

    }

    /**
     * Stores only the mapper; every base identity field stays null.
     */
    public EbPackingDaoSwitchContext(QueryDatasMapper queryDatasMapper) {
        this.queryDatasMapper = queryDatasMapper;
    }

    public QueryDatasMapper getQueryDatasMapper() {
        return queryDatasMapper;
    }

    public void setQueryDatasMapper(QueryDatasMapper queryDatasMapper) {
        this.queryDatasMapper = queryDatasMapper;
    }

    /**
     * Returns this class's own field, so the value is dao_switch_handle unless it has been
     * replaced.
     */
    @Override
    public String getSubClassFlag() {
        return this.subClassFlag;
    }

    @Override
    public void setSubClassFlag(String subClassFlag) {
        this.subClassFlag = subClassFlag;
    }
}
