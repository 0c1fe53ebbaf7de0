/*
 * Contract for a handler that turns a chat response and its typed result into a
 * ChatMessageFuncResponse for a user; beans of this type are selected by AIFunctionAdviceFactory
 * through their AIIntention annotation.
 */
package com.zalmevel.ebuilder.form.client.ai.advice.factory;

import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatResult;
import com.zalmevel.ebuilder.form.entity.ai.ChatMessageFuncResponse;
import com.zalmevel.ebuilder.form.entity.ai.ChatMessageResponse;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface AIFunctionAdvice<T> {

    ChatMessageFuncResponse advice(ChatMessageResponse response, EBAIChatResult<T> result, SimpleEmployee user);

}
