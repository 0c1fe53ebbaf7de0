/*
 * Produces a string value for a chat message request, with a hook that decides which requests this
 * generator handles.
 */
package com.zalmevel.ebuilder.form.client.ai.dynamicparam;

import com.zalmevel.ebuilder.form.entity.ai.ChatMessageRequest;

/**
 * 知识库上下文条件生成器
 */
public interface IAiCtxDynamicParamGenerator {
	String generate(ChatMessageRequest messageRequest);

	// 默认支持所有能力
	default boolean support(ChatMessageRequest messageRequest) {
		return supportAbility(messageRequest.getAbility());
	}

	/**
	 * Accepts any ability, null included, unless overridden; support passes the request's ability
	 * here.
	 */
	default boolean supportAbility(String ability) {
		return true;
	}
}
