package com.zalmevel.ebuilder.form.view.mindmap.service;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.common.entity.mindmap.Mindmap;
import com.zalmevel.ebuilder.form.view.mindmap.dto.EbCommonMindMapRequestDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

/**
 * 思维导图
 */
public interface EbCommonMindMapCfgService {

    /**
     * 保存或更新Mindmap
     *
     * @param mindmap
     * @return Mindmap
     */
    Mindmap saveOrUpdate(User operator, Mindmap mindmap);

    /**
     * 根据ID查询Mindmap对象
     *
     * @param id
     * @return JSONObject
     */
    JSONObject getById(User operator, long id);

    /**
     * Returns the Mindmap rows for one objId under the operator's tenant.
     */
    List<Mindmap> getMindMapList(final User operator, final Long objId);

    /**
     * 修改思维导图名称
     *
     * @return boolean
     */
    boolean renameMindMap(Long id, String name, User operator);

    /**
     * 修改思维导图名称
     *
     * @return boolean
     */
    boolean renameMindMap(Long id, String name, Integer thirdPartyFlag, User operator);


    /**
     * 思维导图重命名的时候，支持动态流程
     * @param requestDto
     * @return boolean
     */
    boolean renameMindMap(final EbCommonMindMapRequestDto requestDto);

    /**
     * 复制思维导图
     *
     * @param id
     * @return Map
     */
    Map<String, Object> copy(User operator, Long id, String name);

    /**
     * 复制思维导图(可复制流程引入的数据)
     *
     * @param id
     * @return Map
     */
    Map<String, Object> copy(User operator, Long id, String name, int thirdPartyFlag);

    /**
     * 根据ID删除Mindmap对象
     *
     * @param id
     * @return long
     */
    Long deleteById(User operator, Long id);

    /**
     * 根据ID删除Mindmap对象
     *
     * @param id
     * @return long
     */
    Long deleteById(User operator, Long id, int thirdPartyFlag);

    /**
     * 根据objid删除Mindmap对象
     *
     * @param objId
     * @return long
     */
    Long deleteByObjid(User operator, Long objId);

    /**
     * 保存思维导图
     */
    Map<String, Object> saveMindMapCfg(SimpleEmployee user, Map<String, Object> param);

    /**
     * 创建思维导图节点
     */
    Map<String, Object> saveMindMapNode(SimpleEmployee user, Map<String, Object> param);

    /**
     * 获取思维导图节点配置列表
     */
    Map<String, Object> getMindMapNodeConfig(SimpleEmployee user, Long viewId);

    /**
     * 删除节点
     */
    Map<String, Object> deleteNode(SimpleEmployee user, Map<String, Object> param);
}
