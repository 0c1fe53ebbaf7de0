/*
 * Resolves the AIFunctionAdvice bean for an intention type and system-message flag and caches it.
 * On a cache miss it scans all advice beans in @Order order, keeps those whose AIIntention lists
 * the type and whose systemMsg equals the flag, and caches the first match. The String and
 * single-argument overloads convert the name with valueOf or default the flag to false and then
 * use the same lookup.
 */
package com.zalmevel.ebuilder.form.client.ai.advice.factory;

import com.zalmevel.ebuilder.form.client.ai.advice.annotation.AIIntention;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.ai.enums.IntentionTypeEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AIFunctionAdviceFactory {

    private static final Logger log = LoggerFactory.getLogger(AIFunctionAdviceFactory.class);

    @Autowired
    private  AdviceBeanUtil adviceBeanUtil;

    /**
     * Key is the enum name followed by "true" or "false", so each intention type has two separate
     * cache slots.
     */
    private final Map<String, AIFunctionAdvice> BEANS_MAP = new HashMap<>();

    public  AIFunctionAdvice build(IntentionTypeEnum intentionTypeEnum, boolean systemMsg) {
        AIFunctionAdvice bean = BEANS_MAP.get(intentionTypeEnum.name() + systemMsg);
        if (Util.isEmpty(bean)) {
            List<AIFunctionAdvice> adviceList = adviceBeanUtil.getBeans(AIFunctionAdvice.class);
            for (AIFunctionAdvice advice : adviceList) {
                AIIntention intentionAno = advice.getClass().getAnnotation(AIIntention.class);
                if (intentionAno == null) {
                    continue;
                }
                IntentionTypeEnum[] values = intentionAno.value();
                for (IntentionTypeEnum intentionType : values) {
                    // Both must match: a bean with systemMsg false is never returned for a system
                    // request, even if it lists the intention type.
                    if (intentionTypeEnum == intentionType && systemMsg == intentionAno.systemMsg()) {
                        // First match in @Order order wins the cache slot; unmatched lookups cache
                        // nothing and rescan next time.
                        BEANS_MAP.putIfAbsent(intentionTypeEnum.name() + systemMsg, advice);
                        bean = advice;
                        break;
                    }
                }
            }
        }
        return bean;
    }

    public  AIFunctionAdvice build(String intentionType, boolean systemMsg) {
        return build(IntentionTypeEnum.valueOf(intentionType), systemMsg);
    }

    /**
     * Defaults to non-system advice; an unknown name makes valueOf throw IllegalArgumentException.
     */
    public  AIFunctionAdvice build(String intentionType) {
        return build(IntentionTypeEnum.valueOf(intentionType), false);
    }

    public  AIFunctionAdvice build(IntentionTypeEnum intentionTypeEnum) {
        return build(intentionTypeEnum, false);
    }
}
