package com.zalmevel.ebuilder.form.base.service.fullsearch;

import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendDto;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.fullsearchSetting.FullSearchFileIndexDTO;
import com.zalmevel.ebuilder.form.common.entity.fullsearchSetting.FullSearchInfoDTO;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collection;
import java.util.List;

/**
 * Service contract for full-text search settings of a form: the search configuration itself,
 * attachment index settings, extend groups and index status. All methods are keyed by the form id;
 * write methods return the state as saved, so callers should use that result rather than their own
 * input.
 */
public interface FullSearchInfoService {

    /**
     * 根据表单id获取全局搜索配置信息
     * @param objId 表单id
     * @param loginUser 当前操作用户
     * @return 全局搜索配置信息
     */
    FullSearchInfoDTO getFullSearch(Long objId, SimpleEmployee loginUser);

    /**
     * 全局搜索保存或更新
     * @param fullSearchInfo 全局搜索相关配置信息
     * @param loginUser 当前操作用户
     * @return 全局搜索相关配置信息
     */
    FullSearchInfoDTO saveOrUpdateFullSearch(FullSearchInfoDTO fullSearchInfo, SimpleEmployee loginUser);

    /**
     * 获取表单的附件索引配置信息
     * @param objId 表单数据id
     * @param loginUser 当前操作用户
     * @return 附件索引配置信息
     */
    List<FullSearchFileIndexDTO> getFileIndexByObjId(Long objId, SimpleEmployee loginUser);

    /**
     * 保存或修改附件索引配置信息
     * @param fileIndexList 附件索引配置信息
     * @param objId 表单数据库id
     * @param loginUser 当前操作用户
     * @return 附件索引配置信息
     */
    List<FullSearchFileIndexDTO> saveOrUpdateFileIndex(List<FullSearchFileIndexDTO> fileIndexList, Long objId, SimpleEmployee loginUser);

    /**
     * 更新表单的自定义扩展字段
     *
     * @param objId
     * @param groupId
     * @param extendGroup
     * @return
     */
    Boolean updateObjFullSearchExtendGroup(Long objId, String groupId, String extendGroup);

    /**
     * 获取表单自定义的扩展字段
     *
     * @param objId
     * @param extendGroup
     * @return
     */
    List<Obj> getObjFullSearchExtendGroup(Long objId, String extendGroup);

    /**
     * 获取扩展字段
     *
     * @param formid
     * @param extendKey
     * @return
     */
    List<Obj> getExtendGroupObjs(String formid, String extendKey);

    /**
     * 更新全局搜索状态
     *
     * @param searchExtendEntities
     * @param employee
     */
    List<EBESearchExtendDto> updateFullSearchStatus(Collection<EBESearchExtendDto> searchExtendEntities, EBSimpleEmployee employee);
}
