// Stand-in for the AI server's scene service (not in this repository); members as the parts use them.
package com.zalmevel.ai.application.api.rest;

import com.zalmevel.ai.application.entity.authconfig.AiApplicationConfigDTO;
import com.zalmevel.ai.application.entity.authconfig.AiChatContextConfigDTO;
import com.zalmevel.ai.application.entity.param.chat.AIChatParams;
import com.zalmevel.ai.application.entity.param.completion.AICompletionParams;
import com.zalmevel.ai.application.entity.param.embedd.AIEmbeddingsParams;
import com.zalmevel.ai.application.entity.result.AIChatResult;
import com.zalmevel.ai.application.entity.result.AIEmbeddeResult;
import com.zalmevel.ai.application.entity.result.AIMsgCallFunLogResult;
import com.zalmevel.ai.application.entity.search.AIChatContextConfigSearchCondition;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/** AI scene service: chat, text generation, embeddings, scene configuration. */
public interface AISceneRest {
    AIChatResult chatScene(AIChatParams params);

    String completions(AICompletionParams params);

    AIEmbeddeResult embeddings(AIEmbeddingsParams params);

    AIMsgCallFunLogResult getMsgCallFunLog(Long appsMsgParRel, SimpleEmployee employee);

    AiApplicationConfigDTO getAppConfigByUniqueKey(String appUniqueKey, SimpleEmployee employee);

    List<AiChatContextConfigDTO> getChatPromptContextList(AIChatContextConfigSearchCondition searchCondition, SimpleEmployee employee);
}
