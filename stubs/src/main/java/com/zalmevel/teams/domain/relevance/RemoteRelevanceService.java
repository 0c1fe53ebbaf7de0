// Stand-in for RemoteRelevanceService of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.domain.relevance;

import java.util.List;

public interface RemoteRelevanceService {
    List<SimpleRelevance> findByEntity(Long id, String module);
    void batchDeleteRelevance(List<Long> objectIds);
    List<SimpleRelevance> getModuleSimpleRelevance(List<SimpleRelevance> relevances);
}
