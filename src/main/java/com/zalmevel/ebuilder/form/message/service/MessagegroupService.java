package com.zalmevel.ebuilder.form.message.service;

import com.zalmevel.ebuilder.form.client.entity.message.Messagegroup;
import com.zalmevel.teams.security.user.User;

/**
 * Message groups, for app groups and for system groups.
 */
public interface MessagegroupService {


    /**
     * 添加应用消息分组
     * @param user
     * @param messagegroup
     * @return
     */
    Long addAppMessagegroup(User user, Messagegroup messagegroup);

    /**
     * save
     * @param user
     * @param messagegroup
     * @return
     */
    Messagegroup saveMessagegroup(User user, Messagegroup messagegroup);

    /**
     * 拉取消息分组的详细数据
     * @param user
     * @param id 消息分组id
     * @return
     */
    Messagegroup getMessagegroupInfo(User user, Long id);

    /**
     * Takes a raw employee and company id rather than a User, so it can run without a logged-in
     * session.
     */
    Long addSysMsgGroup(Long employeeId,String name, Integer type, String sourceId, Long companyId);
}
