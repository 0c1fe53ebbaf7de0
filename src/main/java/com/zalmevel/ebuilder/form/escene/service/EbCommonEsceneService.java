package com.zalmevel.ebuilder.form.escene.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.escene.dao.po.EbCommonEscenePO;
import com.zalmevel.ebuilder.form.escene.dto.EbCommonEsceneDto;
import com.zalmevel.ebuilder.form.escene.dto.EbCommonEsceneFieldOptionDto;
import com.zalmevel.ebuilder.form.escene.dto.EbCommonGetEsceneListInputDto;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

/**
 * Scene operations scoped to the calling user; every method takes that user so results and checks
 * depend on who asks.
 */
public interface EbCommonEsceneService extends EbBaseService<EbCommonEscenePO> {
    /**
     * 新增或编辑 场景
     * @param esceneDto
     * @param user
     * @return
     */
    Long saveOrUpdate(EbCommonEsceneDto esceneDto, User user);

    /**
     * 根据条件查询场景列表
     * @param input
     * @param user
     * @return
     */
    Page<EbCommonEsceneDto> getEsceneList(EbCommonGetEsceneListInputDto input, User user);

    /**
     * 根据id，查询指定的操作场景
     * @param esceneId
     * @param user
     * @return
     */
    EbCommonEsceneDto getEscene(Long esceneId, User user);

    /**
     * 获得指定场景对应的操作名称
     * @param user
     * @return
     */
    List<SimpleItem> getEsceneOptions(User user);

    /**
     * 校验当前场景和当前用户的关联性
     * @param esceneId
     * @param currentUser
     */
    void checkRelateScene(Long esceneId, User currentUser);

    /**
     * 根据场景id，删除场景
     * @param esceneId
     * @param user
     * @return
     */
    boolean removeEscene(Long esceneId, User user);

    /**
     * 根据指定的操作场景主键ids删除对应的场景
     * 该方法，只删除本平台的场景，不进行远程同步
     * @param esceneIds
     * @param user
     * @return
     */
    boolean removeEsceneByIdsForLocal(List<Long> esceneIds, User user);

    /**
     * 根据条件获取对应的 选项信息值
     * @param objectId
     * @param fieldName
     * @param fieldKey
     * @param searchKeys
     * @param needReturnKeys
     * @param appPage 分页 是否 带分页
     * @return
     */
    EbCommonEsceneFieldOptionDto getRemoteOptions(Long objectId, String fieldName, Long fieldKey, String searchKeys, Long needReturnKeys, com.zalmevel.common.component.table.page.Page<Map<String, Object>> appPage);
}
