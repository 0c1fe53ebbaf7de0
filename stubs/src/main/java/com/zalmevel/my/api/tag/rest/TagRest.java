// Stand-in for TagRest of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.tag.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.my.api.tag.entity.EntityTagDTO;
import com.zalmevel.my.api.tag.entity.EntityTagQueryDTO;
import com.zalmevel.my.api.tag.entity.QueryTagDTO;
import com.zalmevel.my.api.tag.entity.TagDTO;
import java.util.List;

public interface TagRest {
    WeaResult<List<TagDTO>> queryTags(QueryTagDTO arg0);
    WeaResult<Boolean> batchSaveEntityTag(List<EntityTagDTO> arg0);
    WeaResult<List<TagDTO>> getEntityTags(EntityTagQueryDTO arg0);
    WeaResult<List<Long>> queryEntityIdByTag(QueryTagDTO arg0);
}
