// Stand-in for the AI server (scene service) (not in this repository); members as the parts use them.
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
import org.springframework.stereotype.Service;

import java.util.Collections;
import java.util.List;

/**
 * No AI server is part of this program: no AI application is configured, and a chat, completion or
 * embedding request is refused with an exception saying so.
 */
@Service
public class AISceneRestStandIn implements AISceneRest {
    private static final String NO_AI = "AI service is not available in this deployment";

    @Override
    public AIChatResult chatScene(AIChatParams params) {
        throw new UnsupportedOperationException(NO_AI);
    }

    @Override
    public String completions(AICompletionParams params) {
        throw new UnsupportedOperationException(NO_AI);
    }

    @Override
    public AIEmbeddeResult embeddings(AIEmbeddingsParams params) {
        throw new UnsupportedOperationException(NO_AI);
    }

    @Override
    public AIMsgCallFunLogResult getMsgCallFunLog(Long appsMsgParRel, SimpleEmployee employee) {
        return null;
    }

    @Override
    public AiApplicationConfigDTO getAppConfigByUniqueKey(String appUniqueKey, SimpleEmployee employee) {
        return null;
    }

    @Override
    public List<AiChatContextConfigDTO> getChatPromptContextList(AIChatContextConfigSearchCondition searchCondition, SimpleEmployee employee) {
        return Collections.emptyList();
    }
}
