/*
 * Stand-in for the platform export-import (ei) library: ParseSubExportParam, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean.submodule;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Input and output of the sub-module parsing of an export: the configs and rules per eid and the data per eid
 * go in; the sub-module details and parse errors come out.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ParseSubExportParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mainExportId;
    private String mainIeType;
    private String moduleName;
    private String tenantKey;
    private boolean useSubModule;
    private List<String> packSubTagList;
    private Map<String, List<Map<String, Object>>> dataMap;
    private Map<String, ExportConfig> eiConfigMap;
    private Map<String, ExportConfigDetail> eiConfigDetailMap;
    private Map<String, String> eidPkRule;
    private Map<String, String> eidFkRule;
    private Map<String, String> eidSupplementFkRule;
    private Map<String, String> eidCacheColumnCovertRule;
    private Map<String, Map<Object, Object>> revIdMap;
    @Builder.Default
    private List<String> ignoreParseErrorInfo = new ArrayList<>();
    @Builder.Default
    private Map<String, SubModuleDetail> subModuleDetailMap = new HashMap<>();
    @Builder.Default
    private Map<String, Map<String, SubModuleDetail>> subModuleTagDetailMap = new HashMap<>();
    @Builder.Default
    private Map<String, Map<String, List<String>>> subUseDyTableInfoMap = new HashMap<>();
}
