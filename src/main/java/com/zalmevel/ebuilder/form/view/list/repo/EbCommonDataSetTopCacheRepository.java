/*
 * Spring repository over BaseCache for a list's set-top rule, kept under "EB_FORM" with the list
 * id as a string key and three named entries.
 */
package com.zalmevel.ebuilder.form.view.list.repo;

import com.zalmevel.common.cache.base.BaseCache;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class EbCommonDataSetTopCacheRepository {
    private static final Logger logger = LoggerFactory.getLogger(EbCommonDataSetTopCacheRepository.class);

    public EbCommonDataSetTopCacheRepository() {
    }

    @Autowired
    private BaseCache baseCache;

    /**
     * Only the conditionText entry is checked; a null list id gives false without touching the
     * cache.
     */
    public boolean exist(Long listId){
        if (Objects.nonNull(listId)) {
            String key = String.valueOf(listId);
            return baseCache.containsKey("EB_FORM", key, "conditionText");
        }
        return false;
    }

    /**
     * Removes conditionText, conditionSql and negateConditionSql for the list and logs the
     * removal; a null id does nothing.
     */
    public void deleteSetTopRule(Long listId){
        if (Objects.nonNull(listId)) {
            String key = String.valueOf(listId);
            baseCache.del("EB_FORM", key, "conditionText");
            baseCache.del("EB_FORM", key, "conditionSql");
            baseCache.del("EB_FORM", key, "negateConditionSql");
            logger.info("删除 列表: {} 置顶的规则", listId);
        }
    }
}
