package com.zalmevel.ebuilder.common.packing.handle.context;

import lombok.Data;

@Data
public class EbPreTablePackingServiceContext {
    private Object transferMap;

    private Object whereCondition;
}
