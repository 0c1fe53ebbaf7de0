/*
 * Declares the matter operations a form-data implementation supplies: building a custom matter
 * detail for a card, sending and approving right applications, listing matter sets, and reading
 * relevances. The two oldest getCustomMatterDetail overloads have default bodies that throw
 * NotImplementedException, so an implementing class may leave them out. The two overloads that
 * take an object id have no body and must be implemented.
 */
package com.zalmevel.ebuilder.form.data.service.matters;

import com.zalmevel.common.component.entity.form.CustomCardDetailFormParam;
import com.zalmevel.ebuilder.form.base.entity.matters.MatterDetail;
import com.zalmevel.ebuilder.form.data.dataenum.SceneEnum;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.relevance.SimpleRelevance;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;

public interface MatterService {

    /**
     * Unless the implementing class overrides it, this overload always throws
     * NotImplementedException.
     */
    @Deprecated
    default MatterDetail getCustomMatterDetail(CustomCardDetailFormParam customerCardDetailFormParam, boolean isMobile, SimpleEmployee user, String isDelete) {
        throw new NotImplementedException();
    }

    /**
     * Same default behaviour as the overload above, even when a folder and a scene are given.
     */
    @Deprecated
    default MatterDetail getCustomMatterDetail(CustomCardDetailFormParam customerCardDetailFormParam, boolean isMobile, SimpleEmployee user, String isDelete, String folderId, SceneEnum scene) {
        throw new NotImplementedException();
    }

    /**
     * The object id comes first here, ahead of the card parameters.
     */
    MatterDetail getCustomMatterDetail(Long objId, CustomCardDetailFormParam customerCardDetailFormParam, boolean isMobile, SimpleEmployee user, String isDelete, String folderId, SceneEnum scene);

    /**
     * 发起申请
     *
     * @param userId
     * @param fileId
     */
    Map<String,Object> sendRightApply(Long userId, Long fileId, SimpleEmployee user);


    /**
     * The object id is a String here, unlike the Long ids of the detail lookups.
     */
    List<Map<String, Object>> getMatterSetList(String objId, SimpleEmployee user, TPSearchDto searchDto);
    /**
     * 审批通过
     *
     * @param paramMap
     * @return
     */
    Map<String, Object> updateMatterRightPass(Map<String, Object> paramMap,SimpleEmployee user);

    /**
     * 获取关联关系
     * @param modelId 模块ID
     * @param dataId 数据id
     * @param relateType 关联类型 MATTER代表文档
     * @return 关联关系
     * @see #queryRelevancesV1(String, Long, String)
     */
    @Deprecated
    List<SimpleRelevance> queryRelevances(String modelId, Long dataId, String relateType);
    /**
     * 获取关联关系 记录ID和租户ID
     * @param modelId 模块ID
     * @param dataId 数据id
     * @param relateType 关联类型 MATTER代表文档
     * @return 关联关系
     */
    Map<String,List<SimpleRelevance>> queryRelevancesV1(String modelId, Long dataId, String relateType);

    /**
     * Adds a form id after the object id.
     */
    MatterDetail getCustomMatterDetail(Long objId, Long formId, CustomCardDetailFormParam customerCardDetailFormParam, boolean isMobile, SimpleEmployee user, String isDelete, String folderId, SceneEnum scene);
}
