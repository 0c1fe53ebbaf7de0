/*
 * Declares the service for button-triggered pending entries over the generic EbBaseService,
 * exchanging ButtonEsbListDto objects with callers.
 */
package com.zalmevel.ebuilder.form.esb.service;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.esb.dao.po.ButtonEsbListPO;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * <p>
 * 按钮触发待执行列表
 * </P>
 */
public interface EsbListService extends EbBaseService<ButtonEsbListPO> {

    /**
     * Takes the entries together with a separate list of ids and returns a list of ids.
     */
    List<Long> saveOrUpdateBatch(List<ButtonEsbListDto> onceDtos, List<Long> ids, SimpleEmployee user);

    List<ButtonEsbListDto> getListByActionIds(List<Long> actionIds, SimpleEmployee user);

    boolean removeEsbBySceneId(Long applicationId, Long sceneId, String appId);
}
