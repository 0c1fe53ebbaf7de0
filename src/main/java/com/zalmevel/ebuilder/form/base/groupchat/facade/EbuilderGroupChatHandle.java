/*
 * Sets out the group chat operations for a form record: find an existing chat, create one, check
 * membership, and add the current user to the record's chat.
 */
package com.zalmevel.ebuilder.form.base.groupchat.facade;

import com.zalmevel.ebuilder.form.base.groupchat.dto.CreateGroupChatDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupRespDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * 新增群聊动作（译聊或IM）
 * checkEmployeeInGroupChat：检查成员在群聊中
 * 分为 创建群聊，邀请到群聊
 */
public interface EbuilderGroupChatHandle {
   /**
    *   获取当前表单在当前群聊类型里面是否存在群聊
    * @param dataId  表单主数据ID
    * @param user    用户信息
    * @return  GroupRespDTO
    */
   GroupRespDTO getCurrentGroupChatIfExists(String dataId,  SimpleEmployee user);
   /**
    * 创建群聊
    */
   GroupRespDTO createGroupChat(CreateGroupChatDTO issueGroupChatDTO,  SimpleEmployee user);

   /**
    * The IM implementation returns true only when the user's IM uid is in the group's member list,
    * and returns false if the lookup fails.
    */
   boolean checkEmployeeInGroupChat(String groupId, SimpleEmployee user);

   /**
    * The IM implementation uses only dataId and user; buttonId and actionId are ignored there.
    */
   GroupRespDTO joinEmployeeInGroupChat(Long buttonId, String dataId, Long actionId, SimpleEmployee user);

}
