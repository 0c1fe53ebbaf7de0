// Stand-in for SimpleRelevance of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.domain.relevance;

import lombok.Data;

@Data
public class SimpleRelevance {
    private Long targetId;
    private String targetModule;
    private Long id;
    private String targetName;
    private String primaryName;
    private Integer secretLevel;
}
