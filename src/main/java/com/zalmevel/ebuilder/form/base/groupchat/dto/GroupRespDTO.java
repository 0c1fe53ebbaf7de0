/*
 * Returns group chat lookup results: for each group chat type, the group id and whether the
 * current user belongs, plus any message from a triggered flow.
 */
package com.zalmevel.ebuilder.form.base.groupchat.dto;

import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * The deprecated fields describe a single group; the maps below key the same facts by group chat
 * type instead.
 */
@Data
public class GroupRespDTO implements Serializable {

    /**
     * 群id
     */
    @Deprecated
    private String groupId;

    /**
     * 当前人是否在群中
     */
    @Deprecated
    private Boolean curUserInGroup;

    /**
     * 群是否存在
     */
    @Deprecated
    private Boolean groupExists;

    /**
     * 群聊类型对应的群聊id集合
     */
    @ApiModelProperty("群聊类型对应的群聊id集合")
    private Map<GroupChatTypeEnum, String> groupChatMap;

    /**
     * 当前人员是否在对应类型的群聊中
     */
    @ApiModelProperty("当前人员是否在对应类型的群聊中")
    private Map<GroupChatTypeEnum, Boolean> curUserInMap;

    /**
     * 流程触发消息提示
     */
    private String actionMsg;
}
