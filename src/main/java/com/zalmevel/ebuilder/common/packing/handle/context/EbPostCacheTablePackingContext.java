/*
 * A context subtype for the step that runs after a table's data is cached. It carries the table
 * name, the cached export rows, the columns to keep per table, and the segment's exConfig as a
 * map. The constructor copies run identity, including the transfer and custom-parameter maps, from
 * an EbuilderPackingContext. It also takes the table name from an ExportConfig and parses the
 * packing context's config string through convertExConfig. subClassFlag defaults to
 * post_cache_table_handle, the name the base class's Jackson mapping uses for this type.
 */
package com.zalmevel.ebuilder.common.packing.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class EbPostCacheTablePackingContext extends EbPackingBaseContext implements Serializable {

    private static final long serialVersionUID = -5531864626178872259L;

    /**
     * 当前打包表名称
     */
    private String tableName;

    /**
     * 打包套件-当前打包片exConfig
     */
    private Map<String, Object> exConfig;

    /**
     * 当前缓存导出数据
     */
    private List<Map<String, Object>> dataMap;
    /**
     * 当前表需要保存的数据的字段
     */
    private Map<String, List<String>> cacheColumn;
    /**
     * 区分子类标志
     */
    private String subClassFlag = "post_cache_table_handle";

    /**
     * Three separate null guards each fill their own group of fields. A null argument leaves only
     * its own group null.
     */
    public EbPostCacheTablePackingContext(EbuilderPackingContext packingContext, ExportConfig exportConfig, List<Map<String, Object>> dataMap, Map<String, List<String>> cacheColumn) {
        if (Objects.nonNull(packingContext)) {
            super.setTaskId(packingContext.getPackingTaskId());
            super.setIetype(packingContext.getIetype());
            super.setExportId(packingContext.getExportId());
            super.setExportIds(packingContext.getExportIds());
            super.setServiceName(packingContext.getServiceName());
            super.setEmployeeId(packingContext.getEmployeeId());
            super.setUserName(packingContext.getUsername());
            super.setTenantKey(packingContext.getTenantKey());
            super.setEteamsId(packingContext.getEteamsId());
            super.setSegmentType(packingContext.getExportType());
            super.setTransferMap(packingContext.getTransferMap());
            super.setCustomParam(packingContext.getCustomParam());
        }
        // dataMap and cacheColumn are stored only when exportConfig is non-null. With a null
        // exportConfig, both are dropped even if they were passed in.
        if (Objects.nonNull(exportConfig)) {
            this.tableName = exportConfig.getTableName();
            this.dataMap = dataMap;
            this.cacheColumn = cacheColumn;
        }
        // exConfig stays null, not an empty map, when packingContext is null or its config is
        // blank. A non-blank config that fails to decode or parse yields an empty map instead, so
        // callers must handle both null and empty.
        if (Objects.nonNull(packingContext) && StringUtils.isNotBlank(packingContext.getConfig())) {
            this.exConfig = super.convertExConfig(packingContext.getConfig());
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Map<String, Object> getExConfig() {
        return exConfig;
    }

    public void setExConfig(Map<String, Object> exConfig) {
        this.exConfig = exConfig;
    }

    public List<Map<String, Object>> getDataMap() {
        return dataMap;
    }

    public void setDataMap(List<Map<String, Object>> dataMap) {
        this.dataMap = dataMap;
    }

    public Map<String, List<String>> getCacheColumn() {
        return cacheColumn;
    }

    public void setCacheColumn(Map<String, List<String>> cacheColumn) {
        this.cacheColumn = cacheColumn;
    }

    /**
     * Returns this class's own field, so the value is post_cache_table_handle unless it has been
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
