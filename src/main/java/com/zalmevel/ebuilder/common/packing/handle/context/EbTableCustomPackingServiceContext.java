package com.zalmevel.ebuilder.common.packing.handle.context;

import lombok.Data;

@Data
public class EbTableCustomPackingServiceContext {
    private Object transferMap;

    private Object dataMap;
}
