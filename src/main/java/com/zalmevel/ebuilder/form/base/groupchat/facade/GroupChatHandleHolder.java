/*
 * Maps a group chat type to the handler bean that serves it, so callers can work against
 * EbuilderGroupChatHandle alone.
 */
package com.zalmevel.ebuilder.form.base.groupchat.facade;

import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;
import com.zalmevel.ebuilder.form.base.groupchat.facade.impl.IMChatGroupHandle;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GroupChatHandleHolder {

    @Autowired
    private IMChatGroupHandle imChatGroupHandle;

    /**
     * Only IM gives a handler. IMOREBRIDGE throws, since the caller must pick one type first.
     * EBRIDGE and any other value, null included, return null, so callers must check the result.
     */
    public EbuilderGroupChatHandle getHandile(GroupChatTypeEnum typeEnum) {
        if (typeEnum == GroupChatTypeEnum.IM) {
            return imChatGroupHandle;
        } else if (typeEnum == GroupChatTypeEnum.EBRIDGE) {
            return null;
        } else if (typeEnum == GroupChatTypeEnum.IMOREBRIDGE) {
            throw new RuntimeException("请明确事项群聊类型！");
        }
        return null;
    }

}
