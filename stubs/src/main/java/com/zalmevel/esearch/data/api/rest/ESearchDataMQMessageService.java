// Stand-in for ESearchDataMQMessageService of the enterprise search server (not in this repository); members as the parts use them.
package com.zalmevel.esearch.data.api.rest;

import com.zalmevel.esearch.data.api.entity.aysnc.ESearchDataMessage;
import com.zalmevel.esearch.data.api.entity.rest.RpcResponseEntity;

import java.util.List;

public interface ESearchDataMQMessageService {
    void sendMQ(ESearchDataMessage message, String topic);

    RpcResponseEntity sendListToMQ(List<ESearchDataMessage> messages, String topic);
}
