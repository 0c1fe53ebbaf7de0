/*
 * Carries the arguments of an import pre-check remote call: who runs it, which file, export,
 * target export and task it concerns, the import/export type, service and tenant, plus the items
 * to import and the chosen conflict handling. Lombok generates the accessors, equals, hashCode,
 * toString, a builder and both constructors.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportDetail;
import com.zalmevel.ebuilder.common.installer.dto.Conflict.ConflictImportType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Chained setters return this, so calls such as setFileId(1L).setTaskId(2L) can be joined in one
 * expression; the all-args constructor takes every non-static field in declared order, deprecated
 * ones included.
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ImportPreCheckRpcDto implements Serializable {
    /**
     * 序列号
     */
    private static final long serialVersionUID = -9223243569199727105L;

    private Long operatorId;
    private Long fileId;
    private Long exportId;
    private Long targetExportId;
    private Long taskId;
    private String ieType;
    private String service;
    private String tenantKey;
    @Deprecated
    private Map<String, List<Map<String, Object>>> dataMap;
    @Deprecated
    private List<Map<String, List<Map<String, Object>>>> dataMapList;
    @Deprecated
    private List<ExportConfig> exportConfigList;
    @Deprecated
    private Map<String, List<IdMappingRecordDTO>> tableImportIeRecordList;
    @Deprecated
    private Map<String, List<IdMappingRecordDTO>> tableCurrIeRecordList;
    private List<ImportDetail> importDetailList;
    private List<ConflictImportType> conflictImportTypeList;
}
