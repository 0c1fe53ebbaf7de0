// Stand-in for RemoteRelevanceService of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.domain.relevance;

import java.util.List;

public interface RemoteRelevanceService {
    List<SimpleRelevance> findByEntity(Long arg0, String arg1);
    void batchDeleteRelevance(List<Long> arg0);
    List<SimpleRelevance> getModuleSimpleRelevance(List<SimpleRelevance> arg0);
}
