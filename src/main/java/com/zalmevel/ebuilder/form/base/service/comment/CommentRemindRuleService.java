package com.zalmevel.ebuilder.form.base.service.comment;

import com.zalmevel.ebuilder.form.comment.entity.dto.CommentRemindRuleDTO;
import com.zalmevel.ebuilder.form.comment.entity.dto.CommentRemindRuleTranDTO;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.comment.po.CommentRemindRulePO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Service for comment remind rules, persisted as CommentRemindRulePO through the shared base
 * service. Rules are keyed by objId, and each call carries the acting employee.
 */
public interface CommentRemindRuleService extends EbBaseService<CommentRemindRulePO> {
    /**
     * 保存
     *
     * @param commentRemindRule
     * @param user
     * @return
     */
    List<CommentRemindRuleDTO> saveOrUpdateRemindRule(CommentRemindRuleTranDTO commentRemindRule, SimpleEmployee user);


    /**
     * 获取事件配置
     *
     * @param objId
     * @param remind
     * @param user
     * @return
     */
    CommentRemindRuleTranDTO getEventConfig(Long objId, Integer remind, SimpleEmployee user);

    /**
     * 获取事件配置（无冗余，平铺展示用）
     *
     * @param objId
     * @param remind
     * @return
     */
    CommentRemindRuleTranDTO getEventConfig4Show(Long objId, Integer remind, SimpleEmployee user);

    /**
     * 获取列表
     * @param objId
     * @param user
     * @return
     */
    List<CommentRemindRulePO> listByObjId(Long objId, SimpleEmployee user);
}
