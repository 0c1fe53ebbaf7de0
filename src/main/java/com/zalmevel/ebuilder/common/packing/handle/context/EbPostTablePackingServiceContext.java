package com.zalmevel.ebuilder.common.packing.handle.context;

import lombok.Data;

@Data
public class EbPostTablePackingServiceContext {
    private Object transferMap;

    private Object dataMap;

    private Object imgIds;

    private Object moduleEcodeMap;
}
