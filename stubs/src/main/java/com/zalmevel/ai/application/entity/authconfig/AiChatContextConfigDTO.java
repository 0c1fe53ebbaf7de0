// Stand-in for the AI server's data type (not in this repository); members as the parts use them.
package com.zalmevel.ai.application.entity.authconfig;

public class AiChatContextConfigDTO {
}
