// Stand-in for the message-centre server's message push (not in this repository): messages and reminders are kept in
// this program's memory (newest last) and logged; nothing is sent to other machines.
package com.zalmevel.mc.api.async.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.mc.api.async.AsyncSystemMessageRest;
import com.zalmevel.mc.api.entity.RemindEntity;
import com.zalmevel.mc.api.entity.SendMessageEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Service
public class AsyncSystemMessageRestImpl implements AsyncSystemMessageRest {
    private static final Logger LOG = LoggerFactory.getLogger(AsyncSystemMessageRestImpl.class);
    private final Map<Long, SendMessageEntity> messages = new ConcurrentHashMap<>();
    private final List<RemindEntity> reminds = new CopyOnWriteArrayList<>();

    /** Accepts a message; answers its id. A message without receivers is refused. */
    @Override
    public WeaResult<Long> sendMsg(SendMessageEntity message) {
        if (message == null || message.getReceivers() == null || message.getReceivers().isEmpty()) {
            return WeaResult.fail("no receivers", true);
        }
        long id = IdGenerator.generate();
        messages.put(id, message);
        LOG.info("message {} to {} receiver(s): {}", id, message.getReceivers().size(), message.getText());
        return WeaResult.success(id);
    }

    @Override
    public WeaResult<Boolean> setEntityRemind(List<RemindEntity> remindEntities) {
        if (remindEntities == null || remindEntities.isEmpty()) {
            return WeaResult.success(Boolean.FALSE);
        }
        reminds.addAll(remindEntities);
        return WeaResult.success(Boolean.TRUE);
    }
}
