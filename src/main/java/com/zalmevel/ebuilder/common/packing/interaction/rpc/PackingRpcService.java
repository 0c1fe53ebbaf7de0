package com.zalmevel.ebuilder.common.packing.interaction.rpc;

import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingStatus;


public interface PackingRpcService {
    void savePackingStatus(EbuilderPackingStatus arg0);
}
