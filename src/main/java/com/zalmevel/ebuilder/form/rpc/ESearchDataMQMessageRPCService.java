/*
 * Sends search-data messages to a named MQ queue through the injected remote service, either one
 * message at a time or as a batch. Only the batch call returns a response.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.esearch.data.api.entity.aysnc.ESearchDataMessage;
import com.zalmevel.esearch.data.api.entity.rest.RpcResponseEntity;
import com.zalmevel.esearch.data.api.rest.ESearchDataMQMessageService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 描述：ESearchData 发送MQ信息服务
 */
@Service
public class ESearchDataMQMessageRPCService {

    @RpcReference
    private ESearchDataMQMessageService eSearchDataMQMessageService;

    /**
     * 发送消息到mq
     *
     * @param message
     * @param mqQueue
     */
    public void sendMQ(ESearchDataMessage message, String mqQueue) {
        // Void call, so a caller learns of a failed send only through an exception.
        eSearchDataMQMessageService.sendMQ(message, mqQueue);
    }

    /**
     * 批量发送到 mq
     *
     * @param messages
     * @param mqQueue
     * @return
     */
    public RpcResponseEntity sendListToMQ(List<ESearchDataMessage> messages, String mqQueue) {
        // The whole list goes in one remote call, and its RpcResponseEntity is returned without
        // being checked here.
        return eSearchDataMQMessageService.sendListToMQ(messages, mqQueue);
    }
}
