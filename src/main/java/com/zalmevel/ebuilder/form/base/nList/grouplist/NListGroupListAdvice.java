/*
 * Saves a list's grouping settings. A non-mobile save reads the enableGroup block from the config
 * and normalises its enable and groupEnableCount flags to integer 1/0 values. It then writes the
 * group field id, those flags and an update time onto the matching list row for the current user's
 * tenant. Each missing piece (list id, config, enableGroup, groupField or its id) ends the save
 * with an info log and no write. Querying returns an empty map and replace does nothing, so the
 * stored values are not read back here.
 */
package com.zalmevel.ebuilder.form.base.nList.grouplist;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.annotation.EbFunction;
import com.zalmevel.ebuilder.form.base.nList.INListConfigAdvice;
import com.zalmevel.ebuilder.form.base.nList.dto.NListConfigDto;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.enums.EbFunctionEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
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
 * 分组列表
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
@EbFunction(EbFunctionEnum.nListDataTop)
public class NListGroupListAdvice implements INListConfigAdvice {
    private static final Logger logger = LoggerFactory.getLogger(NListGroupListAdvice.class);

    @Autowired
    private ListBaseService listBaseService;

    @Override
    public void onSave(NListConfigDto nListConfigDto) {
        TerminalType terminalType = nListConfigDto.getTerminalType();
        // Mobile configs are ignored entirely, so grouping can only be changed from a non-mobile
        // terminal.
        if (TerminalType.MOBILE == terminalType) {
            return;
        }
        SimpleEmployee user = UserUtils.getCurrentEmp();
        Long listId = NListUtil.getListIdByConfig(nListConfigDto.getConfig());
        Map<String, Object> config = null;
        if (Util.isEmpty(listId)) {
            logger.info("保存分组列表设置：listId为null，直接返回掉！");
            return;
        }
        config = nListConfigDto.getConfig();
        if (Util.isEmpty(config)) {
            logger.info("保存分组列表设置：config为null，直接返回掉！");
            return;
        }
        Map<String, Object> enableGroupObj = (Map<String, Object>) config.get("enableGroup");
        if (Util.isEmpty(enableGroupObj)) {
            logger.info("保存分组列表设置：enableGroupObj为null，直接返回掉！");
            return;
        }
        Object enableObj = enableGroupObj.get("enable");
        Integer enable = null;
        // The flag may arrive as a JSON boolean or as some other value: true becomes 1 and false
        // 0, and anything else goes through Util.getIntValue with 0 passed as the fallback.
        if (enableObj instanceof Boolean) {
            enable = (Boolean)enableObj ? 1 : 0;
        } else {
            enable = Util.getIntValue(enableObj, 0);
        }
        Object groupEnableCountObj = enableGroupObj.get("groupEnableCount");
        Integer groupEnableCount = null;
        // Same normalisation as enable: a Boolean maps to 1 or 0, and any other value goes through
        // Util.getIntValue with fallback 0.
        if (groupEnableCountObj instanceof Boolean) {
            groupEnableCount = (Boolean)groupEnableCountObj ? 1 : 0;
        } else {
            groupEnableCount = Util.getIntValue(groupEnableCountObj, 0);
        }
        Map<String, Object> groupFieldMap = (Map<String, Object>) enableGroupObj.get("groupField");
        if (Util.isEmpty(groupFieldMap)) {
            logger.info("保存分组列表设置：groupFieldMap为null，直接返回掉！");
            return;
        }
        String groupFieldId = StringUtils.toString(groupFieldMap.get("id"));
        if (Util.isEmpty(groupFieldId)) {
            logger.info("保存分组列表设置：groupFieldId为null，直接返回掉！");
            return;
        }
        if (Util.isNotEmpty(listId)) {
            ListPO listPO = listBaseService.getById(listId, user.getTenantKey());
            // The loaded row only gates the update: an unknown id, or a row without an object id,
            // leaves the save silently unapplied.
            if (Util.isNotEmpty(listPO) && Util.isNotEmpty(listPO.getObjId())) {
                Long groupField = Util.getLongValue(groupFieldId);

                // A fresh ListPO carries just the id and the grouping columns, so updateById is
                // not handed the other values of the loaded row.
                ListPO list = new ListPO();
                list.setId(listPO.getId());
                list.setGroupField(groupField);
                list.setEnableGroup(enable);
                list.setGroupEnableCount(groupEnableCount);
                list.setUpdateTime(DateUtils.getCurrentTimestamp());
                listBaseService.updateById(list);
            }
        }
    }

    /**
     * Returns a new empty map; grouping settings are not added to query results here.
     */
    @Override
    public Map<String, Object> onQuery(NListConfigDto nListConfigDto) {
        Map<String, Object> config = new HashMap<>();
        return config;
    }

    @Override
    public void replace(NListConfigDto config) {

    }
}
