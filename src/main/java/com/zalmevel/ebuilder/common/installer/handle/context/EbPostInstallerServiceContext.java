package com.zalmevel.ebuilder.common.installer.handle.context;

import java.util.Map;

import lombok.Data;

@Data
public class EbPostInstallerServiceContext {
    private Map<Object,Object> transferMap;
    private String serviceName;
}
