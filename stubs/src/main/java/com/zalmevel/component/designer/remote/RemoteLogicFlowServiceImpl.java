// Stand-in for the component server's logic-flow service (not in this repository); members as the parts use them.
package com.zalmevel.component.designer.remote;

import com.zalmevel.ebuilder.common.module.designer.dto.LogicRelateLayoutDto;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Which logic flows each page layout runs, kept in memory by tenant and layout id. */
@Service
public class RemoteLogicFlowServiceImpl implements RemoteLogicFlowService {

    private final Map<String, List<Long>> layoutLogicFlows = new ConcurrentHashMap<>();

    @Override
    public void mergeLogicEcode(LogicRelateLayoutDto dto) {
        if (dto == null || dto.getLogicFlowIdMap() == null) {
            return;
        }
        dto.getLogicFlowIdMap().forEach((layoutId, flowIds) ->
                layoutLogicFlows.put(dto.getTenantKey() + ":" + layoutId, flowIds == null ? new ArrayList<>() : new ArrayList<>(flowIds)));
    }
}
