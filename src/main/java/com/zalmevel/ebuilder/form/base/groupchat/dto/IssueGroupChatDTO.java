/*
 * Describes one group chat to set up: its type, the fields whose values make up its member range,
 * and the name and id of the default group field.
 */
package com.zalmevel.ebuilder.form.base.groupchat.dto;

import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class IssueGroupChatDTO implements Serializable {
    /**
     * 群聊类型
     */
    private GroupChatTypeEnum groupChatType;

    /**
     * 群聊成员范围字段集合
     */
    private List<GroupChatFieldDTO> groupChatMemberRange;

    /**
     * 默认群聊字段名称
     */
    private String defaultGroupFieldName;

    /**
     * 默认群聊字段id
     */
    private String defaultGroupFieldId;
}
