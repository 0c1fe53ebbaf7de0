/*
 * Defines three hooks for an AI chat request made for a given employee: preHandle takes chat
 * params and returns params, postHandle takes a typed chat result and returns one of the same
 * type, and advice builds a ChatMessageFuncResponse from the response and the typed result. Each
 * hook receives the ChatMessageRequest, from which an implementation can choose its handling.
 */
package com.zalmevel.ebuilder.form.client.ai.advice;

import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatParams;
import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatResult;
import com.zalmevel.ebuilder.form.entity.ai.ChatMessageFuncResponse;
import com.zalmevel.ebuilder.form.entity.ai.ChatMessageRequest;
import com.zalmevel.ebuilder.form.entity.ai.ChatMessageResponse;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface AiChatAdviceService {

    <T> ChatMessageFuncResponse advice(ChatMessageRequest chatMessageRequest, ChatMessageResponse response, EBAIChatResult<T> result, SimpleEmployee user);

    /**
     * The returned params may differ from the ones passed in; the caller uses whatever comes back.
     */
    EBAIChatParams preHandle(ChatMessageRequest chatMessageRequest, EBAIChatParams eBAIChatParams, SimpleEmployee employee);

    <T> EBAIChatResult<T> postHandle(ChatMessageRequest chatMessageRequest, EBAIChatResult<T> eBAIChatResult, SimpleEmployee employee);
}
