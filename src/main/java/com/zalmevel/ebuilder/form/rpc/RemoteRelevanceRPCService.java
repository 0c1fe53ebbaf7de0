/*
 * Spring service that forwards relevance lookups by entity, batch deletes and module relevance
 * queries to a remote RemoteRelevanceService, returning each remote result unchanged.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.relevance.RemoteRelevanceService;
import com.zalmevel.teams.domain.relevance.SimpleRelevance;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class RemoteRelevanceRPCService {
    /**
     * The RPC framework injects this field rather than Spring autowiring, and every method below
     * delegates to it, so it must be resolved before any call.
     */
    @RpcReference(group = "")
    private RemoteRelevanceService remoteRelevanceService;

    public List<SimpleRelevance> findByEntity(Long id, String module) {
        return remoteRelevanceService.findByEntity(id, module);
    }

    public void batchDeleteRelevance(List<Long> objectIds) {
        remoteRelevanceService.batchDeleteRelevance(objectIds);
    }

    public List<SimpleRelevance> getModuleSimpleRelevance(List<SimpleRelevance> relevances) {
        return remoteRelevanceService.getModuleSimpleRelevance(relevances);
    }
}
