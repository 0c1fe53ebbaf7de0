// Stand-in for the component server's logic-flow service (not in this repository); members as the parts use them.
package com.zalmevel.component.designer.remote;

import com.zalmevel.ebuilder.common.module.designer.dto.LogicRelateLayoutDto;

/** Logic-flow designer service: binds a layout's ecode to its logic flows. */
public interface RemoteLogicFlowService {
    void mergeLogicEcode(LogicRelateLayoutDto logicRelateLayoutDto);
}
