/*
 * Spring component that forwards AI scene calls to a remote AISceneRest. Chat calls wrap the
 * returned AIChatResult in an EBAIChatResult, so the function-call result comes back as an
 * EBAICallFunctionResult. Completion, embedding, call-function log, app config and context list
 * calls return the remote result unchanged.
 */
package com.zalmevel.ebuilder.form.client.ai.rest;

import com.zalmevel.ai.application.api.rest.AISceneRest;
import com.zalmevel.ai.application.entity.authconfig.AiApplicationConfigDTO;
import com.zalmevel.ai.application.entity.authconfig.AiChatContextConfigDTO;
import com.zalmevel.ai.application.entity.param.completion.AICompletionParams;
import com.zalmevel.ai.application.entity.param.embedd.AIEmbeddingsParams;
import com.zalmevel.ai.application.entity.result.AIChatResult;
import com.zalmevel.ai.application.entity.result.AIEmbeddeResult;
import com.zalmevel.ai.application.entity.result.AIMsgCallFunLogResult;
import com.zalmevel.ai.application.entity.search.AIChatContextConfigSearchCondition;
import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatParams;
import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatResult;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 易办ai服务
 */

@Component
public class EBAISceneRest {

	/**
	 * Remote proxy with a timeout of 120 * 1000, that is 120000, shared by every method here.
	 */
	@RpcReference(timeout = 120 * 1000)
	private AISceneRest aiSceneRest;

	/**
	 * 场景对话
	 *
	 * @param aiChatParams 对话参数
	 */
	public EBAIChatResult<Object> chatScene(EBAIChatParams aiChatParams) throws Exception {
		// Any exception from the remote call reaches the caller as thrown.
		AIChatResult aiChatResult = aiSceneRest.chatScene(aiChatParams);
		EBAIChatResult<Object> chatResult = new EBAIChatResult<>(aiChatResult);
		return chatResult;
	}

	/**
	 * funResultDataType only binds T for the caller; the remote call and the wrapping match the
	 * one-argument overload.
	 */
	public <T> EBAIChatResult<T> chatScene(EBAIChatParams aiChatParams, Class<T> funResultDataType) throws Exception {
		AIChatResult aiChatResult = aiSceneRest.chatScene(aiChatParams);
		EBAIChatResult<T> chatResult = new EBAIChatResult<>(aiChatResult);
		return chatResult;
	}

	/**
	 * ai文本生成
	 */
	public String completions(AICompletionParams params) {
		return aiSceneRest.completions(params);
	}

	/**
	 * ai 文本向量化
	 */
	public AIEmbeddeResult embeddings(AIEmbeddingsParams params) {
		return aiSceneRest.embeddings(params);
	}

	/**
	 * 获取对话调用方法的日志
	 */
	public AIMsgCallFunLogResult getMsgCallFunLog(Long appsMsgParRel, SimpleEmployee employee) {
		// Passes the message relation id and the employee straight to the remote service.
		return aiSceneRest.getMsgCallFunLog(appsMsgParRel, employee);
	}

	/**
	 * 根据uniqueKey获取ai场景的配置
	 */
	public AiApplicationConfigDTO getAppConfigByUniqueKey(String appUniqueKey, SimpleEmployee employee) {
		return aiSceneRest.getAppConfigByUniqueKey(appUniqueKey, employee);
	}

	/**
	 * 获取应用可用的上下文dto列表
	 */
	public List<AiChatContextConfigDTO> getChatPromptContextList(AIChatContextConfigSearchCondition searchCondition, SimpleEmployee employee) {
		return aiSceneRest.getChatPromptContextList(searchCondition, employee);
	}
}
