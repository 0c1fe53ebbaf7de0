package com.zalmevel.ebuilder.common.packing.handle.context;

import java.util.Collection;
import java.util.Map;

import lombok.Data;

@Data
public class EbPrePackingServiceContext {
    private Object commonTableList;

    private Object commonTableExportId;

    private Map<Object,Object> transferMap;

    private Map cacheColumn;

    private Collection exportConfigs;
}
