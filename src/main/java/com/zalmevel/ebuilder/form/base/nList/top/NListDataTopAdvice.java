/*
 * Stores and reads a list's data pin-to-top settings. On save, a DELETE operation soft-deletes the
 * list's set-top rule rows. Any other save writes the setTop flag and setTopType onto the list
 * row, then passes the same values plus the rule, as a string, to saveDataSetTop. saveDataSetTop
 * picks a rule, manual or cancel strategy and runs it through EbCommonDataSetTopContext. On query,
 * the flag and type come from the list row and the rule from the non-deleted rule row's condition
 * text, so rule rows flagged deleted no longer appear; every lookup is scoped to the current
 * user's tenant.
 */
package com.zalmevel.ebuilder.form.base.nList.top;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.designer.api.rest.enums.Operation;
import com.zalmevel.ebuilder.form.base.annotation.EbFunction;
import com.zalmevel.ebuilder.form.base.nList.INListConfigAdvice;
import com.zalmevel.ebuilder.form.base.nList.dto.NListConfigDto;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.enums.EbFunctionEnum;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.dao.list.toprule.po.SetTopRuleBasePO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.core.service.list.toprule.SetTopRuleBaseService;
import com.zalmevel.ebuilder.form.view.list.EbCommonDataSetTopContext;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.service.impl.EbCommonManualCancelSetTopStrategy;
import com.zalmevel.ebuilder.form.view.list.service.impl.EbCommonManualDataSetTopStrategy;
import com.zalmevel.ebuilder.form.view.list.service.impl.EbCommonRuleDataSetTopStrategy;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 列表数据置顶配置
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
@EbFunction(EbFunctionEnum.nListDataTop)
public class NListDataTopAdvice implements INListConfigAdvice {
    private static final Logger logger = LoggerFactory.getLogger(NListDataTopAdvice.class);

    @Autowired
    private ListBaseService listBaseService;

    @Autowired
    private SetTopRuleBaseService setTopRuleBaseService;

    @Autowired
    private EbCommonManualDataSetTopStrategy ebCommonmanualDataSetTopStrategy;

    @Autowired
    private EbCommonRuleDataSetTopStrategy ebCommonruleDataSetTopStrategy;

    @Autowired
    private EbCommonManualCancelSetTopStrategy ebCommonmanualCancelSetTopStrategy;

    @Override
    public void onSave(NListConfigDto nListConfigDto) {
        // The delete path only marks rule rows deleted: the list row's setTop and setTopType
        // columns are left as they were, and the boolean result of deleteSetTop is discarded.
        if (nListConfigDto.getOperation() != null && nListConfigDto.getOperation() == Operation.DELETE) {
            this.deleteSetTop(nListConfigDto);
            return;
        }
        nListConfigDto.getTerminalType();
        SimpleEmployee user = UserUtils.getCurrentEmp();
        Long listId = NListUtil.getListIdByConfig(nListConfigDto.getConfig());
        Map<String, Object> config = null;
        if (Util.isEmpty(listId)) {
            logger.info("保存置顶设置：listId为null，直接返回掉！");
            return;
        }
        config = nListConfigDto.getConfig();
        if (Util.isEmpty(config)) {
            logger.info("保存置顶设置：config为null，直接返回掉！");
            return;
        }
        // These three keys are read raw; setTopRule may be a string or a nested object and is
        // turned into a string further down.
        Object setTopObj = config.get("setTop");
        Object setTopTypeObj = config.get("setTopType");
        Object setTopRuleObj = config.get("setTopRule");
        if (Util.isNotEmpty(listId)) {
            ListPO listPO = listBaseService.getById(listId, user.getTenantKey());
            if (Util.isNotEmpty(listPO) && Util.isNotEmpty(listPO.getObjId())) {
                Integer setTop = null;
                // Normalise the flag: Boolean true/false becomes 1/0, an Integer is kept as given
                // (e.g. 2 stays 2), and any other type, including a string such as "1", becomes 0.
                if (setTopObj instanceof Boolean) {
                    setTop = (Boolean)setTopObj ? 1 : 0;
                } else if (setTopObj instanceof Integer) {
                    setTop = (Integer)setTopObj;
                } else {
                    setTop = 0;
                }
                String setTopType = StringUtils.toString(setTopTypeObj);
                String setTopRule = "";

                ListPO list = new ListPO();
                list.setId(listPO.getId());
                if (Util.isNotEmpty(setTop)) {
                    list.setSetTop(setTop);
                    // The loaded listPO is changed as well, so saveDataSetTop, which copies it,
                    // sees the new flag and type rather than the stored ones.
                    listPO.setSetTop(setTop);
                }
                if (Util.isNotEmpty(setTopType)) {
                    // Integer.valueOf throws NumberFormatException for a non-numeric type string,
                    // which aborts the save before anything has been written.
                    list.setSetTopType(Integer.valueOf(setTopType));
                    listPO.setSetTopType(Integer.valueOf(setTopType));
                }
                list.setUpdateTime(DateUtils.getCurrentTimestamp());
                listBaseService.updateById(list);

                EbCommonListBaseInfoRequest listBaseInfoRequest = new EbCommonListBaseInfoRequest();
                listBaseInfoRequest.setSetTop(setTop);
                listBaseInfoRequest.setSetTopType(setTopType);
                // A String rule is passed through unchanged; any other value, such as a map, is
                // serialised to a JSON string with fastjson before it reaches the strategies.
                if (setTopRuleObj instanceof String) {
                    setTopRule = StringUtils.toString(setTopRuleObj);
                } else {
                    setTopRule = JSONObject.toJSONString(setTopRuleObj);
                }
                listBaseInfoRequest.setSetTopRule(setTopRule);
                this.saveDataSetTop(listPO, listBaseInfoRequest);
            }
        }
    }

    @Override
    public Map<String, Object> onQuery(NListConfigDto nListConfigDto) {
        Long listId = NListUtil.getListIdByConfig(nListConfigDto.getConfig());
        SimpleEmployee user = UserUtils.getCurrentEmp();
        String tenantKey = user.getTenantKey();
        Map<String, Object> config = new HashMap<>();
        if (Util.isNotEmpty(listId)) {
            ListPO list = listBaseService.getById(listId, user.getTenantKey());
            // A missing row makes getById return null, and an empty config is returned.
            if (list == null) {
                return config;
            }
            // setTopType is returned as a string, matching the string form that onSave reads and
            // that saveDataSetTop compares against "1" and "2".
            Integer setTop = list.getSetTop();
            Integer setTopType = list.getSetTopType();

            config.put("setTop", setTop);
            config.put("setTopType", StringUtils.toString(setTopType));

            //获取置顶规则设置
            QueryWrapper<SetTopRuleBasePO> entityQueryWrapper = new QueryWrapper<>();
            // Only the active rule row (delete_type 0) for this list and tenant is read; rows
            // soft-deleted by deleteSetTop are skipped, so setTopRule falls back to an empty map.
            entityQueryWrapper.eq("list_id", listId).eq("delete_type", 0)
                    .eq("tenant_key", tenantKey);
            SetTopRuleBasePO setTopRuleBasePO = setTopRuleBaseService.getOne(entityQueryWrapper);
            Map<String, Object> setTopRuleMap = new HashMap<>();
            // The stored condition text is parsed back into a map, the counterpart of the JSON
            // string built in onSave.
            if (setTopRuleBasePO != null && Util.isNotEmpty(setTopRuleBasePO.getConditionText())) {
                String setTopRule = setTopRuleBasePO.getConditionText();
                setTopRuleMap = JSONObject.parseObject(setTopRule, Map.class);
            }
            config.put("setTopRule", setTopRuleMap);
        }
        return config;
    }

    @Override
    public void replace(NListConfigDto config) {

    }

    /**
     * 删除列表的置顶规则设置
     */
    private boolean deleteSetTop(NListConfigDto nListConfigDto) {
        // Without a list id nothing is updated and false is returned.
        Long listId = NListUtil.getListIdByConfig(nListConfigDto.getConfig());
        if (Util.isNotEmpty(listId)) {
            SimpleEmployee user = UserUtils.getCurrentEmp();
            UpdateWrapper<SetTopRuleBasePO> updateWrapper = new UpdateWrapper<>();
            // Soft delete: every rule row of this list and tenant gets delete_type 1 and a new
            // update time instead of being removed.
            updateWrapper.lambda().set(SetTopRuleBasePO::getDeleteType, 1)
                    .set(SetTopRuleBasePO::getUpdateTime, DateUtils.getCurrentTimestamp())
                    .eq(SetTopRuleBasePO::getListId, listId).eq(SetTopRuleBasePO::getTenantKey, user.getTenantKey());
            return setTopRuleBaseService.update(updateWrapper);
        }
        return false;
    }

    /**
     * 保存置顶/取消置顶设置
     */
    private void saveDataSetTop(ListPO listPo, EbCommonListBaseInfoRequest listBaseInfoRequest) {
        if (Util.isEmpty(listPo)) {
            logger.info("保存置顶设置：listPo为null，直接返回掉！");
            return;
        }
        // The strategies work on the List entity, so the updated ListPO is copied into one before
        // dispatch.
        List list = BaseEntityUtil.copyBean(listPo, List.class);
        // Dispatch: setTop 1 with type "1" uses the rule strategy, and setTop 1 with any other
        // type uses the manual strategy. Otherwise only type "2" triggers the manual cancel
        // strategy; e.g. setTop 0 with type "1" runs no strategy at all.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(listBaseInfoRequest.getSetTop())
                && listBaseInfoRequest.getSetTop() == 1) {
            EbCommonDataSetTopContext dataSetTopContext;
            //按规则置顶
            if (listBaseInfoRequest.getSetTopType().equals("1")) {
                dataSetTopContext = new EbCommonDataSetTopContext(ebCommonruleDataSetTopStrategy);
            } else {
                dataSetTopContext = new EbCommonDataSetTopContext(ebCommonmanualDataSetTopStrategy);
            }
            dataSetTopContext.handle(list, listBaseInfoRequest);
        } else if ("2".equals(listBaseInfoRequest.getSetTopType())) {
            //列表取消置顶
            EbCommonDataSetTopContext dataSetTopContext = new EbCommonDataSetTopContext(ebCommonmanualCancelSetTopStrategy);
            dataSetTopContext.handle(list, listBaseInfoRequest);
        }
    }
}
