package com.zalmevel.ebuilder.common.packing.handle.context;

import java.util.Map;

import lombok.Data;

@Data
public class EbPreTablePackingServiceContext {
    private Map<Object,Object> transferMap;

    private CharSequence whereCondition;
}
