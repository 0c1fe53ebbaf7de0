package com.zalmevel.ebuilder.form.base.groupchat.service;

import com.zalmevel.ebuilder.form.base.groupchat.dto.CreateGroupChatDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupChatQueryDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupRespDTO;
import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Contract for form-driven group chats: look up an existing chat for a data row, prepare creation
 * details, create a chat and invite members. The chat type decides which handler does the work;
 * where callers may omit it, IM is the default.
 */
public interface GroupChatService {

    /**
     * 判断群聊是否存在
     *
     * @param groupChatQueryDTO
     * @param user
     * @return 建群的信息有值则表示存在
     */
    CreateGroupChatDTO checkGroupExist(GroupChatQueryDTO groupChatQueryDTO, SimpleEmployee user);


    /**
     * <p>
     * 获取创建IM群聊信息
     * </p>
     *
     * @param groupChatQueryDTO 生成的实体信息
     * @param user 当前用户
     * @return com.zalmevel.ebuilder.form.base.groupchat.dto.CreateGroupChatDTO
     */
    CreateGroupChatDTO getCreateGroupInfo(GroupChatQueryDTO groupChatQueryDTO, SimpleEmployee user);


    /**
     * <p>
     * 创建群聊
     * </p>
     *
     * @param groupChatDTO
     * @param user
     * @return com.zalmevel.ebuilder.form.base.groupchat.dto.GroupRespDTO
     */
    GroupRespDTO createGroupChat(CreateGroupChatDTO groupChatDTO, SimpleEmployee user);


    /**
     * <p>
     * 邀请成员进入群聊
     * </p>
     *
     * @param typeEnum 群聊类型，为空时默认IM
     * @param buttonId 邀请成员按钮id
     * @param dataId 数据id
     * @param actionId 邀请成员按钮动作id
     * @param user 当前用户
     * @return com.zalmevel.ebuilder.form.base.groupchat.dto.GroupRespDTO
     */
    GroupRespDTO joinGroupChat(GroupChatTypeEnum typeEnum, Long buttonId, String dataId, Long actionId, SimpleEmployee user);


}
