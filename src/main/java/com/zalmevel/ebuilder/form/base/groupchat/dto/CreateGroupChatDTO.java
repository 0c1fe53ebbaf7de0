/*
 * Carries a request to create group chats for one data record. It holds the chat type, the fields
 * and employees that supply members, the record and object ids, naming text, and per-type maps of
 * existing chat ids and of whether the current user already belongs. Lombok @Data generates its
 * accessors, equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.base.groupchat.dto;

import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class CreateGroupChatDTO implements Serializable {

    private GroupChatTypeEnum groupChatType;

    private List<GroupChatFieldDTO> groupChatFields;

    private List<GroupEmpDTO> targetEmpyees;

    // 当前数据
    private String dataId;

    // 流程和表单的objId
    private Long objId;

    private String groupName;

    private String title;

    @ApiModelProperty(value = "群聊类型对应的群聊id集合")
    private Map<GroupChatTypeEnum, String> groupChatMap;

    @ApiModelProperty(value = "当前人员是否在对应类型的群聊中")
    private Map<GroupChatTypeEnum, Boolean> curUserInMap;

}
