/*
 * Read-through caching over BaseCache in the "EBUILDER_FORM" region. On a miss, a label id comes
 * from the DAO and a multilingual set comes from MutilangSetUtil. Each result is then stored under
 * its group and tied to a table name. The batch list lookup bypasses the cache. removeAllCache
 * deletes the keys recorded in MultilangCacheThreadLocal and then clears that thread-local map.
 */
package com.zalmevel.ebuilder.form.base.utils.multilangset.cache;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.multilangset.MultilangSetDao;
import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormBatchMultilingual;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.common.entity.multilangset.EBFormMultilangSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 多语言缓存
 */
@Component()
public class MutilangSetCacheCmd {

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private MultilangSetDao multilangSetDao;

    private static final Logger logger = LoggerFactory.getLogger(MutilangSetCacheCmd.class);

    //查询标签
    public Long selectLabelId(Long tableDataid, String tableField, String tenantKey) {
        // For example, tableDataid 12, field "name" and tenant "t1" give the key
        // "LabelId_12_name_t1".
        String cacheKey = "LabelId_" + tableDataid + "_" + tableField + "_" + tenantKey;
        Object label = baseCache.get("EBUILDER_FORM", MutilangQueryCacheKey.LABELID, cacheKey);
        Long labelId;
        // Only a cached Long counts as a hit. Any other cached value falls through to the DAO.
        if (Objects.nonNull(label) && label instanceof Long) {
            labelId = Util.getLongValue(label);
            return labelId;
        }
        labelId = multilangSetDao.selectLableid(tableDataid, tableField, tenantKey);
        //写入缓存
        baseCache.setWithTableNames("EBUILDER_FORM", MutilangQueryCacheKey.LABELID, cacheKey, labelId, "ebdf_multilangset");
        return labelId;
    }

    public EBFormMultilangSet getEbFormMultilangSet(Long targetId, Long employeeId, String tenantKey) {
        // The language id comes from the employee, so each language gets its own entry. For
        // example, targetId 5, langId 8 and tenant "t1" give "LabelId_5_8_t1". This shares the
        // prefix with selectLabelId keys but lives in a separate group.
        int langId = I18nLanguageUtil.getLangId(employeeId);
        String cacheKey = "LabelId_" + targetId + "_" + langId + "_" + tenantKey;
        Object label = baseCache.get("EBUILDER_FORM", MutilangQueryCacheKey.EB_MUTILANG_SET, cacheKey);
        if (Objects.nonNull(label) && label instanceof EBFormMultilangSet) {
            return (EBFormMultilangSet)label;
        }
        EBFormMultilangSet ebFormMultilangSet = mutilangSetUtil.getEbFormMultilangSet(targetId, employeeId, tenantKey);
        baseCache.setWithTableNames("EBUILDER_FORM", MutilangQueryCacheKey.EB_MUTILANG_SET, cacheKey, ebFormMultilangSet, "ebuilder_form_multilangset");
        return ebFormMultilangSet;
    }

    /**
     * Not cached: every call goes straight to MutilangSetUtil.
     */
    public List<EBFormBatchMultilingual> getEBFormBatchMultilingualList(List<Long> tableDataid, String tableField, Long employeeId, String tenantKey) {
        List<EBFormBatchMultilingual> ebFormBatchMultilingualList = mutilangSetUtil.getEBFormBatchMultilingualList(tableDataid, tableField, employeeId, tenantKey);
        return ebFormBatchMultilingualList;
    }

    public void removeAllCache() {
        try {
            Map<String, String> curCacheMap = Optional.ofNullable(MultilangCacheThreadLocal.get()).orElse(new HashMap<>(3));
            // The map's keys are cache keys and its values are groups, matching the del(region,
            // group, key) argument order.
            curCacheMap.forEach((key, value) -> baseCache.del("EBUILDER_FORM", value, key));
        } catch (Exception e) {
            logger.error("removeAllCache err:{}", e);
        } finally {
            // The thread-local map is cleared even if a delete throws, so stale keys never carry
            // over to a later task.
            MultilangCacheThreadLocal.remove();
        }
    }
}
