package com.zalmevel.ebuilder.common.packing.service.business.global;


public interface IPackingGlobalConfigService {
}
