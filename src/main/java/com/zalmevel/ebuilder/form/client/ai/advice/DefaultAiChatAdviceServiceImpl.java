/*
 * Dispatches each chat hook to a bean chosen by the request's ability. advice asks
 * AIFunctionAdviceFactory for a match on both the ability and the request's system flag; preHandle
 * and postHandle ask AIChatInterceptorFactory for a match on the ability alone. Every path returns
 * null when the factory bean or a matching handler is not found, so callers must handle null
 * results from all three hooks. No state is held here; the factories keep the cache.
 */
package com.zalmevel.ebuilder.form.client.ai.advice;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.client.ai.advice.factory.AIChatInterceptorFactory;
import com.zalmevel.ebuilder.form.client.ai.advice.factory.AIFunctionAdvice;
import com.zalmevel.ebuilder.form.client.ai.advice.factory.AIFunctionAdviceFactory;
import com.zalmevel.ebuilder.form.client.ai.advice.factory.IAIChatInterceptor;
import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatParams;
import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatResult;
import com.zalmevel.ebuilder.form.entity.ai.ChatMessageFuncResponse;
import com.zalmevel.ebuilder.form.entity.ai.ChatMessageRequest;
import com.zalmevel.ebuilder.form.entity.ai.ChatMessageResponse;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public class DefaultAiChatAdviceServiceImpl implements AiChatAdviceService {

    @Override
    public <T> ChatMessageFuncResponse advice(ChatMessageRequest request, ChatMessageResponse response, EBAIChatResult<T> result, SimpleEmployee user) {
        // The factory is fetched on every call rather than stored in a field, so this class needs
        // no injection.
        AIFunctionAdviceFactory factory = I18nContextUtil.getBean(AIFunctionAdviceFactory.class);
        if (factory != null) {
            // Ability and isSystem together pick the advice; the factory only matches beans whose
            // AIIntention systemMsg equals this flag, so the same ability can map to different
            // advice for system and non-system requests.
            AIFunctionAdvice<T> advice = factory.build(request.getAbility(), request.isSystem());
            if (advice != null) {
                return advice.advice(response, result, user);
            }
            // No advice is registered for this ability and flag, so there is no function response.
            return null;
        }
        return null;
    }

    @Override
    public EBAIChatParams preHandle(ChatMessageRequest request, EBAIChatParams eBAIChatParams, SimpleEmployee employee) {
        // Same lookup as postHandle; both hooks of one request resolve to the same interceptor
        // bean via the factory cache.
        AIChatInterceptorFactory factory = I18nContextUtil.getBean(AIChatInterceptorFactory.class);
        if (factory != null) {
            IAIChatInterceptor advice = factory.build(request.getAbility());
            if (advice != null) {
                return advice.preHandle(request, eBAIChatParams, employee);
            }
            // Null here means no interceptor for this ability, not that the params were cleared.
            return null;
        }
        return null;
    }

    @Override
    public <T> EBAIChatResult<T> postHandle(ChatMessageRequest request, EBAIChatResult<T> eBAIChatResult, SimpleEmployee employee) {
        AIChatInterceptorFactory factory = I18nContextUtil.getBean(AIChatInterceptorFactory.class);
        if (factory != null) {
            IAIChatInterceptor advice = factory.build(request.getAbility());
            if (advice != null) {
                // The interceptor may return a new result object; the caller must use the returned
                // one.
                return advice.postHandle(request, eBAIChatResult, employee);
            }
            return null;
        }
        return null;
    }
}
