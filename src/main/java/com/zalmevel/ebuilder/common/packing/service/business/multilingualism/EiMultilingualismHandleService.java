package com.zalmevel.ebuilder.common.packing.service.business.multilingualism;


public interface EiMultilingualismHandleService {
}
