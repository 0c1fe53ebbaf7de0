package com.zalmevel.ebuilder.common.packing.handle.context;

import lombok.Data;

@Data
public class EbPrePackingServiceContext {
    private Object commonTableList;

    private Object commonTableExportId;

    private Object transferMap;

    private Object cacheColumn;

    private Object exportConfigs;
}
