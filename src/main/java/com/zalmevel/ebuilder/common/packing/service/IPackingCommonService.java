package com.zalmevel.ebuilder.common.packing.service;

import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.common.enums.PackingProcessI18nEnum;


public interface IPackingCommonService {
    void updateProcessCache(EbuilderPackingContext arg0, Object arg1, PackingProcessI18nEnum arg2);
    void updateProcessCacheByString(EbuilderPackingContext arg0, Object arg1, String arg2);
}
