package com.zalmevel.ebuilder.form.view.mindmap.dao;

import com.zalmevel.ebuilder.form.common.entity.mindmap.Mindmap;
import com.zalmevel.ebuilder.form.view.mindmap.dto.EbCommonMindMapRequestDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Every query and delete here takes tenantKey next to the id, so rows are matched within one
 * tenant only.
 */
@Mapper
public interface EbCommonMindMapCfgDao {
    /**
     * 根据ID查询Mindmap对象
     * @param id
     * @return Mindmap
     */
    Mindmap selectByPrimaryKey(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    /**
     * 根据objId查询Mindmap的ID列表
     * @param objId
     * @return list
     */
    List<Long> selectByObjid(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * 获取思维导图列表
     * @param objId
     * @return list
     */
    List<Mindmap> getMindmapListByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey,
                                        @Param("thirdPartyFlag") Integer thirdPartyFlag);

    /**
     * 插入Mindmap对象
     * @param mindmap
     * @return int
     */
    int insertSelective(Mindmap mindmap);

    /**
     * Takes the whole request DTO so the name, its label id, the third-party flag and the tenant
     * travel together into one update.
     */
    boolean updateMindMapNameVersion2(EbCommonMindMapRequestDto requestDto);

    /**
     * 根据ID更新Mindmap属性
     * @param mindmap
     * @return int
     */
    int updateByPrimaryKeySelective(Mindmap mindmap);

    /**
     * 根据ID删除Mindmap对象
     * @param id
     * @return int
     */
    int deleteByPrimaryKey(@Param("id") Long id, @Param("tenantKey") String tenantKey);


    /**
     * 根据ID删除Mindmaps对象
     * @param ids
     * @return int
     */
    int batchDeleteByPrimaryKey(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    /**
     * 根据ID查询Mindmaps对象
     * @param ids
     * @return list
     */
    List<Mindmap> getMindmapListByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);
}
