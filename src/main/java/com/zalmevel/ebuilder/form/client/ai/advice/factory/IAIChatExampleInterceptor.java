/*
 * Interceptor contract with only a pre-call hook: it receives the chat request, the current params
 * and the employee, and returns the params to use.
 */
package com.zalmevel.ebuilder.form.client.ai.advice.factory;

import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatParams;
import com.zalmevel.ebuilder.form.entity.ai.ChatMessageRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface IAIChatExampleInterceptor {

    EBAIChatParams preHandle(ChatMessageRequest chatMessageRequest, EBAIChatParams eBAIChatParams, SimpleEmployee employee);

}
