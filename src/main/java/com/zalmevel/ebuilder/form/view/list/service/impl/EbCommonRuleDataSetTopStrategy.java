/*
 * Stores a list's automatic set-top rule and keeps the form's set-top buttons in step with it.
 * handle converts the request's rule JSON into a condition SQL and its negation, or into nulls
 * when the rule fails validation. It then trims the list's active rule rows to one and updates
 * that row, or inserts a new row through saveSetTopRuleToDb. Finally it disables the form's
 * "setTop" and "cancelSetTop" buttons when no list of the form has set-top on with set-top type
 * "2".
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dto.settop.SetTopRuleDto;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.base.utils.ParamUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.SetTopRuleEntity;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.service.SetTopRuleService;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonDataSetTopStrategy;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 规则数据设置置顶
 *
 */
@Component
public class EbCommonRuleDataSetTopStrategy implements EbCommonDataSetTopStrategy {
    private static final Logger logger = LoggerFactory.getLogger(EbCommonRuleDataSetTopStrategy.class);

    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    @Autowired
    private SetTopRuleService topRuleService;
    @Autowired
    private ConditionUtil conditionUtil;

    @Override
    public void handle(List list, EbCommonListBaseInfoRequest listBaseInfoRequest) {
        // 拿到当前用户
        SimpleEmployee user = UserUtils.getCurrentEmp();
        // Rule queries filter by the current user's tenant, while the condition SQL is built with
        // the list's own tenant key.
        String setTopRule = listBaseInfoRequest.getSetTopRule();
        SetTopRuleDto topRuleDto = new SetTopRuleDto();
        if (ParamUtil.validateDataRule(setTopRule)) {
            Map<String, Object> parse = JSONUtil.parse(setTopRule, Map.class);
            // Conversion uses the list's form id, column prefix "ebdf_data." and an empty map. The
            // raw JSON is kept as the condition text.
            String conditionSqlNew = conditionUtil.getConditionSqlWithTempData(list.getObjId() + "", parse, list.getTenantKey(), "ebdf_data.", Maps.newHashMap());
            topRuleDto.setConditionSqlText(setTopRule);
            topRuleDto.setConditionSql(ParamUtil.replaceFirstBlank(conditionSqlNew));
            topRuleDto.setConditionNegateSql(ParamUtil.negateSql(conditionSqlNew));
        } else {
            // A rule that fails validation clears all three condition columns on an existing row,
            // or saves a new row with null conditions.
            topRuleDto.setConditionSqlText(null);
            topRuleDto.setConditionSql(null);
            topRuleDto.setConditionNegateSql(null);
        }
        QueryWrapper<SetTopRuleEntity> entityQueryWrapper = new QueryWrapper<>();
        entityQueryWrapper.eq("list_id", list.getId()).eq("delete_type", 0).eq("tenant_key",user.getTenantKey());
        java.util.List<SetTopRuleEntity> topRuleEntitys = topRuleService.list(entityQueryWrapper);
        // Soft-deletes every active row after the first by setting delete type 1, leaving one
        // active rule per list and tenant. Which row stays depends on the order the query returns.
        if (topRuleEntitys != null && topRuleEntitys.size()>1){
            int i = 0;
            for (SetTopRuleEntity setTopRuleEntity : topRuleEntitys) {
                if (i>0){
                    SetTopRuleEntity entity = new SetTopRuleEntity();
                    entity.setId(setTopRuleEntity.getId());
                    entity.setDeleteType(1);
                    entity.setUpdateTime(new Date());
                    topRuleService.updateById(entity);
                }
                i++;
            }
        }
        SetTopRuleEntity topRuleEntity = null;
        if (Util.isNotEmpty(topRuleEntitys)){
            topRuleEntity = topRuleEntitys.get(0);
        }
        if (Objects.nonNull(topRuleEntity)) {
            // The update matches by list, tenant and delete type 0 rather than by id, which after
            // the trimming above is the single kept row. Passing a null entity means only the
            // columns set on the wrapper change.
            UpdateWrapper<SetTopRuleEntity> entityUpdateWrapper = new UpdateWrapper<>();
            entityUpdateWrapper.eq("list_id", list.getId()).eq("delete_type", 0).eq("tenant_key",user.getTenantKey());
            entityUpdateWrapper.set("condition_text", topRuleDto.getConditionSqlText());
            entityUpdateWrapper.set("condition_sql", topRuleDto.getConditionSql());
            entityUpdateWrapper.set("condition_negate_sql", topRuleDto.getConditionNegateSql());
            entityUpdateWrapper.set("update_time", new Date());
            topRuleService.update(null, entityUpdateWrapper);
            logger.info("list: {} 更新置顶规则", list.getId());
        } else {
            saveSetTopRuleToDb(user, list, topRuleDto);
        }
        if (Objects.nonNull(list)) {
            Long objId = list.getObjId();
            // 当没有列表开启规则置顶时，置顶/取消置顶按钮全部设为失效

            java.util.List<List> lists = ebCommonlistDao.getIdByObjIds(Collections.singletonList(objId));
                // Only lists of this form with setTop 1 and set-top type "2" count as using a
                // rule.
                java.util.List<List> existList = lists.stream().filter(listObj -> listObj.getSetTop() == 1 && "2".equals(listObj.getSetTopType())).collect(Collectors.toList());
                java.util.List<Button> btns = buttonDao.getButtonsBy(objId,user.getTenantKey());
                // 判断是否有过这两个系统按钮
                Long[] v = btns.stream().filter(button -> {
                    return Objects.nonNull(button.getButtonKey())
                            && ("setTop".equals(button.getButtonKey()) || "cancelSetTop".equals(button.getButtonKey()));
                }).mapToLong(BaseEntity::getId).boxed().collect(Collectors.toList()).toArray(new Long[0]);
                // Buttons are only disabled here, never enabled. Nothing changes while any such
                // list remains or when the form has no such buttons.
                if (existList.size() == 0 && v.length > 0) {
                    buttonDao.updateEnableByIds(v, 0, Timestamp.from(Instant.now()));
                }
        }
    }


    /**
     * 保存置顶自动规则入库
     *
     * @param user
     * @param list
     */
    private void saveSetTopRuleToDb(SimpleEmployee user, List list, SetTopRuleDto topRuleDto) {
        // 保存
        SetTopRuleEntity setTopRuleEntity = new SetTopRuleEntity();
        // Condition fields are copied as given, so they are null when the rule failed validation.
        // The list and form ids link the row to the list that handle later queries by.
        setTopRuleEntity.setId(IdGenerator.generate());
        setTopRuleEntity.setObjId(list.getObjId());
        setTopRuleEntity.setCreator(user.getEmployeeId());
        setTopRuleEntity.setTenantKey(user.getTenantKey());
        setTopRuleEntity.setListId(list.getId());
        setTopRuleEntity.setCreateTime(new Date());
        setTopRuleEntity.setConditionSql(topRuleDto.getConditionSql());
        setTopRuleEntity.setConditionText(topRuleDto.getConditionSqlText());
        setTopRuleEntity.setConditionNegateSql(topRuleDto.getConditionNegateSql());
        topRuleService.save(setTopRuleEntity);
    }
}
