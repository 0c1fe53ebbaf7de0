/*
 * Creates a group chat for a form record at most once per chat type and makes concurrent callers
 * take turns. It first asks the subclass whether the record already has a chat of the requested
 * type, and returns that result without locking if so. Otherwise it holds a distributed lock keyed
 * on the chat type and record id while the subclass's createGroupChatInLock runs. Subclasses
 * supply both the existence lookup and the creation step; this class only sets their order and
 * wraps lock errors.
 */
package com.zalmevel.ebuilder.form.base.groupchat.facade;

import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.ebuilder.form.base.groupchat.dto.CreateGroupChatDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupRespDTO;
import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbsGroupChatHandle implements EbuilderGroupChatHandle {

    private static final Logger log = LoggerFactory.getLogger(AbsGroupChatHandle.class);
    @Autowired
    private DistributionLockInterface distributionLock;

    @Override
    public GroupRespDTO createGroupChat(CreateGroupChatDTO issueGroupChatDTO,  SimpleEmployee user) {
        GroupChatTypeEnum groupChatType = issueGroupChatDTO.getGroupChatType();
        String dataId = issueGroupChatDTO.getDataId();
        // The enum's string form and the record id are appended with no separator, so one lock
        // covers one type of chat for one record.
        String lockKey = "EBUILDER_FORMgroupChat" + groupChatType + dataId;
        // The lookup gets only the record id, so it must report chats of every type it knows for
        // that record, keyed by GroupChatTypeEnum.
        GroupRespDTO groupRespDTO = this.getCurrentGroupChatIfExists(issueGroupChatDTO.getDataId(),user);
        //如果groupRespDTO里面的groupChatMap已经存在对应类型的群聊ID 直接返回
        if (Util.isNotEmpty(groupRespDTO.getGroupChatMap()) && Util.isNotEmpty(groupRespDTO.getGroupChatMap().get(groupChatType))) {
            // Returned exactly as the lookup built it, with no lock taken.
            return groupRespDTO;
        }
        try {
            distributionLock.tryLock(lockKey, 10);
            // The DTO from the lookup is replaced, so the caller sees only what the subclass
            // returns from creation.
            groupRespDTO = this.createGroupChatInLock(issueGroupChatDTO, user);
        } catch (Exception e) {
            // Checked exceptions from the lock or the subclass reach the caller wrapped in
            // RuntimeException.
            throw new RuntimeException(e);
        } finally {
            try {
                // Unlocking runs in finally so the key is freed even when creation fails; if
                // unlocking also throws, that exception replaces the earlier one.
                distributionLock.unLock(lockKey);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
       return groupRespDTO;
    }
    protected abstract GroupRespDTO createGroupChatInLock(CreateGroupChatDTO groupChatDTO, SimpleEmployee user);
}
