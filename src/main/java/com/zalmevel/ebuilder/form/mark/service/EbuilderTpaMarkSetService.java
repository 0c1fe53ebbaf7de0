/*
 * Service for EbuilderTpaMarkSetConfig that adds one operation: updating a mark's status for a
 * target, with an error message.
 */
package com.zalmevel.ebuilder.form.mark.service;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderTpaMarkSetConfig;
import com.zalmevel.teams.security.user.User;

public interface EbuilderTpaMarkSetService extends EbBaseService<EbuilderTpaMarkSetConfig> {


    /**
     * @description  更新标记状态
     */
    void updateEbMarkStatus(Long markId, Long targetId, Integer status, String errMsg, User user);

}
