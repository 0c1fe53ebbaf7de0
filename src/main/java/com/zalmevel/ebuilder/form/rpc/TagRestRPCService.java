/*
 * Spring service that relays tag operations to a remote TagRest: querying tags, batch-saving tags
 * on entities, reading an entity's tags and finding entity ids by tag.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.my.api.tag.entity.EntityTagDTO;
import com.zalmevel.my.api.tag.entity.EntityTagQueryDTO;
import com.zalmevel.my.api.tag.entity.QueryTagDTO;
import com.zalmevel.my.api.tag.entity.TagDTO;
import com.zalmevel.my.api.tag.rest.TagRest;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TagRestRPCService {

    /**
     * Each method hands its DTO straight to this reference and returns the remote WeaResult
     * envelope without unwrapping it, so callers read the status and data from it themselves.
     */
    @RpcReference
    private TagRest tagRest;

    public WeaResult<List<TagDTO>> queryTags(QueryTagDTO dto) {
        return tagRest.queryTags(dto);
    }

    public WeaResult<Boolean> batchSaveEntityTag(List<EntityTagDTO> tags) {
        return tagRest.batchSaveEntityTag(tags);
    }

    public WeaResult<List<TagDTO>> getEntityTags(EntityTagQueryDTO dto) {
        return tagRest.getEntityTags(dto);
    }

    public WeaResult<List<Long>> queryEntityIdByTag(QueryTagDTO dto){
        return tagRest.queryEntityIdByTag(dto);
    }

}
