package com.zalmevel.ebuilder.common.installer.handle.context;

import java.util.Map;

import lombok.Data;

@Data
public class EbRecordUpdateIdMapServiceContext {
    private Map<Object,Object> transferMap;

    private Map<? extends String,? extends String> strMappingMap;
}
