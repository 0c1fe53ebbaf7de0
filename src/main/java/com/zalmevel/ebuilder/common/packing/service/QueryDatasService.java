/*
 * Declares the reading side of packing: the rows of the exported tables for a task, the field map
 * of one table, the export configs that drive the reading, and their contrast variant.
 */
package com.zalmevel.ebuilder.common.packing.service;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.packing.common.bean.ContrastExportConfig;
import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingRecordDetail;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.dto.ToResolveDataDto;
import java.util.List;
import java.util.Map;

public interface QueryDatasService {
    /**
     * Answers the same map shape that PackingAuthUtil.filterAuthRole and orgMappingHandler look up
     * by table name, each value a list of row maps.
     */
    Map<String, List<Map<String, Object>>> queryAllDataPublic(EbuilderPackingContext packingContext, List<String> imgIds, List<ToResolveDataDto> serverAuths, List<String> exMsgs, List<EbuilderPackingRecordDetail> details, Map<String, List<String>> cacheColumn, List<ExportConfig> exportConfigs);

    Map<String,String> executeQueryFieldMap(String schema, String serviceName, String tableName, String publishkitGroupKey);

    List<ExportConfig> getExportConfig(EbuilderPackingContext packingContext);

    List<ContrastExportConfig> getContrastExportConfig(EbuilderPackingContext packingContext);

    Map<String, List<Map>> queryExternalDatas();
}
