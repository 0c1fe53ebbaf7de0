// Stand-in for the enterprise search server's index queue (not in this repository): the index update messages are
// queued in this program's memory per topic; no search server consumes them here.
package com.zalmevel.esearch.data.api.rest.impl;

import com.zalmevel.esearch.data.api.entity.aysnc.ESearchDataMessage;
import com.zalmevel.esearch.data.api.entity.rest.RpcResponseEntity;
import com.zalmevel.esearch.data.api.rest.ESearchDataMQMessageService;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@Service
public class ESearchDataMQMessageServiceImpl implements ESearchDataMQMessageService {
    private final Map<String, Queue<ESearchDataMessage>> queues = new ConcurrentHashMap<>();

    @Override
    public void sendMQ(ESearchDataMessage message, String topic) {
        if (message != null) {
            queues.computeIfAbsent(String.valueOf(topic), t -> new ConcurrentLinkedQueue<>()).add(message);
        }
    }

    @Override
    public RpcResponseEntity sendListToMQ(List<ESearchDataMessage> messages, String topic) {
        int n = 0;
        if (messages != null) {
            for (ESearchDataMessage m : messages) {
                sendMQ(m, topic);
                n++;
            }
        }
        return new RpcResponseEntity(true, n);
    }
}
