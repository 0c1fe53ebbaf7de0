/*
 * Stand-in for the platform export-import (ei) library: ExportConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * How one table is exported and imported (one row of the export config of a module): which rows, columns and
 * keys, and how ids are rebuilt. configDetail holds the JSON of {@link ExportConfigDetail}.
 */
@Data
public class ExportConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String eId;
    private String module;
    private String serviceName;
    private String ietype;
    private String subIetype;
    private String iOrder;
    private String schema;
    private String queryTableSchema;
    private String sqlTablePrefix;
    private String tableName;
    private String tableType;
    private String primaryKey;
    private String primaryKeyRule;
    private String foreignKey;
    private String reverseForeignKey;
    private String extraChainRelations;
    private String selectContent;
    private String fromContent;
    private String whereCondition;
    private String subWhereCondition;
    private String cacheWhereCondition;
    private String whereServiceName;
    private String orderBy;
    private String excludeColumn;
    private String createTimeOld;
    private String columnCache;
    private String cacheColumnConvertRule;
    private String imgField;
    private String specFiled;
    private String ecodeId;
    private String jsonPriColumn;
    private String notPriGenColumn;
    private String updateNotPriGenColumn;
    private String tenantKeyColumn;
    private String deleteTypeColumn;
    private String compareColumns;
    private String triggerIntercept;
    private Integer trends;
    private String existUpdate;
    private String updateCompareColumn;
    private Integer batchNum;
    private String updateCacheClearRule;
    private Integer updateIgnore;
    private String updateExcludeColumn;
    private String hisFieldMap;
    private String createTimeColumn;
    private String creatorColumn;
    private String updateTimeColumn;
    private String updaterColumn;
    private String configDetail;
    private ExportConfigDetail configDetailBean;

    // Both spellings are read by callers; Lombok makes neither when one exists (it compares names ignoring case).
    public String getEId() {
        return eId;
    }

    public String geteId() {
        return eId;
    }

    public String getIOrder() {
        return iOrder;
    }

    public String getiOrder() {
        return iOrder;
    }

    /** The detail bean: parsed from configDetail the first time, an empty one when there is none. */
    public ExportConfigDetail getConfigDetailBean() {
        if (configDetailBean == null) {
            configDetailBean = StringUtils.isNotBlank(configDetail)
                    ? JSONObject.parseObject(configDetail, ExportConfigDetail.class) : new ExportConfigDetail();
        }
        return configDetailBean;
    }

    /** This config as the export-import library reads it. */
    public ExportConfig convertEiExportConfig() {
        return this;
    }

    // Read by the installer, named and spelled as in its own (deprecated) ExportConfig bean.
    private Integer optType;
    private String ebappid;
    private String multiForeignKey;
    private String orgConfig;
    private String rootColumn;
    private String columnContentReplace;
    private String isBaseData;
    private String errorIgnore;
    private String enableIdDbMap;
    private String displayField;

    // Lombok makes no setIOrder/getIetype beside these (it compares names ignoring case): both spellings by hand.
    public void setiOrder(String iOrder) {
        this.iOrder = iOrder;
    }

    public void setIOrder(String iOrder) {
        this.iOrder = iOrder;
    }

    public String getIetype() {
        return ietype;
    }

    public String getIeType() {
        return ietype;
    }

    public String getForeginKey() {
        return foreignKey;
    }

    public void setForeginKey(String foreignKey) {
        this.foreignKey = foreignKey;
    }
}
