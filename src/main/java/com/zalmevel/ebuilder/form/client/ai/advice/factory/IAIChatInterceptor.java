/*
 * Interceptor contract applied around an AI chat request, selected per intention type by
 * AIChatInterceptorFactory: preHandle returns the params to send and postHandle returns the typed
 * result to keep.
 */
package com.zalmevel.ebuilder.form.client.ai.advice.factory;

import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatParams;
import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatResult;
import com.zalmevel.ebuilder.form.entity.ai.ChatMessageRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface IAIChatInterceptor {

    /**
     * The returned params replace the passed ones in DefaultAiChatAdviceServiceImpl, which hands
     * them straight back to its caller.
     */
    EBAIChatParams preHandle(ChatMessageRequest chatMessageRequest, EBAIChatParams eBAIChatParams, SimpleEmployee employee);

    <T> EBAIChatResult<T> postHandle(ChatMessageRequest chatMessageRequest, EBAIChatResult<T> eBAIChatResult, SimpleEmployee employee);
}
