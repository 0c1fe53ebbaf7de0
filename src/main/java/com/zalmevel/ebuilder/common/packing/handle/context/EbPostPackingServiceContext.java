package com.zalmevel.ebuilder.common.packing.handle.context;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import com.zalmevel.ebuilder.common.installer.common.bean.ToResolveDataDto;

import lombok.Data;

@Data
public class EbPostPackingServiceContext {
    private Map<Object,Object> transferMap;

    private Map<String,List<Map<String,Object>>> dataMap;

    private List<String> imgIds;

    private List<ToResolveDataDto> serverAuths;

    private Collection customLinkIds;
}
