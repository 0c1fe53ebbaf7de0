/*
 * Resolves the IAIChatInterceptor bean for an intention type and caches it. On a cache miss, build
 * takes all interceptor beans in @Order order from AdviceBeanUtil, skips those without
 * AIIntention, and checks each one's declared types against the request. The first match found is
 * stored under the enum name, so later calls for that type skip the scan. When nothing matches,
 * null is returned and nothing is cached, so each later call for that type scans again.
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
public class AIChatInterceptorFactory {

    private static final Logger log = LoggerFactory.getLogger(AIChatInterceptorFactory.class);

    @Autowired
    private  AdviceBeanUtil adviceBeanUtil;

    /**
     * Keyed by IntentionTypeEnum.name(); filled lazily by build, never cleared.
     */
    private final Map<String, IAIChatInterceptor> BEANS_MAP = new HashMap<>();

    /**
     * A null intention type throws NullPointerException at name().
     */
    public  IAIChatInterceptor build(IntentionTypeEnum intentionTypeEnum) {
        IAIChatInterceptor bean = BEANS_MAP.get(intentionTypeEnum.name());
        if (Util.isEmpty(bean)) {
            // Beans come sorted by @Order value, so the lowest order among matches is the first
            // one cached.
            List<IAIChatInterceptor> adviceList = adviceBeanUtil.getBeans(IAIChatInterceptor.class);
            for (IAIChatInterceptor advice : adviceList) {
                AIIntention intentionAno = advice.getClass().getAnnotation(AIIntention.class);
                if (intentionAno == null) {
                    continue;
                }
                IntentionTypeEnum[] values = intentionAno.value();
                for (IntentionTypeEnum intentionType : values) {
                    if (intentionTypeEnum == intentionType) {
                        // putIfAbsent keeps the first bean cached for this type; a later match in
                        // the same scan does not replace it.
                        BEANS_MAP.putIfAbsent(intentionTypeEnum.name(), advice);
                        bean = advice;
                        break;
                    }
                }
            }
        }
        return bean;
    }

    public  IAIChatInterceptor build(String intentionType) {
        // valueOf throws IllegalArgumentException for a name that is not an IntentionTypeEnum
        // constant and NullPointerException for null.
        return build(IntentionTypeEnum.valueOf(intentionType));
    }

}
