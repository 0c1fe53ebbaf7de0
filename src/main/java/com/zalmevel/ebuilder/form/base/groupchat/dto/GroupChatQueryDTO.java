package com.zalmevel.ebuilder.form.base.groupchat.dto;

import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 按钮查询群聊信息DTO
 */
@Data
public class GroupChatQueryDTO implements Serializable {
    /**
     * 群聊类型
     */
    private GroupChatTypeEnum type;

    /**
     * 单据id
     */
    @NotNull(message = "dataId is required")
    private String dataId;

    /**
     * 按钮id
     */
    @NotNull(message = "buttonId is required")
    private Long buttonId;

    /**
     * 群聊id
     */
    private String groupId;

    /**
     * 流程id
     */
    private Long actionId;

    /**
     * 表单id
     */
    private Long objId;
}
