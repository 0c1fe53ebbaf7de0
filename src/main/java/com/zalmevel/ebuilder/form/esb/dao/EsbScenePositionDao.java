/*
 * MyBatis mapper for ESB scene positions. It declares a batch insert, a lookup by scene, and
 * tenant-scoped deletes by scene or by button. Both deletes return an int count.
 */
package com.zalmevel.ebuilder.form.esb.dao;

import com.zalmevel.ebuilder.form.common.entity.esb.EsbScenePosition;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EsbScenePositionDao {

    void insertEsbScenePosition(@Param("esbScenePositionList") List<EsbScenePosition> esbScenePositionList);

    List<EsbScenePosition> getEsbScenePositionListBySceneId(@Param("sceneId") Long sceneId, @Param("tenantKey") String tenantKey);

    int deleteEsbScenePosition(@Param("sceneId") Long sceneId, @Param("tenantKey") String tenantKey);

    int deleteByButtonId(@Param("buttonId") Long buttonId, @Param("tenantKey") String tenantKey);
}
