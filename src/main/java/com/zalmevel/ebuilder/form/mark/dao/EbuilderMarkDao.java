/*
 * MyBatis mapper adding hand-written mark set writes and lookups to the inherited BaseMapper CRUD,
 * plus reads of the workflow mark definitions and their fields; the lookups take the tenant key as
 * a named parameter.
 */
package com.zalmevel.ebuilder.form.mark.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkDefEntity;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import com.zalmevel.workflow.mark.entity.MarkFieldEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Mark sets of form objects (ebdf_markset) and the workflow mark definitions they use (wfp_markdef,
 * wfp_markfield, wfp_markrecord).
 */
@Mapper
public interface EbuilderMarkDao extends BaseMapper<EbuilderMarkSet> {

    /**
     * These three writes take the whole entity and no separate tenant key parameter, unlike the
     * lookups below.
     */
    int addMarkSet(EbuilderMarkSet markSet);

    int updateMarkSet(EbuilderMarkSet markSet);

    int updateOrder(EbuilderMarkSet markSet);

    /**
     * Returns a Boolean rather than the int row count of the entity writes above.
     */
    Boolean updateEbMarkStatus(@Param("tenantKey") String tenantKey, @Param("targetId") Long targetId, @Param("use") Integer use);

    EbuilderMarkSet getEbuilderMarkSetById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    /**
     * Ids arrive as strings here, while the single lookup by id takes a Long.
     */
    List<EbuilderMarkSet> getEbuilderMarkSetByIds(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey);

    EbuilderMarkSet getEbuilderMarkSetByTargetId(@Param("targetId") Long targetId, @Param("tenantKey") String tenantKey);

    List<EbuilderMarkSet> getEbuilderMarkSetInfoList(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<EbuilderMarkSet> getAppRunMarkSetList(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<EbuilderMarkSet> getAppRunCusMarkSetList(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<EbuilderMarkSet> getEbuilderMarkSetList(@Param("tenantKey") String tenantKey);

    List<EbuilderMarkSet> getObjIdAndUseByTargetId(@Param("targetId") Long targetId, @Param("tenantKey") String tenantKey);

    /**
     * A boxed Integer, so an SQL null result reaches the caller as null rather than 0.
     */
    Integer getMaxOrder(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<EbuilderMarkDefEntity> getEbuilderMarkDefEntity(@Param("tenantKey") String tenantKey);

    /**
     * Returns the workflow module's MarkDefEntity, whereas getEbuilderMarkDefEntity returns the
     * form service's own view of the mark definitions.
     */
    List<MarkDefEntity> getMarkDefByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<MarkDefEntity> getMarkDefByTargetId(@Param("targetId") Long targetId, @Param("tenantKey") String tenantKey);

    List<MarkFieldEntity> getMarkFieldByMarkDefId(@Param("markDefId") Long markDefId, @Param("tenantKey") String tenantKey);

    /**
     * A boxed Long, so a null result is passed through as null.
     */
    Long getWfpMarkRecordHistoryCount(@Param("markDefId") Long markDefId, @Param("tenantKey") String tenantKey);
}
