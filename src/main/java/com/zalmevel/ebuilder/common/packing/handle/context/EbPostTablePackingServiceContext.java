package com.zalmevel.ebuilder.common.packing.handle.context;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EbPostTablePackingServiceContext {
    private Map<Object,Object> transferMap;

    private Map<String,List<Map<String,Object>>> dataMap;

    private List<String> imgIds;

    private Map moduleEcodeMap;
}
