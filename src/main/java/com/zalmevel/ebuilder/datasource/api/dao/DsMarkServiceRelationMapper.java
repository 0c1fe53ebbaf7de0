package com.zalmevel.ebuilder.datasource.api.dao;

import com.zalmevel.ebuilder.datasource.api.dto.DsMarkServiceCondition;
import com.zalmevel.ebuilder.datasource.api.entity.DsMarkServiceRelation;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;

/**
 * Which service serves the data of an application (table ds_mark_service_relation).
 */
@Mapper
public interface DsMarkServiceRelationMapper {

    /**
     * Returns an empty list, not null, when no row matches the condition.
     */
    List<DsMarkServiceRelation> getListByCondition(DsMarkServiceCondition condition);
}
