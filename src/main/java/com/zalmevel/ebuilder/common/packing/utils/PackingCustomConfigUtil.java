package com.zalmevel.ebuilder.common.packing.utils;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.Map;

/**
 * Custom mapping configs of an export (data of a table re-mapped before it is written). The export configs of this
 * program define no custom mappings, so the data stays as queried.
 */
@Component
public class PackingCustomConfigUtil {

    /**
     * The map is left as it is, so callers keep using the same data.
     */
    public void customMappingDataHandler(EbuilderPackingContext packingContext, List<ExportConfig> exportConfigs,
                                         Map<String, List<Map<String, Object>>> dataMap) {
        // no custom mapping configured
    }
}
