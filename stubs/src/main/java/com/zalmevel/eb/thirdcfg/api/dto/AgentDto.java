// Stand-in for the third-party config server's agent data type (not in this repository); members as the parts use them.
package com.zalmevel.eb.thirdcfg.api.dto;

import lombok.Data;

@Data
public class AgentDto {
    private Long id;
}
