package com.zalmevel.ebuilder.common.packing.handle.context;

import lombok.Data;

@Data
public class EbPostPackingServiceContext {
    private Object transferMap;

    private Object dataMap;

    private Object imgIds;

    private Object serverAuths;

    private Object customLinkIds;
}
