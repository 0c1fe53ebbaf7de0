package com.zalmevel.ebuilder.common.packing.service.business.global.impl;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.service.business.global.IPackingGlobalConfigService;
import com.zalmevel.ebuilder.common.packing.utils.GeneralUtil;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the ids an export refers to (the link ids the packing hooks found) in the packing cache of the task, for half
 * an hour, under "refIdData:{taskId}:{serviceName}".
 */
@Service
public class PackingGlobalConfigServiceImpl implements IPackingGlobalConfigService {

    @Resource
    private BaseCache baseCache;

    @Override
    public void cacheRefIdData(EbuilderPackingContext packingContext, Map<String, List<Map<String, Object>>> dataMap,
                               List<IeLinkIdDTO> refIdDtoList) {
        // A null list is stored as an empty list, so readers of this key always get a list. The
        // stored list is a fresh ArrayList, not the caller's. Example key: task 42 of service
        // "form" gives "refIdData:42:form". dataMap plays no part in what is stored.
        baseCache.set("ebuilder-packing", "refIdData:" + packingContext.getPackingTaskId() + ":" + packingContext.getServiceName(),
                new ArrayList<>(refIdDtoList == null ? new ArrayList<>() : refIdDtoList),
                GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
    }
}
