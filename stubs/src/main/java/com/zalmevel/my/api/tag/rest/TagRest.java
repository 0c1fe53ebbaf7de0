// Stand-in for TagRest of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.tag.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.my.api.tag.entity.EntityTagDTO;
import com.zalmevel.my.api.tag.entity.EntityTagQueryDTO;
import com.zalmevel.my.api.tag.entity.QueryTagDTO;
import com.zalmevel.my.api.tag.entity.TagDTO;
import java.util.List;

public interface TagRest {
    WeaResult<List<TagDTO>> queryTags(QueryTagDTO dto);
    WeaResult<Boolean> batchSaveEntityTag(List<EntityTagDTO> tags);
    WeaResult<List<TagDTO>> getEntityTags(EntityTagQueryDTO dto);
    WeaResult<List<Long>> queryEntityIdByTag(QueryTagDTO dto);
}
