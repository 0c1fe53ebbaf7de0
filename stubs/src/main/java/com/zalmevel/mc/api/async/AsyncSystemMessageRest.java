// Stand-in for AsyncSystemMessageRest of the message-center server (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.async;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.mc.api.entity.RemindEntity;
import com.zalmevel.mc.api.entity.SendMessageEntity;

import java.util.List;

public interface AsyncSystemMessageRest {
    WeaResult<Long> sendMsg(SendMessageEntity message);

    WeaResult<Boolean> setEntityRemind(List<RemindEntity> remindEntities);
}
